package com.calmelio.beehd.defs;

/**
 * Configuration parameters group types enum
 * 
 */
public enum RvV2oipCfgGroupType
{

    /**
     * Unknown uses -1, so every code is its ordinal minus one: Video is code 4 but ordinal 5. Use
     * get(), not ordinal(), for the code.
     */
    RvV2oipCfgGroupTypeUnknown(-1),
    RvV2oipCfgGroupTypeSystem(0),
    RvV2oipCfgGroupTypeNetwork(1),
    RvV2oipCfgGroupTypeSecurity(2),
    RvV2oipCfgGroupTypeIdentity(3),
    RvV2oipCfgGroupTypeVideo(4),
    RvV2oipCfgGroupTypeAudio(5),
    RvV2oipCfgGroupTypePreferences(6),
    RvV2oipCfgGroupTypeJitter(7),
    RvV2oipCfgGroupTypeRtcp(8),
    RvV2oipCfgGroupTypeDebugging(9),
    RvV2oipCfgGroupTypeLog(10),
    RvV2oipCfgGroupTypeNotifications(11),
    RvV2oipCfgGroupTypeCallInfo(12),
    RvV2oipCfgGroupTypeClientStatus(13),
    RvV2oipCfgGroupTypeLicense(14),
    RvV2oipCfgGroupTypeApplication(15),
    RvV2oipCfgGroupTypeApplicationIndications(16),
    RvV2oipCfgGroupTypeCalculated(17),
    RvV2oipCfgGroupTypeLdap(18),
    RvV2oipCfgGroupTypeASF(19),
    RvV2oipCfgGroupTypeMgmt(20),
    RvV2oipCfgGroupTypeNatTraversal(21);

    
    private int value;

    /**
     * Constructor - sets the integer value
     * 
     * @param val
     *            integer value of the enum
     */
    private RvV2oipCfgGroupType(int val)
    {
	value = val;
    }

    /**
     * Get the enum value
     * 
     * @return integer equivalent to enum value
     */
    public int get()
    {
	return value;
    }

    /**
     * Translate integer to corresponding enum
     * 
     * @param val
     *            integer value of the enum
     * @return enum correspond to integer, or null if none matches
     */
    private static RvV2oipCfgGroupType set(int val)
    {
	// Returns null for any code outside -1 to 21; Unknown is returned only for -1, never as a
	// fallback.
	RvV2oipCfgGroupType myGroupType = null;

	for (RvV2oipCfgGroupType variable : RvV2oipCfgGroupType.values())
	{
	    if (variable.get() == val)
	    {
		myGroupType = variable;
		break;
	    }
	}

	return myGroupType;
    }
}
