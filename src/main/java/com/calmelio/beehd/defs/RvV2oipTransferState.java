/*
 * Numbers the stages of a call transfer from Idle (0) to Failed (7) so a stage can pass as an int
 * and be turned back by set.
 */
package com.calmelio.beehd.defs;

	public enum RvV2oipTransferState {
		Idle(0),
		CallingC(1),
		ConnectedWithC(2),
		Referring(3),
		ReferReceived(4),
		ReplacingCalls(5),
		Completed(6),
		Failed(7);

	    private int value;
	    RvV2oipTransferState(int val)
	    {
	        value = val;
	    }
	    public int get()
	    {
	        return value;
	    }

	    
	    /**
	     * Linear scan over the eight constants; set(5) returns ReplacingCalls, set(8) returns
	     * null.
	     */
	    public static RvV2oipTransferState set(int val)
	    {
	    	RvV2oipTransferState variable = null;
	        for(RvV2oipTransferState e: RvV2oipTransferState.values())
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
