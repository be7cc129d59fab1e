/*
 * Routes page-mode IM feature natives to the Asf registry, under the Asf.class lock: listener,
 * session creation, lookup by id.
 */
package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfIMPageModeFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the page-mode IM feature natives of the engine library (see Asf): a session the app
 * creates is reported created to the feature's listener.
 */
@Implements(RvAsfIMPageModeFeature.class)
public class ShadowRvAsfIMPageModeFeature {

	private static Asf.ImFeature feature(long handle) {
		return Asf.get(handle, Asf.ImFeature.class);
	}

	@Implementation
	protected void nsetListener(long handle, RvAsfIMPageModeFeature.Listener listener) {
		synchronized (Asf.class) {
			Asf.ImFeature feature = feature(handle);
			if (feature != null)
				feature.listener = listener;
		}
	}

	@Implementation
	protected int ncreateIMPageModeSession(long handle, String localContact, String remoteContact) {
		synchronized (Asf.class) {
			Asf.ImFeature feature = feature(handle);
			if (feature == null || remoteContact == null)
				return -1;
			Asf.newSession(feature, localContact, remoteContact);
			return 0;
		}
	}

	@Implementation
	protected long ngetSessionByID(long handle, String sessionId) {
		synchronized (Asf.class) {
			Asf.ImFeature feature = feature(handle);
			if (feature != null)
				for (Asf.Session s : feature.sessions)
					if (s.id().equals(sessionId))
						return s.handle;
			return 0;
		}
	}
}
