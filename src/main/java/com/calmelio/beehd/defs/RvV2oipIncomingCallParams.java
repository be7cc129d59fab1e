package com.calmelio.beehd.defs;

/**
 * Details of an incoming call. Every field stays null until SetRvV2oipIncomingCallParams runs.
 */
public class RvV2oipIncomingCallParams {
	private RvV2oipCallProtocol mcallProtocol;
	private RvV2oipCallType mcallType;
	private String mremoteDisplayName;
	private String mremotePartyURI;
	private String mremotePartyE164PhoneNumber;

	/**
	 * Package-private, so only classes in com.calmelio.beehd.defs can fill an instance. The ints
	 * are decoded into enum constants, and the strings are stored as received, null included.
	 */
	void SetRvV2oipIncomingCallParams(int callProtocol,
	                                  int callType,
	                                  String remoteDisplayName,
	                                  String remotePartyURI,
	                                  String remotePartyE164PhoneNumber) {
		mcallProtocol = RvV2oipCallProtocol.set(callProtocol);
		mcallType = RvV2oipCallType.set(callType);
		mremoteDisplayName = remoteDisplayName;
		mremotePartyURI = remotePartyURI;
		mremotePartyE164PhoneNumber = remotePartyE164PhoneNumber;
	}

	/**
	 * Call protocol that was used to create the call
	 */
	public RvV2oipCallProtocol getCallProtocol() {
		return mcallProtocol;
	}

	/**
	 * Call type that was used to create the call
	 */
	public RvV2oipCallType getCallType() {
		return mcallType;
	}

	/**
	 * Remote display name (as sent by remote)
	 */
	public String getRemoteDisplayName() {
		return mremoteDisplayName;
	}

	/**
	 * Remote party URI (as sent by remote)
	 */
	public String getRemotePartyURI() {
		return mremotePartyURI;
	}

	/**
	 * Remote party E164 phone number
	 */
	public String getRemotePartyE164PhoneNumber() {
		return mremotePartyE164PhoneNumber;
	}
}
