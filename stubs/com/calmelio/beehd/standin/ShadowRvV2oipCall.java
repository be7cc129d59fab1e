/*
 * Each call is a Peer.Call found by its handle: nconstruct makes one only for an identity Engine
 * knows, and later methods return -1 for an unknown handle or a call in the wrong state, else 0.
 * Call fields change under the Peer class lock, and the events that follow (dialing, hold, mute,
 * the video upgrade or downgrade) are sent through Peer or Engine after that lock is released.
 * Mute and the video changes send an event only when the value really changes. ngetInfo lists
 * streams only for a connected call. It picks G722 or PCMU and H264 or H263 from the Engine
 * configuration flags.
 */
package com.calmelio.beehd.standin;

import com.calmelio.beehd.api.RvV2oipCall;
import com.calmelio.beehd.defs.RvV2oipCallConfig;
import com.calmelio.beehd.defs.RvV2oipCallInfo;
import com.calmelio.beehd.defs.RvV2oipCallMediaInfo;
import com.calmelio.beehd.defs.RvV2oipCallType;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.defs.RvV2oipMediaStreamInfo;
import com.calmelio.beehd.utils.RvHV2OIPCALL;
import com.calmelio.beehd.utils.RvHV2OIPCALLAPP;
import com.calmelio.beehd.utils.RvHV2OIPID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the call natives of the engine library (see Engine and Peer): it keeps each call,
 * changes it as the app asks and answers with the events the engine sends (a dial rings and is
 * answered by the peer, a drop ends the call, hold, mute and video changes are reported back).
 */
@Implements(RvV2oipCall.class)
public class ShadowRvV2oipCall {

	static final long DOWNGRADED_TO_AUDIO_ONLY = 2020, DOWNGRADED_TO_VIDEO_SEND_ONLY = 2021, UPGRADED_TO_VIDEO = 2029;
	// codec numbers of the engine
	private static final int H264 = 0, PCMU = 1, G722 = 3, H263 = 7, RESOLUTION_UNKNOWN = -1;

	@Resetter
	public static void reset() {
		Peer.reset();
		ShadowAudioDevInterface.reset();
		ShadowVideoDevInterface.reset();
		ShadowRvV2oipTransfer.reset();
	}

	@Implementation
	protected int nconstruct(RvHV2OIPID identity, RvHV2OIPCALLAPP app, RvHV2OIPCALL callOut) {
		Engine.Identity id;
		synchronized (Engine.class) {
			id = Engine.identities.get(identity);
		}
		if (id == null)
			return -1;
		callOut.Set(Engine.newHandle());
		Peer.Call call = Peer.add(callOut, true);
		call.app = app;
		synchronized (Peer.class) {
			call.protocol = id.isH323() ? Peer.H323 : Peer.SIP;
		}
		return 0;
	}

	@Implementation
	protected int ndestruct(RvHV2OIPCALLAPP app, RvHV2OIPCALL handle) {
		return Peer.find(handle) == null ? -1 : 0;
	}

	/** The destination as the engine dials it: "user@host", "TA:address", "TEL:digits", "NAME:alias". */
	@Implementation
	protected int ndial(RvHV2OIPCALL handle, String destination, RvV2oipCallConfig config) {
		Peer.Call call = Peer.find(handle);
		if (call == null || destination == null || destination.isEmpty())
			return -1;
		boolean video = config.getCallType() == RvV2oipCallType.RvV2oipCallTypeVideo;
		synchronized (Peer.class) {
			call.uri = destination;
			// the called peer presents the name of its address
			call.name = destination.replaceFirst("^(TA|TEL|NAME):", "").replaceFirst("@.*", "");
			call.sendsVideo = call.receivesVideo = video;
			call.authenticated = config.getAuthentication();
			call.encrypted = config.getEncryption();
			call.config = config;
		}
		Peer.dialed(call);
		return 0;
	}

