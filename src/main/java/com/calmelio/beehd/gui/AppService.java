/*
 * Bridges a call, messaging and presence engine (BeehdServiceInt) to the app's screens, using
 * Android Messenger messages in both directions. Screens bind, then send MSG_REGISTER_CLIENT with
 * a replyTo Messenger; the first registration starts the engine with AutoStart. Engine callbacks
 * such as an offered, connected or dropped call, hold changes, presence and chat events become
 * messages sent to every registered Messenger. Requests from the screens arrive in IncomingHandler
 * and become engine calls. Some requests span several messages and share fields:
 * MSG_SEND_DIAL_STRING stores the dial parameters that MSG_SEND_READY later dials with, and a
 * restart or refresh sets a flag before unregistering that MSG_SERVICE_UNREG_COMPLETE consumes.
 */
package com.calmelio.beehd.gui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.calmelio.beehd.appl.BeehdCall;
import com.calmelio.beehd.appl.BeehdServiceInt;
import com.calmelio.beehd.defs.CallHoldStatus;
import com.calmelio.beehd.defs.CallVideoDirection;
import com.calmelio.beehd.defs.RvV2oipCallInfo;
import com.calmelio.beehd.defs.RvV2oipCallProtocol;
import com.calmelio.beehd.defs.RvV2oipCallType;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.defs.RvV2oipClientPermissionType;
import com.calmelio.beehd.defs.RvV2oipMediaDirection;
import com.calmelio.beehd.defs.RvV2oipMediaType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jallanor.uctogether.R;

public class AppService extends Service {

	/**
	 * Message codes used as Message.what in both directions. Clients and service must use the same
	 * numbers, and each code must differ from the others, because handleMessage and the clients
	 * switch on them.
	 */
	static final int MSG_BASE = 100;
	static final int MSG_CALL_CONNECTED = 116;
	static final int MSG_CALL_DISCONNECTED = 125;
	public static final int MSG_CALL_HOLD_STATUS = 155;
	static final int MSG_CALL_INFO = 113;
	static final int MSG_CALL_SET_AUDIO_VIDEO_SURFACE = 139;
	static final int MSG_CALL_VIDEO_DOWNGRADED = 112;
	static final int MSG_CALL_VIDEO_UPGRADED = 150;
	static final int MSG_CALL_WAITING = 124;
	static final int MSG_CHANNEL_MUTED = 123;
	static final int MSG_CLOSE_APPLICATION = 111;
	static final int MSG_CLOSE_MAIN_ACTIVITY = 107;
	public static final int MSG_CLOSE_VIDEO_ACTIVITY = 106;
	static final int MSG_CLOUD_SERVICE = 120;
	static final int MSG_CONFIG_APPLY_CHANGES = 145;
	static final int MSG_CONTACT_ADDED = 128;
	static final int MSG_CONTACT_ADDED_PRESENCE = 131;
	static final int MSG_CONTACT_REMOVED = 129;
	static final int MSG_CONTACT_REMOVED_PRESENCE = 132;
	static final int MSG_MESSAGE_CREATE_SESSION = 137;
	static final int MSG_MESSAGE_RECEIVED = 133;
	static final int MSG_MESSAGE_SEND_ERROR = 146;
	static final int MSG_MESSAGE_SENT = 134;
	static final int MSG_MESSAGE_SESSION_CREATED = 135;
	static final int MSG_MESSAGE_SESSION_DESTROYED = 136;
	static final int MSG_MUTE_CHANNEL = 122;
	public static final int MSG_NEW_HISTORY_ENTRY = 154;
	public static final int MSG_OUTGOING_CALL = 143;
	static final int MSG_PRESENCE_CHANGE_STATE = 141;
	static final int MSG_PRESENCE_CLEARED = 144;
	static final int MSG_PRESENCE_UPDATED = 130;
	static final int MSG_REGISTER_CLIENT = 101;
	static final int MSG_SEND_COMMAND = 105;
	public static final int MSG_SEND_DIALTONE = 115;
	static final int MSG_SEND_DIAL_STRING = 104;
	static final int MSG_SEND_READY = 114;
	static final int MSG_SERVICE_INIT_COMPLETED_ACTIVITY = 109;
	static final int MSG_SERVICE_REG_STATE_CHANGED = 110;
	static final int MSG_SERVICE_RESTART = 118;
	static final int MSG_SERVICE_UNREG_COMPLETE = 117;
	static final int MSG_SET_VALUE = 103;
	public static final int MSG_SET_VIDEO_DIRECTION = 151;
	static final int MSG_SURFACE_READY = 140;
	public static final int MSG_SURFACE_UPDATED = 156;
	public static final int MSG_TOAST = 121;
	public static final int MSG_TRANSFER_STATE = 142;
	static final int MSG_UNREGISTER_CLIENT = 102;
	static final int MSG_VIDEO_ACTIVITY_CONFIGURE_SURFACE = 119;
	static final int MSG_VIDEO_ACTIVITY_SET_SPEAKER = 138;
	static final int MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY = 108;

	private final String LOG_TAG = this.getClass().getName();
	/**
	 * Touch delay in milliseconds, set by a "del " dial string. Every registered client receives
	 * it as arg1 of MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY each time a client registers.
	 */
	private int mDelay = 0;
	/**
	 * Registered client Messengers. A client is added on MSG_REGISTER_CLIENT and removed either on
	 * MSG_UNREGISTER_CLIENT or when a send to it throws RemoteException.
	 */
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	private BeehdServiceInt beehdInterface = new BeehdServiceInt(this);
	private NotificationManager mNM;
	/**
	 * Sent back as arg1 in the MSG_SEND_DIAL_STRING reply. The dial handler sets it to 0 just
	 * before replying.
	 */
	private int mValue = 0;
	/**
	 * Set by an "Accept" command while another call already exists, so the answer waits for the
	 * next MSG_SURFACE_READY. That message, or an unhold event, clears it.
	 */
	private boolean mCallAnswerNeeded = false;
	/**
	 * Tells MSG_SEND_READY whether to answer (true) or dial mDialString (false). OpenIncomingCall
	 * sets it, and each outgoing path clears it.
	 */
	public boolean bIncomingCall = false;
	/**
	 * Dial parameters saved by MSG_SEND_DIAL_STRING or OpenApiCallDial, and read later when
	 * MSG_SEND_READY calls callDial.
	 */
	private String mDialString;
	private boolean mSecureCall;
	private boolean mEncryptedCall;
	private boolean mForceNoIce;
	private boolean mForceNoBfcp;
	private boolean mForceBfcpOnTcp;
	private boolean mbUseTlsSipScheme;
	/**
	 * Tell MSG_SERVICE_UNREG_COMPLETE what to do after an unregister: bRestarting leads to
	 * ReStart, bRefreshing leads to refresh. A new restart or refresh request is ignored while
	 * either flag is set.
	 */
	private boolean bRestarting = false;
	private boolean bRefreshing = false;	
	/**
	 * Makes sure AutoStart runs only for the first client that registers.
	 */
	private boolean bInitialized = false;
	private GlobalStorage mStorage = new GlobalStorage();
	private HeadSetBroadCastReceiver headsetReceiver = new HeadSetBroadCastReceiver();

	
	/**
	 * Turns the headset plug broadcast into a speaker setting for the clients. State 0 (unplugged)
	 * gives speaker on (1), state 1 (plugged) gives speaker off (0), and any other state also
	 * sends 0.
	 */
	public class HeadSetBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("Broadcast Receiver", action);
			
