package com.calmelio.beehd.defs;

/**
 * **************************************************************************************
 * RvV2oipIdentityRegReason
 * 
 * Reasons for registration state transitions. Type: int
 * **************************************************************************************
 */
public enum RvV2oipIdentityRegReason {

	Idle(0),

	RvV2oipIdentityRegReasonRefresh(1),

	ServerAddressNotConfigured(2),

	ServerRejected(3), // Server responded with notOK (e.g., 404 User not found)

	NoReply(4), // Could not connect to server

	AuthFailed(5), // Failed to autheticate to server

	NetworkError(6), // Failed to send authentication to server because of netowrk error

	InternalError(7), // Failed fo encrypt the password to autheticate to server

	Unknown(8);

	/**
	 * Numeric code for this reason; get() returns it and set() maps it back to the constant.
	 */
	private int value;

	RvV2oipIdentityRegReason(int val) {
		this.value = val;
	}

	public int get() {
		return this.value;
	}

	/**
	 * Scans values() for the first constant whose code equals val. Any code outside 0..8 gives
	 * null, so callers must handle null.
	 */
	public static RvV2oipIdentityRegReason set(int val) {

		for (RvV2oipIdentityRegReason toReturn: RvV2oipIdentityRegReason.values()) {
			if (toReturn.get() == val) {
				return toReturn;
			}
		}

		return null;
	}
};
