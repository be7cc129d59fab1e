/*
 * Wraps one RvV2oipCall so the Android app can place, answer and control a call while tracking its
 * state for the user interface. Outgoing calls enter through dial, which turns a prefixed dial
 * string into the base call's address form and a call configuration. The base call then reports
 * back through the Ev methods, which update local mute, hold and call-type fields and forward each
 * change to the AppService. Most public methods and event handlers are synchronized on the call,
 * so user actions, timer tasks and events read and write these fields one at a time. A periodic
 * timer and a single-shot timer are both stopped when the call is dropped or rejected, or when it
 * reaches the dropping or disconnected state.
 */
package com.calmelio.beehd.appl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.calmelio.beehd.api.RvV2oipCall;
import com.calmelio.beehd.api.RvV2oipCallCb;
import com.calmelio.beehd.api.RvV2oipIdentity;
import com.calmelio.beehd.defs.CallVideoDirection;
import com.calmelio.beehd.defs.RvV2oipCallConfig;
import com.calmelio.beehd.defs.RvV2oipCallInfo;
import com.calmelio.beehd.defs.RvV2oipCallProtocol;
import com.calmelio.beehd.defs.RvV2oipCallState;
import com.calmelio.beehd.defs.RvV2oipCallStateReason;
import com.calmelio.beehd.defs.RvV2oipCallType;
import com.calmelio.beehd.defs.RvV2oipMediaDirection;
import com.calmelio.beehd.defs.RvV2oipMediaLinearAudioFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaLinearVideoFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaType;
import com.calmelio.beehd.gui.AppService;
import com.calmelio.beehd.gui.GlobalStorage;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own callback receiver: the constructor registers this object with the base call, so
 * events arrive at the Ev methods below and take the same lock as the user-facing methods.
 */
public class BeehdCall extends RvV2oipCall implements RvV2oipCallCb
{
    
    // Call status variables
    
    private final String LOG_TAG = this.getClass().getName();
    /**
     * Set only when an offering state arrives, so it marks calls that came in rather than ones
     * placed by dial. The disconnect handler uses it to decide whether to write a history entry,
     * and release clears it.
     */
    private boolean mIsIncomingOffering = false;		// Is current call in "incoming offering" status
    /**
     * Set on the connected state in both directions. On disconnect of an incoming call it selects
     * the history code, and release resets it afterward.
     */
    public boolean bAnswered = false;					// Is current call answered
    /**
     * Taken from dial's authentication flag or, for incoming calls, from the call info. With the
     * SIP protocol it turns the URI prefix into "sips:".
     */
    public boolean isAuthenticated = false;
    /**
     * The hold flags change only in holdEv and unholdEv, and are reset on dropping or disconnect.
     * Calling hold or unhold does not change them, so they reflect what the base call reported.
     */
    private boolean mIsLocalHold;
    private boolean mIsRemoteHold;
    
    /**
     * Four mute flags, one per media type and side (local or remote). They are set only by muteEv
     * and unmuteEv, read by getMuteInfo, and all cleared when the call drops or disconnects.
     */
    private boolean isLocalMuteAudio = false;
    private boolean isLocalMuteVideo = false;
    private boolean isRemoteMuteAudio = false;
    private boolean isRemoteMuteVideo = false;
    /**
     * Set by dial from the dial-string prefix; an incoming offering does not set it.
     */
    public RvV2oipCallProtocol	eCallProtocol;			// Call protocol (H.323 or SIP)

    /**
     * Chosen again by dial from settings, replaced from the call info on an incoming offering,
     * downgraded to audio by the call-type check, or set directly by updateUpgradeStatus.
     */
    public RvV2oipCallType eCallType = RvV2oipCallType.RvV2oipCallTypeVideo;			// Call type (Audio or Video)
    public CallVideoDirection 	eVideoDirection = CallVideoDirection.None;

    /**
     * Stored as reported by the call info; the incoming-call display and the history entry prepend
     * getUriPrefix to it.
     */
    public String remotePartyURI = null;
    /**
     * A separate GlobalStorage instance, used here only to read the registrar address and port for
     * SIP numbers without a host. Preferences are read through the static GlobalStorage.mPrefs
     * instead.
     */
    private GlobalStorage mStorage = new GlobalStorage ();
    
    private AppService mAppService;
    
