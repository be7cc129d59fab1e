package com.calmelio.beehd.standin;

import com.calmelio.beehd.defs.RvV2oipCallConfig;
import com.calmelio.beehd.defs.RvV2oipIncomingCallParams;
import com.calmelio.beehd.utils.AudioDevInterface;
import com.calmelio.beehd.utils.RvHV2OIPCALL;
import com.calmelio.beehd.utils.RvHV2OIPCALLAPP;
import com.calmelio.beehd.utils.RvHandle;

import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the far side of the engine's calls (see Engine): the peers that the app calls and
 * that call in. What the app starts gets the peer's plain answer (a called peer answers, unless a
 * test lets it ring); what a peer starts (ringing in, hanging up, pressing keys, sending user
 * data, changing its video size, speaking) is a public static call here. It also keeps each call
 * as the engine does (ShadowRvV2oipCall and ShadowRvV2oipTransfer change it from what the app
 * asks), so that a test can see what reached the peer.
 */
public class Peer {

	// the engine's call states, state reasons, media types and directions
	static final int OFFERING = 1, INVITING = 2, CONNECTED = 5, DROPPING = 6, DISCONNECTED = 7;
	static final int NO_REASON = 0, LOCAL_DISCONNECT = 1, REMOTE_DISCONNECT = 2, LOCAL_REJECTED = 3;
	static final int AUDIO = 0, VIDEO = 1, TRANSMITTER = 0, RECEIVER = 1;
	static final int SIP = 0, H323 = 1;
	/** The answer the engine gives a caller the app does not take (SIP 486 Busy Here). */
	static final int BUSY = 486;

	/** One call as the engine keeps it. Read it under the Peer lock (its getters do). */
	public static class Call {
		final RvHV2OIPCALL handle;
		RvHV2OIPCALLAPP app;
		final boolean outgoing;
		int protocol = SIP;
		String uri = "", name = "";
		int state;
		long connectedAt;
		boolean authenticated, encrypted;
		/** Video this side sends, and video the peer sends. */
		boolean sendsVideo, receivesVideo;
		boolean heldHere, mutedAudio, mutedVideo, speaker;
		String mutePicture = "", transferredTo = "";
		RvV2oipCallConfig config;
		int camera = -1, rejectCode, receivedWidth, receivedHeight;
		final StringBuilder digits = new StringBuilder();
		final List<String> userData = new ArrayList<>();
		final List<short[]> heard = new ArrayList<>();
		final List<short[]> played = new ArrayList<>();

		Call(RvHV2OIPCALL handle, boolean outgoing) {
			this.handle = handle;
			this.outgoing = outgoing;
		}

		boolean live() {
			synchronized (Peer.class) {
				return state != DISCONNECTED;
			}
		}

		public String uri() {
			synchronized (Peer.class) {
				return uri;
			}
		}

		public boolean connected() {
			synchronized (Peer.class) {
				return state == CONNECTED;
			}
		}

		public boolean ended() {
			synchronized (Peer.class) {
				return state == DISCONNECTED;
			}
		}

		/** The configuration the app dialed the call with (null for an incoming call). */
		public RvV2oipCallConfig config() {
			synchronized (Peer.class) {
				return config;
			}
		}

		/** The call's video both ways (the app's view of a video call). */
		public boolean video() {
			synchronized (Peer.class) {
				return sendsVideo && receivesVideo;
			}
		}

		public boolean heldHere() {
			synchronized (Peer.class) {
				return heldHere;
			}
		}

		public boolean mutedAudio() {
			synchronized (Peer.class) {
				return mutedAudio;
			}
		}

		public boolean mutedVideo() {
			synchronized (Peer.class) {
				return mutedVideo;
			}
		}

		/** Whether the engine plays this call on the loudspeaker. */
		public boolean speaker() {
			synchronized (Peer.class) {
				return speaker;
			}
		}

		/** The picture the engine sends instead of the camera, "" for none. */
		public String mutePicture() {
			synchronized (Peer.class) {
				return mutePicture;
			}
		}

		/** The camera the engine sends from, -1 before the app chose one. */
		public int camera() {
			synchronized (Peer.class) {
				return camera;
			}
		}

		/** The party the app transferred the call to, "" for none. */
		public String transferredTo() {
			synchronized (Peer.class) {
				return transferredTo;
			}
		}

		/** The code the app rejected the call with (0: not rejected). */
		public int rejectCode() {
			synchronized (Peer.class) {
				return rejectCode;
			}
		}

		/** The DTMF digits the peer got. */
		public String digits() {
			synchronized (Peer.class) {
				return digits.toString();
			}
		}

		/** The user data lines the peer got. */
		public List<String> userData() {
			synchronized (Peer.class) {
				return new ArrayList<>(userData);
			}
		}

		/** What the peer heard: the microphone buffers the app gave back, one per frame spoken. */
		public List<short[]> heard() {
			synchronized (Peer.class) {
				return new ArrayList<>(heard);
			}
		}

		/** What the loudspeaker played: the speaker buffers as the app left them. */
		public List<short[]> played() {
			synchronized (Peer.class) {
				return new ArrayList<>(played);
			}
		}
	}

	private static final List<Call> calls = new ArrayList<>();
	private static boolean answering = true;

	static void reset() {
		synchronized (Peer.class) {
			calls.clear();
			answering = true;
		}
	}

	static Call add(RvHV2OIPCALL handle, boolean outgoing) {
		Call call = new Call(handle, outgoing);
		synchronized (Peer.class) {
			calls.add(call);
		}
		return call;
	}

	static Call find(RvHandle handle) {
		synchronized (Peer.class) {
			for (int i = calls.size() - 1; i >= 0; i--)
				if (handle != null && calls.get(i).handle.Get() == handle.Get())
					return calls.get(i);
			return null;
		}
	}

