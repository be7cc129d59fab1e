package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfContact;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the asf contact natives of the engine library (see Asf): the local contact's
 * activities, and a listed contact's name and subscription.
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
	protected int naddActivity(long handle, String activity) {
		return editActivities(handle, activity);
	}

	@Implementation
	protected int ncleanActivities(long handle) {
		return editActivities(handle, null);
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

	/** Adds an activity to the contact's, or (activity null) clears them. */
	private static int editActivities(long handle, String activity) {
		synchronized (Asf.class) {
			Asf.Contact contact = contact(handle);
			if (contact == null)
				return -1;
			if (activity == null)
				contact.activities.clear();
			else
				contact.activities.add(activity);
			return 0;
		}
	}
}