    /**
     * Non-null while periodic call-info reports are running.
     */
    private Timer 		callInfoTimer = null;
    /**
     * Single-shot timer for the call-type check. Both the task and closeTimers null it, and the
     * task treats null as already closed.
     */
    private Timer 		callTypeTimer = null;
    
    /**
     * Kept for callers through isDropping and setIsDropping; no other method here reads or changes
     * it.
     */
    private boolean mIsDropping = false;
    
    BeehdCall(AppService appService , RvV2oipIdentity id)
    {
      super(id);
    	
      // The service is stored before callbacks are registered, since every event handler forwards
      // to it.
      mAppService = appService;
      super.setCallbacks(this);
      
    }
    
    public boolean isIncomingOffering()
    {
    	return mIsIncomingOffering;
    }
    
    public boolean isLocalHold ()
    {
    	return mIsLocalHold;
    }
    
    public boolean isRemoteHold ()
    {
    	return mIsRemoteHold;
    }
    
    /**
     * Clears only the incoming flag, the answer flag and the remote URI. Mute, hold and timer
     * state are reset separately by the dropping and disconnected events.
     */
    public synchronized void release()
    {
    	mIsIncomingOffering = false;
    	bAnswered = false;
    	remotePartyURI = null;
    }
    
    public synchronized int answer() {
    	return super.answer();
    }
    
    /**
     * Stops both timers after the base drop, whatever its result, so no info report or call-type
     * check keeps running for a dropped call.
     */
    public synchronized int drop() {
    	
    	int result = super.drop();
    	closeTimers ();
    	
    	return result;
    }
    
    public boolean isDropping ()
    {
      return mIsDropping;
    }
    
    public void setIsDropping (boolean isDropping)
    {
      mIsDropping = isDropping;
    }
   
    /**
     * Synchronized, so the periodic info task and the type-change task read the info under the
     * same lock as the event handlers.
     */
    public synchronized RvV2oipCallInfo getInfo() {
    	return super.getInfo();
    }
    
    /**
     * Picks one of the four mute flags: TRANSMITTER means the local side, RECEIVER the remote
     * side. Any other type or direction, including null, logs an error and returns false, which a
     * caller cannot tell apart from unmuted.
     */
    public synchronized boolean getMuteInfo (RvV2oipMediaType channelType, RvV2oipMediaDirection direction)
    {
      
      Log.i(LOG_TAG, "getMuteInfo channelType " + channelType + " direction= " + direction );
      if (RvV2oipMediaType.AUDIO == channelType)
      {
        if (RvV2oipMediaDirection.TRANSMITTER == direction )
        {
          return isLocalMuteAudio;
        }
        else if (RvV2oipMediaDirection.RECEIVER == direction )
        {
          return isRemoteMuteAudio;
        }
      }
      else if (RvV2oipMediaType.VIDEO == channelType)
      {
        if (RvV2oipMediaDirection.TRANSMITTER == direction )
        {
          return isLocalMuteVideo;
        }
        else if (RvV2oipMediaDirection.RECEIVER == direction )
        {
          return isRemoteMuteVideo;
        }
      }
      
      Log.i(LOG_TAG, "getMuteInfo error in parameters ");
      return false;
    }
    
    
    /**
     * Switches the periodic call-info report on or off and stores the choice under "showCallInfo";
     * always returns 0. Switching off reports null to the service once. Switching on schedules a
     * task on the timer's own thread that calls getInfo, and so waits for the call's lock.
     * closeTimers stops the timer but leaves the stored preference as it was.
     */
    public synchronized int ToggleCallInfoTask()
    {
      if (callInfoTimer != null )
      {
        callInfoTimer.cancel();
        callInfoTimer.purge();
        callInfoTimer = null;
        
        mAppService.ReportCallInfo(null);
        
        // Put boolean value in preferences.
        SharedPreferences.Editor ed = GlobalStorage.mPrefs.edit();
        ed.putBoolean("showCallInfo", false);
        ed.commit();
      }
      else
      {
        // Put boolean value in preferences.
        SharedPreferences.Editor ed = GlobalStorage.mPrefs.edit();
        ed.putBoolean("showCallInfo", true);
        ed.commit();
        callInfoTimer = new Timer ();
        
        // A local class, so the task can reach this call's getInfo and mAppService directly.
        class CallInfoTask extends TimerTask {
          
          
          public void run() {
            
            Log.i(LOG_TAG, "CallInfoTask.run()");
          
              RvV2oipCallInfo callInfo = getInfo();
              
              mAppService.ReportCallInfo(callInfo);
          } 
          
         }
        
        
        Log.i(LOG_TAG, "schedule CallInfoTask");
        // Delay 0 and period 1000 ms: the first report is sent at once, then one per second until
        // the timer is cancelled.
        callInfoTimer.schedule( new CallInfoTask(), 0, 1000);
      }
      
      return 0;
      
    }
    
