/*
 * Gives the three transfer parties the codes 0 to 2; set turns a code back into its party and
 * returns null for any other code.
 */
package com.calmelio.beehd.defs;

public enum RvV2oipTransferParty {
	PartyA(0),
	PartyB(1),
	PartyC(2);

    private int value;
    RvV2oipTransferParty(int val)
    {
        value = val;
    }
    public int get()
    {
        return value;
    }

    public static RvV2oipTransferParty set(int val)
    {
    	RvV2oipTransferParty variable = null;
        for(RvV2oipTransferParty e: RvV2oipTransferParty.values())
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
