/*
 * Wraps a contact handle and forwards presence, activity, group and subscription calls to native
 * methods that take that handle first. Presence changes reach the app through the inner Listener:
 * _onPresenceUpdate wraps a raw service handle in an RvAsfContactService and then calls the app's
 * onPresenceUpdate. Services, activities, notes and groups live on the native side. Methods that
 * list them pass a caller-supplied String array straight through to native code. The constructor
 * is public and does not set the listener field, so it starts out null by Java default.
 */
package com.calmelio.beehd.asf;

import android.util.Log;

public class RvAsfContact 
{
	private final String LOG_TAG = this.getClass().getName();

	/**
	 * Set once in the constructor and passed unchanged to every native call.
	 */
	private long pAsfContact;
	private Listener listener;
	
	public RvAsfContact(long cCont)
	{
		Log.d(LOG_TAG, "RvAsfContact() constructor  C contact is "+cCont);
		pAsfContact = cCont;
	}
	
	/**
	 * Not static, so an instance needs an enclosing contact (contact.new Listener() {...}); that
	 * is also how _onPresenceUpdate can use the contact's LOG_TAG.
	 */
	public abstract class Listener
	{
		
		protected abstract void  onPresenceUpdate( RvAsfContactService contactSrv, int updateStatus);
		protected abstract void onIncomingSubscriptionState(int eStat);
		protected abstract void onOutgoingSubscriptionState(int eStat);

		
		/**
		 * Each call builds a fresh RvAsfContactService around the given handle, so two updates for
		 * the same service give two distinct wrapper objects, and comparing them by reference
		 * yields false. eUpdateType is forwarded unchanged as an int.
		 */
		protected void _onPresenceUpdate (long pContactService, int eUpdateType)
		{
			RvAsfContactService contactSrv = new RvAsfContactService( pContactService);
			Log.d(LOG_TAG, "RvAsfContact._onPresenceUpdate() contactSrv is "+contactSrv+ " status ="+eUpdateType);
			onPresenceUpdate(contactSrv, eUpdateType);
		}
		
	}
	
	/**
	 * Static wrapper around a service handle; it holds no Java state beyond the handle, so every
	 * getter and setter asks native code.
	 */
	public static class RvAsfContactService
	{
		private long m_nContactService;

		RvAsfContactService (long nContactService)
		{
			m_nContactService = nContactService;
		}
		public String getServiceId()
		{
			return ngetServiceId(m_nContactService); 
		}
		
		public double getServicePriority()
		{
			return ngetServicePriority(m_nContactService); 
		}
		
		public String getServiceContact()
		{
			return ngetServiceContact(m_nContactService); 
		}

		/**
		 * The presence handle from native code is wrapped without a zero check, so an
		 * RvAsfPresenceInfo is built whatever value comes back.
		 */
		public RvAsfPresenceInfo getPresence()
		{
			long prInfo = ngetPresence(m_nContactService);
			return new RvAsfPresenceInfo(prInfo);
		}
		public int setServicePriority(double servicePriority)
		{
			return nsetServicePriority(m_nContactService, servicePriority);
		}
		public int setServiceContact(String serviceContact)
		{
			return nsetServiceContact( m_nContactService,  serviceContact);
		}
		
		
		private native String ngetServiceId(long contactService);
		private native double ngetServicePriority(long contactService);
		private native String ngetServiceContact(long contactService);
		private native long ngetPresence(long contactService);
		private native int nsetServicePriority(long contactService,double servicePriority);
		private native int nsetServiceContact(long contactService, String serviceContact);
		
	}
	/**
	 * Subscription states; getOutSubsState and getInSubsState return plain ints, and this file
	 * does not map those ints onto these constants.
	 */
	public enum RvAsfSubsState
	{
		SubsNotApplicable,
		SubsIdle,
		SubsUnknown,
		SubsPending,
		SubsUnsubscribing,
		SubsAuthChallenge,
		SubsAuthFailed,
		SubsActive,
		SubsWaiting,
		SubsTerminated,
		SubsBlocked,
		SubsGrantedIdle
	};
	
	/**
	 * Package-private, so code outside the package cannot name a value to pass to the public
	 * EnumToStrContactServiceType.
	 */
	enum RvAsfContactServiceUpdateType
	{
		RVASF_CONTACT_SERVICE_UNDEFINED, /* Contact services did not changed */
		RVASF_CONTACT_SERVICE_ADDED,     /* New contact service has been added */
		RVASF_CONTACT_SERVICE_UPDATE,    /* Contact service has already exists but may be update*/   
		RVASF_CONTACT_SERVICE_REMOVED    /* Contact service has been removed */            
	}
	
	/**
	 * Registers with native code first, then keeps the Java copy that getListener returns.
	 */
	public void setListener(Listener cbListener)
	{
		nsetListener(pAsfContact, cbListener);
		this.listener = cbListener;

	}
	
