/*
 * Wraps a native engine reached through JNI, holding two handle objects that nearly every native
 * call receives. construct() must run first: it stores this client in the app handle, passes both
 * handles to nconstruct, and then registers the slash-form class paths of the client, identity,
 * call and transfer classes with the native side. Most public methods forward their arguments to
 * one native method and return its int result. The getters instead build a String or status object
 * from what the native side filled. The static ...Ev methods receive the handles, recover the
 * owning client with GetObject, and hand the event to the RvV2oipClientCb set through
 * setCallbacks.
 */
package com.calmelio.beehd.api;

import android.util.Log;

import com.calmelio.beehd.defs.RvV2oipCallRejectReason;
import com.calmelio.beehd.defs.RvV2oipCallSignalingInfo;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.defs.RvV2oipCfgParamObj;
import com.calmelio.beehd.defs.RvV2oipClientNetworkInterfaceChangeType;
import com.calmelio.beehd.defs.RvV2oipClientNotifierData;
import com.calmelio.beehd.defs.RvV2oipClientPermissionType;
import com.calmelio.beehd.defs.RvV2oipClientStatus;
import com.calmelio.beehd.defs.RvV2oipClientWindowConfig;
import com.calmelio.beehd.defs.RvV2oipCompileTimeCondition;
import com.calmelio.beehd.defs.RvV2oipIncomingCallParams;
import com.calmelio.beehd.utils.ILogger;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPAPP;
import com.calmelio.beehd.utils.RvHV2OIPCALL;
import com.calmelio.beehd.utils.RvHV2OIPCALLAPP;

public class RvV2oipClient 
{
	/**
	 * Uses the runtime class, so a subclass logs under its own name; the inner LoggerInterface
	 * also reads this tag.
	 */
	private final String LOG_TAG = this.getClass().getName(); 
	/**
	 * Both handles start at 0 and reach nconstruct together, so native calls made before
	 * construct() pass these initial handle objects.
	 */
	private RvHV2OIP      hV2oip    = new RvHV2OIP(0);
	private RvHV2OIPAPP   hV2oipApp = new RvHV2OIPAPP(0);

	/**
	 * Stays null until setCallbacks; every event method dereferences it without a check, so it
	 * must be set before events can arrive.
	 */
	private RvV2oipClientCb callbacks;

	// Logger declarations
	private LoggerInterface loggerInt = new LoggerInterface();
	/**
	 * Handed to nstartLog by startLogger; each logLine it receives goes to the Android log at info
	 * level.
	 */
	private ILogger logger = loggerInt;
	// end of Logger declarations

	protected RvHV2OIP getRvHV2OIP()
	{
		return hV2oip;
	}
	RvHV2OIPAPP getRvHV2OIPAPP()
	{   
	    return hV2oipApp;
	}
	
	public RvV2oipClient() 
	{

	}

	public void setCallbacks(RvV2oipClientCb callbacks) 
	{
		this.callbacks = callbacks;
	};


	public int construct()
	{        
		// Runs before nconstruct so the app handle already points back to this client when native
		// code sees it; the static event methods depend on GetObject returning it.
		hV2oipApp.SetObject(this);

		int res = nconstruct(hV2oipApp, hV2oip);

		// These registrations run even when nconstruct failed, and their results are discarded;
		// only nconstruct's result is returned.
		setClientCallbacks("com/calmelio/beehd/api/RvV2oipClient");
		setIdentityCallbacks("com/calmelio/beehd/api/RvV2oipIdentity");
		setCallCallbacks("com/calmelio/beehd/api/RvV2oipCall");
		setTransferCallbacks("com/calmelio/beehd/api/RvV2oipTransfer");
		return res;
	}

	public int destruct()
	{
		int res = ndestruct(hV2oipApp, hV2oip);
		return res;
	}

	public int start()
	{
		int res = nstart(hV2oip);
		return res; 
	}

	public int restart(int time2Wait)
	{
		// time2Wait reaches the native parameter named reregDelayInSeconds unchanged.
		int res = nrestart(hV2oip, time2Wait);
		return res;
	}

