/*
 * Codes the transfer state reasons None (0) through UserRequest (11) and converts between constant
 * and int.
 */
package com.calmelio.beehd.defs;

public enum RvV2oipTransferStateReason {
	None(0),
	FailedAddingC(1),
	NotifyNotReceived(2),
	FailedToSendHoldB(3),
	FailedToSendHoldC(4),
	FailedToCallC(5),
	LocalDisconnected(6),
	BDisconnected(7),
	CDisconnected(8),
	FailedToSendRefer(9),
	ReferRejectedByRemote(10),
	UserRequest(11);

    private int value;
    RvV2oipTransferStateReason(int val)
    {
        value = val;
    }
    public int get()
    {
        return value;
    }

    /**
     * set(7) returns BDisconnected; codes outside 0 to 11 return null, which callers must check
     * before calling get on the result.
     */
    public static RvV2oipTransferStateReason set(int val)
    {
    	RvV2oipTransferStateReason variable = null;
        for(RvV2oipTransferStateReason e: RvV2oipTransferStateReason.values())
        {
            if(e.get() == val)
            {
                variable = e;
                break;
            }
        }
        return variable;
    }
}
