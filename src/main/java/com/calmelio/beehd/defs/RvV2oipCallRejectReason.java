/*
 * Wraps a reject reason code and its text. The constructor and setter are private, so other Java
 * classes cannot build or fill one. A code with no matching constant leaves getReason returning
 * null.
 */
package com.calmelio.beehd.defs;

public class RvV2oipCallRejectReason {
    private RvV2oipCallRejectReasonType reason;
    private String reasonStr;

    public RvV2oipCallRejectReasonType getReason() {
        return reason;
    }

    public String getReasonString() {
        return reasonStr;
    }

    private RvV2oipCallRejectReason() {
    }

    private void setRvV2oipCallRejectReason(int reason, String reasonStr) {
        this.reason = RvV2oipCallRejectReasonType.set(reason);
        this.reasonStr = reasonStr;
    }

}