	public int refresh()
	{
		int res = nrefresh(hV2oip);
		return res;
	}

	public int logAppMsg(int logErrType, String logStr)
	{
		int res = nlogAppMsg(hV2oip, logErrType, logStr);
		return res;
	}

	private int setClientCallbacks(String callbacksClass) 
	{
		int res = nsetClientCallbacks(hV2oip, callbacksClass);	
		return res;
	}

	private int setIdentityCallbacks(String callbacksClass) 
	{
		int res = nsetIdCallbacks(hV2oip, callbacksClass);	
		return res;
	}

	private int setTransferCallbacks(String callbacksClass) 
	{
		int res = nsetTransferCallbacks(hV2oip, callbacksClass);	
		return res;
	}

	private int setCallCallbacks(String callbacksClass) 
	{
		int res = nsetCallCallbacks(hV2oip, callbacksClass);	
		return res;
	}

	public int setScreenResolution(int resolutionWidth, int resolutionHeight, int alphaBlendingLevel)
	{
		// The three ints are widened to long for the native signature.
		int res = nsetScreenResolution(hV2oip, resolutionWidth, resolutionHeight, alphaBlendingLevel);
		return res;
	}

	public RvV2oipClientStatus getStatus()
	{
		RvV2oipClientStatus clientStatus = new RvV2oipClientStatus();

		// A negative native result discards the partly filled object, so callers must handle a
		// null return.
		if(ngetStatus(hV2oip, clientStatus) < 0)
		{
			clientStatus = null;
		}

		return clientStatus;
	}

	public RvV2oipCompileTimeCondition getCompileTimeCondition() {

		RvV2oipCompileTimeCondition clientCompileTimeCondition = new RvV2oipCompileTimeCondition();

		// Takes no handle, unlike the other queries; on success the five flags are logged, and on
		// failure null is returned.
		if (ngetCompileTimeCondition(clientCompileTimeCondition) >= 0) {
			Log.i(LOG_TAG, "Compile time conditions are: " +
					"EnableH323=" + clientCompileTimeCondition.isEnableH323() +
					" EnableSip=" + clientCompileTimeCondition.isEnableSip() +
					" EnableVideo=" + clientCompileTimeCondition.isEnableVideo() +
					" Evaluation=" + clientCompileTimeCondition.isEvaluation() +
					" SoftwareVideo=" + clientCompileTimeCondition.isSoftwareVideo());
		}
		else {
			Log.e(LOG_TAG, "Failed to get compile time conditions");
			clientCompileTimeCondition = null;
		}
		return clientCompileTimeCondition;
	}

	public String getConfig(RvV2oipClientPermissionType pt, RvV2oipCfgGroupType gt)
	{
		// 16 KiB buffer; the native return value is the number of bytes written, or negative on
		// failure.
		int providedcfgBufLen = 16 * 1024;
		byte[] cfgBuf = new byte [providedcfgBufLen];

		int mastercfgBufLen = ngetConfig(hV2oip, pt.get(), gt.get(), providedcfgBufLen, cfgBuf);

		String str = null;

		if (mastercfgBufLen < 0) {
			str = null;
		}
		else {
			// Decodes only the written bytes with the platform default charset; for example, a
			// return of 300 yields a String built from cfgBuf[0..299].
			str = new String(cfgBuf, 0, mastercfgBufLen);
		}

		return str;
	}

	public int setConfig(RvV2oipClientPermissionType pt, String configInput)
	{
		// Encoded with the default charset and passed with an explicit length and no terminating
		// zero, unlike setLicenseBuffer.
		byte[] cfgBuffer = configInput.getBytes();
		int res = nsetConfig(hV2oip, pt.get(), cfgBuffer.length, cfgBuffer);

		return res;
	}

