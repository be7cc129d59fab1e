package com.calmelio.beehd.api;

import android.util.Log;

import com.calmelio.beehd.defs.RvV2oipCallConfig;
import com.calmelio.beehd.defs.RvV2oipCallInfo;
import com.calmelio.beehd.defs.RvV2oipCallState;
import com.calmelio.beehd.defs.RvV2oipCallStateReason;
import com.calmelio.beehd.defs.RvV2oipMediaDirection;
import com.calmelio.beehd.defs.RvV2oipMediaLinearAudioFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaLinearVideoFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaType;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPAPP;
import com.calmelio.beehd.utils.RvHV2OIPCALL;
import com.calmelio.beehd.utils.RvHV2OIPCALLAPP;
import com.calmelio.beehd.utils.RvHV2OIPID;

/**
 * Call object of the OPENAPI client, wrapping the native call handles.
 */
public class RvV2oipCall {

    /**
     * Array containing characters with counting natural numbers from 0 to 9 in HEX system, and from A to F.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /** This variable contains class name of the current object. */
    private final String          LOG_TAG      = getClass().getName();
    /** This variable contains hV2oipCallApp handle. */
    private RvHV2OIPCALLAPP       hV2oipCallApp;
    /** This variable contains hV2oipCall handle. */
    private RvHV2OIPCALL          hV2oipCall;
    /** This variable contains hV2oipInst handle. */
    private RvHV2OIP              hV2oipInst;
    /** This variable contains hV2oipAppInst handle. */
    private RvHV2OIPAPP           hV2oipAppInst;
    /** Callback instance. */
    RvV2oipCallCb                 callbacks    = null;

    /** Identity object. */
    private RvV2oipIdentity       identity;

    /**
     * Constructor.
     * 
     * @param Identity
     *            identity object
     */
    public RvV2oipCall(RvV2oipIdentity Identity) {
        // All four holders start at 0. nconstruct fills hV2oipCall, and ngetClientInstanceHandles
        // fills hV2oipInst and hV2oipAppInst. Until then, instance methods pass the 0 handle to
        // native code.
        hV2oipCallApp = new RvHV2OIPCALLAPP(0);
        hV2oipCall = new RvHV2OIPCALL(0);
        hV2oipInst = new RvHV2OIP(0);
        hV2oipAppInst = new RvHV2OIPAPP(0);
        identity = Identity;
    }

    /**
     * Set call back borrower.
     * 
     * @param cb
     *            call back
     */
    public void setCallbacks(RvV2oipCallCb cb) {
        // This replaces any earlier callback object. Events already being delivered may still
        // reach the previous one.
        callbacks = cb;
    }

    /**
     * getClientInstance, Get the client that is related to this call.
     * @return the client instance, or null on failure.
     */
    
    public RvV2oipClient getClientInstance() {
        // The native call writes into hV2oipInst and hV2oipAppInst, overwriting them on each call.
        // A negative result means failure, and the holders are then not read.
        int res = ngetClientInstanceHandles(hV2oipCall, hV2oipInst, hV2oipAppInst);
        // The client is recovered from the object bound to the app instance handle. The cast
        // throws if an object of another type was bound.
        return (res < 0) ? null : (RvV2oipClient) hV2oipAppInst.GetObject();
    }

    /**
     * Call an instance constructor.
     * 
     * @return this instance, or null on failure
     */
    public RvV2oipCall construct() {

        // The app handle must point back to this object before nconstruct runs. Every static event
        // handler finds its call only through hV2oipCallApp.GetObject(), and events that cannot
        // resolve the object are logged and dropped.
        hV2oipCallApp.SetObject(this);
        // A negative status means failure. This object stays bound to the app handle even then.
        int res = nconstruct(identity.getHandle(), hV2oipCallApp, hV2oipCall);
        return (res < 0) ? null : this;
    }

    /**
     * Call a destructor.
     * 
     * @return Call destructor return status
     */
    public int destruct() {
        // The native status is returned unchanged. This object's handles and its app binding are
        // not cleared here.
        return ndestruct(hV2oipCallApp, hV2oipCall);
    }
    
    /**
     * Dials the specified number.
     * 
     * @param dialNumber
     *            dial number
     * @param callConfig
     *            call configuration
     * @return Integer
     */
    
    public int dial(String dialNumber, RvV2oipCallConfig callConfig) {

        // The native status is returned as is. Unlike construct and getInfo, failure is not mapped
        // to null.
        return ndial(hV2oipCall, dialNumber, callConfig);
    }
    /**
     * Drops the call.
     * 
     * @return Integer
     */
    public int drop() {
        return ndrop(hV2oipCall);
    }