    /**
     * Acts only when the call is currently typed as video. About 100 ms later a single task checks
     * the type the base call reports; if it is no longer video, the task downgrades this call to
     * audio, notifies the service with direction NONE and sets the video direction to None. Always
     * returns 0, even when nothing was scheduled.
     */
    public synchronized int TestCallTypeChange()
    {
      if (eCallType == RvV2oipCallType.RvV2oipCallTypeVideo)
      {
        callTypeTimer = new Timer ();
       
        class CallTypeChangeTask extends TimerTask {
          
          
          public void run() {
            
            Log.i(LOG_TAG, "CallInfoTask.run()");
            // Under the call's lock, as closeTimers() is; when the call closed its timers first
            // there is nothing left to check.
            synchronized (BeehdCall.this) {
              if (callTypeTimer == null)
                return;
          
              RvV2oipCallInfo callInfo = getInfo();
              
              Log.i(LOG_TAG, "CallTypeChangeTask-"+ callInfo.getCallType());
              // Any type other than video counts as a downgrade here.
              if (callInfo.getCallType() != RvV2oipCallType.RvV2oipCallTypeVideo)
              {
                // --> TODO - tell video activity to shot preview and start Call type changed
                // --> make sure that mReDrawBackBuffer = true and change call type
                eCallType = RvV2oipCallType.RvV2oipCallTypeAudio;
                mAppService.NotifyCallVideoDowngraded(RvV2oipMediaDirection.NONE);
                // SetVideoDirectionForNewCall now sees the audio type, so it sets None and reports
                // that to the service.
                SetVideoDirectionForNewCall();
                
              }
              // java.util.Timer allows cancel from inside its own task; the current run is then
              // the timer's last.
              callTypeTimer.cancel();
              callTypeTimer.purge();
              callTypeTimer= null;
            }
              
          } 
          
         }
        
        
        Log.i(LOG_TAG, "schedule CallTypeChangeTask");
        // A 100 ms delay with no period, so the task runs once.
        callTypeTimer.schedule( new CallTypeChangeTask(), 100);
      }
      
      return 0;
      
    }
    /**
     * Validate IP
     * 
     * @param sip
     *            the substring if uri such: [ip][:port]
     * @return true is valid IP otherwise return false
     */
    private static boolean checkIp(String sip) {
        return sip.matches("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(:(\\d+))?") ||
            sip.matches("\\[([a-zA-Z0-9:]+)\\](:(\\d+))?");
    }
    /**
     * Dial the given dial string
     * 
     * @param dialString
     *            the dial string
     * @return the dial result, -1 if the dial string was not handled
     */
    public synchronized int dial(String dialString,boolean bAuthentication, boolean bEncryption, boolean bForceNoIce,boolean bForceNoBfcp, boolean bForceBfcpOnTcp, boolean bUseTlsSipScheme ) 
    {
        // Stays -1 when the string starts with none of the known prefixes, so nothing is dialled.
        // The H.323 prefixes are compared case-sensitively, the SIP ones case-insensitively.
        int result = -1;
     
       isAuthenticated = bAuthentication;
       //Set the call type according to the settings and compile features. 
       eCallType = RvV2oipCallType.RvV2oipCallTypeVideo;
       // Video is chosen only when the compile-time condition allows it and the "useVideo"
       // preference is true; the preference defaults to true when unset.
       if (!GlobalStorage.sCompileTimeCondition.isEnableVideo() || !GlobalStorage.mPrefs.getBoolean("useVideo", true))
       {
         eCallType = RvV2oipCallType.RvV2oipCallTypeAudio;  
       }  
       // Must run after eCallType is settled, so the direction reported to the service matches:
       // None for audio, InOut for video.
       SetVideoDirectionForNewCall();
       
      
       
       // Create a call object and set its parameters:
       RvV2oipCallConfig callConfig = new RvV2oipCallConfig(eCallType, 
                                                             bAuthentication, 
                                                             bEncryption,  // TODO - create two different encryption variables - SRTP and SDES 
                                                             bForceNoIce,
                                                             bForceNoBfcp,
                                                             bForceBfcpOnTcp,
                                                             bUseTlsSipScheme );
       
        
        /*
         * Dial String Types : 
         * 1. H.323 IP address, optionally with port. E.g. 203.0.113.1 or [::12] 
         * 2. H.323 Telephone   E.g. 91919191
         * 3. H.323 Name        E.g. abc 
         * 4. SIP IP            E.g. 203.0.113.1
         * 5. SIP URI           E.g. abc@host.example
         * 
         */

        // Handle internal marking of H.323 dialing, "H323:TA:" & "H323:TEL:" & "H323:NAME:".
       if(dialString.startsWith("H323:TA:") || dialString.startsWith("H323:TEL:") || dialString.startsWith("H323:NAME:"))
        {
            Log.d(LOG_TAG, "callMgr.V2oipCallDial() calling to: " + dialString);
            eCallProtocol = RvV2oipCallProtocol.H323_CALL; 
            
            result = super.dial(dialString.substring(5) , callConfig);
        }
        
        // Handle H.323.
        else if (dialString.startsWith("H323:"))
        {
            eCallProtocol = RvV2oipCallProtocol.H323_CALL;
    		if (checkIp (dialString.substring(5)) == true)
    		{
    		    Log.d(LOG_TAG, "veCall.dial() calling to H.323 IP: " + dialString.substring(5));
    		    result = super.dial("TA:" + dialString.substring(5) , callConfig);
    		}
    		else
        	{
        		// Here we try to identify if the string is E.164 or Alias.
        		// Check if the string is "digits only".
        		Pattern pattern = Pattern.compile("^[0-9]+$");
        		// The anchored pattern matches only when the whole remainder is digits. An empty
        		// remainder, as from plain "H323:", fails and is dialled as "NAME:".
        		Matcher matcher = pattern.matcher(dialString.substring(5));

        		// Alias.
        		if (matcher.find() == false)
        		{
        		    Log.d(LOG_TAG, "veCall.dial() calling to H.323 Telephone: " + dialString.substring(5));
        		    result = super.dial("NAME:" + dialString.substring(5) , callConfig);
        		}
        		// Phone number.
        		else
        		{
        		    Log.d(LOG_TAG, "veCall.dial() calling to H.323 Telephone: " + dialString.substring(5));
        		    result = super.dial("TEL:" + dialString.substring(5) , callConfig);
        		}
        	}
        }
                
        // Handle SIP.
        else if (dialString.regionMatches(true, 0, "SIP:", 0, 4) || dialString.regionMatches(true, 0, "SIPS:", 0, 5))
        {
          eCallProtocol = RvV2oipCallProtocol.SIP_CALL;
        	// Check if we received <username>@<IPaddress>
    		// or just an IPaddress.
          int scheme = 4;
    				
          if (dialString.substring(0,4).equalsIgnoreCase("SIP:") )
          {
            scheme = 4;
          }
          else 
          {
            scheme = 5;
          }
          String strippedDialString = dialString.substring(scheme);
          // The IP and "@" branches only log; the stripped string is dialled unchanged.
          if( checkIp (strippedDialString))
    		{
          Log.d(LOG_TAG, "veCall.dial() calling to IP: " + strippedDialString);
    		}
      	// Determine if we received an SIP URI or an telephone number.
    		else if (strippedDialString.contains("@"))
    		{
          Log.d(LOG_TAG, "veCall.dial() calling to URI: " + strippedDialString);
    		}
        
    		else if (GlobalStorage.mPrefs.getBoolean("sip_useRegistrar", false) == true)
      	{
    		    // Append the registrar to the telephone number.
            strippedDialString += "@" + mStorage.getRegistrarIp();

            // Add the registrar port.
    				if (mStorage.getRegistrarPort() != Integer.parseInt(mStorage.REGISTRAR_PORT_DEFAULT))
    				{
    					strippedDialString += ":" + mStorage.getRegistrarPort();
    				}

            Log.d(LOG_TAG, "veCall.dial() calling to telephone number: " + strippedDialString);
      	}
      	else
      	{
            // Without the registrar preference, a string with neither an IP nor "@" goes to the
            // base call unchanged.
            Log.d(LOG_TAG, "veCall.dial() calling to URI: " + strippedDialString);
      	}
          
    				// Dialing.
          result = super.dial(strippedDialString, callConfig);
        }
        
        return result;
    }
    
