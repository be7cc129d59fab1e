package com.calmelio.beehd.standin;

import com.calmelio.beehd.utils.CriticalOpScheduler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine library's side of CriticalOpScheduler (see Engine): it registers the
 * scheduler under a cookie of its own. The engine asks for no critical operation here.
 */
@Implements(CriticalOpScheduler.class)
public class ShadowCriticalOpScheduler {

	@Implementation
	protected long register() {
		return Engine.newHandle();
	}

	@Implementation
	protected void onCriticalOp(long cookie) {
		Engine.log("critical op " + cookie);
	}

	@Implementation
	protected void unregister(long cookie) {
	}
}