	public String getConfigParam(RvV2oipClientPermissionType pt, RvV2oipCfgGroupType gt, String parameterKey, String identityID)
	{
		int providedcfgBufLen = 16 * 1024;
		byte[] cfgBuf = new byte [providedcfgBufLen];

		int paramcfgBufLen = ngetConfigParam(hV2oip, pt.get(), gt.get(), parameterKey, identityID, providedcfgBufLen, cfgBuf);

		String str = null;
		if (paramcfgBufLen < 0) {
			str = null;
		}
		else {
			str = new String (cfgBuf, 0, paramcfgBufLen);
		}

		return str;
	}

	public String getConfigParamValue(RvV2oipClientPermissionType pt, RvV2oipCfgGroupType gt, String parameterKey, String identityID)
	{
		// A single value gets a 512-byte buffer, far smaller than the 16 KiB used for whole groups
		// or parameter entries.
		int providedcfgBufLen = 512;
		byte[] cfgBuf = new byte [providedcfgBufLen];

		int paramcfgBufLen = ngetConfigParamValue(hV2oip, pt.get(), gt.get(), parameterKey, identityID, providedcfgBufLen, cfgBuf);

		String str = null;
		if (paramcfgBufLen < 0) {
			str = null;
		}
		else {
			str = new String (cfgBuf, 0, paramcfgBufLen);
		}

		return str;
	}

	public int setConfigParam(RvV2oipClientPermissionType pt, RvV2oipCfgGroupType gt, String identityID, String parameterKey, String parameterValue)
	{
		// Here identityID comes before parameterKey, the reverse of the order in the two getters.
		int res = nsetConfigParam(hV2oip, pt.get(), gt.get(), identityID, parameterKey, parameterValue);
		return res;
	}

	public int setLicenseBuffer(RvV2oipClientPermissionType callerPermission, String licenseBufferInput)
	{
		// Appends a NUL character so the byte array ends in a zero byte, since no length is
		// passed; a null input becomes the text "null" followed by the zero byte.
		byte[] licenseBuffer = (licenseBufferInput + '\0').getBytes();
		int res = nsetLicenseBuffer(hV2oip, callerPermission.get(), licenseBuffer);

		return res;
	}

	public int setWindowConfig(RvV2oipClientWindowConfig windowCfg)
	{
		int res = nsetWindowConfig(hV2oip,windowCfg);
		return res;
	}

	public int iotMgrInit(String iotBufferInput)
	{
		// Same encoding as setConfig: default charset, with the length passed alongside and no
		// terminator.
		byte[] iotBuffer = iotBufferInput.getBytes();
		int res = niotMgrInit(hV2oip, iotBuffer.length, iotBuffer);

		return res;
	}

	public int openApiAddEvent(int notifierEventCode, String notifierData)
	{
		int res = nOpenApiAddEvent(hV2oip,notifierEventCode,notifierData);
		return res;
	}

	public int openApiSetTags(String tagbuffer)
	{
		int res = nOpenApiSetTags(hV2oip,tagbuffer);
		return res;
	}


	public void startLogger() {
		nstartLog(logger);	
	}	

	public RvHV2OIPCALLAPP newAutoOutgoingCall(RvHV2OIPCALL hV2oipCall, String callDestination)
	{
		return null;
	}	

	static void onNetworkInterfaceChangeEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, String interfaceName, int interfaceActionType, boolean interfaceInUseStatus, boolean reregister)
	{
		// The int is converted to the enum before the client lookup, so the conversion runs even
		// when the event is then dropped.
		RvV2oipClientNetworkInterfaceChangeType interfaceAction = RvV2oipClientNetworkInterfaceChangeType.set(interfaceActionType);
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		// Each event method handles a missing client the same way: it logs under the fixed tag
		// "ERROR" and drops the event without reaching the callbacks.
		if(appClient == null) {
			Log.e("ERROR", "onNetworkInterfaceChangeEv(): invalid client object");
		} else {
			Log.d(appClient.LOG_TAG, "OnNetworkInterfaceChangeEv()");
			appClient.callbacks.onNetworkInterfaceChangeEv(appClient, interfaceName, interfaceAction, interfaceInUseStatus, reregister);
		}
	}

	static void troubleNotifierEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, RvV2oipClientNotifierData notifierData)
	{
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "troubleNotifierEv(): invalid client object");
		} else {
			Log.d(appClient.LOG_TAG, "troubleNotifierEv()");		
			appClient.callbacks.troubleNotifierEv(appClient, notifierData);
		}
	}

	static void setVideoWindowEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, RvV2oipClientWindowConfig windowCfg) 
	{
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "setVideoWindowEv(): invalid client object");
		} else {
			Log.d(appClient.LOG_TAG, "setVideoWindowEv()");		
			appClient.callbacks.setVideoWindowEv(appClient, windowCfg);
		}
	}

	static void setExternalVideoWindowsControlEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, boolean externalVideoCtrl)
	{
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "setExternalVideoWindowsControlEv(): invalid client object");
		} else {
			Log.d(appClient.LOG_TAG, "setExternalVideoWindowsControlEv()");		
			appClient.callbacks.setExternalVideoWindowsControlEv(appClient, externalVideoCtrl);
		}
	}

	static void setAppCfgParamEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, int permissionType, RvV2oipCfgParamObj cfgParamObj)
	{
		RvV2oipClientPermissionType permission = RvV2oipClientPermissionType.set(permissionType);        
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "setAppCfgParamEv(): invalid client object");
		} else {
			Log.d(appClient.LOG_TAG, "setAppCfgParamEv()");		
			appClient.callbacks.setAppCfgParamEv(appClient, permission, cfgParamObj);
		}
	}

	static void getAppCfgParamsEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, int permissionType, RvV2oipCfgParamObj[] aCfgParamObj)
	{
		RvV2oipClientPermissionType permission = RvV2oipClientPermissionType.set(permissionType);
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "getAppCfgParamsEv(): invalid client object");
		} else {
			Log.d(appClient.LOG_TAG, "getAppCfgParamsEv()");		
			appClient.callbacks.getAppCfgParamsEv(appClient, permission, aCfgParamObj);
		}
	}

	static void callRejectedEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, RvV2oipCallSignalingInfo V2oipCallSignalingInfo, RvV2oipCallRejectReason rejectReason)
	{
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "callRejectedEv(): invalid client object");
		} else {
			Log.d(appClient.LOG_TAG, "callRejectedEv()");		
			appClient.callbacks.callRejectedEv(appClient, V2oipCallSignalingInfo, rejectReason);
		}
	}

	/**
	 * Returns the application handle that the native side associates with the new incoming call,
	 * or null when the client is missing or the application declines.
	 */
	static RvHV2OIPCALLAPP callNewEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, RvHV2OIPCALL hV2oipCall, RvV2oipIncomingCallParams V2oipIncomingCallParams)
	{
		RvHV2OIPCALLAPP app = null;

		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "callNewEv(): invalid client object");
		} else {
			// Calls toString on hV2oipCall before anything else, so a null call handle throws
			// here.
			Log.d(appClient.LOG_TAG, "callNewEv():" + hV2oipCall.toString());		
			// Unlike the other events, the application callback receives only the incoming
			// parameters and not the client.
			RvV2oipCall appCall = appClient.callbacks.callNewEv(V2oipIncomingCallParams);
			if(appCall == null) {
				Log.e("ERROR", "callNewEv(): no more beehd application calls");
			} else {
				// Binds the native call handle to the application's call object and returns that
				// call's app handle.
				app = RvV2oipCall.performHandleExchange(appCall, hV2oipCall);
			}
		}

		return app;
	}

	/**
	 * Works in the reverse direction from callNewEv: the application creates the call, and its
	 * existing native handle is returned instead of being exchanged.
	 */
	static RvHV2OIPCALL openApiCallDialEv(RvHV2OIP hV2oipInstance, RvHV2OIPAPP hV2oipAppInstance, String destination, String callType, boolean secureCall, String identity)
	{
		RvHV2OIPCALL hV2oipCall = null;
		RvV2oipClient appClient = (RvV2oipClient)hV2oipAppInstance.GetObject();
		if(appClient == null) {
			Log.e("ERROR", "openApiCallDialEv(): invalid client object");
		} else {
			RvV2oipCall appCall = appClient.callbacks.openApiCallDialEv(destination, callType, secureCall, identity);
			if(appCall == null) {
				Log.e("ERROR", "openApiCallDialEv(): no more beehd application calls");
			} else {
				hV2oipCall = appCall.getHandle();
			}
		}
		return hV2oipCall;
	}

	private native int nstart(RvHV2OIP hV2oipPtr);
	private native int nrestart(RvHV2OIP hV2oipPtr, int reregDelayInSeconds);
	private native int nrefresh(RvHV2OIP hV2oipPtr);
	private native int nlogAppMsg(RvHV2OIP hV2oipPtr, int errorType, String logString);	

	/**
	 * Takes both handles; the client was stored in hV2oipApp just before this call.
	 */
	private native int nconstruct(RvHV2OIPAPP hV2oipServerAppPtr, RvHV2OIP hV2oipServerPtr);
	private native int ndestruct(RvHV2OIPAPP hV2oipServerAppPtr, RvHV2OIP hV2oipServerPtr);	

	/**
	 * The four callback setters take a class path in JNI slash form, as built in construct().
	 */
	private native int nsetClientCallbacks(RvHV2OIP hV2oipServerPtr, String classPath);
	private native int nsetIdCallbacks(RvHV2OIP hV2oipServerPtr, String classPath);
	private native int nsetCallCallbacks(RvHV2OIP hV2oipServerPtr, String classPath);

	private native int nsetTransferCallbacks(RvHV2OIP hV2oipServerPtr, String classPath);

	private native int ngetStatus(RvHV2OIP hV2oipServerPtr, RvV2oipClientStatus statusPtr);

	private native int ngetCompileTimeCondition(RvV2oipCompileTimeCondition compileTimeCondition);

	private native int ngetConfig(RvHV2OIP hV2oipServerPtr, int callerPermission, int configGroup, int configBufferLength, byte[] configBuffer);
	private native int nsetConfig(RvHV2OIP hV2oipServerPtr, int callerPermission, int configBufferLength, byte[] configBuffer);	
	private native int ngetConfigParam(RvHV2OIP hV2oipServerPtr, int callerPermission, int configGroup, String configKey, String idID, int configBufferLength, byte[] configBuffer);
	private native int ngetConfigParamValue(RvHV2OIP hV2oipServerPtr, int callerPermission, int configGroup,String configKey, String idID, int configBufferLength, byte[] configBuffer);
	private native int nsetConfigParam(RvHV2OIP hV2oipServerPtr, int callerPermission, int configGroup, String idID, String configKey, String configValue);

	private native int nsetScreenResolution(RvHV2OIP hV2oipServerPtr, long resolutionWidth, long resolutionHeight, long alphaBlendingLevel);	

	private native int nsetLicenseBuffer(RvHV2OIP hV2oipServerPtr, int callerPermission, byte[] licenseBuffer);	

	private native int nsetWindowConfig(RvHV2OIP hV2oipServerPtr, RvV2oipClientWindowConfig windowCfg);	

	private native int niotMgrInit(RvHV2OIP hV2oipServerPtr, int iotBufferLength, byte[] iotBuffer);

	private native int nOpenApiAddEvent(RvHV2OIP hV2oipServerPtr, int eventCode, String eventData);
	private native int nOpenApiSetTags(RvHV2OIP hV2oipServerPtr, String Tags);

	/**
	 * Receives only the logger object and no engine handle.
	 */
	private  native void nstartLog(ILogger log);	

	/**
	 * Inner, not static, so it can read the enclosing client's LOG_TAG.
	 */
	class LoggerInterface implements ILogger {

		@Override
		public void logLine(String msg) {
			Log.i(LOG_TAG, msg);
		}
	}
}
