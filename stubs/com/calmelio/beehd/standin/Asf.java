package com.calmelio.beehd.standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Stand-in for the presence and messaging part of the engine library (the asf classes): the SIP
 * provider, its clients with their page-mode IM feature, sessions and presence feature, and the far
 * side (the presence server and the peers). The ShadowRvAsf* classes beside it replace the natives;
 * every native object is kept here under its native handle, since the app makes a new wrapper on
 * every lookup. Callbacks reach the app's listeners on the engine thread (see Engine).
 */
public class Asf {

	static class Client {
		final long handle = Engine.newHandle();
		final String uid;
		Object listener;
		boolean loggedIn;
		final ImFeature im = new ImFeature(this);
		final PresenceFeature presence = new PresenceFeature(this);

		Client(String uid) {
			this.uid = uid;
			put(handle, this);
		}
	}

	static class ImFeature {
		final long handle = Engine.newHandle();
		final Client client;
		Object listener;
		final List<Session> sessions = new ArrayList<>();

		ImFeature(Client client) {
			this.client = client;
			put(handle, this);
		}
	}

	static class Session {
		final long handle = Engine.newHandle();
		final ImFeature feature;
		final String local, remote;
		Object listener;

		Session(ImFeature feature, String local, String remote) {
			this.feature = feature;
			this.local = local;
			this.remote = remote;
			put(handle, this);
		}

		String id() {
			return String.valueOf(handle);
		}
	}

	static class PresenceFeature {
		final long handle = Engine.newHandle();
		final Client client;
		Object listener;
		final Contact local;
		/** The user's resource list on the server: contacts by lower-case uid. */
		final Map<String, Contact> contacts = new LinkedHashMap<>();

		PresenceFeature(Client client) {
			this.client = client;
			local = new Contact(this, client.uid, "");
			put(handle, this);
		}
	}

	static class Contact {
		final long handle = Engine.newHandle();
		final PresenceFeature feature;
		final String uid;
		String name;
		Object listener;
		boolean watched;
		final List<Service> services = new ArrayList<>();
		final List<String> activities = new ArrayList<>();

		Contact(PresenceFeature feature, String uid, String name) {
			this.feature = feature;
			this.uid = uid;
			this.name = name;
			put(handle, this);
		}
	}

	static class Service {
		final long handle = Engine.newHandle();
		final String id;
		final Info presence;
		final List<String> activities;

		Service(String id, Info presence, List<String> activities) {
			this.id = id;
			this.presence = presence;
			this.activities = activities;
			put(handle, this);
		}
	}

	static class Info {
		final long handle = Engine.newHandle();
		int basic;
		final List<String> notes = new ArrayList<>();

		Info(int basic, List<String> notes) {
			this.basic = basic;
			this.notes.addAll(notes);
			put(handle, this);
		}
	}

	/** Presence update type: the contact's service changed (RVASF_CONTACT_SERVICE_UPDATE). */
	static final int SERVICE_UPDATE = 2;
	static final int LOGGED_IN = 2, FAILED_TO_LOGIN = 5;

	private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
	static final List<Client> clients = new ArrayList<>();
	/** The presence server: the services each user published last, by lower-case uid. */
	private static final Map<String, List<Service>> published = new ConcurrentHashMap<>();
	/** Peers that answer every message with an error: lower-case uri -> {code, reason}. */
	private static final Map<String, Object[]> refusing = new ConcurrentHashMap<>();
	private static final List<String> delivered = new ArrayList<>();

	static void put(long handle, Object obj) {
		objects.put(handle, obj);
	}

	static <T> T get(long handle, Class<T> cls) {
		Object obj = objects.get(handle);
		return cls.isInstance(obj) ? cls.cast(obj) : null;
	}

	static String key(String uri) {
		return uri == null ? "" : uri.toLowerCase(Locale.ROOT);
	}