	@Implementation
	protected int nanswer(RvHV2OIPCALLAPP app, RvHV2OIPCALL handle) {
		Peer.Call call = Peer.find(handle);
		if (call == null || call.outgoing || !call.live())
			return -1;
		Peer.state(call, Peer.CONNECTED, Peer.NO_REASON);
		return 0;
	}

	@Implementation
	protected int ndrop(RvHV2OIPCALL handle) {
		Peer.Call call = Peer.find(handle);
		if (call == null || !call.live())
			return -1;
		Peer.end(call, Peer.LOCAL_DISCONNECT);
		return 0;
	}

	@Implementation
	protected int nreject(RvHV2OIPCALL handle, int code) {
		Peer.Call call = Peer.find(handle);
		if (call == null || call.outgoing || !call.live())
			return -1;
		synchronized (Peer.class) {
			call.rejectCode = code;
		}
		Peer.state(call, Peer.DISCONNECTED, Peer.LOCAL_REJECTED);
		return 0;
	}

	@Implementation
	protected int nhold(RvHV2OIPCALL handle) {
		return hold(handle, true);
	}

	@Implementation
	protected int nunhold(RvHV2OIPCALL handle) {
		return hold(handle, false);
	}

	static int hold(RvHV2OIPCALL handle, boolean hold) {
		Peer.Call call = Peer.find(handle);
		if (call == null || !call.live())
			return -1;
		synchronized (Peer.class) {
			call.heldHere = hold;
		}
		Peer.event(hold ? "callHoldEv" : "callUnHoldEv", call.handle, call.app, true);
		return 0;
	}

	@Implementation
	protected int nmute(RvHV2OIPCALL handle, int channel) {
		return mute(handle, channel, true);
	}

	@Implementation
	protected int nunmute(RvHV2OIPCALL handle, int channel) {
		return mute(handle, channel, false);
	}

	/** A channel that changes is reported back as muted or unmuted here (local). */
	private static int mute(RvHV2OIPCALL handle, int channel, boolean mute) {
		Peer.Call call = Peer.find(handle);
		if (call == null || !call.live() || (channel != Peer.AUDIO && channel != Peer.VIDEO))
			return -1;
		boolean changed;
		synchronized (Peer.class) {
			changed = (channel == Peer.AUDIO ? call.mutedAudio : call.mutedVideo) != mute;
			if (channel == Peer.AUDIO)
				call.mutedAudio = mute;
			else
				call.mutedVideo = mute;
		}
		if (changed)
			Peer.event(mute ? "callMuteEv" : "callUnmuteEv", call.handle, call.app, channel, true);
		return 0;
	}

	@Implementation
	protected int nsendDTMF(RvHV2OIPCALL handle, char digit, int duration) {
		Peer.Call call = Peer.find(handle);
		if (call == null || !call.connected())
			return -1;
		synchronized (Peer.class) {
			call.digits.append(digit);
		}
		return 0;
	}

	@Implementation
	protected int nsendUserData(RvHV2OIPCALL handle, byte[] data) {
		Peer.Call call = Peer.find(handle);
		if (call == null || !call.connected())
			return -1;
		synchronized (Peer.class) {
			call.userData.add(new String(data, StandardCharsets.UTF_8));
		}
		return 0;
	}

	/** The device has a back (0) and a front (1) camera. */
	@Implementation
	protected int nswitchCamera(RvHV2OIPCALL handle, int camera) {
		Peer.Call call = Peer.find(handle);
		if (call == null || camera < 0 || camera > 1)
			return -1;
		synchronized (Peer.class) {
			call.camera = camera;
		}
		return 0;
	}

	@Implementation
	protected int nsetMutePicture(RvHV2OIPCALL handle, String path) {
		Peer.Call call = Peer.find(handle);
		if (call == null)
			return -1;
		synchronized (Peer.class) {
			call.mutePicture = path == null ? "" : path;
		}
		return 0;
	}

	@Implementation
	protected int nspeaker(RvHV2OIPCALL handle, boolean on) {
		Peer.Call call = Peer.find(handle);
		if (call == null)
			return -1;
		synchronized (Peer.class) {
			call.speaker = on;
		}
		return 0;
	}