    /**
     * bEnable true mutes and false unmutes the channel. The flags read by getMuteInfo change only
     * when muteEv or unmuteEv arrives, not here.
     */
    public synchronized int mute(RvV2oipMediaType muteChannel, boolean bEnable)
    {
    	int res ;
    	if(bEnable)
	    {
	        Log.d(LOG_TAG, "calling mute(" + muteChannel +")");
	        res =  super.mute(muteChannel);
	    }
	    else
	    {
	        Log.d(LOG_TAG, "calling unmute(" + muteChannel +")");
	        res = super.unmute(muteChannel);
	    }
    	
    	return res;
    }
    
    /**
     * Like the wrappers that follow, it only logs, passes its arguments to the base call under the
     * call's lock and returns the base result unchanged.
     */
    public synchronized int  switchCamera (int cameraId)
    {
    	Log.d(LOG_TAG, "calling switchCamera()");
    	int res = super.switchCamera(cameraId);
    	return res;
    }

    
    public synchronized int  setBitrate (RvV2oipMediaType channelType, RvV2oipMediaDirection direction, int bitrate)
    {
  	  Log.d(LOG_TAG, "calling setBitrate()");
  	  int res = super.setBitrate(channelType,direction,bitrate);
  	  return res;
    }
    
    public synchronized int  setMutePicture (String pictureFilePath)
    {
      Log.d(LOG_TAG, "calling setMutePicture()");
      int res = super.setMutePicture(pictureFilePath);
      return res;
    }

    
    public synchronized int  captureScreen (int side , String captureFilePath)
    {
      Log.d(LOG_TAG, "calling captureScreen()");
      int res = super.captureScreen(side , captureFilePath);
      return res;
    }
    public synchronized int speaker(boolean bEnable) 
    {
    	Log.d(LOG_TAG, "calling speaker()");
        int res = super.speaker(bEnable);
        return res;
    }
   
    
    /**
     * Handles six states and ignores all others. The call argument is cast to BeehdCall, so an
     * event for any other RvV2oipCall type would throw ClassCastException. The offering and
     * disconnected cases write fields both on this object and on the cast call.
     */
    @Override
    public synchronized void stateChangedEv(RvV2oipCall call, String remoteDisplayName, RvV2oipCallState state, RvV2oipCallStateReason stateReason, int status_code) {
      
      BeehdCall beehdCall = (BeehdCall)call;
     
      Log.d(LOG_TAG, "+++stateChangedEv():entering state(" + state + "), reason(" + stateReason + ")");
      
      switch(state){
        
      case RvV2oipCallStateOffering:
        Log.d(LOG_TAG, "stateChangedEv():RvV2oipCallStateOffering - opening video activity");
        mIsIncomingOffering = true;

        // The call info supplies the remote URI, type and authentication before the video
        // direction is derived from the new type.
        RvV2oipCallInfo callInfo = getInfo();
        this.remotePartyURI = callInfo.getRemotePartyURI(); // also for IncomingCall
        beehdCall.eCallType = callInfo.getCallType();
        beehdCall.isAuthenticated = callInfo.isAuthenticated();
        SetVideoDirectionForNewCall();
        
           // The service gets the prefix and URI, then a blank line, then the remote display name,
           // as one string.
           mAppService.OpenIncomingCall (this , beehdCall.getUriPrefix() +  remotePartyURI + "\n" + "\n" + remoteDisplayName);
        

        break;
      case RvV2oipCallStateInviting:
        Log.d(LOG_TAG, "stateChangedEv():RvV2oipCallStateInviting - nothing to do ");
        
        mAppService.OpenOutgoingCall(this, remoteDisplayName);
        break;
      case RvV2oipCallStateProceeding:
        Log.d(LOG_TAG, "stateChangedEv():RvV2oipCallStateProceeding -  nothing done");
        break;
      case RvV2oipCallStateConnected:
        Log.d(LOG_TAG, "stateChangedEv():RvV2oipCallStateConnected - notify clients");
        // Set for outgoing and incoming calls alike, but only incoming calls use it, for the
        // history code.
        bAnswered = true;
        mAppService.notifyCallConnected(this , remoteDisplayName);  
        break;
      case RvV2oipCallStateDropping:
        Log.d(LOG_TAG, "stateChangedEv():RvV2oipCallStateDisconnecting - notify clients");
        // Timers are closed and mute and hold flags cleared on both dropping and disconnected, so
        // the flags are already false when the service hears of the drop.
        closeTimers();
        resetMuteHoldStates ();
        mAppService.notifyCallDropping(beehdCall);
        break;
      case RvV2oipCallStateDisconnected:
        
        closeTimers();
        resetMuteHoldStates ();
        // The history entry is built before release below, which clears the remotePartyURI and
        // bAnswered values it uses. Outgoing calls leave mIsIncomingOffering false and write
        // nothing here.
        if (mIsIncomingOffering)
        {
          if (remotePartyURI != null)
          {
            Bundle temp = new Bundle();
            temp.putString("uri", getUriPrefix() + remotePartyURI);
            temp.putString("name", remoteDisplayName);
            // Report the incoming call end to clients: 0 if it was answered, 2 otherwise
            mAppService.SendMessageToClients(AppService.MSG_NEW_HISTORY_ENTRY, bAnswered ? 0 : 2, 0, temp);
            
      
          }
          
        }
        
      
        
        Log.d(LOG_TAG, "callStateChangedEv():RvV2oipCallStateDisconnected -  destucting the call ");
        
        // The base call is destructed first, then the local fields are cleared, and only then is
        // the service told of the disconnect. The destruct result is only logged.
        int result = beehdCall.destruct();
        
        Log.d(LOG_TAG, "callStateChangedEv():destruct(hV2oipCall)returned " + Integer.toString(result));
        
        
        beehdCall.release();
        Log.d(LOG_TAG, "callStateChangedEv():call.Release()  ");
        mAppService.notifyCallDisconnected(beehdCall);
        
        break;
      default:
        break;
        
      }
      
    }

