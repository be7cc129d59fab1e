package com.calmelio.beehd.defs;

/**
 * Call video direction.
 */
public enum CallVideoDirection {
    /** The direction is not known. */
    Unknown(-1),
    /** A Protocol Type which indicates that data is not being sent and not being received. */
    None(0),
    /** A Protocol Type which indicates that data is being sent and received. */
    InOut(1),
    /** A Protocol Type which indicates that data is being received only. */
    InOnly(2),
    /** A Protocol Type which indicates that data is being sent only. */
    OutOnly(3);
    private final int value;
    CallVideoDirection(int value) {
        this.value = value;
    }
    public int get() {
        return value;
    }
    /**
     * Reverse lookup by code. For example, set(-1) gives Unknown, but a code with no constant,
     * such as 4, gives null.
     */
    public static CallVideoDirection set(int val) {
        for (CallVideoDirection variable :CallVideoDirection.values())
            if (variable.get() == val)
                return variable;
        return null;
    }
}
