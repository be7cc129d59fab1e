/*
 * Lists the events an application receives from RvV2oipClient's static event methods, each
 * delivered after the owning client is recovered from the native app handle. The two methods that
 * return a RvV2oipCall let the application supply a call object, and returning null makes the
 * client hand null back to the native side.
 */
package com.calmelio.beehd.api;

import com.calmelio.beehd.defs.RvV2oipCallRejectReason;
import com.calmelio.beehd.defs.RvV2oipCallSignalingInfo;
import com.calmelio.beehd.defs.RvV2oipCfgParamObj;
import com.calmelio.beehd.defs.RvV2oipClientNetworkInterfaceChangeType;
import com.calmelio.beehd.defs.RvV2oipClientNotifierData;
import com.calmelio.beehd.defs.RvV2oipClientPermissionType;
import com.calmelio.beehd.defs.RvV2oipClientWindowConfig;
import com.calmelio.beehd.defs.RvV2oipIncomingCallParams;

public interface RvV2oipClientCb 
{
	public void onNetworkInterfaceChangeEv(RvV2oipClient client, String interfaceName, RvV2oipClientNetworkInterfaceChangeType interfaceActionType, boolean boolInterfaceInUseStatus, boolean boolReregister);	
	public void troubleNotifierEv(RvV2oipClient client, RvV2oipClientNotifierData notifierData);
	public void setVideoWindowEv(RvV2oipClient client, RvV2oipClientWindowConfig rvV2oipClientWindowConfig);
	public void setExternalVideoWindowsControlEv(RvV2oipClient client, boolean externalCtrl);
	public void setAppCfgParamEv(RvV2oipClient client, RvV2oipClientPermissionType callerPermission, RvV2oipCfgParamObj cfgParamObj);
	public void getAppCfgParamsEv(RvV2oipClient client, RvV2oipClientPermissionType callerPermission,RvV2oipCfgParamObj[] aCfgParamObj);
	public void callRejectedEv(RvV2oipClient client, RvV2oipCallSignalingInfo rvV2oipCall2SignalingInfo, RvV2oipCallRejectReason rvV2oipCallRejectReason);
	/**
	 * Returning null logs an error and makes the client's callNewEv return a null app handle.
	 */
	public RvV2oipCall callNewEv(RvV2oipIncomingCallParams rvV2oipIncomingCallParams);
	/**
	 * The returned call's existing handle, from getHandle, is what the client passes back; null
	 * yields a null handle.
	 */
	public RvV2oipCall openApiCallDialEv(String destination, String callType, boolean secureCall, String identity);
}