    public String getUriPrefix()
    {
      // Gives "sips:" only for an authenticated SIP call; otherwise it delegates to the protocol's
      // own prefix. So eCallProtocol must be non-null whenever this is reached.
      return isAuthenticated && eCallProtocol == RvV2oipCallProtocol.SIP_CALL ? "sips:" : eCallProtocol.getUriPrefix();
    }


    @Override
    public synchronized void remoteNotStandardDataReceivedEv(RvV2oipCall call,
        char[] data, int dataLength, int countryCode, int extension,
        int manufacturerCode) {
      
      // The received data is only logged, with its hex form and the three codes; nothing is
      // forwarded to the service.
      String hex = bytesToHex(data, dataLength);
      Log.d(LOG_TAG, "remoteNotStandardDataReceivedEv()  country code:" + countryCode + 
          " extension:" + extension + " manufacturer code:" + manufacturerCode + " data hex:" + hex +
          " data length:" + dataLength);
      
    }
    
    
    @Override
    public synchronized void muteEv(RvV2oipCall call ,
                                       RvV2oipMediaType mutedChannelType,
                                       boolean bLocalMute)
    {
      // bLocalMute picks the local or the remote flag. Types other than audio and video change no
      // flag, yet the service is still told, with true for muted.
      Log.d(LOG_TAG, "muteEv() mutedChannelType="+ mutedChannelType + " bLocalMute = " + bLocalMute);
    
      if (RvV2oipMediaType.AUDIO == mutedChannelType)
      {
        if (bLocalMute)
        {
          isLocalMuteAudio = true;
        }
        else
        {
          isRemoteMuteAudio = true;
        }
        
      }
      else if (RvV2oipMediaType.VIDEO == mutedChannelType )
      {
        if (bLocalMute)
        {
          isLocalMuteVideo = true;
        }
        else
        {
          isRemoteMuteVideo = true;
        }
      }
      
      mAppService.ChannelMuted(mutedChannelType, bLocalMute, true);
    }
       
