/*
 * Maps native quality codes 0 to 3 to constants. set scans values() in order and returns null for
 * any other code, such as 4 or -1.
 */
package com.calmelio.beehd.defs;

public enum RvV2oipCallNWQuality {
    RvV2oipCallNWQualityUndefined(0),
    RvV2oipCallNWQualityPoor(1),
    RvV2oipCallNWQualityFair(2),
    RvV2oipCallNWQualityGood(3);
    private int value;
    RvV2oipCallNWQuality(int val) {
        value = val;
    }
    public int get() {
        return value;
    }
    public static RvV2oipCallNWQuality set(int val) {
        for (RvV2oipCallNWQuality i : RvV2oipCallNWQuality.values())
            if (i.get() == val)
                return i;
        return null;
    }
}