	private static Call newest(int state) {
		synchronized (Peer.class) {
			for (int i = calls.size() - 1; i >= 0; i--)
				if (calls.get(i).live() && (state == 0 || calls.get(i).state == state))
					return calls.get(i);
			throw new IllegalStateException("no such call");
		}
	}

	/** Tells the app of a call's new state, on the engine thread. */
	static void state(final Call call, final int state, final int reason) {
		Engine.post(() -> {
			String name;
			synchronized (Peer.class) {
				call.state = state;
				if (state == CONNECTED)
					call.connectedAt = System.currentTimeMillis();
				name = call.name;
			}
			Engine.fire("call", "callStateChangedEv", call.handle, call.app, name, state, reason, 0);
			if (state == CONNECTED)
				ShadowRvV2oipTransfer.connected(call);
		});
	}

	/** The called peer's answer to a dial: it rings, then picks up unless it lets calls ring. */
	static void dialed(Call call) {
		state(call, INVITING, NO_REASON);
		boolean answer;
		synchronized (Peer.class) {
			answer = answering;
		}
		if (answer)
			state(call, CONNECTED, NO_REASON);
	}

	/** The call ends: it drops, then is gone. */
	static void end(Call call, int reason) {
		state(call, DROPPING, reason);
		state(call, DISCONNECTED, reason);
	}

	static void event(final String entry, final Object... args) {
		Engine.post(() -> Engine.fire("call", entry, args));
	}

	// ---- the far side's actions

	/** From now on a called peer picks up (true, the default) or lets the call ring (false). */
	public static void answersCalls(boolean answer) {
		synchronized (Peer.class) {
			answering = answer;
		}
	}

	/** The peer of the newest ringing outgoing call picks up. */
	public static void answers() {
		state(newest(INVITING), CONNECTED, NO_REASON);
	}

	/** A SIP peer calls in (uri without its scheme, e.g. "bob@example.net"), with or without video. */
	public static Call ringsIn(String uri, String name, boolean video) {
		final Call call = add(new RvHV2OIPCALL(Engine.newHandle()), false);
		synchronized (Peer.class) {
			call.uri = uri;
			call.name = name;
			call.sendsVideo = call.receivesVideo = video;
		}
		Engine.post(() -> {
			RvV2oipIncomingCallParams params = Engine.make(RvV2oipIncomingCallParams.class, "SetRvV2oipIncomingCallParams",
					SIP, video ? VIDEO : AUDIO, name, uri, "");
			RvHV2OIPCALLAPP app = (RvHV2OIPCALLAPP) Engine.fire("client", "callNewEv", Engine.inst, Engine.app, call.handle, params);
			if (app == null) {
				// the app does not take the call: the engine turns the caller away itself
				synchronized (Peer.class) {
					call.rejectCode = BUSY;
					call.state = DISCONNECTED;
				}
				return;
			}
			call.app = app;
			state(call, OFFERING, NO_REASON);
		});
		return call;
	}

	/** The peer of the newest live call hangs up. */
	public static void hangsUp() {
		end(newest(0), REMOTE_DISCONNECT);
	}

	/** The peer of the newest connected call presses a key. */
	public static void sendsDtmf(char digit) {
		Call call = newest(CONNECTED);
		event("callDtmfEv", call.handle, call.app, digit);
	}

	/** The peer of the newest connected call sends a line of user data. */
	public static void sendsUserData(String text) {
		Call call = newest(CONNECTED);
		event("callUserDataChannelBufferReceivedEv", call.handle, call.app, text.getBytes(StandardCharsets.UTF_8));
	}

	/** The peer of the newest connected call sends its video at a new size. */
	public static void changesResolution(int width, int height) {
		Call call = newest(CONNECTED);
		synchronized (Peer.class) {
			call.receivedWidth = width;
			call.receivedHeight = height;
		}
		event("callResolutionChangeEv", call.handle, call.app, VIDEO, RECEIVER, width, height);
	}

	/** The peer of the newest connected call stops sending its video: the engine says the call's video is sent only. */
	public static void stopsItsVideo() {
		Call call = newest(CONNECTED);
		synchronized (Peer.class) {
			call.receivesVideo = false;
		}
		Engine.notifyApp(ShadowRvV2oipCall.DOWNGRADED_TO_VIDEO_SEND_ONLY, Engine.INFO, "call downgraded to video send only");
	}

	/**
	 * The peer of the newest connected call speaks one frame of 16-bit PCM. The engine hands the
	 * app's audio callbacks (if the app set any) the speaker buffer with that frame, then asks them
	 * for a microphone buffer of the same length, which the peer hears.
	 */
	public static void speaks(final short[] frame) {
		final Call call = newest(CONNECTED);
		Engine.post(() -> {
			AudioDevInterface.IAudioCallbacks audio = ShadowAudioDevInterface.callbacks();
			if (audio == null)
				return;
			ShortBuffer speaker = ShortBuffer.allocate(frame.length);
			speaker.put(frame).rewind();
			audio.deliverSpkBuffer(speaker);
			ShortBuffer microphone = ShortBuffer.allocate(frame.length);
			audio.deliverMicBuffer(microphone);
			synchronized (Peer.class) {
				call.played.add(speaker.array().clone());
				call.heard.add(microphone.array().clone());
			}
		});
	}

	// ---- what a test sees of the calls

	/** The newest call, live or ended. */
	public static Call call() {
		synchronized (Peer.class) {
			return calls.isEmpty() ? null : calls.get(calls.size() - 1);
		}
	}

	/** Every call of this run, oldest first. */
	public static List<Call> calls() {
		synchronized (Peer.class) {
			return new ArrayList<>(calls);
		}
	}
}
