package com.calmelio.beehd.defs;

/**
 * Call State Reason enum
 * 
 */
public enum RvV2oipCallStateReason
{

    /**
     * Each constant carries an explicit code; set() maps codes 0 to 10 back to constants.
     */
    RvV2oipCallStateReasonIdle(0),
    RvV2oipCallStateReasonLocalDisconnect(1),
    RvV2oipCallStateReasonRemoteDisconnect(2),
    RvV2oipCallStateReasonLocalRejected(3),
    RvV2oipCallStateReasonRemoteRejected(4),
    RvV2oipCallStateReasonRemoteBusy(5),
    RvV2oipCallStateReasonNoReply(6),
    RvV2oipCallStateReasonAuthFailed(7),
    RvV2oipCallStateReasonNetworkError(8),
    RvV2oipCallStateReasonInternalError(9),
    RvV2oipCallStateReasonUnknown(10);

    /**
     * The code is stored apart from ordinal(), so reordering the constants does not change what
     * get() returns or set() matches.
     */
    private int value;

    /**
     * Constructor - sets the integer value
     * 
     * @param val
     *            integer value of the enum
     */
    private RvV2oipCallStateReason(int val)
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
    public static RvV2oipCallStateReason set(int val)
    {
	// Linear scan over values(); a code with no constant, such as 11 or -1, yields null, so
	// callers must check before use.
	RvV2oipCallStateReason mycallStateReason = null;

	for (RvV2oipCallStateReason variable : RvV2oipCallStateReason.values())
	{
	    if (variable.get() == val)
	    {
		mycallStateReason = variable;
		break;
	    }
	}

	return mycallStateReason;
    }
}