	/** A Java wrapper of the app's asf classes around a native handle, as the library makes it. */
	static <T> T wrap(Class<T> cls, long handle) {
		try {
			Constructor<T> c = cls.getDeclaredConstructor(long.class);
			c.setAccessible(true);
			return c.newInstance(handle);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a listener's callback on the engine thread; the listener is the one set when it runs. */
	static void callback(Supplier<Object> listener, String method, Object... args) {
		Engine.post(() -> {
			Object l;
			synchronized (Asf.class) {
				l = listener.get();
			}
			if (l != null)
				invoke(l, method, args);
		});
	}

	private static void invoke(Object listener, String method, Object... args) {
		for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						m.invoke(listener, args);
						return;
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(method, e);
					}
				}
		throw new IllegalStateException("no callback " + method);
	}

	// ---- the presence server

	/** A user publishes its services; the server tells every client that watches the user. */
	static synchronized void publish(String uid, List<Service> services) {
		published.put(key(uid), services);
		for (Client client : clients)
			if (client.loggedIn)
				for (Contact c : client.presence.contacts.values())
					if (c.watched && key(c.uid).equals(key(uid)))
						notifyWatcher(c);
	}

	/** The server sends the watcher what the watched user published last, if anything. */
	static synchronized void notifyWatcher(Contact contact) {
		List<Service> services = published.get(key(contact.uid));
		if (services != null)
			for (Service s : services)
				callback(() -> contact.listener, "_onPresenceUpdate", s.handle, SERVICE_UPDATE);
	}

	static synchronized List<String> publishedActivities(String uid) {
		List<Service> services = published.get(key(uid));
		return services == null || services.isEmpty() ? new ArrayList<>() : services.get(0).activities;
	}

	static synchronized void logOff(Client client) {
		client.loggedIn = false;
		published.remove(key(client.uid));
	}

	// ---- the peers

	/** A peer gets a message; its answer (or its refusal) goes back with the app's context. */
	static synchronized void deliver(Session session, Object context, String body) {
		Object[] refusal = refusing.get(key(session.remote));
		if (refusal == null)
			delivered.add(session.remote + ": " + body);
		Object[] answer = refusal != null ? refusal : new Object[] { 200, "OK" };
		callback(() -> session.listener, "onMessageResponseRcvd", context, answer[0], answer[1]);
	}

	static synchronized Session newSession(ImFeature feature, String local, String remote) {
		Session session = new Session(feature, local, remote);
		feature.sessions.add(session);
		callback(() -> feature.listener, "_onIMPageModeSessionCreated", session.handle);
		return session;
	}

	/** Far side: a peer sends a message to the logged-in client (in a new session if it has none with the peer). */
	public static synchronized void peerSends(String from, String text) {
		for (Client client : clients) {
			if (!client.loggedIn)
				continue;
			Session session = null;
			for (Session s : client.im.sessions)
				if (key(s.remote).equals(key(from)))
					session = s;
			if (session == null)
				session = newSession(client.im, client.uid, from);
			Session to = session;
			callback(() -> to.listener, "onNewMessage", text, from);
			return;
		}
		throw new IllegalStateException("no client is logged in");
	}

	/** Far side: a peer publishes its presence (basic 0 open, 1 closed, with a note such as "Away"). */
	public static void peerPresence(String uri, int basic, String note) {
		List<String> notes = new ArrayList<>();
		if (note != null)
			notes.add(note);
		List<Service> services = new ArrayList<>();
		services.add(new Service("s123", new Info(basic, notes), new ArrayList<>()));
		publish(uri, services);
	}

	/** Far side: a peer answers every later message with an error response. */
	public static void peerRefuses(String uri, int code, String reason) {
		refusing.put(key(uri), new Object[] { code, reason });
	}

	/** What the peers got, as "uri: text" lines. */
	public static synchronized List<String> delivered() {
		return new ArrayList<>(delivered);
	}

	/** What the server has of a user's presence: "open" or "closed" and the last note, or null. */
	public static synchronized String presenceOf(String uid) {
		List<Service> services = published.get(key(uid));
		if (services == null || services.isEmpty())
			return null;
		Info info = services.get(0).presence;
		String note = info.notes.isEmpty() ? "" : " " + info.notes.get(info.notes.size() - 1);
		return (info.basic == 1 ? "closed" : "open") + note;
	}

	public static synchronized void reset() {
		objects.clear();
		clients.clear();
		published.clear();
		refusing.clear();
		delivered.clear();
		ShadowRvAsfProvider.provider = null;
	}
}
