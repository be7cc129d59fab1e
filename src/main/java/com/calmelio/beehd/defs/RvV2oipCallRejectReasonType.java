/*
 * Maps native reject codes 0 to 7 to named constants.
 */
package com.calmelio.beehd.defs;

public enum RvV2oipCallRejectReasonType {
    RvV2oipCallRejectReasonTypeNone(0),
    RvV2oipCallRejectReasonTypeDoNotDisturbIsOn(1),
    RvV2oipCallRejectReasonTypeActiveCallNotConnected(2),
    RvV2oipCallRejectReasonTypeExceededMaxCalls(3),
    RvV2oipCallRejectReasonTypeCallWaitingDisabled(4),
    RvV2oipCallRejectReasonTypeTemporaryUnavailble(5),
    RvV2oipCallRejectReasonTypeDecline(6),
    RvV2oipCallRejectReasonTypeNotAcceptable(7);
    private int value;
    RvV2oipCallRejectReasonType(int val) {
        value = val;
    }
    public int get() {
        return value;
    }
    /**
     * Unlike the lookups in the other enums here, this one is package-private, so only classes in
     * com.calmelio.beehd.defs, such as RvV2oipCallRejectReason, can convert codes. Any code
     * outside 0 to 7 yields null.
     */
    static RvV2oipCallRejectReasonType set(int val) {
        for (RvV2oipCallRejectReasonType variable : RvV2oipCallRejectReasonType.values()) {
            if (variable.get() == val) {
                return variable;
            }
        }
        return null;
    }
}
