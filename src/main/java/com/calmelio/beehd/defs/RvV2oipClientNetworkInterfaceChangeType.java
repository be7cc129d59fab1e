package com.calmelio.beehd.defs;

/**
 * 
 * RvV2oipClientNetworkInterfaceChangeType enum Network interface changed types, for
 * network changed notification
 * 
 */
public enum RvV2oipClientNetworkInterfaceChangeType
{
    RvV2oipInterfaceAdded(0),
    RvV2oipInterfaceRemoved(1),
    /**
     * None is code 2, placed after Added and Removed, not a negative sentinel as in some other
     * enums here.
     */
    RvV2oipInterfaceNone(2);

    private int value;

    /**
     * Constructor - Sets
     * 
     * @param val
     * 		integer value of the enum
     */
    private RvV2oipClientNetworkInterfaceChangeType(int val)
    {
	value = val;
    }

    /**
     * Get the enum value
     * 
     * @return int the enum value
     */
    public int get()
    {
	return value;
    }

    /**
     * Transforms int to enum
     * 
     * @param val
     * 		  Integer value of the enum
     * @return enum which corresponds to received integer, or null if none matches
     */
    public static RvV2oipClientNetworkInterfaceChangeType set(int val)
    {
	// Public lookup; any code other than 0, 1 or 2, including negative values, returns null.
	RvV2oipClientNetworkInterfaceChangeType myInterfaceChangeType = null;

	for (RvV2oipClientNetworkInterfaceChangeType variable : RvV2oipClientNetworkInterfaceChangeType.values())
	{
	    if (variable.get() == val)
	    {
		myInterfaceChangeType = variable;
		break;
	    }
	}

	return myInterfaceChangeType;
    }

}