	@Implementation
	protected int nchangeAudioSettings(RvHV2OIPCALL handle, int left, int right) {
		return Peer.find(handle) == null ? -1 : 0;
	}

	@Implementation
	protected int nsetBackgroundState(RvHV2OIPCALL handle, boolean background) {
		return Peer.find(handle) == null ? -1 : 0;
	}

	/** The app starts sending video; the peer answers with its own, and the engine tells the app. */
	@Implementation
	protected int nstartMyVideo(RvHV2OIPCALL handle) {
		Peer.Call call = Peer.find(handle);
		if (call == null || !call.connected())
			return -1;
		synchronized (Peer.class) {
			if (call.sendsVideo && call.receivesVideo)
				return 0;
			call.sendsVideo = call.receivesVideo = true;
		}
		Engine.notifyApp(UPGRADED_TO_VIDEO, Engine.INFO, "call upgraded to video");
		return 0;
	}

	@Implementation
	protected int nreduceToAudio(RvHV2OIPCALL handle) {
		Peer.Call call = Peer.find(handle);
		if (call == null || !call.connected())
			return -1;
		synchronized (Peer.class) {
			if (!call.sendsVideo && !call.receivesVideo)
				return 0;
			call.sendsVideo = call.receivesVideo = false;
		}
		Engine.notifyApp(DOWNGRADED_TO_AUDIO_ONLY, Engine.INFO, "call downgraded to audio");
		return 0;
	}

	/**
	 * The call as the engine knows it: protocol, the peer, type, direction, the time since it
	 * connected and one stream per medium and direction, with the codec the configuration allows.
	 * Nothing is measured here, so rates, losses and jitter are 0.
	 */
	@Implementation
	protected int ngetInfo(RvHV2OIPCALL handle, RvV2oipCallInfo info) {
		Peer.Call call = Peer.find(handle);
		if (call == null)
			return -1;
		int audio = "1".equals(Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeAudio, "", "bUseG722")) ? G722 : PCMU;
		int video = "1".equals(Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo, "", "bUseH264")) ? H264 : H263;
		List<RvV2oipMediaStreamInfo> streams = new ArrayList<>();
		synchronized (Peer.class) {
			if (call.state == Peer.CONNECTED) {
				if (call.sendsVideo)
					streams.add(stream(Peer.VIDEO, Peer.TRANSMITTER, video, 0, 0));
				if (call.receivesVideo)
					streams.add(stream(Peer.VIDEO, Peer.RECEIVER, video, call.receivedWidth, call.receivedHeight));
				streams.add(stream(Peer.AUDIO, Peer.TRANSMITTER, audio, 0, 0));
				streams.add(stream(Peer.AUDIO, Peer.RECEIVER, audio, 0, 0));
			}
			RvV2oipCallMediaInfo media = new RvV2oipCallMediaInfo();
			try {
				Field count = RvV2oipCallMediaInfo.class.getDeclaredField("numOfInfoStreams");
				count.setAccessible(true);
				count.setInt(media, streams.size());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			for (int i = 0; i < streams.size(); i++)
				Engine.fill(media, "setStreamsStatsInfo", i, streams.get(i));
			long duration = call.state == Peer.CONNECTED ? (System.currentTimeMillis() - call.connectedAt) / 1000 : 0;
			Engine.fill(info, "setRvV2oipCallInfo", call.protocol, call.uri, call.name, "",
					call.sendsVideo || call.receivesVideo ? Peer.VIDEO : Peer.AUDIO, call.outgoing, duration, media, 0,
					call.authenticated, call.encrypted);
		}
		return 0;
	}

	private static RvV2oipMediaStreamInfo stream(int type, int direction, int codec, int width, int height) {
		return Engine.make(RvV2oipMediaStreamInfo.class, "setRvV2oipMediaStreamInfo", type, direction, codec,
				RESOLUTION_UNKNOWN, width, height, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}
}