    @Override
    public synchronized void unmuteEv(RvV2oipCall call,
                                          RvV2oipMediaType unMutedChannelType,
                                          boolean bLocalMute)
    {
      // Mirrors muteEv: clears the matching flag and reports false to the service.
      Log.d(LOG_TAG, "unmuteEv() unMutedChannelType="+ unMutedChannelType + " bLocalMute = " + bLocalMute);
      if (RvV2oipMediaType.AUDIO == unMutedChannelType)
      {
        if (bLocalMute)
        {
          isLocalMuteAudio = false;
        }
        else
        {
          isRemoteMuteAudio = false;
        }
        
      }
      else if (RvV2oipMediaType.VIDEO == unMutedChannelType)
      {
        if (bLocalMute)
        {
          isLocalMuteVideo = false;
        }
        else
        {
          isRemoteMuteVideo = false;
        }
      }
        
      mAppService.ChannelMuted(unMutedChannelType, bLocalMute, false);
      
    };
    
    @Override
    public synchronized void resolutionChangeEv(RvV2oipCall call,
          RvV2oipMediaType stream,
          RvV2oipMediaDirection direction,
          int newWidth, int newHeight)
    {
    	Log.d(LOG_TAG, "resolutionChangeEv() stream="+ stream + " direction="+ direction + " newWidth = " + newWidth + " newHeight = " + newHeight);
    	// Only the direction and size reach the service; the stream type is logged but not passed
    	// on.
    	mAppService.SendResolutionToVideoActivity(direction , newWidth, newHeight);
    }