    /**
     * Answer to specified call.
     * 
     * @return Integer
     */
    public int answer() {

        // answer passes both the app handle and the call handle, as nconstruct and ndestruct do.
        // The other call operations pass only hV2oipCall.
        return nanswer(hV2oipCallApp, hV2oipCall);
    }

    /**
     * Mute specified call.
     * 
     * @param muteChannel
     *            mute cannel
     * @return Integer
     */
    public int mute(RvV2oipMediaType muteChannel) {

        // get() supplies the int the native side expects. A null channel throws here, before any
        // native call is made.
        return nmute(hV2oipCall, muteChannel.get());
    }

    /**
     * UnMutes specified call.
     * 
     * @param unmuteChannel
     *            unMute channel
     * @return Integer
     */
    public int unmute(RvV2oipMediaType unmuteChannel) {

        return nunmute(hV2oipCall, unmuteChannel.get());
    }

    /**
     * set call bitrate value to specified call.
     * 
     * @param channelType
     *            cannel type.
     * @param direction
     *            media direction.
     * @param bitrate
     *            bit rate
     * @return Integer Return status
     */
    public int setBitrate(RvV2oipMediaType channelType, RvV2oipMediaDirection direction, int bitrate) {
        // Both enums are reduced to ints with get(), and a null channelType or direction throws
        // before the native call. bitrate is passed on without any range check.
        return nsetbitrate(hV2oipCall, channelType.get(), direction.get(), bitrate);
    }

    /**
     * Switch specified camera.
     * 
     * @param cameraId
     *            camera id
     * @return Integer Return status
     */
    public int switchCamera(int cameraId) {
        return nswitchCamera(hV2oipCall, cameraId);
    }

    /**
     * Set mute picture file path.
     * 
     * @param pictureFilePath
     *            picture file path
     * @return Integer
     */
    public int setMutePicture(String pictureFilePath) {

        return nsetMutePicture(hV2oipCall, pictureFilePath);
    }

    /**
     * Capture screen of the specified call.
     * 
     * @param side
     *            which screen
     * @param captureFilePath
     *            file path
     * @return Integer
     */
    public int captureScreen(int side, String captureFilePath) {
        return ncaptureScreen(hV2oipCall, side, captureFilePath);
    }

   
    /**
     * Enable speaker on specified call. <br>
     * if bEnable==true set speaker On<br>
     * if bEnable==false set speaker Off
     * 
     * @param bEnable
     *            speaker status
     * @return Integer
     */
    public int speaker(boolean bEnable) {
        return nspeaker(hV2oipCall, bEnable);
    }

    /**
     * Reject specified call.
     * 
     * @param RejectCode
     *            rejection code
     * @return Integer
     */
    public int reject(int RejectCode) {

        return nreject(hV2oipCall, RejectCode);
    }

    /**
     * call get info.
     * 
     * @return the call info, or null on failure
     */
    public RvV2oipCallInfo getInfo() {

        // A fresh info object is filled on every call, so results returned earlier are never
        // changed by later calls.
        RvV2oipCallInfo callInfo = new RvV2oipCallInfo();// call info instance
        int res = ngetInfo(hV2oipCall, callInfo);
        return (res < 0) ? null : callInfo;
    }

    /**
     * Send dtmf to specified call.
     * 
     * @param Digit
     *            digit
     * @param Duration
     *            duration
     * @return Integer
     */
    public int sendDTMF(char Digit, int Duration) {

        return nsendDTMF(hV2oipCall, Digit, Duration);
    }

    /**
     * Change specified call audio settings.
     * 
     * @param leftSpeakerVolLevel
     *            left speaker volume level
     * @param rightSpeakerVolLevel
     *            right speaker volume level
     * @return Integer
     */
    public int changeAudioSettings(int leftSpeakerVolLevel, int rightSpeakerVolLevel) {

        return nchangeAudioSettings(hV2oipCall, leftSpeakerVolLevel, rightSpeakerVolLevel);
    }

    /**
     * Send user data to specified call.
     * 
     * @param userData
     *            data buffer
     * @return Integer
     */
    public int sendUserData(byte[] userData) {

        return nsendUserData(hV2oipCall, userData);
    }

    /**
     * Start video stream of the specified call.
     * 
     * @return Integer
     */
    public int startMyVideo() {

        return nstartMyVideo(hV2oipCall);
    }

