package com.calmelio.beehd.asf;

import android.util.Log;

import com.calmelio.beehd.asf.RvAsfContact.RvAsfContactService;

import java.util.ArrayList;
import java.util.List;

/**
 * Java wrapper over a native presence feature handle. Every call forwards that handle, and a zero
 * handle returned by a native lookup becomes null here.
 */
public class RvAsfPresenceFeature
{

	private final String LOG_TAG = this.getClass().getName();

	/**
	 * Assigned only in the private constructor, so it keeps the same native handle for the life of
	 * the object.
	 */
	private long cPresenceFeature;
	private Listener listener = null;
	private List<RvAsfContactService> m_contactServiceList;

	/*
	 * ! \brief This API should be used to set the callback listener that is used by the border element to provide necessary updates.
	 * 
	 * \param cbListener
	 */
	public void setListener(Listener cbListener) {
		// The native side gets the listener first, then the Java field is updated. getListener
		// returns whatever was last passed here, null included.
		nsetListener(cPresenceFeature, cbListener);
		listener = cbListener;
	}

	public Listener getListener() {
		return listener;
	}

	/*
	 * ! \brief Publish all of available services for that specific account. \return RvStatus
	 */
	public int publishAllServicesPresence() {
		return npublishAllServicesPresence(cPresenceFeature);
	}

	/*
	 * ! \brief Create a new service. \return RvAsfContactService This returns null if the service could not be created.
	 */
	public RvAsfContactService createService(String serviceName) {
		RvAsfContactService ret = null;
		// A zero handle means no service was created. The wrapper is built only for a nonzero
		// handle.
		long serv = ncreateService(cPresenceFeature, serviceName);
		if (0 != serv) {
			ret = new RvAsfContactService(serv);
			m_contactServiceList.add(ret);
		}
		return ret;

	}

	public int removeService(String serviceName) {

		for (int i = m_contactServiceList.size() - 1; i >= 0; i--)
			if (serviceName.equals(m_contactServiceList.get(i).getServiceId()))
				m_contactServiceList.remove(i);
		return nremoveService(cPresenceFeature, serviceName);
	}

	/*
	 * ! \brief Get a service by name. \return RvAsfContactService This returns null if the service does not exists.
	 */
	public RvAsfContactService getServiceByName(String serviceName) {

		// Unlike createService, the native call returns the wrapper object itself, so a null
		// result comes straight from the native side.
		return ngetServiceByName(cPresenceFeature, serviceName);
	}

	/*
	 * ! \brief Get all the contact services. This function returns all of the services that are contained in this Presence Feature
	 */
	public List<RvAsfContactService> getServices() {
		// Returns the same list instance on every call, so a change made by one caller is seen by
		// every later caller.
		return m_contactServiceList;
	}

	public RvAsfContactService getFirstService() {
		RvAsfContactService ret = null;
		// Same zero-handle rule as createService: zero gives null, not an empty wrapper.
		long serv = ngetFirstService(cPresenceFeature);
		if (0 != serv) {
			ret = new RvAsfContactService(serv);
		}
		return ret;
	}

	/*
	 * ! \brief Publish a specific contact status. This is Basically like updating the Presence information for that specific contact service.
	 */
	public int publishServicePresence(RvAsfContactService service, RvAsfPresenceInfo presenceInfo) {

		return npublishServicePresence(cPresenceFeature, service, presenceInfo);
	}

	/*
	 * ! \brief Get the local contact. This is the contact with Presence attributes that was registered to the server on behalf of this application.
	 */
	public RvAsfContact getLocalContact() {
		RvAsfContact ret = null;
		// Only this getter checks the feature handle. When the handle is zero it returns null
		// without making a native call.
		if (0 != cPresenceFeature) {
			long cont = ngetLocalContact(cPresenceFeature);
			if (0 != cont) {
				ret = new RvAsfContact(cont);
			}
		}
		return ret;

	}

	/*
	 * !\brief get groups straight from remote server - results come back async to the presence listener
	 */
	public void getGroups(String[] groups) {
		ngetGroups(cPresenceFeature, groups);
	}

	/*
	 * !\brief get resource lists straight from remote server - results come back async to the presence listener
	 */
	public int getRsrcLists(boolean bAsync, int cookie) {
		return ngetRsrcLists(cPresenceFeature, bAsync, cookie);
	}

	/*
	 * !\brief syncronize the rsrc lists on the remote server with the local buddy list - results come back async to the presence listener
	 */
	public int sync(boolean Async) {
		return nsync(cPresenceFeature, Async);
	}

	/*
	 * !\brief cancel an inv message
	 */
	public boolean cancel(String id) {
		return ncancel(cPresenceFeature, id);
	}

	/*
	 * ! \brief watch an event - send a subscribe message
	 * 
	 * \param id the id to send to
	 * 
	 * \param sinfo any subscription info
	 * 
	 * \return the inv transaction id
	 */
	public int watch(String id, String sinfo) {
		return nwatch(cPresenceFeature, id, sinfo);
	}

	/*
	 * ! \brief stop watching - unsubscribe
	 * 
	 * \param uid the id to un subscribe
	 * 
	 * \param sinfo any subscription info
	 */
	public void unWatch(String uid, String sinfo) {
		nunWatch(cPresenceFeature, uid, sinfo);
	}

	/*
	 * ! \brief acknowledge the subscription
	 * 
	 * \param uid the id to acknoledge - may be null
	 * 
	 * \param ack accept or reject
	 */
	public void ackSubscription(String uid, boolean ack) {
		nackSubscription(cPresenceFeature, uid, ack);
	}

