package com.calmelio.beehd.standin;

import com.calmelio.beehd.utils.CriticalOpScheduler;
import com.calmelio.beehd.utils.RvHV2OIPID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Map;

/**
 * Stand-in for the engine library's side of CriticalOpScheduler (see Engine): register() hands the
 * engine the scheduler for its timed work, the refresh of an accepted registration, which it asks
 * for with scheduleCriticalOp (Engine.scheduleRefresh). When the operation comes, onCriticalOp
 * registers the identity of that cookie again, which schedules the next refresh.
 */
@Implements(CriticalOpScheduler.class)
public class ShadowCriticalOpScheduler {

	@RealObject
	private CriticalOpScheduler scheduler;

	@Implementation
	protected long register() {
		Engine.scheduler = scheduler;
		return Engine.newHandle();
	}

	@Implementation
	protected void onCriticalOp(long cookie) {
		Engine.log("critical op " + cookie);
		RvHV2OIPID handle = null;
		Engine.Identity id = null;
		synchronized (Engine.class) {
			for (Map.Entry<RvHV2OIPID, Engine.Identity> e : Engine.identities.entrySet())
				if (e.getValue().refreshCookie == cookie) {
					handle = e.getKey();
					id = e.getValue();
					// the operation has started: it is no longer pending
					id.refreshOp = -1;
				}
		}
		if (id != null)
			ShadowRvV2oipIdentity.register(handle, id);
	}

	@Implementation
	protected void unregister(long cookie) {
	}
}
