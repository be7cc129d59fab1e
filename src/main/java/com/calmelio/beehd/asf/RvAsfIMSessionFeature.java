/*
 * Declares native calls to create and destroy IM sessions, the parameter and message holders they
 * use, and a listener kept only on the Java side.
 */
package com.calmelio.beehd.asf;

public class RvAsfIMSessionFeature 
{
	protected Listener listener;
	
	public  native int createIMSession( RvAsfIMSessionParams pParams);
	public  native void destroyIMSession (RvAsfIMSession pImSession);
	/**
	 * Not static, so instances need an enclosing feature object; the fields are package-private.
	 */
	public  class RvAsfIMSessionParams
	{
		
		String localContact;
		String localHost;
		int localPort;
		String remoteContact;
		boolean bIsSecured;
	}
	public class RvAsfIMMessage
	{
		String m_body;
		RvIMMsgType m_type;
		String m_subject;
	}
	
	public void setListener(Listener cbListener)
	{
		this.listener = cbListener;
	}
	
	public Listener getListener()
	{
		return this.listener;
	}
	
	
	/**
	 * Package-private, so only code in this package can extend it, although setListener is public.
	 */
	abstract class Listener
	{
		protected abstract void onLocalAddressRequested(RvAsfIMSession session, String localAddress);
		protected abstract void onOpenSessionRequest( RvAsfIMSession session);
		protected abstract void onCloseSessionRequest( RvAsfIMSession session);
		protected abstract void onCloseSession( RvAsfIMSession session);
		protected abstract void onNewSessionRequest( RvAsfIMSessionParams pParams, signalingContext ic); 
		protected abstract void onRemoteAddressUpdate(RvAsfIMSession session, String remoteAddress);
	}
	
}