    @Override
    public synchronized void dtmfEv(RvV2oipCall call,
                                                char digit)
    {
      Log.d(LOG_TAG, "dtmfEv(digit='" + digit + "')");

      // The digit becomes a toast text such as "DTMF: 5", posted to the service itself rather than
      // to its clients.
      Bundle temp = new Bundle();
      temp.putString("text", "DTMF: " + digit);
      // DTMF digits and user data share MSG_TOAST and differ only in the text prefix.
      mAppService.SendMessageToSelf(AppService.MSG_TOAST, 0, 0, temp);
    }

    @Override
    public synchronized void userDataChannelBufferReceivedEv(RvV2oipCall call,
                                                             byte[] userData)
    {
      // The bytes are decoded with the platform default charset.
      String ud = new String(userData);
      Log.d(LOG_TAG, "userDataChannelBufferReceivedEv(userData='" + ud + "')");

      Bundle temp = new Bundle();
      temp.putString("text", "User Data: " + ud);
      mAppService.SendMessageToSelf(AppService.MSG_TOAST, 0, 0, temp);
    }
  
    @Override
    public synchronized void holdEv(RvV2oipCall call ,
                                   boolean bLocalHold)
    {
      Log.d(LOG_TAG, "holdEv() bLocalhold="+ bLocalHold);
      // The flag for the side named by bLocalHold is set before the service is notified, so a
      // query made while handling the notification sees the new value.
      if(bLocalHold)
      {
        mIsLocalHold = true;
      }
      else
      {
        mIsRemoteHold = true;
      }
      mAppService.notifyCallHoldEv(this ,bLocalHold);
    }
    
        
    @Override
    public synchronized void unholdEv(RvV2oipCall call,
                                      boolean bLocalHold) 
    {
      Log.d(LOG_TAG, "unholdEv() bLocalhold="+ bLocalHold);
      // Clears only the named side; the other side's hold flag stays as it was.
      if(bLocalHold)
      {
        mIsLocalHold = false;
      }
      else
      {
        mIsRemoteHold = false;
      }
      mAppService.notifyCallUnHoldEv(this, bLocalHold);
    }
    
    @Override
    public synchronized void PresentationStartedEv(RvV2oipCall call,
        boolean bIsIncoming) {
      Log.d(LOG_TAG, "PresentationStartedEv() bLocalHold = " + bIsIncoming);
      // Only passes bIsIncoming through; no local state records a presentation.
      mAppService.notifyCallPresentationStartedEv(this, bIsIncoming);
    }

    @Override
    public synchronized void PresentationStoppedEv(RvV2oipCall call,
        boolean bIsIncoming) {
      Log.d(LOG_TAG, "PresentationStoppedEv() bIsIncoming = " + bIsIncoming);
      mAppService.notifyCallPresentationStoppedEv(this,bIsIncoming);

    }

