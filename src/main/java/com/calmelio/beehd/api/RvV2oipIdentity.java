/*
 * Represents one identity that uses a client's engine handles, copied in the constructor. add()
 * stores this object in its own app handle and passes it with an identity handle to nadd, which
 * fills that handle. register, unregister and getInfo use only that identity handle, so add or
 * performHandleExchange must come first. The static identityRegStateChangedEv recovers the
 * identity from its app handle and forwards the converted state and reason to RvV2oipIdentityCb.
 */
package com.calmelio.beehd.api;

import android.util.Log;

import com.calmelio.beehd.defs.RvV2oipIdentityRegReason;
import com.calmelio.beehd.defs.RvV2oipIdentityRegState;
import com.calmelio.beehd.defs.RvV2oipIdentityStatus;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPAPP;
import com.calmelio.beehd.utils.RvHV2OIPID;
import com.calmelio.beehd.utils.RvHV2OIPIDAPP;

public class RvV2oipIdentity {
	private final String LOG_TAG = this.getClass().getName(); 
	private RvHV2OIPIDAPP hV2oipIdApp  = new RvHV2OIPIDAPP(0);
	private RvHV2OIPID    hV2oipId     = new RvHV2OIPID(0);
	/**
	 * The constructor replaces these two initial handles with the client's own objects.
	 */
	private RvHV2OIP      hV2oipInst   = new RvHV2OIP(0);
	private RvHV2OIPAPP   hV2oipAppInst = new RvHV2OIPAPP(0);

	/**
	 * Package-private and null until setCallbacks; identityRegStateChangedEv dereferences it
	 * without a check.
	 */
	RvV2oipIdentityCb callbacks         = null;

	public RvV2oipIdentity(RvV2oipClient client)
	{
		hV2oipInst    = client.getRvHV2OIP();
		hV2oipAppInst = client.getRvHV2OIPAPP();
	}

	public void setCallbacks(RvV2oipIdentityCb callbacks) 
	{
		this.callbacks = callbacks;
	}

	public int add(String identityInfo)
	{
		int res = 0;

		// Set before nadd so the app handle already refers back to this identity during the native
		// call.
		hV2oipIdApp.SetObject(this);
		res = nadd(hV2oipInst, identityInfo, hV2oipIdApp, hV2oipId);
		return res;
	}

	public int remove()
	{
		int res = 0;
		res = nremove(hV2oipInst, hV2oipIdApp, hV2oipId);
		return res;
	}

	public int register()
	{
		int res = 0;
		res = nregister(hV2oipId);
		return res;		
	}

	public int unregister()
	{
		int res = 0;
		res = nunregister(hV2oipId);
		return res;
	}

	public RvV2oipIdentityStatus getInfo() 
	{
		RvV2oipIdentityStatus status = new RvV2oipIdentityStatus();
		// A negative result yields null rather than a partly filled status.
		if(ngetStatus(hV2oipId, status) < 0) {
			status = null;
		}
		return status;

	}

	static void identityRegStateChangedEv(RvHV2OIPID identity, RvHV2OIPIDAPP identityApp, int stateType, int reasonType) 
	{
		RvV2oipIdentityRegState state = RvV2oipIdentityRegState.set(stateType);
		RvV2oipIdentityRegReason reason = RvV2oipIdentityRegReason.set(reasonType);
		RvV2oipIdentity appIdentity = (RvV2oipIdentity)identityApp.GetObject();

		if(appIdentity == null) {
			Log.e("ERROR", "identityStateChangedEv: invalid id object");
		} else {
			Log.d(appIdentity.LOG_TAG, "+++identityStateChangedEv(handle" + identity.toString() + "):entering state(" + state + "), reason:" + reason);
			appIdentity.callbacks.identityRegStateChangedEv(appIdentity, state, reason);
		}
	}

	/**
	 * Points the identity at a handle created elsewhere, re-stores the identity in its app handle,
	 * and returns that app handle to the caller.
	 */
	static RvHV2OIPIDAPP performHandleExchange(RvV2oipIdentity appId, RvHV2OIPID hV2oipId)
	{
		appId.hV2oipId = hV2oipId;
		appId.hV2oipIdApp.SetObject(appId);

		Log.d(appId.LOG_TAG, "performHandleExchange(): hV2oipId=" + appId.hV2oipId.toString());

		return appId.hV2oipIdApp;
	}
	public RvHV2OIPID getHandle()
	{
		return hV2oipId;
	} 
	private native int nadd(RvHV2OIP hV2oipInst, String identityInfo, RvHV2OIPIDAPP hV2oipIdApp, RvHV2OIPID hV2oipIdOut);

	private native int nremove(RvHV2OIP hV2oipInst, RvHV2OIPIDAPP hV2oipIdApp, RvHV2OIPID hV2oipId);
	private native int nregister(RvHV2OIPID hV2oipId);
	private native int nunregister(RvHV2OIPID hV2oipId);
	private native int ngetStatus(RvHV2OIPID hV2oipId, RvV2oipIdentityStatus status);
}