			if (action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0) // if event
																	// is HEADSET_PLUG
			{
				
				// A broadcast without the "state" extra reads as 0, so it is treated as unplugged
				// and turns the speaker on.
				int headSetState = intent.getIntExtra("state", 0);// retrieving
																	// the
																	// state of
																	// the
																	// headset
				int hasMicrophone = intent.getIntExtra("microphone", 0);//retrieving 
																		//availability of mic
				Log.i(LOG_TAG, " ACTION_HEADSET_PLUG headSetState= " + headSetState+ " hasMicrophone ="+hasMicrophone);
				String toast = "Headset ";
				int SpeakerState =0; //0 -speaker off ; 1- speaker on
				if (headSetState == 0)
				{
					SpeakerState = 1; 
					toast += "unplugged.";
				}
				if (headSetState == 1)// if headset
				{
					SpeakerState = 0; 
					toast += "plugged, microphone ";
					if (hasMicrophone == 0)
					{
						toast += "unavaliable.";
					}
					else
					{
						toast += "avaliavle.";	
					}
				}
				// The speaker state travels in arg1; arg2 and obj are unused.
				SendMessageToClients(MSG_VIDEO_ACTIVITY_SET_SPEAKER, SpeakerState, 0, null);
			}
		}
	}
	
	public BeehdServiceInt getClient() {
		return beehdInterface;
	}
	
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context, not
	 * from an activity.
	 */
	public void OpenVideoActivity()
	{
		Intent videoActInt = new Intent(this, VideoAct.class);
		videoActInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(videoActInt);
		Log.i(LOG_TAG, "Called to start videoAct");
	}
	
	/**
	 * Posts a "Reject" command to this service's own handler instead of calling the engine
	 * directly, so the reject runs on the handler thread in order with other commands. 603 is the
	 * SIP Decline status.
	 */
	public void RejectCall() {
		Bundle temp  = new Bundle();
		temp.putString("Command", "Reject");
		temp.putInt("RejectCode", 603);
		SendMessageToSelf(MSG_SEND_COMMAND,0,0,temp);
	}
	
	/**
	 * arg1 is 1 to mute and 0 to unmute; the media type travels as obj.
	 */
	public void MuteChannel(RvV2oipMediaType eMediaType, boolean bMute ) {
		SendMessageToClients(MSG_MUTE_CHANNEL, (bMute ? 1 :0), 0, eMediaType);
	}
	
	@SuppressWarnings("deprecation")
	public void ChannelMuted(RvV2oipMediaType eMediaType, boolean bLocalMute, boolean bMute ) {
		// arg1 carries the mute state and arg2 is 1 for a local (transmit) channel, 0 for a remote
		// (receive) one.
		SendMessageToClients(MSG_CHANNEL_MUTED, (bMute ? 1 :0), (!bLocalMute ? 0 : 1), eMediaType);
	}

	
	@SuppressWarnings("deprecation")
	public void UpdateVideoDirection(CallVideoDirection direction)  
	{
		SendMessageToClients(MSG_SET_VIDEO_DIRECTION, 0,0, direction);
	}

	public void OpenOutgoingCall(BeehdCall beehdCall, String remoteDisplayName) 
	{
		Bundle temp  = new Bundle();
		
		// Clients receive only the remote URI, under the key "uri".
		temp.putString("uri",beehdCall.remotePartyURI);
		Log.i(LOG_TAG, "OpenOutgoingCall " + beehdCall.remotePartyURI);
		SendMessageToClients(MSG_OUTGOING_CALL, 0, 0, temp);
	}
	
	public void OpenIncomingCall(BeehdCall beehdCall, String remoteDisplayName) 
	{		
		// Set before any screen opens, so the MSG_SEND_READY that follows answers this call
		// instead of dialing.
		bIncomingCall = true;
		// Video is used only when the call is a video call and video is enabled at compile time.
		GlobalStorage.bVideoActUseVideo = (beehdCall.eCallType == RvV2oipCallType.RvV2oipCallTypeVideo && GlobalStorage.sCompileTimeCondition.isEnableVideo());

		Log.i(LOG_TAG, "OpenIncomingCall from " + remoteDisplayName);
		// With no active or held call, the incoming call gets its own screen. Otherwise clients
		// are told about a waiting call and the current screen stays.
		if (this.beehdInterface.GetActiveCall() == null && this.beehdInterface.GetHeldCall() == null) 
		{
			// With the "autoAnswer" preference (default false) the incoming screen is skipped and
			// the video screen opens directly.
			if (GlobalStorage.mPrefs.getBoolean("autoAnswer", false)) {
				OpenVideoActivity();
			} else {
				// Saved for InCallAct to read, since the caller name is not put on the intent.
				GlobalStorage.strLastInCallerName = remoteDisplayName;
				Intent inCallActInt = new Intent(this, InCallAct.class);
				inCallActInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(inCallActInt);
				Log.i(LOG_TAG, "Called to start inCallAct");
			}
		} 
		else 
		{
			Bundle temp  = new Bundle();
			temp.putString("CallerName",remoteDisplayName);
			Log.i(LOG_TAG, "OpenIncomingCall already have active call, send call waiting " + remoteDisplayName);
			SendMessageToClients(MSG_CALL_WAITING, 0, 0, temp);
		}
		
	}
	

	public void OpenCallingActivity() 
	{
	}
	

	public void ReportCallInfo(RvV2oipCallInfo callInfo) 
	{
		Log.i(LOG_TAG, "ReportCallInfo");
		SendMessageToClients(MSG_CALL_INFO, 0, 0, callInfo);
		Log.i(LOG_TAG, "Called ReportCallInfo");
	}
	
	
	@SuppressWarnings("deprecation")
	public void notifyCallConnected(BeehdCall beehdCall, String remote) 
	{
		Log.i(LOG_TAG, "NotifyCallConnected");
		SendMessageToClients(MSG_CALL_CONNECTED, 0, 0, remote);
		// Only an H.323 video call that this side received while it was still being offered starts
		// TestCallTypeChange.
		if (beehdCall.isIncomingOffering() && beehdCall.eCallProtocol == RvV2oipCallProtocol.H323_CALL && beehdCall.eCallType == RvV2oipCallType.RvV2oipCallTypeVideo)
		{
			Log.i(LOG_TAG, "NotifyCallConnected-Setting timer");
			beehdCall.TestCallTypeChange();
		}
		Log.i(LOG_TAG, "Called NotifyCallConnected");
	}

	public void notifyRestartFailed() 
	{
		sendToast(R.string.restartFailed);
	}
	
	@SuppressWarnings("deprecation")
	public void notifyCallDisconnected(BeehdCall beehdCall) 
	{	
		// Runs the dropping logic first unless it already ran for this call, so the toast, hold
		// status and transfer steps happen only once per call.
		if (!beehdCall.isDropping()) notifyCallDropping(beehdCall);
	
		Log.i(LOG_TAG, "notifyCallDisconnected  " + beehdCall);
		
		beehdInterface.Clear(beehdCall);
		
		// The video screen closes only when no held, incoming or active call remains after this
		// call is cleared.
		if (beehdInterface.GetHeldCall() == null && beehdInterface.GetIncomingCall() == null && beehdInterface.GetActiveCall() == null)
		{
        	Log.i(LOG_TAG, "notifyCallDisconnected closing video activity");

			SendMessageToClients(MSG_CLOSE_VIDEO_ACTIVITY, 0, 0, null);
			Log.i(LOG_TAG, "Sent MSG_CLOSE_VIDEO_ACTIVITY");
        }
	}
	
	public void notifyCallDropping(BeehdCall beehdCall) 
	{
		
		// Marked first, so a later notifyCallDisconnected for the same call skips this method.
		beehdCall.setIsDropping(true);
		// The call's roles are taken before Clear, because Clear changes what the Get*Call methods
		// return afterwards.
		boolean bActiveDisconnected = beehdInterface.GetActiveCall() == beehdCall;
		boolean bIncomingDisconnected = beehdInterface.GetIncomingCall() == beehdCall;
		boolean bHeldDisconnected = beehdInterface.GetHeldCall() == beehdCall;
		
		beehdInterface.Clear(beehdCall);
		
			
			Log.i(LOG_TAG, "notifyCallDropping  " + beehdCall+  " active:"+bActiveDisconnected+"/"+ beehdInterface.GetActiveCall() + 
						" incoming:"+bIncomingDisconnected+"/"+ beehdInterface.GetIncomingCall() + 
						" held:"+bHeldDisconnected+"/"+ beehdInterface.GetHeldCall() );
			
			// No call is left, so only a toast is shown; the hold status and the role-specific
			// messages below are sent only while another call remains.
			if (beehdInterface.GetHeldCall() == null && beehdInterface.GetIncomingCall() == null && beehdInterface.GetActiveCall() == null)
			{
				sendToast(R.string.calldropping);
			}
			else
			{
				// The active call ended while a held call remains: nothing else is sent here,
				// apart from the hold status that follows.
				if (bActiveDisconnected && beehdInterface.GetHeldCall() != null) 
				{
					if (!beehdInterface.m_isTransferComplete) {
	        			Log.i(LOG_TAG, "notifyCallDisconnected retrieving held call");
					}

				} 
				else if (bIncomingDisconnected )
				{		
					
					SendMessageToClients(MSG_CALL_DISCONNECTED, 0, 0, null);
					Log.i(LOG_TAG, "Sent MSG_CALL_DISCONNECTED");
	
				} 
				else if (bActiveDisconnected) 
				{
					// Transfer case. When the active call drops and the incoming call is no longer
					// being offered, the incoming call becomes active.
					if (beehdInterface.GetIncomingCall() != null && beehdInterface.GetIncomingCall().isIncomingOffering() ==  false)
					{
						Log.i(LOG_TAG, "notifyCallDisconnected : transfer scenario - active disconnected and incomiong exists");
						beehdInterface.SetIncomingAsActive();
					}


				}
				
				// Sent on every path where a call remains, so clients redraw the hold controls for
				// the remaining call or calls.
				sendHoldStatusToClients();
			}

	}
	
	@SuppressWarnings("deprecation")
	public void NotifyCallVideoDowngraded(RvV2oipMediaDirection eNewVideoDirection) {
		Bundle temp  = new Bundle();
		// The direction travels as its int value under "NewDirection"; the upgrade message below
		// uses the same key.
		temp.putInt("NewDirection",eNewVideoDirection.get());
		SendMessageToClients(MSG_CALL_VIDEO_DOWNGRADED, 0, 0, temp);
		Log.i(LOG_TAG, "Called NotifyCallVideoDowngraded to "+eNewVideoDirection);
	}
	
	@SuppressWarnings("deprecation")
	public void NotifyCallVideoUpgraded(CallVideoDirection   eNewVideoDirection) {
		Bundle temp  = new Bundle();
		temp.putInt("NewDirection",eNewVideoDirection.get());
		SendMessageToClients(MSG_CALL_VIDEO_UPGRADED, 0, 0, temp);
		Log.i(LOG_TAG, "Called NotifyCallVideoDowngraded to "+eNewVideoDirection);
	}
	
	public void NotifyRegState() {
		Log.i(LOG_TAG, "NotifyRegState");
		
		SendMessageToClients(MSG_SERVICE_REG_STATE_CHANGED, 0, 0, null);
		
		Log.i(LOG_TAG, "Called NotifyRegState");
	}
	
	public void messageSessionCreated(String sessionId, String remoteAddress)
	{
		Bundle temp  = new Bundle();
		temp.putString("sessionId",sessionId);
		temp.putString("remoteAddress",remoteAddress);
		SendMessageToClients(MSG_MESSAGE_SESSION_CREATED, 0, 0, temp);
	}
	
	public void messageSessionDestroyed(String sessionId, String remoteAddress)
	{
		Bundle temp  = new Bundle();
		temp.putString("sessionId",sessionId);
		temp.putString("remoteAddress",remoteAddress);
		SendMessageToClients(MSG_MESSAGE_SESSION_DESTROYED, 0, 0, temp);
	}

	public void messageReceived(String remoteAddress, String text)
	{
		Bundle temp  = new Bundle();
		temp.putString("remoteAddress",remoteAddress);
		temp.putString("text",text);
		SendMessageToClients(MSG_MESSAGE_RECEIVED, 0, 0, temp);
	}

	public void messageErrorReceived(String remoteAddress, String text)
	{
		Bundle temp  = new Bundle();
		temp.putString("remoteAddress",remoteAddress);
		temp.putString("text",text);
		SendMessageToClients(MSG_MESSAGE_SEND_ERROR, 0, 0, temp);
	}
	
	public void contactAdded(String uri, String name)
	{
		Bundle temp  = new Bundle();
		temp.putString("uri",uri);
		temp.putString("name",name);
		SendMessageToClients(MSG_CONTACT_ADDED, 0, 0, temp);
	}
	
	public void contactRemoved(String uri, String name)
	{
		Bundle temp  = new Bundle();
		temp.putString("uri",uri);
		temp.putString("name",name);
		SendMessageToClients(MSG_CONTACT_REMOVED, 0, 0, temp);
	}

	/**
	 * status is passed through to clients unchanged as an int under "status".
	 */
	public void presenceUpdated(String uri, String name, int status)
	{
		Bundle temp  = new Bundle();
		temp.putString("uri",uri);
		temp.putString("name",name);
		temp.putInt("status", status);
		SendMessageToClients(MSG_PRESENCE_UPDATED, 0, 0, temp);
	}
	
	public void presenceCleared()
	{
		Bundle temp  = new Bundle();
		// Sent with an empty Bundle, not null, so receivers that read obj as a Bundle get an
		// object with no keys.
		SendMessageToClients(MSG_PRESENCE_CLEARED, 0, 0, temp);
	}
	
	/**
	 * Service state 1 means running and -1 means failed. Both outcomes send the same message, so
	 * clients must read the state from storage to tell them apart.
	 */
	public void ServiceInitCompleted() 
	{
		// The state is stored before the message goes out, so a client that reads storage when the
		// message arrives sees the new state.
		mStorage.setServiceState(GlobalStorage.SERVICE_STATE_RUNNING);
		SendMessageToClients(MSG_SERVICE_INIT_COMPLETED_ACTIVITY, 0, 0, null);
		Log.i(LOG_TAG, "Called to notify MSG_SERVICE_INIT_COMPLETED_ACTIVITY");
	}
	
	public void ServiceInitFailed() 
	{
		mStorage.setServiceState(GlobalStorage.SERVICE_STATE_FAILED);
		SendMessageToClients(MSG_SERVICE_INIT_COMPLETED_ACTIVITY, 0, 0, null);
		Log.i(LOG_TAG, "Called to notify MSG_SERVICE_INIT_COMPLETED_ACTIVITY");
		
	}
	
	/**
	 * Routes the completion through the service's own handler, so the restart, refresh or close
	 * steps in MSG_SERVICE_UNREG_COMPLETE run on the handler thread.
	 */
	public void ServiceTermCompleted() 
	{	
		try 
		{
			mMessenger.send(Message.obtain(null, MSG_SERVICE_UNREG_COMPLETE));
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}	
	
	public void CloseMainActivity() 
	{
		SendMessageToClients(MSG_CLOSE_MAIN_ACTIVITY, 0, 0, null);
		Log.i(LOG_TAG, "Called to close mainAct");
	}
	
	/**
	 * Each client gets its own Message object, because one Message cannot be queued twice. Clients
	 * are notified from the newest registration to the oldest.
	 */
	public void SendMessageToClients(int what , int arg1,int arg2,Object obj) 
	{
		Log.i(LOG_TAG, "Called to SendMessageToClients; what="+what);
		
		for (int i=mClients.size()-1; i>=0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null,
                		what, arg1, arg2, obj));
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }
		
		
	}
	
	/**
	 * replyTo is set to the service's own Messenger, so handlers that reply to the sender, such as
	 * MSG_SEND_DIAL_STRING, send their reply back to the service.
	 */
	public void SendMessageToSelf(int message_id , int arg1,int arg2, Bundle data) 
	{
			try {
				Message msg = Message.obtain(null, message_id, arg1, arg2, data);
				msg.replyTo = mMessenger;
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "send msg to service", e);
			}
	}
	
	/**
	 * Created while the service object is being built, so it runs on that thread's Looper and
	 * handles messages one at a time in arrival order.
	 */
	@SuppressLint("HandlerLeak")
	private 
	class IncomingHandler extends Handler 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
			case MSG_REGISTER_CLIENT:
			{
				// A Messenger that registers twice is listed twice and then receives every message
				// twice.
				mClients.add(msg.replyTo);
				Log.i(LOG_TAG, "received MSG_REGISTER_CLIENT ");
				// The touch delay goes to all registered clients, not just the new one.
				SendMessageToClients(MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY, mDelay, 0, null); //TouchDelay
				
				if(!bInitialized){
					bInitialized = true;
					// A negative AutoStart result marks the service as failed. Success is reported
					// later through ServiceInitCompleted.
					int res = beehdInterface.AutoStart(getBaseContext());
					if (res < 0)
					{
						ServiceInitFailed();
					}
				}
				break;
			}
            case MSG_UNREGISTER_CLIENT:
                // Removes one matching entry; Messenger equality compares the underlying binder.
                mClients.remove(msg.replyTo);
                Log.i(LOG_TAG, "received MSG_UNREGISTER_CLIENT ");

                break;
            case MSG_SET_VALUE:
            	Log.i(LOG_TAG, "received MSG_SET_VALUE ");

                // Echoes arg1 back to every registered client.
                SendMessageToClients(MSG_SET_VALUE, msg.arg1, 0, null);
                break;
            case MSG_MESSAGE_CREATE_SESSION:
            	{
            		String uri = ((Bundle)msg.obj).getString("uri");
            		beehdInterface.createMessageSession(uri);
            	}
            	break;
            case MSG_CONTACT_ADDED_PRESENCE:
            	{
    				String uri		 = ((Bundle)msg.obj).getString("uri");
    				String name 		 = ((Bundle)msg.obj).getString("name");
    				// Keys missing from the bundle read as false. The per-contact call options are
    				// stored before the engine is told about the contact.
    				boolean bSecure	 = ((Bundle)msg.obj).getBoolean("isSecuredCheckBox");
    				boolean bEncrypted	 = ((Bundle)msg.obj).getBoolean("isEncryptedCheckBox");
    				boolean bNoIce	 = ((Bundle)msg.obj).getBoolean("isForcedNoIceCheckBox");
    				boolean bNoBfcp	 = ((Bundle)msg.obj).getBoolean("isForcedNoBfcpCheckBox");
    				boolean bForceBfcpOnTcp	 = ((Bundle)msg.obj).getBoolean("isForcedBfcpOnTcpCheckBox");
    				boolean bUseTlsSipScheme	 = ((Bundle)msg.obj).getBoolean("isUseTlsSipSchemeCheckBox");
                	Log.d(LOG_TAG, "Processing MSG_CONTACT_ADDED_PRESENCE before beehdInterface.addNewContact uri="+uri+" name="+name+" secure="+bSecure+" encrypt="+bEncrypted+" isUseTlsSipScheme" + bUseTlsSipScheme);
            		mStorage.contactListNewEntry(uri, name, bSecure, bEncrypted, bNoIce, bNoBfcp, bForceBfcpOnTcp, bUseTlsSipScheme);
            		beehdInterface.addNewContact(uri, name);
            		
                	Log.d(LOG_TAG, "Processing MSG_CONTACT_ADDED_PRESENCE before beehdInterface.addNewContact uri="+uri+" name="+name+" secure="+bSecure+" encrypt="+bEncrypted+" isUseTlsSipScheme" + bUseTlsSipScheme);
                	
            	}
            	break;
            case MSG_CONTACT_REMOVED_PRESENCE:
            	{
    				String uri		 = ((Bundle)msg.obj).getString("uri");
    				String name 		 = ((Bundle)msg.obj).getString("name");
                	Log.d(LOG_TAG, "Processing MSG_CONTACT_REMOVED_PRESENCE before beehdInterface.removeContact uri="+uri+" name="+name);
            		beehdInterface.removeContact(uri, name);
                	Log.d(LOG_TAG, "Processing MSG_CONTACT_REMOVED_PRESENCE after beehdInterface.removeContact uri="+uri+" name="+name);
            		
            	}
            	break;	
            case MSG_PRESENCE_CHANGE_STATE:
            	{
            		String state = ((Bundle)msg.obj).getString("state");
            		beehdInterface.asfSetPresence(state);
            	}
            	break;	
            case MSG_MESSAGE_SENT:
            	{
             		String sessionId 	= ((Bundle)msg.obj).getString("sessionId");
            		String text 		= ((Bundle)msg.obj).getString("text");
            		String uri 		 	= ((Bundle)msg.obj).getString("uri");
            		beehdInterface.sendMessage(uri,sessionId,text);
            	}
            	break;
            	
            case MSG_SEND_DIAL_STRING:
            	Log.d(LOG_TAG, "Processing MSG_SEND_DIAL_STRING Start");
            	// Each optional flag below is reset to false and is overwritten only when its key
            	// is present, so no flag carries over from an earlier dial.
            	mDialString	 			= ((Bundle)msg.obj).getString("dial number");
            	mEncryptedCall = false;
            	if (((Bundle)msg.obj).containsKey("bEncryption"))
            		mEncryptedCall = ((Bundle)msg.obj).getBoolean("bEncryption");
            	mForceNoIce = false;
            	if (((Bundle)msg.obj).containsKey("bForceNoIce"))
            		mForceNoIce	= ((Bundle)msg.obj).getBoolean("bForceNoIce");
            	mForceNoBfcp = false;
            	if (((Bundle)msg.obj).containsKey("bForceNoBfcp"))
            		mForceNoBfcp = ((Bundle)msg.obj).getBoolean("bForceNoBfcp");
            	mForceBfcpOnTcp = false;
            	if (((Bundle)msg.obj).containsKey("bForceBfcpOnTcp"))
            		mForceBfcpOnTcp = ((Bundle)msg.obj).getBoolean("bForceBfcpOnTcp");

            	mbUseTlsSipScheme = false;
            	if (((Bundle)msg.obj).containsKey("bUseTlsSipScheme"))
            		mbUseTlsSipScheme = ((Bundle)msg.obj).getBoolean("bUseTlsSipScheme");


            	
				mValue = 0;
				try {
					// The sender gets its reply before the dial string is acted on, including for
					// the "k" and "del " control strings.
					msg.replyTo.send(Message.obtain(null,MSG_SEND_DIAL_STRING, mValue, 0));
				} catch (RemoteException e) {
					e.printStackTrace();
					Log.e(LOG_TAG, "Exception: MSG_SEND_DIAL_STRING " + mDialString);
				}
						
				// "k" is a control string, not a number. stopSelf does not destroy the service
				// during this handler call, so CloseMainActivity still reaches the registered
				// clients.
				if (mDialString.contentEquals("k"))
				{
					Log.d(LOG_TAG, "Calling to stop activities");
					stopSelf();
					CloseMainActivity();
				   	Log.d(LOG_TAG, "Calling to stop service");

				}
				else if (mDialString.contains("del ")) // touch delay setting
				{
					// Everything after the first 4 characters is parsed with Integer.decode. "del
					// 250" gives 250 ms, "del 0x10" gives 16, and "del 010" gives 8 (octal).
					// Non-numeric text leaves the delay as it is.
					int delay;
					try {
						delay = Integer.decode((String) mDialString.subSequence(4, mDialString.length()));
					} catch (NumberFormatException e) {
						Log.e(LOG_TAG, "Touch delay is no number: " + mDialString);
						break;
					}
					mDelay = delay;
					Log.i(LOG_TAG, "Touch delay for video acivity is "+ delay + " ms.");
					Toast.makeText(AppService.this, java.lang.String.format(getString(R.string.touch_delay_format), delay),Toast.LENGTH_LONG).show();
				}
				else
				{				
					// arg2 == 1 is the secure checkbox, and arg1 selects SIP (0) or H.323
					// (nonzero). Examples: "bob" with arg1 0 becomes "sip:bob", or "sips:bob" when
					// secure. With arg1 1, "1234" becomes "H323:TEL:1234", "bob" becomes
					// "H323:NAME:bob", and an address that checkIp accepts becomes
					// "H323:TA:<address>".
					mSecureCall = (msg.arg2 == 1); // provide the call secure according to the checkBox
					if (!mDialString.startsWith("H323:") && !mDialString.startsWith("sip:"))
					{
						// A string that already starts with "sips:" is kept as it is and always
						// dials secure.
						if (mDialString.startsWith("sips:"))
						{
							mSecureCall = true;
						}
						else
						{
							if (msg.arg1==0)
							{
								if (mSecureCall)
								{
									mDialString = "sips:" + mDialString;
								}
								else
								{
									mDialString = "sip:" + mDialString;
								}
							}
							else
							{
								mSecureCall=false;
								if (BeehdServiceInt.checkIp(mDialString))
								{
									mDialString = "TA:" + mDialString;
								}
								else
								{
									// Both anchors are present, so find succeeds only when the
									// whole string is digits.
									Pattern pattern = Pattern.compile("^[0-9]+$");
							        Matcher matcher = pattern.matcher(mDialString);
							        if (matcher.find())
							        {
										mDialString = "TEL:" + mDialString;
							        }
							        else
							        {
										mDialString = "NAME:" + mDialString;
							        }
									
								}
								mDialString = "H323:" + mDialString;
								
							}
						}
					}
					else
					{
						// A string that already starts with "sip:" or "H323:" is never dialed
						// secure, whatever the checkbox says.
						mSecureCall = false; 
					}
					bIncomingCall = false;
					// Video needs both the compile-time switch and the "useVideo" preference
					// (default true).
					GlobalStorage.bVideoActUseVideo = GlobalStorage.sCompileTimeCondition.isEnableVideo() && GlobalStorage.mPrefs.getBoolean("useVideo", true);
					
					// Only when BFCP is enabled in preferences does the engine's bfcpEnabled value
					// follow this call's video use, "1" or "0"; otherwise it is left as it is.
					if (GlobalStorage.mPrefs.getBoolean("bfcpEnabled", true))
						beehdInterface.setConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin, RvV2oipCfgGroupType.RvV2oipCfgGroupTypePreferences, "", "bfcpEnabled", (GlobalStorage.bVideoActUseVideo?"1":"0"));
					
					int res = beehdInterface.callConstruct(mDialString);
					// If construction fails, no screen opens and no message is sent. On success,
					// the video screen's ready message leads to the actual dial in MSG_SEND_READY.
					if (res >= 0)
					{
						OpenVideoActivity();
						Log.d(LOG_TAG, "Processing MSG_SEND_DIAL_STRING End");
					}
				}
				
                break;
            case MSG_SEND_COMMAND:	
            	{
					String Command;
					Boolean bEnable;
					Command = ((Bundle)msg.obj).getString("Command");
					// Commands that take a flag read it from arg1, where 1 means enable.
					bEnable = (msg.arg1 == 1);
					if(Command.contentEquals("MuteAudio"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command +" " +bEnable.toString());
						beehdInterface.Mute(RvV2oipMediaType.AUDIO, bEnable);
					}
					if(Command.contentEquals("MuteVideo"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command +" " +bEnable.toString());
						beehdInterface.Mute(RvV2oipMediaType.VIDEO, bEnable);
					}
					if(Command.contentEquals("SwitchCamera"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command +" " + msg.arg1);
						int res = beehdInterface.SwitchCamera(msg.arg1);
						if (res != 0) 
							Toast.makeText(AppService.this, "Camera error, failed to switch", Toast.LENGTH_LONG).show();
					}
					// arg1 carries the DTMF character's code; 200 is passed as the second
					// argument.
					if(Command.contentEquals("DTMF"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command +" " + msg.arg1);
						beehdInterface.SendDTMF((char)msg.arg1,200);
					}
					if(Command.contentEquals("UserData"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						String userData = ((Bundle)msg.obj).getString("String");
						// Converted with the platform's default charset.
						beehdInterface.userData(userData.getBytes());
					}
					if(Command.contentEquals("SetMutePicture"))
					{
						String pictureFilePath = ((Bundle)msg.obj).getString("PictureFilePath");
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command +" " + msg.arg1+" <" + pictureFilePath + ">" );
						beehdInterface.SetMutePicture(pictureFilePath);
					}
					if(Command.contentEquals("CaptureScreen"))
					{
						String captureFilePath = ((Bundle)msg.obj).getString("CaptureFilePath");
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command +" " + msg.arg1+" <" + captureFilePath + ">" );
						beehdInterface.CaptureScreen(msg.arg1,captureFilePath);
					}
					if(Command.contentEquals("Speaker"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command +" " +bEnable.toString());
						beehdInterface.Speaker(bEnable);
						
					}
					if(Command.contentEquals("Hold"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						beehdInterface.HoldRetrieve();						
					}	
					if(Command.contentEquals("UpgradeToVideo"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						beehdInterface.StartMyVideo();						
					}
					if(Command.contentEquals("ReduceToAudio"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						beehdInterface.ReduceToAudio();						
					}
					if(Command.contentEquals("Disconnect"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						if(-1 == beehdInterface.callDisconnect())
						{
							Toast.makeText(AppService.this, R.string.calldropping,Toast.LENGTH_SHORT).show();
						}
						
					}	
					// If the bundle has no "RejectCode", getInt returns 0 and that value is passed
					// on.
					if(Command.contentEquals("Reject"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						int rejectCode = ((Bundle) msg.obj).getInt("RejectCode");
						beehdInterface.Reject(rejectCode);
					}
						
					if(Command.contentEquals("Accept"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						// With no other call, opening the video screen leads to MSG_SEND_READY,
						// which answers because OpenIncomingCall set bIncomingCall. Otherwise the
						// answer waits for the surface switch to report MSG_SURFACE_READY.
						if (beehdInterface.GetActiveCall() == null &&
								beehdInterface.GetHeldCall() == null) 
						{
							OpenVideoActivity();
						}
						else
						{ // switching callers
							mCallAnswerNeeded = true;
							int video = GlobalStorage.bVideoActUseVideo?1:0;
							SendMessageToClients(MSG_CALL_SET_AUDIO_VIDEO_SURFACE, video,0, null);
						}

					}	
					if(Command.contentEquals("CallInfo"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command);
						beehdInterface.ToggleCallInfoTask();						
					}					
					if(Command.contentEquals("setBackgroundState"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command + " " + msg.arg1);
						boolean bBack = msg.arg1 == 1;
						// When the app returns to the foreground (arg1 != 1), surfaces are
						// refreshed before the background state is cleared.
						if (!bBack)
							beehdInterface.UpdateSurfaces();
						beehdInterface.setBackgroundState(bBack);						
					}
					if(Command.contentEquals("UpdateSurface"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command + " " + msg.arg1);
						beehdInterface.UpdateSurfaces();												
					}
					if(Command.contentEquals("TransferStart"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command + " " + msg.arg1);
						String uri = ((Bundle)msg.obj).getString("uri");
						boolean isBlind = ((Bundle)msg.obj).getBoolean("isBlind");
						beehdInterface.TransferStart(uri,isBlind);					
					}						
					if(Command.contentEquals("TransferComplete"))
					{
						Log.d(LOG_TAG, "Processing MSG_SEND_COMMAND "+ Command + " " + msg.arg1);
						Boolean isComplete = ((Bundle)msg.obj).getBoolean("isComplete");
						beehdInterface.TransferComplete(isComplete);					
					}						

					break;	
            	}
            case MSG_SEND_READY:
            	Log.i(LOG_TAG, "Processing MSG_SEND_READY " + mDialString);
				// Outgoing case: a ready message that arrives after the active call is already
				// answered is ignored, so the number is not dialed again.
				if (bIncomingCall == false) 
				{
					if (beehdInterface.GetActiveCall() != null && beehdInterface.GetActiveCall().bAnswered)
					{
						break;
					}
					int res = beehdInterface.callDial(mDialString,mSecureCall, mEncryptedCall, mForceNoIce, mForceNoBfcp, mForceBfcpOnTcp,mbUseTlsSipScheme);
										
						
					if ( res >= 0)
					{
						// The dial string goes to clients as obj; a failed dial closes the video
						// screen and posts a notification.
						SendMessageToClients(MSG_SEND_DIALTONE, 0, 0, mDialString);
					}
					else
					{
						SendMessageToClients(MSG_CLOSE_VIDEO_ACTIVITY, 0, 0, null);
						showNotificationText(getText(R.string.call_failed));
					}
				} 
				else
				{
	                beehdInterface.callAnswer();
				}
				Log.i(LOG_TAG, "Processing MSG_SEND_READY completed " + mDialString);
				
                break;  
            case MSG_CLOSE_APPLICATION:
            	Log.d(LOG_TAG, "Calling to stop activities");
            	// A failed service cannot unregister, so it is torn down at once. Otherwise
            	// unregister runs, and teardown waits for MSG_SERVICE_UNREG_COMPLETE, which
            	// destroys only when storage reports closing.
            	if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED)
            	{
            		Log.d(LOG_TAG, " handleMessage MSG_CLOSE_APPLICATION, getServiceState FAILED, call destruct");
            		beehdInterface.destruct();
		            stopSelf();

            	}
            	else
            	{
            		Log.d(LOG_TAG, " handleMessage MSG_CLOSE_APPLICATION, getServiceState OK, call unregister");
            		beehdInterface.unregister();
            	}
            	CloseMainActivity();
                
    			Log.i(LOG_TAG, "Processing MSG_CLOSE_APPLICATION calling to unregister client");
            	
                break;  
            case MSG_SERVICE_UNREG_COMPLETE:
            {
            	// A restart takes precedence over a refresh. Each flag is cleared before the
            	// engine call, so a later request is no longer blocked by it.
            	if (bRestarting)
            	{
            		bRestarting = false;

                	beehdInterface.ReStart(AppService.this);
            	}
            	else if (bRefreshing)
            	{
            		bRefreshing = false;
                	beehdInterface.refresh();
            	}
            	else
            	{
            		if (mStorage.getIsClosing())
            		{
               			beehdInterface.destruct();
	                	stopSelf();
            		}
               	Log.d(LOG_TAG, "Called to stop service");
            	}
            	
            }
            break;
            case MSG_SERVICE_RESTART:
	               	// Storage's restarting flag is set even when the request is ignored below.
	               	mStorage.setIsRestarting(true);
	            	// A failed service starts again directly, without an unregister round trip.
	            	if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED)
	            	{
	               		beehdInterface.destruct();
	               		beehdInterface.AutoStart(getBaseContext());
	            	} 
	            	else if (bRestarting || bRefreshing || mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_STARTED)
	            	{
	            		Log.d(LOG_TAG, "Called to restart service while already restarting, ignoring");            		
	            	}
	            	else
	            	{
	               		// Setting STARTED blocks further restarts until this one completes;
	               		// ReStart is called once MSG_SERVICE_UNREG_COMPLETE arrives.
	               		mStorage.setServiceState(GlobalStorage.SERVICE_STATE_STARTED);
	               		bRestarting = true;
	                	beehdInterface.unregister();
	                	Log.d(LOG_TAG, "Called to restart service");
	            	}

            	break;
            case MSG_CLOUD_SERVICE:
            	{
                	Log.d(LOG_TAG, "Processing MSG_SEND_DIAL_STRING Start");
                	String service = ((Bundle)msg.obj).getString("service");
                	// Each known service name maps to a fixed engine tag set; any other name does
                	// nothing.
                	if("Connect Me".contentEquals(service))
                	{
                		beehdInterface.openApiSetTags("CUSTOMER,CLIENT");
                		// "Connect Me" also adds an event with id 5000 and a fixed name and
                		// description fragment.
                		beehdInterface.openApiAddEvent(5000, "\t\t<name>ConnectMe</name>\n" +
                													"\t\t<description>ConnectMe (Connect to an agent cloud sample)</description>\n");

                	}
                	else if("Busy".contentEquals(service))
                	{
                		beehdInterface.openApiSetTags("BUSY");
                	}
                	else if("Free".contentEquals(service))
                	{
            		beehdInterface.openApiSetTags("FREE");
                	}
            		
            	}
            	break;
            	
            case MSG_TOAST:
            	// Any failure, such as a missing bundle, is logged, so a bad toast request cannot
            	// break the handler.
            	try
            	{
            		Bundle dataBundle = ((Bundle)msg.obj);
            		String text = dataBundle.getString("text");
            		Toast.makeText(AppService.this, text,Toast.LENGTH_LONG).show();
            	}
            	catch(Exception ex)
            	{
            		Log.e(LOG_TAG,"Failed to generate toast message",ex);
            	}
            	break;
            case MSG_CONFIG_APPLY_CHANGES:
            	beehdInterface.updateConfig(getBaseContext());
            	String requiredAction = beehdInterface.getConfigParam(RvV2oipClientPermissionType.RvV2oipPermissionTypeAdmin, RvV2oipCfgGroupType.RvV2oipCfgGroupTypeSystem, "configRequiredAction", "");
                // Expects exactly one '=' and a value that ends in a newline. "x=1\n" means
                // refresh and "x=2\n" means restart. Any other value needs neither, and the clients
                // are told the service's state, which gives the main screen its Dial back.
                // "x=" splits to a single element and is ignored.
                String[] separated = requiredAction.split("=");
                // "a=b=c" splits into three parts and is ignored, just like a value without '='.
                if (separated.length == 2)
                {
                    if (separated[1].equals("1\n"))
                    {
		            	// Same guard as MSG_SERVICE_RESTART, but it sets bRefreshing, so the
		            	// unregister completion calls refresh instead of ReStart.
		            	mStorage.setIsRefreshing(true);
		            	if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED)
		            	{
		               		beehdInterface.destruct();
		               		beehdInterface.AutoStart(getBaseContext());
		            	} 
		            	else if (bRestarting || bRefreshing || mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_STARTED)
		            	{
		            		Log.d(LOG_TAG, "Called to restart service while already restarting, ignoring");            		
		            	}
		            	else
		            	{
		               		mStorage.setServiceState(GlobalStorage.SERVICE_STATE_STARTED);
		               		bRefreshing = true;
		                	beehdInterface.unregister();
		                	Log.d(LOG_TAG, "Called to restart service");
		            	}
                    }
                    else if (separated[1].equals("2\n"))
                    {
		               	// Same steps as MSG_SERVICE_RESTART.
		               	mStorage.setIsRestarting(true);
		            	if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED)
		            	{
		               		beehdInterface.destruct();
		               		beehdInterface.AutoStart(getBaseContext());
		            	} 
		            	else if (bRestarting || bRefreshing || mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_STARTED)
		            	{
		            		Log.d(LOG_TAG, "Called to restart service while already restarting, ignoring");            		
		            	}
		            	else
		            	{
		               		mStorage.setServiceState(GlobalStorage.SERVICE_STATE_STARTED);
		               		bRestarting = true;
		                	beehdInterface.unregister();
		                	Log.d(LOG_TAG, "Called to restart service");
		            	}
                    }
                    else
                    	SendMessageToClients(MSG_SERVICE_INIT_COMPLETED_ACTIVITY, 0, 0, null);
                    
                }
            	break;
                case MSG_SURFACE_UPDATED:
                    // Passes the remote window layout that clients stored in GlobalStorage.
                    beehdInterface.setWindowConfig(GlobalStorage.remoteWindowConfig);
                	break;
                case MSG_SURFACE_READY:
                    	Log.i(LOG_TAG, "Received MSG_SURFACE_READY mCallAnswerNeeded = " + mCallAnswerNeeded );
						// Completes an "Accept" that was held back until the new surface was
						// ready.
						if (mCallAnswerNeeded == true) 
						{
							mCallAnswerNeeded = false;
							Log.i(LOG_TAG, "Received MSG_SURFACE_READY mCallAnswerNeeded == true ");
			                beehdInterface.callAnswer();
			                Log.i(LOG_TAG, "Received MSG_SURFACE_READY After  callAnswer ");
						}
						else
						{
							mCallAnswerNeeded = false;
							Log.i(LOG_TAG, "Received MSG_SURFACE_READY BmCallAnswerNeeded == false ");
						}
                	
                	// The four mute states are sent again so a new surface shows them: transmitter
                	// channels as local (true), receiver channels as remote (false).
                	ChannelMuted(RvV2oipMediaType.AUDIO,true, beehdInterface.getMuteInfo(RvV2oipMediaType.AUDIO, RvV2oipMediaDirection.TRANSMITTER));
                	ChannelMuted(RvV2oipMediaType.VIDEO,true, beehdInterface.getMuteInfo(RvV2oipMediaType.VIDEO, RvV2oipMediaDirection.TRANSMITTER));
                	ChannelMuted(RvV2oipMediaType.AUDIO,false, beehdInterface.getMuteInfo(RvV2oipMediaType.AUDIO, RvV2oipMediaDirection.RECEIVER));			
                	ChannelMuted(RvV2oipMediaType.VIDEO,false, beehdInterface.getMuteInfo(RvV2oipMediaType.VIDEO, RvV2oipMediaDirection.RECEIVER));			
                	
                	break;
                	
            default:
                super.handleMessage(msg);
            }
        }
    }

	/**
	 * When a cellular call goes off hook while an engine call is active, a "Hold" command is
	 * posted to the service. Idle and ringing only set the text that is logged.
	 */
	private class MyPhoneStateListener extends PhoneStateListener
	{
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			String stateString = "N/A";
			switch (state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
				
					stateString = "Idle";
		           
		            if (beehdInterface.GetHeldCall() != null) {
		            	Log.d(LOG_TAG, "RvPhoneStateListener onCallStateChanged() CALL_STATE_IDLE do Nothing ");
		            }
		            break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					stateString = "Off Hook";
					if (beehdInterface.GetActiveCall() != null)
					{
		            	Log.d(LOG_TAG, "RvPhoneStateListener onCallStateChanged() CALL_STATE_OFFHOOK Sending Hold command to self <--");

		            	Bundle temp  = new Bundle();
						temp.putString("Command", "Hold");
						// Goes through the handler like a screen's Hold button, so HoldRetrieve
						// runs on the handler thread.
						SendMessageToSelf(MSG_SEND_COMMAND,0,0,temp);	
					}
					
					
					
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					stateString = "Ringing";
					break;
			}
			Log.i(LOG_TAG, "PhoneStae Chnaged to " + stateString);

		}
	}

	/**
	 * Receives all client requests. onBind hands out its binder, and the service also uses it to
	 * post messages to itself.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	PhoneStateListener mPhoneStateListener = new MyPhoneStateListener();

    @Override
    public void onCreate() 
    {    	
		Log.i(LOG_TAG, "OnCreate started");
		
		// Storage is initialised and the compile-time condition is read before any handler or
		// callback uses them.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mStorage.init(this.getApplicationContext());
		beehdInterface.startLogger();
		GlobalStorage.sCompileTimeCondition = beehdInterface.getCompileTimeCondition();
		// STARTED means still starting; ServiceInitCompleted later changes it to RUNNING, or
		// ServiceInitFailed to FAILED.
		mStorage.setServiceState(GlobalStorage.SERVICE_STATE_STARTED);
				
        showNotification();
  		
		registerReceiver(headsetReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Lets the listener react to cellular call state changes for as long as the process runs.
		telephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
		Log.i(LOG_TAG, "OnCreate finished");
    }


    @Override
    public void onDestroy() 
    {   

    	try 
    	{
			Log.d(LOG_TAG," onDestroy Calling to stop activities");
        	// An unregister is attempted only when startup did not fail.
        	if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED)
        		Log.d(LOG_TAG," onDestroy ERROR mStorage.SERVICE_STATE_FAILED, can't unregister ");
        	else
        	{
        		Log.d(LOG_TAG," onDestroy getServiceState OK, call unregister");
        		beehdInterface.unregister();
        	}
        	
        	// Data is backed up before the engine is ended.
        	mStorage.backupAllData();

            // Cancel the persistent notification.
            mNM.cancel(R.string.service_started);
            // unregister headset BroadcastReceiver
    		unregisterReceiver(headsetReceiver);
            beehdInterface.End();

            // Tell the user we stopped.
            Toast.makeText(this, R.string.service_stopped, Toast.LENGTH_LONG).show();
            Log.i(LOG_TAG, "onDestroy finished");
            // Reached only when no earlier step throws; an exception skips the remaining cleanup
            // and is only logged.
            mStorage.setServiceState(GlobalStorage.SERVICE_STATE_STOPPED);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Exception: AppService onDestroy ");

		}
		// Ends the whole process after cleanup, whether or not cleanup succeeded.
		System.exit(0);
        
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
    	// Clients talk to the service only through this Messenger's binder.
    	return mMessenger.getBinder();
    }

    /**
     * Show a notification while this service is running.
     */
    @SuppressWarnings("deprecation")
	private void showNotification() 
    {
        // Use the same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.service_started);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.icon_nm, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainAct.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.service_label),
                       text, contentIntent);

        // R.string.service_started is also the notification id. showNotificationText posts with
        // the same id, so it replaces this notification, and onDestroy cancels it by that id.
        startForeground(R.string.service_started, notification);
        Log.i(LOG_TAG, "showNotification finished");
    }

    public void showLocalizedNotificationText(int res_id)
    {
    	showNotificationText(getText(res_id));
    }
    
    /**
     * Goes through the handler, so the toast is shown on the handler thread even when called from
     * an engine callback. A missing resource is caught and logged.
     */
    private void sendToast(int res_id)
    {
    	try
    	{
			Bundle temp  = new Bundle();
			temp.putString("text", getString(res_id));
			SendMessageToSelf(MSG_TOAST,0,0,temp);	
    	}
    	catch(Exception ex)
    	{
    		Log.e(LOG_TAG,"sendToast failed for resource id:"+res_id,ex);
    	}
    }
    
    public void showLocalizedNotificationText(String resourceName)
    {
    	Resources apk_resources = getApplicationContext().getResources();
    	// getIdentifier returns 0 when no string has that name, and the lookup that follows then
    	// fails.
    	int res_id = apk_resources.getIdentifier(resourceName, "string", getApplicationContext().getPackageName());
    	showLocalizedNotificationText(res_id);
    }
    
    public String getLocalizedNotificationText(String resourceName)
    {
    	Resources apk_resources = getApplicationContext().getResources();
    	int res_id = apk_resources.getIdentifier(resourceName, "string", getApplicationContext().getPackageName());
    	return (String)getApplicationContext().getResources().getText(res_id);
    }
    
    @SuppressWarnings("deprecation")
	public void showNotificationText(CharSequence text)
    {
    	Log.i(LOG_TAG, "showNotificationText");
        // Replaces the foreground notification text because it uses the same id, and tapping it
        // opens MainAct.
        Notification notification = new Notification(R.drawable.icon_nm, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainAct.class), Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.service_label),
                       text, contentIntent);
        mNM.notify(R.string.service_started, notification);
    }

	public void SendResolutionToVideoActivity(RvV2oipMediaDirection direction, int width, int height) 
	{
		Bundle temp  = new Bundle();
		
		// The direction travels as its int value with the frame size, so the video screen can size
		// that surface.
		temp.putInt("direction",direction.get());
		temp.putInt("width",width);
		temp.putInt("height",height);
		
		SendMessageToClients(MSG_VIDEO_ACTIVITY_CONFIGURE_SURFACE,0,0,temp);	
		Log.i(LOG_TAG, "Called to configure "+direction+" video surface "+width + "x" + height);
	}

	public void OpenApiCallDial(String dialString, boolean secureCall) 
	{
        Log.d(LOG_TAG, "OpenApiCallDial()");
        // Only the dial string and the secure flag are set here. The encryption, ICE, BFCP and TLS
        // flags keep the values from the last MSG_SEND_DIAL_STRING until MSG_SEND_READY dials.
        bIncomingCall = false;
		mDialString = dialString;
		mSecureCall = secureCall;
		OpenVideoActivity();
	}

	@SuppressWarnings("deprecation")
	public void notifyCallHoldEv(BeehdCall beehdCall, boolean bLocalHold) 
	{
		Log.i(LOG_TAG, "notifyCallHoldEv bLocalHold = " + bLocalHold);
		
		// The forced local hold applies only when the hold was local and no active or incoming
		// call is left. Example: the only call is put on hold by this side and no longer counts as
		// active, so clients still see the active slot as locally held.
		sendHoldStatusToClients(bLocalHold && (beehdInterface.GetActiveCall() == null) && (beehdInterface.GetIncomingCall() == null) );
	}

	@SuppressWarnings("deprecation")
	public void notifyCallUnHoldEv(BeehdCall beehdCall, boolean bLocalUnHold) 
	{
		int local = bLocalUnHold ? 1 : 0;
		int active_unheld = (beehdInterface.GetActiveCall() == beehdCall )? 1 : 0;
		Log.i(LOG_TAG, "notifyCallUnHoldEv bLocalUnHold = " + bLocalUnHold + "beehdCall.eCallType = " + beehdCall.eCallType
				+ " active_unheld = " + active_unheld + " local = " + local);
		// Any deferred answer is dropped when a call is taken off hold.
		mCallAnswerNeeded = false;
		sendHoldStatusToClients();
		// The surface stays in video mode while a presentation channel is active, even for an
		// audio call.
		int video = beehdCall.eCallType == RvV2oipCallType.RvV2oipCallTypeVideo ? 1 : 0;
		// an active presentation channel still needs the video surface
		if (video == 0 && mStorage.getIsPresentationChannelActive())
			video = 1;
		SendMessageToClients(MSG_CALL_SET_AUDIO_VIDEO_SURFACE, video, 0, null);
	}

	@SuppressWarnings("deprecation")
	public void notifyCallPresentationStartedEv(BeehdCall beehdCall, boolean bIsIncoming) 
	{
		Log.i(LOG_TAG, "notifyCallPresentationStartedEv bIsIncoming = " + bIsIncoming);
		// The flag is stored so that a later unhold keeps the video surface.
		mStorage.setIsPresentationChannelActive(true);
		int video = beehdCall.eCallType == RvV2oipCallType.RvV2oipCallTypeVideo ? 1 : 0;
		// An audio call needs the video surface for the presentation; a video call already has it.
		if (video==0)
			SendMessageToClients(MSG_CALL_SET_AUDIO_VIDEO_SURFACE, 1, 0, null);
	}

	public void notifyCallPresentationStoppedEv(BeehdCall beehdCall, boolean bIsIncoming) 
	{
		Log.i(LOG_TAG, "notifyCallPresentationStoppedEv bIsIncoming = " + bIsIncoming);
		
		mStorage.setIsPresentationChannelActive(false);
		int video = beehdCall.eCallType == RvV2oipCallType.RvV2oipCallTypeVideo ? 1 : 0;
		// An audio call goes back to the audio surface; a video call keeps its surface.
		if (video==0)
			SendMessageToClients(MSG_CALL_SET_AUDIO_VIDEO_SURFACE, video, 0, null);
		
		
	}
	
	private void sendHoldStatusToClients()
	{
		sendHoldStatusToClients(false);
	}
	/**
	 * With an active call, its flags fill the active slot and the held call's flags fill the other
	 * slot. With no active call, a held call's flags move into the active slot and the other slot
	 * is false. isForceActiveHold only matters when there is neither an active nor a held call.
	 */
	public void sendHoldStatusToClients(boolean isForceActiveHold)
	{
		CallHoldStatus status = new CallHoldStatus();
		BeehdCall active = beehdInterface.GetActiveCall();
        if (active != null) // is one active
        {
        	status.mIsActiveLocalHold  = active.isLocalHold();
        	status.mIsActiveRemoteHold = active.isRemoteHold();
        } 
        else if (isForceActiveHold)
        {
        	status.mIsActiveLocalHold = true; 
        }

        BeehdCall other = beehdInterface.GetHeldCall();
        if (other != null) // is on mHoldCall
        {
            if (active != null) // is one active
            {
            	status.mIsOtherLocalHold  = other.isLocalHold();
            	status.mIsOtherRemoteHold = other.isRemoteHold();
			}
			else  // no active, store in active 
			{
				status.mIsActiveLocalHold  = other.isLocalHold();
	        	status.mIsActiveRemoteHold = other.isRemoteHold();
				status.mIsOtherLocalHold  = false;
	        	status.mIsOtherRemoteHold = false;
			}			
        }
		
		SendMessageToClients(MSG_CALL_HOLD_STATUS, 0, 0, status);
	}
	
        
}