    /**
     * Reduce a call to audio.
     * 
     * @return Integer
     */
    public int reduceToAudio() {

        return nreduceToAudio(hV2oipCall);
    }

    /**
     * Hold specified call.
     * 
     * @return Integer
     */
    public int hold() {

        return nhold(hV2oipCall);
    }

    /**
     * Take the specified call from hold.
     * 
     * @return Integer
     */
    public int unhold() {

        return nunhold(hV2oipCall);
    }

    // Events invoked from native code

    /**
     * Call state changed event.<br>
     * Generated any time the call state is changed.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     * @param remoteDisplayName
     *            remote displayed name
     * @param intstate
     *            state
     * @param intstateReason
     *            state reason
     * @param status_code
     *            status code
     */
    @SuppressWarnings("unused")
    static void callStateChangedEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp,
            String remoteDisplayName, int intstate, int intstateReason, int status_code) {
        // The raw ints are converted before the null check, so conversion runs even when the event
        // is then dropped.
        RvV2oipCallState state = RvV2oipCallState.set(intstate);
        RvV2oipCallStateReason stateReason = RvV2oipCallStateReason.set(intstateReason);

        // The call is found through the object bound to its app handle by construct() or
        // performHandleExchange(). The hV2oipCall argument is used only in the log line.
        RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj == null) {
            android.util.Log.e("ERROR", "callStateChangedEv: invalid call object");

        } else {
            android.util.Log.d(callObj.LOG_TAG, "+++callStateChangedEv(handle" + hV2oipCall.toString()
                    + "):entering state(" + state + "), reason:" + stateReason + ", status code:" + status_code);

            // callbacks is used without a null check here and in every other event handler.
            // setCallbacks must therefore run before the native side can raise events for this
            // call, or the handler throws a NullPointerException.
            callObj.callbacks.stateChangedEv(callObj, remoteDisplayName, state, stateReason, status_code);
        }

    }

    /**
     * call remote not standard data received event.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     * @param data
     *            data bytes array
     * @param length
     *            byte array length
     * @param countryCode
     *            country code
     * @param extension
     *            extension
     * @param manufacturerCode
     *            manufacturer code
     */
    @SuppressWarnings("unused")
    static void callremoteNotStandardDataReceivedEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp,
            char[] data, int length, int countryCode, int extension, int manufacturerCode) {

        RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj == null) {
            android.util.Log.e("ERROR", "callremoteNotStandardDataReceivedEv: invalid call object");

        } else {
            // The length comes from the native side and is forwarded unchanged. It is not checked
            // against data.length here.
            callObj.callbacks.remoteNotStandardDataReceivedEv(callObj, data, length, countryCode, extension,
                    manufacturerCode);
        }

    }

    /**
     * Formats the first len bytes as space separated hex pairs.
     */
    public static String bytesToHex(char[] bytes, int len) {
        // The output is always len * 3 chars, three per byte: two uppercase hex digits and a
        // space, so the string ends with a space. For data {0x1A, 0xFF} and len 2 the result is
        // "1A FF ". A negative len makes this allocation throw.
        char[] hexChars = new char[len * 3];
        int count = Math.min(len, bytes.length);
        for (int j = 0; j < count; j++) {
            // Each element is a 16-bit char, and masking with 0xFF keeps only its low byte, so
            // 0x01AB prints as "AB".
            int v = bytes[j] & 0xFF;
            // The high nibble is written first. v >>> 4 is at most 15, so it always indexes inside
            // hexArray.
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }
        return new String(hexChars);
    }
    
	/**
	 * Call invoked after a media stream was muted.
	 * 
	 * @param hV2oipCall
	 *            specified call
	 * @param hV2oipCallApp
	 *            specified call app
	 * @param intmutedChannelType
	 *            muted cahnnel type
	 * @param bLocalMute
	 *            locally muted
	 */
	@SuppressWarnings("unused")
	static void callMuteEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp, int intmutedChannelType,
			boolean bLocalMute) {

		final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();
		RvV2oipMediaType mutedChannelType = RvV2oipMediaType.set(intmutedChannelType);

		if (callObj == null) {
			android.util.Log.e("ERROR", "callMuteEv: invalid call object");

		} else {

			android.util.Log.d(callObj.LOG_TAG, "callMuteEv() mutedChannelType=" + mutedChannelType + " bLocalMute = "
					+ bLocalMute);
			callObj.callbacks.muteEv(callObj, mutedChannelType, bLocalMute);
		}
	}

	/**
	 * Call invoked after a media stream was unmuted.
	 * 
	 * @param hV2oipCall
	 *            specified call
	 * @param hV2oipCallApp
	 *            specified call app
	 * @param intunMutedChannelType
	 *            unMuted cahnnel type
	 * @param bLocalMute
	 *            locally unMuted
	 */
	@SuppressWarnings("unused")
	static void callUnmuteEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp,
			int intunMutedChannelType, boolean bLocalMute) {

		final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();
		RvV2oipMediaType unMutedChannelType = RvV2oipMediaType.set(intunMutedChannelType);

		if (callObj == null) {
			android.util.Log.e("ERROR", "callUnmuteEv: invalid call object");

		} else {

			android.util.Log.d(callObj.LOG_TAG, "callUnmuteEv() unMutedChannelType=" + unMutedChannelType
					+ " bLocalMute = " + bLocalMute);
			callObj.callbacks.unmuteEv(callObj, unMutedChannelType, bLocalMute);
		}
	}

    /**
     * Call callPresentationStartEvent event.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     * @param bIsIncoming
     *            is incoming true/false
     */
    @SuppressWarnings("unused")
    static void callPresentationStartEvent(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp,
            boolean bIsIncoming) {

        RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj == null) {
            android.util.Log.e("ERROR", "callPresentationStartEvent: invalid call object");

        } else {
            callObj.callbacks.PresentationStartedEv(callObj, bIsIncoming);

        }

    }
    /**
     * Call callPresentationStopEvent event.
     * 
     * @param hV2oipCall
     *            call handle
     * @param hV2oipCallApp
     *            specified call app
     * @param bIsIncoming
     *            is incoming true/false
     */
    @SuppressWarnings("unused")
	static void callPresentationStopEvent(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp,
			boolean bIsIncoming) {

		final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

		if (callObj == null) {
			android.util.Log.e("ERROR", "callPresentationStopEvent: invalid call object");

		} else {
			callObj.callbacks.PresentationStoppedEv(callObj, bIsIncoming);
		}
	}

    /**
     * Call resolution change event.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     * @param intstream
     *            stream
     * @param idirection
     *            media direction rx/tx
     * @param newWidth
     *            newWidth
     * @param newHeight
     *            newHeight
     */
    @SuppressWarnings("unused")
    static void callResolutionChangeEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp, int intstream,
            int idirection, int newWidth, int newHeight) {

        RvV2oipMediaType stream = RvV2oipMediaType.set(intstream);
        RvV2oipMediaDirection direction = RvV2oipMediaDirection.set(idirection);

        final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj != null) {
            android.util.Log.d(callObj.LOG_TAG, "callResolutionChangeEv() stream=" + stream + " direction=" + direction
                    + " newWidth = " + newWidth + " newHeight = " + newHeight);
            callObj.callbacks.resolutionChangeEv(callObj, stream, direction, newWidth, newHeight);

        } else {
            android.util.Log.e("ERROR", "invalid call object");
        }

    }

    /**
     * Call dtmf event the event is generated whenever once received remote side
     * dtmf.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     * @param digit
     *            digit
     */
    @SuppressWarnings("unused")
    static void callDtmfEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp, char digit) {

        RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj != null) {
            android.util.Log.d(callObj.LOG_TAG, "callDtmfEv()" + "digit='" + digit + "'");
            callObj.callbacks.dtmfEv(callObj, digit);
        } else {
            android.util.Log.e("ERROR", "invalid call object");
        }

    }

    /**
     * call userdata channel buffer received event .
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     * @param userData
     *            user data
     */
    @SuppressWarnings("unused")
    static void callUserDataChannelBufferReceivedEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp,
            byte[] userData) {

        final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj != null) {
            android.util.Log.d(callObj.LOG_TAG, "callUserDataChannelBufferReceivedEv()");
            // The received buffer is handed to the callback as is, without a copy made in this
            // method.
            callObj.callbacks.userDataChannelBufferReceivedEv(callObj, userData);

        } else {
            android.util.Log.e("ERROR", "invalid call object");
        }

    }

    /**
     * Call hold event.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     * @param bLocalHold
     *            local hold
     */
    @SuppressWarnings("unused")
	static void callHoldEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp, boolean bLocalHold) {

		final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

		if (callObj == null) {
			android.util.Log.e("ERROR", "callHoldEv: invalid call object");
		} else {
			android.util.Log.d(callObj.LOG_TAG, "callHoldEv() bLocalHold = " + bLocalHold);
			callObj.callbacks.holdEv(callObj, bLocalHold);
		}
	}

	/**
	 * Call unhold event.
	 *
	 * @param hV2oipCall
	 *            specified call
	 * @param hV2oipCallApp
	 *            specified call app
	 * @param bLocalUnHold
	 *            local unhold
	 */
	@SuppressWarnings("unused")
	static void callUnHoldEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp, boolean bLocalUnHold) {

		final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

		if (callObj == null) {
			android.util.Log.e("ERROR", "callUnHoldEv: invalid call object");
		} else {
			android.util.Log.d(callObj.LOG_TAG, "callUnHoldEv() bLocalUnHold = " + bLocalUnHold);
			callObj.callbacks.unholdEv(callObj, bLocalUnHold);
		}
	}

    /**
     * OPENAPI mute event.
     * 
     * @param hV2oipCallApp
     *            specified call app
     * @param channel
     *            channel mute type
     * @param isEnable
     *            the Mute status
     */
    @SuppressWarnings("unused")
    static void openApiCallMuteEv(RvHV2OIPCALLAPP hV2oipCallApp, RvV2oipMediaType channel, boolean isEnable) {

        // The channel arrives already as RvV2oipMediaType, unlike callMuteEv, which converts a raw
        // int.
        final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj != null) {
            android.util.Log.d(callObj.LOG_TAG, "openApiCallMuteEv()");
            callObj.callbacks.openApiMuteEv(callObj, channel, isEnable);
        } else {
            android.util.Log.e("ERROR", "invalid call object");
        }
    }

    /**
     * OPENAPI answer event.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     */
    @SuppressWarnings("unused")
    static void openApiCallAnswerEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp) {

        final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj != null) {
            android.util.Log.d(callObj.LOG_TAG, "openApiCallAnswerEv()");
            callObj.callbacks.openApiAnswerEv(callObj);
        } else {
            android.util.Log.e("ERROR", "invalid call object");
        }
    }

    /**
     * OPENAPI reject event.
     * 
     * @param hV2oipCall
     *            specified call
     * @param hV2oipCallApp
     *            specified call app
     */
    @SuppressWarnings("unused")
    static void openApiCallRejectEv(RvHV2OIPCALL hV2oipCall, RvHV2OIPCALLAPP hV2oipCallApp) {

        final RvV2oipCall callObj = (RvV2oipCall) hV2oipCallApp.GetObject();

        if (callObj != null) {
            android.util.Log.d(callObj.LOG_TAG, "openApiCallRejectEv()");
            callObj.callbacks.openApiRejectEv(callObj);
        } else {
            android.util.Log.e("ERROR", "invalid call object");
        }
    }

    /**
     * Binds the given native call handle to the call object and returns the
     * call object's application handle.
     * 
     * @param openApi
     *            call object
     * @param bee
     *            native call handle
     * @return application call handle
     */
    static RvHV2OIPCALLAPP performHandleExchange(RvV2oipCall openApi, RvHV2OIPCALL bee) {
        // After the exchange, every instance method acts on bee instead of the handle filled by
        // nconstruct. The previous handle is not destroyed here.
        openApi.hV2oipCall = bee;
        // Re-binding makes events that carry the returned app handle resolve to openApi.
        openApi.hV2oipCallApp.SetObject(openApi);
        android.util.Log.d(openApi.LOG_TAG, "performHandleExchange(): hsCall=" + openApi.hV2oipCall.toString());
        return openApi.hV2oipCallApp;
    }

    /**
     * This API function returns the HHV2OIPCALL handle that is associated with
     * the openApi Application call instance
     * 
     * @return hV2oipCall
     */
    public RvHV2OIPCALL getHandle() {
        // This returns whichever handle was stored last by construct(), performHandleExchange() or
        // setHandle().
        return hV2oipCall;
    }

    /**
     * This API function returns the HHV2OIPCALL Application call instance
     * associated with the handle
     * 
     * @return hV2oipCallApp
     */
    public RvHV2OIPCALLAPP getAppHandle() {
        // The app handle is created once in the constructor and is never replaced, so it stays the
        // same for the lifetime of this object.
        return hV2oipCallApp;
    }

    /**
     * 
     * @param h
     *            handle
     */
    public void setHandle(RvHV2OIPCALL h) {
        // Unlike performHandleExchange, this replaces only the native call handle. The app
        // handle's object binding is left as it was.
        hV2oipCall = h;
    }

    /**
     * this function is used to set the current state of the incoming linear video and audio.
     * @param isBackground
     * 		true - background state , false - foreground state.
     * @return Integer
     */
    public int setBackgroundState(boolean isBackground) {
    	// This uses the current hV2oipCall, so after performHandleExchange or setHandle the state
    	// applies to the new handle.
    	return nsetBackgroundState( hV2oipCall ,isBackground); 
    }

    // Linear Export event
    @SuppressWarnings("unused")
	static void callLinearVideoBufferExportEv(RvHV2OIPCALL hV2oip , RvHV2OIPCALLAPP hV2oipApp, RvV2oipMediaLinearVideoFrameParams framePar) { 
	   
    	RvV2oipCall callObj = (RvV2oipCall) hV2oipApp.GetObject();
        
        if (callObj != null)
        {
        	// Unlike the other events, the linear export callbacks receive only the frame
        	// parameters, not the call object. An implementation serving several calls cannot tell
        	// them apart from the arguments.
        	callObj.callbacks.callLinearVideoBufferExportEv(framePar);
        }
        else
        {
            Log.e("ERROR", "invalid call object");
        }
    }
	
    @SuppressWarnings("unused")
    static void callLinearAudioBufferExportEv(RvHV2OIPCALL hV2oip , RvHV2OIPCALLAPP hV2oipApp, RvV2oipMediaLinearAudioFrameParams framePar) {
    	
    	RvV2oipCall callObj = (RvV2oipCall) hV2oipApp.GetObject();
        
        if (callObj != null)
        {
        	// The audio export carries no call object either. The call is resolved here only to
        	// reach its callback instance.
        	callObj.callbacks.callLinearAudioBufferExportEv(framePar);
        }
        else
        {
            Log.e("ERROR", "callLinearAudioBufferExportEv(): invalid call object");
        }
    }
    
    // call native methods

    private native int ngetClientInstanceHandles(RvHV2OIPCALL hV2oipCall , RvHV2OIP hV2oipInst, RvHV2OIPAPP hV2oipAppInst);
    
    /**
     * A negative return means failure; construct() maps it to null.
     */
    private native int nconstruct(RvHV2OIPID hV2oipId, RvHV2OIPCALLAPP hV2oipCallApp, RvHV2OIPCALL hV2oipCall);

    private native int ndestruct(RvHV2OIPCALLAPP hV2oipCallApp, RvHV2OIPCALL hV2oipCall);

    private native int ndial(RvHV2OIPCALL hV2oipCall, String dialNumber, RvV2oipCallConfig callConfig);

    private native int ndrop(RvHV2OIPCALL hV2oipCall);

    private native int nanswer(RvHV2OIPCALLAPP hV2oipCallApp, RvHV2OIPCALL hV2oipCall);

    private native int nmute(RvHV2OIPCALL hV2oipCall, int muteChannel);

    private native int nunmute(RvHV2OIPCALL hV2oipCall, int unmuteChannel);

    private native int nsetbitrate(RvHV2OIPCALL hV2oipCall, int channelType, int direction, int bitrate);

    private native int nswitchCamera(RvHV2OIPCALL hV2oipCall, int cameraId);

    private native int nsetMutePicture(RvHV2OIPCALL hV2oipCall, String pictureFilePath);

    private native int ncaptureScreen(RvHV2OIPCALL hV2oipCall, int side, String captureFilePath);


    private native int nspeaker(RvHV2OIPCALL hV2oipCall, boolean bEnable);

    private native int nreject(RvHV2OIPCALL hV2oipCall, int RejectCode);

    /**
     * A negative return means failure; getInfo() then discards the partly filled object and
     * returns null.
     */
    private native int ngetInfo(RvHV2OIPCALL hV2oipCall, RvV2oipCallInfo callInfo);

    private native int nsendDTMF(RvHV2OIPCALL hV2oipCall, char Digit, int Duration);

    private native int nchangeAudioSettings(RvHV2OIPCALL hV2oipCall, int leftSpeakerVolLevel, int rightSpeakerVolLevel);

    private native int nsendUserData(RvHV2OIPCALL hV2oipCall, byte[] userData);

    private native int nstartMyVideo(RvHV2OIPCALL hV2oipCall);

    private native int nreduceToAudio(RvHV2OIPCALL hV2oipCall);

    private native int nhold(RvHV2OIPCALL hV2oipCall);

    private native int nunhold(RvHV2OIPCALL hV2oipCall);
    
    private native int nsetBackgroundState(RvHV2OIPCALL hV2oipCall ,boolean isBackground);

}
