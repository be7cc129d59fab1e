package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfPresenceFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the presence feature natives of the engine library (see Asf): the local contact and
 * its services, published to the presence server; the user's resource list on the server, whose
 * contacts the app watches (the server then reports their presence to the contact's listener).
 */
@Implements(RvAsfPresenceFeature.class)
public class ShadowRvAsfPresenceFeature {

	private static Asf.PresenceFeature feature(long handle) {
		return Asf.get(handle, Asf.PresenceFeature.class);
	}

	@Implementation
	protected int nsetListener(long handle, RvAsfPresenceFeature.Listener listener) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			if (feature == null)
				return -1;
			feature.listener = listener;
			return 0;
		}
	}

	@Implementation
	protected long ngetLocalContact(long handle) {
		Asf.PresenceFeature feature = feature(handle);
		return feature == null ? 0 : feature.local.handle;
	}

	@Implementation
	protected long ngetFirstService(long handle) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			return feature == null || feature.local.services.isEmpty() ? 0 : feature.local.services.get(0).handle;
		}
	}

	@Implementation
	protected long ncreateService(long handle, String name) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			if (feature == null)
				return 0;
			Asf.Service service = new Asf.Service(name, new Asf.Info(0, new ArrayList<>()), feature.local.activities);
			feature.local.services.add(service);
			return service.handle;
		}
	}

	/** The server keeps what the services hold now; the app's later changes need a new publish. */
	@Implementation
	protected int npublishAllServicesPresence(long handle) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			if (feature == null)
				return -1;
			List<Asf.Service> copies = new ArrayList<>();
			for (Asf.Service s : feature.local.services)
				copies.add(new Asf.Service(s.id, new Asf.Info(s.presence.basic, s.presence.notes),
						new ArrayList<>(feature.local.activities)));
			Asf.publish(feature.client.uid, copies);
			Asf.callback(() -> feature.listener, "onPresencePublishUpdate", true, Asf.presenceOf(feature.client.uid));
			return 0;
		}
	}

	/** The server sends the resource list: the listener hears that the buddy list came. */
	@Implementation
	protected int ngetRsrcLists(long handle, boolean async, int cookie) {
		Asf.PresenceFeature feature = feature(handle);
		if (feature == null)
			return -1;
		Asf.callback(() -> feature.listener, "onBuddyListRcvd");
		return 0;
	}

	/** The user's contact on the resource list; a user not yet on it joins it. */
	private static Asf.Contact listed(Asf.PresenceFeature feature, String uid) {
		Asf.Contact contact = feature.contacts.get(Asf.key(uid));
		if (contact == null) {
			contact = new Asf.Contact(feature, uid, "");
			feature.contacts.put(Asf.key(uid), contact);
		}
		return contact;
	}

	@Implementation
	protected int naddContact(long handle, String uid, String name, String group) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			if (feature == null || uid == null)
				return -1;
			Asf.Contact contact = listed(feature, uid);
			contact.name = name;
			long added = contact.handle;
			Asf.callback(() -> feature.listener, "_onContactAdded", added);
			return 0;
		}
	}

	@Implementation
	protected int nremoveContact(long handle, String uid) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			return feature == null || feature.contacts.remove(Asf.key(uid)) == null ? -1 : 0;
		}
	}

	@Implementation
	protected long ngetContact(long handle, String uid) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			Asf.Contact contact = feature == null ? null : feature.contacts.get(Asf.key(uid));
			return contact == null ? 0 : contact.handle;
		}
	}

	/** The contacts of the resource list, ended by a zero handle. */
	@Implementation
	protected long[] ngetContacts(long handle) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			if (feature == null)
				return null;
			long[] list = new long[feature.contacts.size() + 1];
			int i = 0;
			for (Asf.Contact c : feature.contacts.values())
				list[i++] = c.handle;
			return list;
		}
	}

	/** Subscribes to a user's presence (a user not yet on the list joins it). */
	@Implementation
	protected int nwatch(long handle, String uid, String info) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			if (feature == null || uid == null)
				return -1;
			Asf.Contact contact = listed(feature, uid);
			contact.watched = true;
			if (feature.client.loggedIn)
				Asf.notifyWatcher(contact);
			return 0;
		}
	}

	@Implementation
	protected void nunWatch(long handle, String uid, String info) {
		synchronized (Asf.class) {
			Asf.PresenceFeature feature = feature(handle);
			Asf.Contact contact = feature == null ? null : feature.contacts.get(Asf.key(uid));
			if (contact != null)
				contact.watched = false;
		}
	}
}
