/*
 * Numbers call states 0 to 8, with each code equal to the constant's ordinal. set maps a native
 * code back to its constant.
 */
package com.calmelio.beehd.defs;

public enum RvV2oipCallState {
    RvV2oipCallStateIdle(0),
    RvV2oipCallStateOffering(1),
    RvV2oipCallStateInviting(2),
    RvV2oipCallStateProceeding(3),
    RvV2oipCallStateAuthenticating(4),
    RvV2oipCallStateConnected(5),
    RvV2oipCallStateDropping(6),
    RvV2oipCallStateDisconnected(7),
    RvV2oipCallStateRedirected(8);

    private int value;

    RvV2oipCallState(int val) {
        value = val;
    }

    public int get() {
        return value;
    }

    /**
     * Scans all nine constants and returns null for any code outside 0 to 8. A switch on that null
     * result would throw a NullPointerException.
     */
    public static RvV2oipCallState set(int val) {
        for (RvV2oipCallState i : RvV2oipCallState.values())
            if (i.get() == val)
                return i;
        return null;
    }


}
