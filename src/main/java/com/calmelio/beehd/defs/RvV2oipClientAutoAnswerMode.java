package com.calmelio.beehd.defs;

/**
 * Auto Answer mode enum
 * 
 */
public enum RvV2oipClientAutoAnswerMode
{

    /**
     * Codes match the ordinals 0 to 2, but get() returns the explicit code that set() maps back.
     */
    RvV2oipClientAutoAnswerModeOff(0),
    RvV2oipClientAutoAnswerModeOn(1),
    RvV2oipClientAutoAnswerModeOnWithMicMute(2);

    private int value;

    /**
     * Constructor - sets the integer value
     * 
     * @param val
     *            integer value of the enum
     */
    private RvV2oipClientAutoAnswerMode(int val)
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
    static RvV2oipClientAutoAnswerMode set(int val)
    {
	// Codes other than 0, 1 or 2 give null; RvV2oipClientStatus stores that null as its
	// auto-answer mode.
	RvV2oipClientAutoAnswerMode myAutoAnswerMode = null;

	for (RvV2oipClientAutoAnswerMode variable : RvV2oipClientAutoAnswerMode
	        .values())
	{
	    if (variable.get() == val)
	    {
		myAutoAnswerMode = variable;
		break;
	    }
	}

	return myAutoAnswerMode;
    }
}