	public Listener getListener()
	{
		return this.listener;
	}

	
	/**
	 * The caller's array is handed to native code as is; Java arrays cannot grow, so the caller
	 * fixes its length before the call.
	 */
	public void getContactServices(String[] pContactServices)

	{
		ngetContactServices(pAsfContact,  pContactServices);
	}
	
	/**
	 * Returns a new wrapper on every call, even when native code finds no service under that id;
	 * the returned handle is not checked for zero.
	 */
	public RvAsfContactService getContactServiceByName(String strServiceId)
	{
		return new RvAsfContactService(ngetContactServiceByName(pAsfContact, strServiceId));
	
	}
	
	public int addActivityNote(String newNote)
	{
		return naddActivityNote(pAsfContact,  newNote);
	}
	
	public int removeActivityNote(String note)
	{
		return nremoveActivityNote(pAsfContact,  note);
	}
	
	public int cleanActivityNotes()
	{
		return ncleanActivityNotes(pAsfContact);
	}
	
	/**
	 * Same array pass-through as getContactServices; the int result comes from native code.
	 */
	public int getActivityNotes(String[] activityNotes)
	{
		return ngetActivityNotes( pAsfContact, activityNotes);
	}
	
	
	
	public int addActivity(String activity)
	{
		return naddActivity(pAsfContact,  activity);
	}
	
	public int removeActivity(String activity)
	{
		return nremoveActivity(pAsfContact, activity);
	}
	
	public int cleanActivities()
	{
		return ncleanActivities(pAsfContact);
	}
	
	public int getActivities( String[] activities)
	{
		return ngetActivities(pAsfContact,  activities);
	}
	public String getLastActivity()
	{
		return ngetLastActivity(pAsfContact);
	}
	
	public RvAsfClient getOwnerClient()
	{
		return ngetOwnerClient (pAsfContact);
	}
	
	/**
	 * Both converters pass the enum object itself, not its ordinal, to native code along with the
	 * contact handle.
	 */
	public String EnumToStrContactServiceType (RvAsfContactServiceUpdateType contactServiceType)
	{
		return nEnumToStrContactServiceType(pAsfContact,  contactServiceType);
	}
	public  String EnumToStrSubscriptionState(RvAsfSubsState subsState)
	{
		return nEnumToStrSubscriptionState(pAsfContact,  subsState);
	}
	

	
	public String getUserId()
	{
		return ngetUserId (pAsfContact);
	}
	
	public String getDisplayName()
	{
		return ngetDisplayName(pAsfContact);
	}
	
	/**
	 * Returns an int rather than an RvAsfSubsState.
	 */
	public int getOutSubsState()
	{
		return ngetOutSubsState(pAsfContact);
	}
	
	public int getInSubsState()
	{
		return ngetInSubsState(pAsfContact);
	}
	
	public void setDisplayName(String display_name)
	{
	
		nsetDisplayName( pAsfContact, display_name);
	}
	
	/**
	 * Group membership changes only on the native side; the contact keeps no Java list of groups.
	 */
	public int addToGroup(String groupName)
	{
		return naddToGroup(pAsfContact, groupName);
	}
	
	public int removeFromGroup(String groupName)
	{
		return nremoveFromGroup(pAsfContact, groupName);
	}
	
	public int getContactGroups(String[] groupList)	
	{
		return ngetContactGroups(pAsfContact, groupList);
	}
	
		
	private native long ngetContactServiceByName(long pContact, String strServiceId);
	private native  void ngetContactServices(long pContact, String[] pContactServices);
	private native int naddActivityNote(long pContact, String newNote);
	private native int nremoveActivityNote(long pContact, String note);
	private native int  ncleanActivityNotes(long pContact);
	private native  int ngetActivityNotes(long pContact,  String[] activityNotes);
	private native  int naddActivity(long pContact, String activity);
	private native  int nremoveActivity(long pContact, String activity);
	private native  int ncleanActivities(long pContact);
	private native  int ngetActivities(long pContact, String[] activities);
	private native  String ngetLastActivityNote (long pContact);
	private native  String ngetLastActivity(long pContact);
	private native  RvAsfClient ngetOwnerClient (long pContact);
	private native String nEnumToStrContactServiceType(long pContact, RvAsfContactServiceUpdateType serviceType);
	private native  String nEnumToStrSubscriptionState(long pContact, RvAsfSubsState subsState);
	private native  String ngetUserId (long pContact);
	private native  String ngetDisplayName(long pContact);
	private native  int ngetOutSubsState(long pContact);
	private native  int ngetInSubsState(long pContact);
	private native  void  nsetDisplayName(long pContact, String display_name);
	private native  int naddToGroup(long pContact, String groupName);
	private native  int nremoveFromGroup(long pContact, String groupName);
	private native  int ngetContactGroups(long pContact, String[] groupList);

	private native int nsetListener(long pContact, Listener listener);

}
