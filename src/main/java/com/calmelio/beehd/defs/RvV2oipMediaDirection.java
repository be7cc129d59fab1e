/*
 * Maps integer stream-direction codes to constants whose toString() gives short display names,
 * such as "Tx" for code 0; get() returns the code, and set() does the reverse lookup by scanning
 * values().
 */
package com.calmelio.beehd.defs;

/**
 * RvV2oipMediaDirection
 * 
 * Type: int
 */
public enum RvV2oipMediaDirection {
    NONE(-1) // stream direction is unknown
    {
        @Override
        public String toString() {
            return "None";
        }
    },
    TRANSMITTER(0) // stream is transmitted
    {
        @Override
        public String toString() {
            return "Tx";
        }
    },
    RECEIVER(1) // stream is received
    {
        @Override
        public String toString() {
            return "Rx";
        }
    };

    private int value;

    RvV2oipMediaDirection(int val) {
        this.value = val;
    }

    public int get() {
        return this.value;
    }

    static public RvV2oipMediaDirection set(int val) {

        for (RvV2oipMediaDirection toReturn: RvV2oipMediaDirection.values()) {
            if (toReturn.get() == val) {
                return toReturn;
            }
        }

        // Any code other than -1, 0 or 1 yields null rather than NONE, so NONE comes only from an
        // explicit -1.
        return null;
    }
};
