/*
 * Wraps a client handle and forwards each operation to a private native method that takes that
 * handle as its first argument. A caller fills a LoginParams, calls login or SetExternalLogin, and
 * later calls logoff; registering the listener and looking up the presence, IM session and
 * page-mode IM features all go through the same handle. The Java side holds only the handle, a
 * cached listener and a provider field. Login state is not tracked in Java; getLoginStatus asks
 * native code for it.
 */
package com.calmelio.beehd.asf;

import android.util.Log;

public class RvAsfClient 
{
	private final String LOG_TAG = this.getClass().getName();
	
	/**
	 * Set once in the constructor and passed unchanged to every native call; Java never reads or
	 * changes it after that.
	 */
	private long pAsfClient;
	
	/**
	 * Java-side copy of the last listener given to setListener; null until then.
	 */
	private Listener listener;
	
	/**
	 * Protected, so only code in this package or a subclass can create a client, from a handle it
	 * already holds. The listener starts out null.
	 */
	protected RvAsfClient(long cAsfClient) 
	{
		Log.d(LOG_TAG, "RvAsfClient ctor C++ client ="+cAsfClient);
		pAsfClient = cAsfClient;
		listener = null;
	}
	
	/**
	 * Callbacks for login and logoff; an instance reaches native code only through setListener.
	 */
	public static abstract class Listener
	{
		protected abstract void onLogin(int error);
		protected abstract void onLoggingOff();
		protected abstract void onLogoff();
	}
	
	public static class LoginParams
	{
		public String password = "";
		public String userName = "";
		public String passwordForAuth = "";
		public String userNameForAuth = "";
		public String certificate = "";
		public String xdmPassword = "";
		public String xdmRootDir = "";
		public String xdmAggrProxy = "0.0.0.0";
		public String registrarAddr = "0.0.0.0";
		public String registrarPort = "";
		public String proxyHost = "";
		public String proxyIp = "";
		public int proxyPort = 0;
		public String localClientIp = "0.0.0.0";
		public int localClientPort = 0;
		public boolean bStunCheckSubnet;

	}
	
	public enum RvAsfClientLoginState
	{
		RVASF_CLIENT_LOGIN_STATE_IDLE, /*Client is non activated state*/
		RVASF_CLIENT_LOGIN_STATE_LOGING_IN, /*Client started the login */
		RVASF_CLIENT_LOGIN_STATE_LOGGED_IN, /* Client succesfully logged in*/
		RVASF_CLIENT_LOGIN_STATE_AUTHENTICATING, /*Client started the XCAP authentication*/
		RVASF_CLIENT_LOGIN_STATE_AUTHENTICATION_FAILED, /* XCAP authentication failed*/
		RVASF_CLIENT_LOGIN_STATE_FAILED_TO_LOGIN, /*Login failed, Client started termination */
		RVASF_CLIENT_LOGIN_STATE_LOGING_OFF, /* Client started the logoff   */
		RVASF_CLIENT_LOGIN_STATE_LOGGED_OFF, /*Client logged off */
		RVASF_CLIENT_LOGIN_STATE_FAILED_TO_LOGOFF /* Logoff failed, Client started termination*/

	}
	
	/**
	 * Not static, so a Java instance needs an enclosing client; getLoginStatus returns an instance
	 * built by native code, with these package-private fields.
	 */
	public class LoginStatus
	{
		RvAsfClientLoginState eState;
		String reason;  /*Reason why login failed */
	}
	
	
	/**
	 * Registers the listener with native code first and only then caches it, so getListener
	 * returns the Java copy, not a value read back from native code.
	 */
	public void setListener(Listener cbListener)
	{
		nsetListener(pAsfClient, cbListener);
		this.listener = cbListener;
	}
	
	public Listener getListener()
	{
		return listener;
	}
	
	public int setAsfClientHandle (long applHandle)
	{
		return nsetAsfClientHandle (pAsfClient, applHandle);
	}
	
	
	/** login **/
	public int login(LoginParams loginInfo, boolean bAsync)
	{
		// Flattens LoginParams into positional arguments in the exact order nlogin declares;
		// swapping two String arguments would still compile but send the wrong values. bAsync is
		// passed through unchanged and the native int result is returned as is. A null loginInfo
		// throws NullPointerException before any native call.
		return nlogin(pAsfClient, bAsync, loginInfo.password, loginInfo.userName, loginInfo.passwordForAuth, loginInfo.userNameForAuth, 
				loginInfo.certificate, loginInfo.xdmPassword, loginInfo.xdmRootDir, loginInfo.xdmAggrProxy, loginInfo.registrarAddr, loginInfo.registrarPort, 
				loginInfo.proxyHost, loginInfo.proxyIp, loginInfo.proxyPort, loginInfo.localClientIp, loginInfo.localClientPort);
	}
	
