package com.calmelio.beehd.defs;

/**
 * RvV2oipIdentityStatus
 * 
 * Information about the registration state of a SIP or H323 identity
 */
public class RvV2oipIdentityStatus {
	/**
	 * Holds one identity's registration status. Fields are written only by the private setter, but
	 * m_bDoNotDisturb is public and can also be written directly.
	 */
	private String m_identityID;
	private RvV2oipCallProtocol m_protocolType;
	private RvV2oipIdentityRegState m_regState;
	private String m_identityUsername;
	private String m_localDisplayName;
	private String m_phoneNumber;
	private int m_localSignalingPort;
	private String m_serverName;
	private String m_serverIpAddress;
	private int m_serverPort;
	/**
	 * Stored apart from m_regState. Nothing here keeps the flag and the state consistent with each
	 * other.
	 */
	private boolean m_bIsRegistered;
	public boolean m_bDoNotDisturb;
	private String m_gatekeeperId;
	private String m_gatekeeperE164;

	/**
	 * Fills every field in one call. regState is decoded by RvV2oipIdentityRegState.set(), so a
	 * code outside -1..8 leaves m_regState null. Strings and ports are stored as passed, with no
	 * checks.
	 */
	private void setRvV2oipIdentityStatus(String identityID,
	                                      int protocolType,
	                                      int regState,
	                                      String identityUsername,
	                                      String localDisplayName,
	                                      String phoneNumber,
	                                      int localSignalingPort,
	                                      String serverName,
	                                      String serverIpAddress,
	                                      int serverPort,
	                                      boolean bIsRegistered,
	                                      boolean bDoNotDisturb,
	                                      String gateKeeperID,
	                                      String gatekeeperE164) {
		m_identityID = identityID;
		m_protocolType = RvV2oipCallProtocol.set(protocolType);
		// For example, 2 becomes Registered, while 9 gives null.
		m_regState = RvV2oipIdentityRegState.set(regState);
		m_identityUsername = identityUsername;
		m_localDisplayName = localDisplayName;
		m_phoneNumber = phoneNumber;
		m_localSignalingPort = localSignalingPort;
		m_serverName = serverName;
		m_serverIpAddress = serverIpAddress;
		m_serverPort = serverPort;
		m_bIsRegistered = bIsRegistered;
		m_bDoNotDisturb = bDoNotDisturb;
		// The parameter is spelled gateKeeperID and the field m_gatekeeperId; both hold the same
		// value.
		m_gatekeeperId = gateKeeperID;
		m_gatekeeperE164 = gatekeeperE164;
	}
	/**
	 * Identity ID
	 */
	public String getIdentityID() {
		return m_identityID;
	}
	
	/**
	 * Get Gate Keeper ID
	 */
	public String getGateKeeperID() {
		return m_gatekeeperId;
	}

	/**
     * Get Gate Keeper E164 Phone Number
     */
	public String getGateKeeperE164() {
		return m_gatekeeperE164;
	}

	/**
	 * Identity protocol type information
	 */
	public RvV2oipCallProtocol getProtocolType() {
		return m_protocolType;
	}

	/**
	 * Identity registration state
	 */
	public RvV2oipIdentityRegState getRegState() {
		// May be null when the state code had no matching constant.
		return m_regState;
	}

	/**
	 * Identity username
	 */
	public String getIdentityUsername() {
		return m_identityUsername;
	}

	/**
	 * Local display name that can be displayed by remote parties
	 */
	public String getLocalDisplayName() {
		return m_localDisplayName;
	}

	/**
	 * Identity phone number
	 */
	public String getPhoneNumber() {
		return m_phoneNumber;
	}

	/**
	 * Local signaling port
	 */
	public int getLocalSignalingPort() {
		return m_localSignalingPort;
	}

	/**
	 * Registration server DNS name
	 */
	public String getServerName() {
		return m_serverName;
	}

	/**
	 * Registration server IP address
	 */
	public String getServerIpAddress() {
		return m_serverIpAddress;
	}

	/**
	 * Registration server port
	 */
	public int getServerPort() {
		// Stored as passed, with no range check against valid port numbers.
		return m_serverPort;
	}

	/**
	 * Is identity registered
	 */
	public boolean isRegistered() {
		return m_bIsRegistered;
	}

	/**
	 * Is identity "Do not disturb"
	 */
	public boolean isDoNotDisturb() {
		return m_bDoNotDisturb;
	}
}
