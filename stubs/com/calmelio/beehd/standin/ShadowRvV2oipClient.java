package com.calmelio.beehd.standin;

import com.calmelio.beehd.api.RvV2oipClient;
import com.calmelio.beehd.defs.RvV2oipCompileTimeCondition;
import com.calmelio.beehd.utils.ILogger;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPAPP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the client natives of the engine library (see Engine): start, restart, refresh,
 * configuration, licence, logging and the open API.
 */
@Implements(RvV2oipClient.class)
public class ShadowRvV2oipClient {

	static final long STARTED = 2001, RESTARTED = 2005, REFRESHED = 2006, LICENSE_VALIDATION_FAILED = 2522;

	@Resetter
	public static void reset() {
		Engine.reset();
		before.clear();
		builtIn(true, true, true);
	}

	@Implementation
	protected void nstartLog(ILogger log) {
		Engine.logger = log;
	}

	private static volatile boolean video = true, h323 = true, sip = true;

	/** What the library is built with: a build without some of them (until set otherwise all are built in). */
	public static void builtIn(boolean withVideo, boolean withH323, boolean withSip) {
		video = withVideo;
		h323 = withH323;
		sip = withSip;
	}

	/** SIP, H.323 and video are built in (see builtIn); video coding is not software. */
	@Implementation
	protected int ngetCompileTimeCondition(RvV2oipCompileTimeCondition condition) {
		Engine.fill(condition, "setRvV2oipCompileTimeCondition", video, h323, sip, false, true, false);
		return 0;
	}

	@Implementation
	protected int nconstruct(RvHV2OIPAPP appHandle, RvHV2OIP instOut) {
		instOut.Set(Engine.newHandle());
		Engine.inst = instOut;
		Engine.app = appHandle;
		Engine.log("constructed");
		return 0;
	}

	@Implementation
	protected int ndestruct(RvHV2OIPAPP appHandle, RvHV2OIP inst) {
		Engine.dropIdentities();
		Engine.log("destructed");
		return 0;
	}

	@Implementation
	protected int nsetClientCallbacks(RvHV2OIP inst, String classPath) {
		return Engine.registerCallbacks("client", classPath);
	}

	@Implementation
	protected int nsetIdCallbacks(RvHV2OIP inst, String classPath) {
		return Engine.registerCallbacks("identity", classPath);
	}

	@Implementation
	protected int nsetCallCallbacks(RvHV2OIP inst, String classPath) {
		return Engine.registerCallbacks("call", classPath);
	}

	@Implementation
	protected int nsetTransferCallbacks(RvHV2OIP inst, String classPath) {
		return Engine.registerCallbacks("transfer", classPath);
	}

	/** No licence is valid here: every buffer is refused. */
	@Implementation
	protected int nsetLicenseBuffer(RvHV2OIP inst, int permission, byte[] licence) {
		Engine.log("licence refused");
		Engine.notifyApp(LICENSE_VALIDATION_FAILED, Engine.MAJOR, "licence validation failed");
		return -1;
	}

	@Implementation
	protected int nsetConfig(RvHV2OIP inst, int permission, int length, byte[] buffer) {
		Engine.loadConfig(new String(buffer, 0, length, StandardCharsets.UTF_8));
		return 0;
	}

	@Implementation
	protected int nsetConfigParam(RvHV2OIP inst, int permission, int group, String identity, String key, String value) {
		before.putIfAbsent(Engine.key(group, identity, key), Engine.param(group, identity, key));
		Engine.setParam(group, identity, key, value);
		return 0;
	}

	/** The values the app changed since the engine last started, restarted or refreshed, as they were then. */
	private static final Map<String, String> before = new ConcurrentHashMap<>();

	static final int SYSTEM = 0, NETWORK = 1, SECURITY = 2, VIDEO = 4, AUDIO = 5;

	/**
	 * "configRequiredAction": 0 when nothing changed; 2 (restart) when what the engine reads only at
	 * start changed: its addresses and ports (Network), security, the audio and video media; else 1
	 * (refresh: the identities register again) for identities, NAT traversal, presence and the rest.
	 */
	static int requiredAction() {
		int action = 0;
		for (Map.Entry<String, String> e : before.entrySet()) {
			if (e.getValue().equals(Engine.config.get(e.getKey())))
				continue;
			int group = Integer.parseInt(e.getKey().substring(0, e.getKey().indexOf('/')));
			boolean atStart = group == NETWORK || group == SECURITY || group == VIDEO || group == AUDIO;
			action = Math.max(action, atStart ? 2 : 1);
		}
		return action;
	}

	@Implementation
	protected int ngetConfigParam(RvHV2OIP inst, int permission, int group, String key, String identity, int length, byte[] buffer) {
		if (group == SYSTEM && key.equals("configRequiredAction"))
			return put(key + "=" + requiredAction() + "\n", buffer);
		return put(key + "=" + Engine.param(group, identity, key) + "\n", buffer);
	}

	@Implementation
	protected int ngetConfigParamValue(RvHV2OIP inst, int permission, int group, String key, String identity, int length, byte[] buffer) {
		return put(Engine.param(group, identity, key), buffer);
	}

	private static int put(String text, byte[] buffer) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > buffer.length)
			return -1;
		System.arraycopy(bytes, 0, buffer, 0, bytes.length);
		return bytes.length;
	}

	@Implementation
	protected int niotMgrInit(RvHV2OIP inst, int length, byte[] buffer) {
		Engine.loadConfig(new String(buffer, 0, length, StandardCharsets.UTF_8));
		return 0;
	}

	@Implementation
	protected int nstart(RvHV2OIP inst) {
		before.clear();
		Engine.log("started");
		Engine.notifyApp(STARTED, Engine.INFO, "started");
		return 0;
	}

	/** The engine drops its identities and comes back as a start does; the app adds them again. */
	@Implementation
	protected int nrestart(RvHV2OIP inst, int delay) {
		return comeBack(RESTARTED, "restarted");
	}

	@Implementation
	protected int nrefresh(RvHV2OIP inst) {
		return comeBack(REFRESHED, "refreshed");
	}

	private static int comeBack(long code, String what) {
		before.clear();
		Engine.dropIdentities();
		Engine.log(what);
		Engine.notifyApp(code, Engine.INFO, what);
		Engine.notifyApp(STARTED, Engine.INFO, "started");
		return 0;
	}

	@Implementation
	protected int nOpenApiSetTags(RvHV2OIP inst, String tags) {
		synchronized (Engine.class) {
			Engine.cloudTags.add(tags);
		}
		return 0;
	}

	@Implementation
	protected int nOpenApiAddEvent(RvHV2OIP inst, int code, String data) {
		synchronized (Engine.class) {
			Engine.cloudEvents.add(code + ":" + data);
		}
		return 0;
	}
}
