package com.calmelio.beehd.appl;

import android.util.Log;

import com.calmelio.beehd.api.RvV2oipIdentity;
import com.calmelio.beehd.api.RvV2oipIdentityCb;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.defs.RvV2oipClientPermissionType;
import com.calmelio.beehd.defs.RvV2oipIdentityRegReason;
import com.calmelio.beehd.defs.RvV2oipIdentityRegState;
import com.calmelio.beehd.defs.RvV2oipIdentityStatus;
import com.calmelio.beehd.defs.RvV2oipRegType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Beehd Identity, overrides RvV2oipIdentity, from which it derives, handles the details of the
 * api - calling the Identity register, unregister and calling client's registered and unregistered.
 * 
 */
public class BeehdIdentity extends RvV2oipIdentity implements RvV2oipIdentityCb {

	/////////////////////////////////////////////////////////////////////////////////////////
	// privates
	/////////////////////////////////////////////////////////////////////////////////////////
	private final String LOG_TAG = getClass().getName();
	/**
	 * bAdded: the identity is in the stack. bReady: a first outcome was reported or assumed.
	 * bRegistered: a Registered event was seen.
	 */
	public Boolean bAdded = false;
	public Boolean bReady = false;
	public Boolean bRegistered = false;
	public Boolean bRemoving = false; // removing from the stack, but client didn't get the registrationstate yet.
	private Timer restartTimeout = null;
	
	private BeehdServiceInt client; // hold link client - service for the registered event and ready event
	public RvV2oipRegType eIdentityType; // h.323 or sip

	/////////////////////////////////////////////////////////////////////////////////////////
	// public Methods
	/////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * constructor of the class
	 * 
	 * Sets the access network info and user agent configuration parameters and adds the
	 * identity of the given type.
	 * 
	 * @param client - the pvx client
	 * @param eType - the identity type h.323, sip...
	 */
	BeehdIdentity(BeehdServiceInt client, RvV2oipRegType eType) {
		
		super(client);// initializes members in the base class
		// Routes the stack's state changes to identityRegStateChangedEv of this same object.
		super.setCallbacks(this); // as a derivative, we get the identity reg state changes
		this.client = client; // client reference
		eIdentityType = eType; // sip / h.323 / 
		
		// setting configuration parameters for the identity
		this.client.setConfigParam(	RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin,
			RvV2oipCfgGroupType.RvV2oipCfgGroupTypeApplication,
			"", "PAccessNetworkInfo", "12345");
		this.client.setConfigParam(	RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin,
			RvV2oipCfgGroupType.RvV2oipCfgGroupTypeApplication,
			"", "UserAgent", "BEEHD");
		
		// no stack registration, just init, but performing : add(stack)
		int nStatus = -1;
		// Only H323 and Sip call add. Any other type leaves nStatus at -1, so bAdded stays false.
		if (eType == RvV2oipRegType.H323) {
			
			nStatus = add("Identity-H323");
			Log.d(LOG_TAG, "+++add()=" + nStatus);
		}
		if (eType == RvV2oipRegType.Sip) {
			
			nStatus = add("Identity-Sip");
			Log.d(LOG_TAG, "+++add()=" + nStatus);
		}
		if (nStatus >= 0) {
			
			bAdded = true;
		}
	}
	
	/**
	 * identity register.
	 * 
	 * Registers with the registrar and starts a timer to wait for the registration callback
	 * 
	 * @return 0 on success
	 */
	@Override
	public synchronized int register() {

		int       nStatus = -1;

		// Set whatever register returns, so later events and the timeout task are acted on.
		bAdded = true; // we are added to the client
		nStatus = super.register();
		Log.d(LOG_TAG, "+++register()=" + nStatus);
		if (nStatus < 0) { // already registered, or can't, set ready to true so we could continue
			
			// Marks ready at once because no registration event or timeout will follow a failed
			// call.
			bReady = true;
		}
		else {
		
			// schedule a timeout in 10 seconds. In case the callback will not be called - we'll use this one
			// it's going to be canceled at the identityRegStateChangedEv, or here by the next register
			if (restartTimeout != null)
				restartTimeout.cancel();
			restartTimeout = new Timer();
			Log.i(LOG_TAG, "schedule RegistrationTimeoutTask");
			// 10000 ms = 10 s. If no Registered or NotRegistered event cancels this first, the
			// task reports registeredEv(false).
			restartTimeout.schedule(new RegistrationTimeoutTask(), 10000);
			// Any non-negative status is reported to the caller as 0.
			nStatus = 0;
		}
		return nStatus;	
	}	
	
