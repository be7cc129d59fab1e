package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfContact;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the asf contact natives of the engine library (see Asf): the local contact's
 * activities, and a listed contact's name, groups and subscription.
 */
@Implements(RvAsfContact.class)
public class ShadowRvAsfContact {

	/** Subscription states (RvAsfSubsState): SubsIdle, SubsActive. */
	private static final int SUBS_IDLE = 1, SUBS_ACTIVE = 7;

	private static Asf.Contact contact(long handle) {
		return Asf.get(handle, Asf.Contact.class);
	}

	@Implementation
	protected int nsetListener(long handle, RvAsfContact.Listener listener) {
		synchronized (Asf.class) {
			Asf.Contact contact = contact(handle);
			if (contact == null)
				return -1;
			contact.listener = listener;
			return 0;
		}
	}

	@Implementation
	protected String ngetUserId(long handle) {
		Asf.Contact contact = contact(handle);
		return contact == null ? null : contact.uid;
	}

	@Implementation
	protected String ngetDisplayName(long handle) {
		Asf.Contact contact = contact(handle);
		return contact == null ? null : contact.name;
	}

	@Implementation
	protected void nsetDisplayName(long handle, String name) {
		Asf.Contact contact = contact(handle);
		if (contact != null)
			contact.name = name;
	}

	@Implementation
	protected int ngetInSubsState(long handle) {
		Asf.Contact contact = contact(handle);
		return contact != null && contact.watched ? SUBS_ACTIVE : SUBS_IDLE;
	}

	@Implementation
	protected int naddToGroup(long handle, String group) {
		return edit(handle, c -> c.groups, group, true);
	}

	@Implementation
	protected int nremoveFromGroup(long handle, String group) {
		return edit(handle, c -> c.groups, group, false);
	}

	@Implementation
	protected int naddActivity(long handle, String activity) {
		return edit(handle, c -> c.activities, activity, true);
	}

	@Implementation
	protected int naddActivityNote(long handle, String note) {
		return edit(handle, c -> c.notes, note, true);
	}

	@Implementation
	protected int ncleanActivities(long handle) {
		return edit(handle, c -> c.activities, null, false);
	}

	@Implementation
	protected int ncleanActivityNotes(long handle) {
		return edit(handle, c -> c.notes, null, false);
	}

	/** The local contact's own last activity; a listed contact's is the one its user published. */
	@Implementation
	protected String ngetLastActivity(long handle) {
		synchronized (Asf.class) {
			Asf.Contact contact = contact(handle);
			if (contact == null)
				return null;
			List<String> list = contact == contact.feature.local ? contact.activities : Asf.publishedActivities(contact.uid);
			return list.isEmpty() ? null : list.get(list.size() - 1);
		}
	}

	/** Adds a value to one of the contact's lists, removes it, or (value null) clears the list. */
	private static int edit(long handle, Function<Asf.Contact, List<String>> which, String value, boolean add) {
		synchronized (Asf.class) {
			Asf.Contact contact = contact(handle);
			if (contact == null)
				return -1;
			List<String> list = which.apply(contact);
			if (add)
				list.add(value);
			else if (value == null)
				list.clear();
			else
				list.remove(value);
			return 0;
		}
	}
}