    @Override
    public synchronized void openApiMuteEv(RvV2oipCall call,
                                           RvV2oipMediaType  channel,
                                           boolean           isEnabled) {

      Log.d(LOG_TAG, "openApiMuteEv()");
      // The open-API events only relay: a mute request goes to MuteChannel with isEnabled, answer
      // opens the video activity, and reject calls the service's RejectCall rather than reject
      // here.
      mAppService.MuteChannel(channel, isEnabled);
    }

    @Override
    public synchronized void openApiAnswerEv(RvV2oipCall call) {

      Log.d(LOG_TAG, "openApiAnswerEv()");
      mAppService.OpenVideoActivity();
    }

    @Override
    public synchronized void openApiRejectEv(RvV2oipCall call) {
      Log.d(LOG_TAG, "openApiRejectEv()");
      mAppService.RejectCall();
    }

    public synchronized int reject(int rejectCode) {
      
      // Like drop, stops both timers after the base call, whatever its result.
      int result = super.reject(rejectCode);
      closeTimers ();
      return result;
    }
    
    public synchronized int hold() {
      Log.d(LOG_TAG, "qaz beehdCall hold()");
      // The hold flags are not changed here; they follow holdEv and unholdEv.
      int result = super.hold();
      Log.d(LOG_TAG, "qaz beehdCall after hold() result="+ result);
      return result;
    }
    
    public synchronized int unhold() {
      Log.d(LOG_TAG, "qaz beehdCall unhold()");
      int result = super.unhold();
      Log.d(LOG_TAG, "qaz beehdCall after unhold() result="+ result);
      return result;
    }
    
    public synchronized int setBackgroundState(boolean isBackground) {
      Log.d(LOG_TAG, "calling setBackgroundState()");
      int res = super.setBackgroundState(isBackground);
      return res;
    }
    
    public synchronized void updateUpgradeStatus (CallVideoDirection newDirection, RvV2oipCallType newCallType)
    {
    	// Sets direction and type together without calling SetVideoDirectionForNewCall, so no
    	// direction update is sent to the service from here.
    	eVideoDirection = newDirection;
    	eCallType = newCallType;
    }
    
    
    private void SetVideoDirectionForNewCall()
    {
    	// Audio maps to None and every other type to InOut, and the result is always pushed to the
    	// service. Callers are dial, the offering state and the type-change task, each holding the
    	// call's lock.
    	if (eCallType == RvV2oipCallType.RvV2oipCallTypeAudio) {
    		eVideoDirection = CallVideoDirection.None;
    	}
    	else {
    		eVideoDirection = CallVideoDirection.InOut;
    	}
    	
    	mAppService.UpdateVideoDirection(eVideoDirection);
    }
    
    private void closeTimers()
    {
      // Not synchronized itself, but each caller (drop, reject and the state handler) holds the
      // call's lock, which the type-change task also takes before checking callTypeTimer. An
      // exception from cancel or purge is logged and not rethrown, so the calling drop or state
      // change goes on.
      try
      {
        if (callInfoTimer != null )
        {
          callInfoTimer.cancel();
          callInfoTimer.purge();
          callInfoTimer = null;
        }
        
        if (callTypeTimer != null )
        {
          callTypeTimer.cancel();
          callTypeTimer.purge();
          callTypeTimer= null;
        }
      }
      catch (Exception ex)
      {
        Log.e(LOG_TAG, "closeTimers failed",ex);
      }
      
     
    }
    
    private void resetMuteHoldStates ()
    {
      // Called only from the dropping and disconnected states.
      isLocalMuteAudio = false;
      isLocalMuteVideo = false;
      isRemoteMuteAudio = false;
      isRemoteMuteVideo = false;
      mIsLocalHold = false;
      mIsRemoteHold  = false;
    }

    /**
     * The two linear-buffer events are not synchronized, so frames go to the service's client
     * without waiting for the call's lock.
     */
    @Override
    public void callLinearVideoBufferExportEv(
        RvV2oipMediaLinearVideoFrameParams frameParameters) {
      mAppService.getClient().callLinearVideoBufferExportEv(frameParameters);
    }

    @Override
    public void callLinearAudioBufferExportEv(
        RvV2oipMediaLinearAudioFrameParams frameParameters) {
      mAppService.getClient().callLinearAudioBufferExportEv(frameParameters);
    }
}
