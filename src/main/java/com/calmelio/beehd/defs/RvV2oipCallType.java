package com.calmelio.beehd.defs;

/**
 * Call Type enum
 * 
 */
public enum RvV2oipCallType
{

    /**
     * None carries -1, so a call type code can be negative and differs from the ordinal; Audio is
     * code 0 but ordinal 1.
     */
    RvV2oipCallTypeNone(-1)
    {
	@Override
	public String toString()
	{
	    return "None";
	}
    },

    RvV2oipCallTypeAudio(0)
    {
	@Override
	public String toString()
	{
	    return "Audio";
	}
    },

    RvV2oipCallTypeVideo(1)
    {
	@Override
	public String toString()
	{
	    return "Video";
	}
    };

    private int value;

    /**
     * Constructor - sets the integer value
     * 
     * @param val
     *            integer value of the enum
     */
    private RvV2oipCallType(int val)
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
    static RvV2oipCallType set(int val)
    {
	// Package-private lookup; an unmatched code such as 2 returns null rather than throwing.
	RvV2oipCallType mycallType = null;

	for (RvV2oipCallType variable : RvV2oipCallType.values())
	{
	    if (variable.get() == val)
	    {
		mycallType = variable;
		break;
	    }
	}

	return mycallType;
    }
}
