package com.calmelio.beehd.standin;

import com.calmelio.beehd.api.RvV2oipTransfer;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPAPP;
import com.calmelio.beehd.utils.RvHV2OIPCALL;
import com.calmelio.beehd.utils.RvHV2OIPCALLAPP;
import com.calmelio.beehd.utils.RvHV2OIPID;
import com.calmelio.beehd.utils.RvHV2OIPIDAPP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the transfer natives of the engine library (see Engine and Peer). The app (party
 * A) transfers its call with peer B to C. Blind: B accepts the referral, the transfer completes
 * and B's call ends. Attended: the engine holds B and calls C (a new call it hands the app); when
 * the app completes the transfer, B and C are joined and both of the app's calls end; when it
 * aborts, the call with C ends and B stays on hold.
 */
@Implements(RvV2oipTransfer.class)
public class ShadowRvV2oipTransfer {

	// the engine's transfer party and states
	static final int PARTY_A = 0;
	static final int CALLING_C = 1, CONNECTED_WITH_C = 2, REFERRING = 3, COMPLETED = 6, FAILED = 7;
	static final int NO_REASON = 0, USER_REQUEST = 11;

	static class Transfer {
		RvHV2OIPID id;
		RvHV2OIPIDAPP app;
		Peer.Call b, c;
	}

	private static final List<Transfer> transfers = new ArrayList<>();

	static void reset() {
		synchronized (Peer.class) {
			transfers.clear();
		}
	}

	private static void state(final Transfer t, final int state, final int reason) {
		Engine.post(() -> Engine.fire("transfer", "transferStateChangedEv", t.id, t.app, PARTY_A, state, reason));
	}

	private static Transfer find(RvHV2OIPID id) {
		synchronized (Peer.class) {
			for (Transfer t : transfers)
				if (t.id.Get() == id.Get())
					return t;
			return null;
		}
	}

	/** Called when a call connects: if it is a transfer's call with C, the transfer is connected with C. */
	static void connected(Peer.Call call) {
		synchronized (Peer.class) {
			for (Transfer t : transfers)
				if (t.c == call)
					state(t, CONNECTED_WITH_C, NO_REASON);
		}
	}

	@Implementation
	protected int ntransferStart(RvHV2OIP inst, RvHV2OIPIDAPP app, RvHV2OIPCALL call, String destination,
			RvHV2OIPID idOut, boolean blind) {
		final Peer.Call b = Peer.find(call);
		if (b == null || !b.connected() || destination == null || destination.isEmpty())
			return -1;
		final Transfer t = new Transfer();
		idOut.Set(Engine.newHandle());
		t.id = idOut;
		t.app = app;
		t.b = b;
		synchronized (Peer.class) {
			transfers.add(t);
			b.transferredTo = destination;
		}
		if (blind) {
			state(t, REFERRING, NO_REASON);
			state(t, COMPLETED, NO_REASON);
			Peer.end(b, Peer.REMOTE_DISCONNECT);
			return 0;
		}
		ShadowRvV2oipCall.hold(b.handle, true);
		final Peer.Call c = Peer.add(new RvHV2OIPCALL(Engine.newHandle()), true);
		synchronized (Peer.class) {
			t.c = c;
			c.protocol = b.protocol;
			c.uri = destination;
			c.name = destination.replaceFirst("^sips?:", "").replaceFirst("@.*", "");
			c.sendsVideo = b.sendsVideo;
			c.receivesVideo = b.receivesVideo;
		}
		Engine.post(() -> {
			c.app = (RvHV2OIPCALLAPP) Engine.fire("transfer", "onNewAutoOutgoingEv", c.handle, destination);
			state(t, CALLING_C, NO_REASON);
			Peer.dialed(c);
		});
		return 0;
	}

	/** The app completes an attended transfer (B and C are joined) or aborts it (C is dropped). */
	@Implementation
	protected int ntransferComplete(RvHV2OIPID id, RvHV2OIPAPP inst, boolean agreed) {
		Transfer t = find(id);
		if (t == null || t.c == null)
			return -1;
		if (agreed) {
			state(t, REFERRING, NO_REASON);
			state(t, COMPLETED, NO_REASON);
			Peer.end(t.c, Peer.REMOTE_DISCONNECT);
			Peer.end(t.b, Peer.REMOTE_DISCONNECT);
		} else {
			state(t, FAILED, USER_REQUEST);
			Peer.end(t.c, Peer.LOCAL_DISCONNECT);
		}
		return 0;
	}

	@Implementation
	protected int ntransferDestruct(RvHV2OIP inst, RvHV2OIPID id) {
		Transfer t = find(id);
		if (t == null)
			return -1;
		synchronized (Peer.class) {
			transfers.remove(t);
		}
		return 0;
	}
}
