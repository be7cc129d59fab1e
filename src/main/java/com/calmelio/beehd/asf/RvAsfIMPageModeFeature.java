/*
 * Wraps the page-mode IM feature handle. Callers create and destroy sessions through it, and its
 * Listener turns raw session handles from native callbacks into RvAsfIMPageModeSession objects.
 * getSessionByID looks a session up by id and wraps it only when native code returns a non-zero
 * handle. Message and transaction handles are passed to native code as RvHandle objects.
 */
package com.calmelio.beehd.asf;

import android.util.Log;

import com.calmelio.beehd.utils.RvHandle;

public class RvAsfIMPageModeFeature 
{
	private final String LOG_TAG = this.getClass().getName();
	private long mCIMPageFeature;
	private Listener listener;
	
	public static class RvAsfIMPageModeSessionParams
	{
		public String localContact;
		public String remoteContact;
	}
	
	public static abstract class Listener
	{
		protected abstract void onIMPageModeSessionCreated(RvAsfIMPageModeSession pIMSession);
		protected abstract void onIMPageModeSessionDestroyed(RvAsfIMPageModeSession pIMSession);
		/**
		 * Creates a new wrapper for each callback, and that wrapper's listener field starts null.
		 * So a listener set on an earlier wrapper of the same session is not visible through
		 * getListener on this one.
		 */
		protected void _onIMPageModeSessionCreated(long cNewIMSession)
		{
			RvAsfIMPageModeSession session =  new RvAsfIMPageModeSession(cNewIMSession);
			onIMPageModeSessionCreated(session);
		}
		protected void _onIMPageModeSessionDestroyed(long cIMSession)
		{
			RvAsfIMPageModeSession session =  new RvAsfIMPageModeSession(cIMSession);
			onIMPageModeSessionDestroyed(session);
		}
	}
	
	protected RvAsfIMPageModeFeature(long cIMPageModeFeature)
	{
		Log.d(LOG_TAG, "RvAsfIMPageModeFeature ctor C presence feature ="+cIMPageModeFeature);
		mCIMPageFeature = cIMPageModeFeature;
	}

	public void setListener(Listener cbListener)
	{
		nsetListener(mCIMPageFeature, cbListener);
		this.listener = cbListener;
	}
	
	public Listener getListener()
	{
		return this.listener;
	}
	
	/**
	 * Returns the native result code, not a session. pParams is dereferenced in the log line, so a
	 * null argument throws before the native call.
	 */
	public int createIMPageModeSession(RvAsfIMPageModeSessionParams pParams)
	{
		Log.d(LOG_TAG, "createIMPageModeSession  from ["+pParams.localContact+"] to ["+pParams.remoteContact);
		return ncreateIMPageModeSession(mCIMPageFeature, pParams.localContact, pParams.remoteContact);
	}
	
	public RvAsfIMPageModeSession getSessionByID (String sessionId)
	{
		Log.d(LOG_TAG, "getSessionByID  session is [" +sessionId+"]");
		
		RvAsfIMPageModeSession ret = null;
		long session = ngetSessionByID (mCIMPageFeature, sessionId);
		// Zero means no session has that id, so an unknown id returns null rather than a wrapper
		// around 0.
		if (0 != session)
		{
			ret = new RvAsfIMPageModeSession(session);
		}
		return ret;
	}
	
	/**
	 * Only the session's handle is passed on; a null session throws NullPointerException.
	 */
	public void destroyIMPageModeSession(RvAsfIMPageModeSession pImSession)
	{
		ndestroyIMPageModeSession(mCIMPageFeature, pImSession.getNativeSession());
	}
	
	public boolean destroyAllIMPageModeSessions()
	{
		return ndestroyAllIMPageModeSessions (mCIMPageFeature);
	}
	
	public void injectMessage(RvHandle hMsg)
	{
		ninjectMessage(mCIMPageFeature, hMsg);
	}
	
	public int injectTransc(RvHandle hTransc, RvHandle phAppTransc, boolean b_handleTransc)
	{
		return ninjectTransc (mCIMPageFeature, hTransc,  phAppTransc,  b_handleTransc);
	}
	private native int ncreateIMPageModeSession(long pIMPageModeFeature, 
			String localContact, String remoteContact);
	private native long ngetSessionByID (long cIMPageModeFeature, String sessionId);
	private native void ndestroyIMPageModeSession(long pIMPageModeFeature, long pImSession);	
	private native boolean ndestroyAllIMPageModeSessions(long cIMPageModeFeature);
	private native void ninjectMessage(long cIMPageModeFeature, RvHandle hMsg);
	private native int ninjectTransc(long pIMPageModeFeature, RvHandle hTransc, RvHandle phAppTransc, boolean b_handleTransc);

	private native void nsetListener(long cIMPageModeFeature, Listener listener);
	
}