	/**
	 * Same field order as login, without the bAsync flag; both argument lists must stay in step
	 * with their native declarations.
	 */
	public int SetExternalLogin(LoginParams loginInfo)
	{
		return nSetExternalLogin(pAsfClient, loginInfo.password, loginInfo.userName, loginInfo.passwordForAuth, loginInfo.userNameForAuth,
				loginInfo.certificate, loginInfo.xdmPassword, loginInfo.xdmRootDir, loginInfo.xdmAggrProxy, loginInfo.registrarAddr,
				loginInfo.registrarPort, loginInfo.proxyHost, loginInfo.proxyIp, loginInfo.proxyPort, loginInfo.localClientIp, loginInfo.localClientPort);
	}
	
	
	/**
	 * Returns the native result code; bAsync is passed straight through.
	 */
	public int logoff(boolean bAsync )
	{
		return nlogoff(pAsfClient, bAsync);
	}
	
	RvAsfProvider m_provider;
	
	public RvAsfProvider getProvider()
	{
		return m_provider;
	}
	
	/**
	 * Each call asks native code for the feature object; the client caches none of the three
	 * features.
	 */
	public RvAsfPresenceFeature getPresenceFeature() 
	{
		
		return ngetPresenceFeature(pAsfClient);
	}
	
	public RvAsfIMSessionFeature getIMSessionFeature() 
	{
		
		return ngetIMSessionFeature(pAsfClient);
	}
	
	/**
	 * Returns the page-mode IM feature despite the generic name.
	 */
	public RvAsfIMPageModeFeature getFeature() 
	{
		
		return ngetIMPageModeFeature(pAsfClient);
	}
	
	/**
	 * Setter and getter share the name and differ only by argument; both go straight to native
	 * code and keep no Java copy.
	 */
	public void displayName(String strDisplayName)
	{
	
		ndisplayName(pAsfClient,strDisplayName);
	}
	public String displayName() 
	{
		
		return ndisplayName(pAsfClient);
	}
	
	public LoginStatus getLoginStatus() 
	{
		return ngetLoginStatus(pAsfClient);
	}
	
	public String getUid() 
	{
		return ngetUid(pAsfClient);
	}
	
	/**
	 * Passes the new contact address to native code and returns its result code.
	 */
	public int UpdateNewContactAddress(String newContactAddr) 
	{
		return nUpdateNewContactAddress(pAsfClient, newContactAddr);
	}
	
	/**
	 * Native counterparts; each takes the handle first, and nlogin and nSetExternalLogin take the
	 * LoginParams values in the order the public wrappers pass them.
	 */
	private native RvAsfIMPageModeFeature ngetIMPageModeFeature(long pAsfClient);
	private native String ndisplayName(long pAsfClient);
	private native void ndisplayName(long pAsfClient, String displayName);
	
	private native int nlogin(long pAsfClient, boolean bAsync, String password, 
			String userName, String passwordForAuth, String userNameForAuth, String certificate, 
			String xdmPassword, String xdmRootDir, String xdmAggrProxy, String registrarAddr, String registrarPort, 
			String proxyHost, String proxyIp, int proxyPort, String localClientIp, int localClientPort);
	
	private native int nSetExternalLogin(long pAsfClient, String password, 
			String userName, String passwordForAuth, String userNameForAuth, String certificate, 
			String xdmPassword, String xdmRootDir, String xdmAggrProxy, String registrarAddr, String registrarPort, 
			String proxyHost, String proxyIp, int proxyPort, String localClientIp, int localClientPort);
	
	private native int nlogoff(long pAsfClient, boolean bAsync);
	private native int nsetListener(long pAsfClient, Listener listener);
	private native int nsetAsfClientHandle (long pAsfClient, long applHandle);
	
	private native RvAsfPresenceFeature ngetPresenceFeature(long pAsfClient);
	private native RvAsfIMSessionFeature ngetIMSessionFeature(long pAsfClient);
	private native LoginStatus ngetLoginStatus(long pAsfClient);
	private native String ngetUid(long pAsfClient);
	private native int nUpdateNewContactAddress(long pAsfClient, String newContactAddr);
	
}