	/**
	 * just calls the super-class register
	 * 
	 * @return value from super-class
	 */
	public synchronized int registerRefresh() {

		int       nStatus = -1;

		// Unlike register, this touches no flags and starts no timeout.
		nStatus = super.register();
		Log.d(LOG_TAG, "+++registerRefresh()=" + nStatus);
		return nStatus;	
	}	
	
	/**
	 * identity unregister
	 * 
	 * @return 0 on success
	 */
	@Override
	public synchronized int unregister() {

		Log.d(LOG_TAG, "+++unregister()");
		int       nStatus = 0;
		bReady = false;
		// bRemoving makes the coming NotRegistered event report unregisteredEv rather than a
		// failed registration. If the identity was only added, bAdded is cleared with no event,
		// and 0 is returned.
		if (bRegistered) { // we must have been registered before we try to unregister
			
			bRemoving = true;
			bRegistered = false;
			nStatus = super.unregister(); // the call will be followed by identityRegStateChanged
		}
		else if (bAdded) {
			
			bAdded = false;
		}
		return nStatus;	
	}
	
	/**
	 * returns the identity info 
	 * 
	 * @return RvV2oipIdentityStatus
	 */
	@Override
	public synchronized RvV2oipIdentityStatus getInfo() {
		
		return super.getInfo();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Callback-related
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * stack event for identity state indication. Calls the client's readyEv, registeredEv or
	 * unregisteredEv according to the new state.
	 * 
	 * @param hV2oipId - identity object
	 * @param eState - identity state of reg. state 
	 * @param eReason - register reason to provide data 
	 */
	@Override
	public synchronized void identityRegStateChangedEv(RvV2oipIdentity hV2oipId, RvV2oipIdentityRegState eState, RvV2oipIdentityRegReason eReason) {
		

		Log.d(LOG_TAG, "+++identityRegStateChangedEv():entering state(" + eState +
			"), reason(" + eReason + ") bAdded(" + bAdded + ") bRemoving(" + bRemoving + ")");
		if (bAdded || (eState == RvV2oipIdentityRegState.Registered || eState == RvV2oipIdentityRegState.NotRegistered)) {
			
			
			// Runs on every event while not removing, including repeated ones.
			if (!bRemoving) {
				
				client.asfClientStart(); // on anything other than remove the identity
			}
			
			switch (eState) {
			
				case Idle: // => can be that initial phase, we handle the readyEV
					// bReady is set for any Idle reason, but readyEv fires only for
					// ServerAddressNotConfigured.
					bReady = true;
					if (eReason == RvV2oipIdentityRegReason.ServerAddressNotConfigured) {
						
						client.readyEv(client, eIdentityType);
					}
					break;
					
				case Registered:
					
					// Repeated Registered events are ignored, so registeredEv(true) fires once per
					// registration.
					if (bRegistered == false) {
						
						bReady = true;
						bRegistered = true;
						if (restartTimeout != null) {
							
							restartTimeout.cancel(); // timeout will not be called
							restartTimeout = null;
						}
						client.registeredEv(client, eIdentityType, true);
					}
					break;
					
				case NotRegistered:
					bRegistered = false;
					if (restartTimeout != null) {
						
						restartTimeout.cancel(); // timeout will not be called
						restartTimeout = null;
					}
					
					// bRemoving separates a requested unregister from a lost or refused
					// registration.
					if (bRemoving) {
							
						bRemoving = false;
						if (bAdded) {
							
							bAdded = false;
							client.unregisteredEv(client, eIdentityType);
						}
					}
					else { // unregistered, call registered event with false
						
						bReady = true;
						client.registeredEv(client, eIdentityType, false);
					}
					break;
					
				default:
					break;				
			}
		}
	}	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// nested class
	/////////////////////////////////////////////////////////////////////////////////////////

	private class RegistrationTimeoutTask extends TimerTask
	{
		/**
		 * reports a failed registration if no registration callback arrived in time
		 */
		@Override
		public void run() {
			
			Log.i(LOG_TAG, "RegistrationTimeoutTask.run()");
			// Under the identity's lock, as the event handler is, so only one of them reports.
			synchronized (BeehdIdentity.this) {
				if (restartTimeout != null) {
				
					restartTimeout.cancel();
					// Cleared after firing so that a later register can create a fresh timer.
					restartTimeout = null;
				}
				// bReady already true means an event or a failed register reported first, so nothing
				// is reported twice.
				if (bReady == false && bAdded) { // if not ready - ready
					
					// if we are not in ready, just process the event
					bReady = true;
					client.registeredEv(client, eIdentityType, false);
				}
			}
		}				
	}
}
