package com.calmelio.beehd.standin;

import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.utils.ICriticalOpScheduler;
import com.calmelio.beehd.utils.ILogger;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPAPP;
import com.calmelio.beehd.utils.RvHV2OIPID;
import com.calmelio.beehd.utils.RvHV2OIPIDAPP;
import com.calmelio.beehd.utils.NetworkUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native VoIP engine library "beehd" (SIP and H.323 signalling, media, presence and
 * messaging), which can't be had here. It is not the engine: it keeps what the app hands it and
 * answers as the far side would (a registrar accepts, a called peer answers). Its events reach the
 * app on an engine thread of their own, through the static entry points of the classes whose paths
 * RvV2oipClient.construct registers. The Shadow* classes beside it replace the app's native methods.
 */
public class Engine {

	// ---- the engine thread: events never run on the caller that caused them
	private static ExecutorService thread;
	private static final AtomicInteger pending = new AtomicInteger();
	private static final AtomicLong handles = new AtomicLong(0x100);

	static synchronized void post(final Runnable event) {
		if (thread == null)
			thread = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "beehd-engine");
				t.setDaemon(true);
				return t;
			});
		pending.incrementAndGet();
		thread.execute(() -> {
			try {
				event.run();
			} finally {
				pending.decrementAndGet();
			}
		});
	}

	static boolean idle() {
		return pending.get() == 0;
	}

	/** Waits until every event posted so far (and those they posted) has run. */
	public static void awaitIdle() {
		while (pending.get() > 0) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static long newHandle() {
		return handles.incrementAndGet();
	}

	// ---- the configuration: group/identity/key -> value
	static final Map<String, String> config = new ConcurrentHashMap<>();

	static String key(int group, String identity, String key) {
		return group + "/" + (identity == null ? "" : identity) + "/" + key;
	}

	static void setParam(int group, String identity, String key, String value) {
		config.put(key(group, identity, key), value == null ? "" : value);
	}

	/** A value the app set, or "" when it set none. */
	public static String param(RvV2oipCfgGroupType group, String identity, String key) {
		return param(group.get(), identity, key);
	}

	static String param(int group, String identity, String key) {
		String value = config.get(key(group, identity, key));
		return value == null ? "" : value;
	}

	/**
	 * Reads a configuration text: "[Group]" lines name the group (the RvV2oipCfgGroupType name
	 * without its prefix), "key=value" lines set a parameter, ';' or '#' start a comment.
	 */
	static void loadConfig(String text) {
		int group = RvV2oipCfgGroupType.RvV2oipCfgGroupTypeSystem.get();
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				group = RvV2oipCfgGroupType.valueOf("RvV2oipCfgGroupType" + line.substring(1, line.length() - 1)).get();
			} else if (line.contains("=")) {
				int eq = line.indexOf('=');
				setParam(group, "", line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	// ---- the client instance and the app's callback classes
	static RvHV2OIP inst;
	static RvHV2OIPAPP app;
	static ILogger logger;
	static final Map<String, Class<?>> callbackClasses = new ConcurrentHashMap<>();
	static final List<String> cloudTags = new ArrayList<>();
	static final List<String> cloudEvents = new ArrayList<>();

	static void log(String line) {
		if (logger != null)
			logger.logLine("beehd: " + line);
	}

	/** Remembers the class at a JNI class path; -1 when there is none. */
	static int registerCallbacks(String kind, String classPath) {
		try {
			callbackClasses.put(kind, Class.forName(classPath.replace('/', '.')));
			return 0;
		} catch (ClassNotFoundException e) {
			log("no callback class " + classPath);
			return -1;
		}
	}

	/** Calls a static entry point of a registered callback class. */
	static Object fire(String kind, String entry, Object... args) {
		Class<?> cls = callbackClasses.get(kind);
		if (cls == null)
			return null;
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().equals(entry) && m.getParameterTypes().length == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(null, args);
				} catch (Exception e) {
					throw new RuntimeException(entry, e);
				}
			}
		}
		throw new IllegalStateException("no entry point " + entry);
	}

	/** Builds one of the app's data objects and fills it through its own (non-public) setter. */
	static <T> T make(Class<T> cls, String setter, Object... args) {
		try {
			Constructor<T> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			T obj = c.newInstance();
			fill(obj, setter, args);
			return obj;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void fill(Object obj, String setter, Object... args) {
		for (Method m : obj.getClass().getDeclaredMethods()) {
			if (m.getName().equals(setter) && m.getParameterTypes().length == args.length) {
				try {
					m.setAccessible(true);
					m.invoke(obj, args);
					return;
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalStateException("no setter " + setter);
	}

	// ---- notifications (only codes whose string the app has)
	static final int INFO = 0, MAJOR = 3;

	static void notifyApp(final long code, final int severity, final String description) {
		post(() -> fire("client", "troubleNotifierEv", inst, app,
				make(com.calmelio.beehd.defs.RvV2oipClientNotifierData.class, "setRvV2oipClientNotifierData",
						code, severity, 2, description, "")));
	}

	// ---- identities and their registration with the registrar or gatekeeper
	static class Identity {
		final String name;
		final RvHV2OIPIDAPP app;
		int state;
		/** The pending refresh: the scheduler's op id (-1 for none) and the cookie the engine gave it. */
		int refreshOp = -1;
		long refreshCookie;

		Identity(String name, RvHV2OIPIDAPP app) {
			this.name = name;
			this.app = app;
		}

		boolean isH323() {
			return name.contains("H323");
		}
	}

	static final Map<RvHV2OIPID, Identity> identities = new IdentityHashMap<>();

	static final int IDLE = 0, REGISTERED = 2, NOT_REGISTERED = 3;
	static final int REASON_NONE = 0, SERVER_ADDRESS_NOT_CONFIGURED = 2;

	static String serverAddress(Identity id) {
		int group = RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity.get();
		String address = config.get(key(group, id.name, id.isH323() ? "h323_gatekeeperAddress" : "sip_registrarAddress"));
		// the unspecified address names no server
		return address == null || address.equals("0.0.0.0") ? "" : address;
	}

	/** The address this machine registers from: the configured local address, else the first one it has. */
	static String localAddress() {
		String local = config.get(key(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork.get(), "", "localAddress"));
		return local == null || local.isEmpty() || local.equals("0.0.0.0") ? NetworkUtils.getFirstRealIpAddress() : local;
	}

	static void regState(final RvHV2OIPID handle, final Identity id, final int state, final int reason) {
		post(() -> {
			synchronized (Engine.class) {
				id.state = state;
			}
			fire("identity", "identityRegStateChangedEv", handle, id.app, state, reason);
		});
	}

	// ---- timed work: the engine wakes the device through the scheduler the app registered
	static ICriticalOpScheduler scheduler;
	/** The stand-in's own registration expiry in seconds, and how long a refresh keeps the device awake. */
	static final long EXPIRES = 600, REFRESH_MILLIS = 1000;

	/**
	 * Asks for a critical operation at the refresh time, halfway to the expiry: the identity's
	 * "registrationExpires" (seconds) where the configuration names one, else the stand-in's own.
	 */
	static synchronized void scheduleRefresh(Identity id) {
		cancelRefresh(id);
		if (scheduler == null)
			return;
		String expires = param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity, id.name, "registrationExpires");
		id.refreshCookie = newHandle();
		id.refreshOp = scheduler.scheduleCriticalOp((expires.isEmpty() ? EXPIRES : Long.parseLong(expires)) * 1000 / 2,
				REFRESH_MILLIS, id.refreshCookie);
	}

	static synchronized void cancelRefresh(Identity id) {
		if (id.refreshOp > 0 && scheduler != null)
			scheduler.cancelCriticalOp(id.refreshOp);
		id.refreshOp = -1;
	}

	/** The engine forgets its identities (destruct, restart, refresh): their refreshes are cancelled. */
	static synchronized void dropIdentities() {
		for (Identity id : identities.values())
			cancelRefresh(id);
		identities.clear();
	}

	// ---- reset between runs in one JVM
	public static synchronized void reset() {
		awaitIdle();
		config.clear();
		callbackClasses.clear();
		identities.clear();
		cloudTags.clear();
		cloudEvents.clear();
		inst = null;
		app = null;
		logger = null;
		scheduler = null;
	}

	/** The open-API tags and events the app last gave the engine (the cloud service's view). */
	public static synchronized List<String> cloudTags() {
		return new ArrayList<>(cloudTags);
	}

	public static synchronized List<String> cloudEvents() {
		return new ArrayList<>(cloudEvents);
	}
}
