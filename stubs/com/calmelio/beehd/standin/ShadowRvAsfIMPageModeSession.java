package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfIMPageModeSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the page-mode IM session natives of the engine library (see Asf): a message sent
 * goes to the peer, whose answer comes back to the session's listener with the app's context.
 */
@Implements(RvAsfIMPageModeSession.class)
public class ShadowRvAsfIMPageModeSession {

	private static Asf.Session session(long handle) {
		return Asf.get(handle, Asf.Session.class);
	}

	@Implementation
	protected void nsetListener(long handle, RvAsfIMPageModeSession.Listener listener) {
		synchronized (Asf.class) {
			Asf.Session session = session(handle);
			if (session != null)
				session.listener = listener;
		}
	}

	@Implementation
	protected String ngetSessionID(long handle) {
		Asf.Session session = session(handle);
		return session == null ? null : session.id();
	}

	@Implementation
	protected String[] ngetSessionParams(long handle) {
		Asf.Session session = session(handle);
		return session == null ? null : new String[] { session.local, session.remote };
	}

	@Implementation
	protected int nsendMessage(long handle, Object context, String body) {
		Asf.Session session = session(handle);
		if (session == null)
			return -1;
		Asf.deliver(session, context, body);
		return 0;
	}
}
