/*
 * Receives an identity's registration state changes, with the state and reason already converted
 * to enums by RvV2oipIdentity.
 */
package com.calmelio.beehd.api;

import com.calmelio.beehd.defs.RvV2oipIdentityRegReason;
import com.calmelio.beehd.defs.RvV2oipIdentityRegState;

public interface RvV2oipIdentityCb {	
	public void identityRegStateChangedEv(RvV2oipIdentity appIdentity, RvV2oipIdentityRegState regState, RvV2oipIdentityRegReason regReason);
}
