/*
 * Pairs each call protocol with its native integer code and a display name given by toString,
 * "SIP" or "H.323". set maps a code back to its constant, or to null. getUriPrefix gives the
 * scheme prefix used in a URI.
 */
package com.calmelio.beehd.defs;

public enum RvV2oipCallProtocol {
    SIP_CALL(0) {
        public final String toString() {
            return "SIP";
        }
    },
    H323_CALL(1) {
        public final String toString() {
            return "H.323";
        }
    };
    private   int value;

    RvV2oipCallProtocol(int val) {
        value = val;
    }


    public int get() {
        return value;
    }

    public static RvV2oipCallProtocol set(int val) {
        for (RvV2oipCallProtocol i : RvV2oipCallProtocol.values())
            if (i.get() == val)
                return i;
        return null;
    }

    public String getUriPrefix() {
        return value == SIP_CALL.value ? "sip:" : value == H323_CALL.value ? "H323:" : null;
    }

}
