/*
 * Maps integer registration-state codes to enum constants and back: get() returns a constant's
 * stored code, and set() scans values() in declaration order for the first constant whose code
 * matches.
 */
package com.calmelio.beehd.defs;

/**
 * **************************************************************************************
 * RvV2oipIdentityRegState
 * 
 * Gatekeeper registration state. Type: int
 * **************************************************************************************
 */
public enum RvV2oipIdentityRegState {

	Initialized(-1),

	Idle(0),

	Registering(1),

	Registered(2),

	NotRegistered(3),

	Authenticating(4),

	Unregistering(5),

	Redirected(6),

	Terminated(7),

	Max(8);

	private int value;

	RvV2oipIdentityRegState(int val) {
		this.value = val;
	}

	public int get() {
		return this.value;
	}

	public static RvV2oipIdentityRegState set(int val) {

		for (RvV2oipIdentityRegState toReturn: RvV2oipIdentityRegState.values()) {
			if (toReturn.get() == val) {
				return toReturn;
			}
		}

		// Codes with no constant, such as 9 or -2, yield null, so callers must check the result
		// before use.
		return null;
	}
};