	/*
	 * ! \brief stop watching - unsubscribe
	 * 
	 * \param uid the id to un subscribe
	 * 
	 * \param sinfo any subscription info
	 * 
	 * \param bRemove to remove contact
	 */
	public void cancelSubscription(String uid, String sinfo, boolean bRemove) {
		ncancelSubscription(cPresenceFeature, uid, sinfo, bRemove);
	}

	/*
	 * ! \brief add a contact on the remote server
	 * 
	 * \param uid the contact ID to add
	 * 
	 * \name the name of the contact to add \group the group in which to add this contact
	 * 
	 * \return the inv transaction id
	 */
	public int addContact(String uid, String name, String group) {
		return naddContact(cPresenceFeature, uid, name, group);
	}

	/*
	 * ! \brief remove a contact on the remote server
	 * 
	 * \param uid the contact ID to remove
	 * 
	 * \return the inv transaction id
	 */
	public int removeContact(String uid) {
		return nremoveContact(cPresenceFeature, uid);
	}

	/*
	 * ! \brief get a contact with his ID
	 * 
	 * This API allows us to get a specific contact and get the contact information in the contact
	 * 
	 * \param uid the contact ID
	 * 
	 * \return the contact, null if not found
	 */
	public RvAsfContact getContact(String uid) {
		long cont = ngetContact(cPresenceFeature, uid);
		// A zero handle means no contact with that ID and is returned as null.
		return 0 == cont ? null : new RvAsfContact(cont);
	}

	/*
	 * ! \brief Create a group on the remote server
	 * 
	 * \param groupName
	 * 
	 * \return int status
	 */
	public int createGroup(String groupName) {
		return ncreateGroup(cPresenceFeature, groupName);
	}

	/*
	 * ! \brief Removes a group from the remote server.
	 * 
	 * \param groupName
	 * 
	 * \return int status
	 */
	public int removeGroup(String groupName) {
		return nremoveGroup(cPresenceFeature, groupName);
	}

	/*
	 * ! \brief get the list of contacts
	 * 
	 * The native list is terminated by a zero handle. Returns null if no list is available.
	 * 
	 * \return List of contacts
	 */
	public List<RvAsfContact> getContacts() {

		// Native returns either null, when no list is available, or an array ended by a zero
		// handle. For example, {h1, h2, 0} yields two contacts, and {0} yields an empty list
		// rather than null.
		long[] contacts = ngetContacts(cPresenceFeature);
		if (contacts != null) {
			List<RvAsfContact> list = new ArrayList<RvAsfContact>();
			// The array must contain a zero handle. The loop reads up to the first zero and takes
			// nothing after it.
			for (int index = 0; contacts[index] != 0; index++) {
				// index always equals the current list size, so this appends in array order.
				list.add(index, new RvAsfContact(contacts[index]));
			}
			Log.d(LOG_TAG, "getContacts() END");
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Private, so no Java code outside this class can create an instance. The handle is stored
	 * without a zero check.
	 */
	private RvAsfPresenceFeature(long presenceFeature) {
		Log.d(LOG_TAG, "RvAsfPresenceFeature ctor C presence feature =" + presenceFeature);
		cPresenceFeature = presenceFeature;
		m_contactServiceList = new ArrayList<RvAsfContactService>();
	}

	/**
	 * Native Methods
	 * 
	 */
	private native int nsetListener(long cPresenceFeature, Listener cbListener);

	private native int npublishAllServicesPresence(long cPresenceFeature);

	private native int npublishServicePresence(long cPresenceFeature, RvAsfContactService service, RvAsfPresenceInfo presenceInfo);

	private native long ngetLocalContact(long cPresenceFeature);

	private native long ngetFirstService(long cPresenceFeature);

	private native long ncreateService(long cPresenceFeature, String serviceName);

	private native RvAsfContactService ngetServiceByName(long cPresenceFeature, String serviceName);

	private native int nremoveService(long cPresenceFeature, String serviceName);

	private native void ngetGroups(long cPresenceFeature, String[] groups);

	private native int ngetRsrcLists(long cPresenceFeature, boolean bAsync, int cookie);

	private native int nsync(long cPresenceFeature, boolean Async);

	private native boolean ncancel(long cPresenceFeature, String id);

	private native int nwatch(long cPresenceFeature, String id, String sinfo);

	private native void nunWatch(long cPresenceFeature, String uid, String sinfo);

	private native void nackSubscription(long cPresenceFeature, String uid, boolean ack);

	private native void ncancelSubscription(long cPresenceFeature, String uid, String sinfo, boolean bRemove);

	private native int naddContact(long cPresenceFeature, String uid, String name, String group);

	private native int nremoveContact(long cPresenceFeature, String uid);

	private native long ngetContact(long cPresenceFeature, String uid);

	private native int ncreateGroup(long cPresenceFeature, String groupName);

	private native int nremoveGroup(long cPresenceFeature, String groupName);

	private native long[] ngetContacts(long cPresenceFeature);

	/**
	 * Callbacks for presence updates. The native side hands over raw contact handles, and
	 * _onContactAdded wraps them before the abstract callback runs.
	 */
	public static abstract class Listener {

		/**
		 * There is no zero check here, so a zero handle still produces a contact object that is
		 * passed to onContactAdded.
		 */
		protected void _onContactAdded(long pNewContact) {
			RvAsfContact contact = new RvAsfContact(pNewContact);
			onContactAdded(contact);
		}

		protected abstract void onContactAdded(RvAsfContact contact);

		protected abstract void onBuddyListRcvd();

		protected abstract void onPresencePublishUpdate(boolean isPublished, String status);

		protected abstract void onContactRemoved(RvAsfContact contact);
	}

	enum AsyncStatus {
		NotImplemented,
		Started,
		Finished,
		Error
	};
}
