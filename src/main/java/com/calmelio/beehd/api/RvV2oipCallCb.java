package com.calmelio.beehd.api;

import com.calmelio.beehd.defs.RvV2oipCallState;
import com.calmelio.beehd.defs.RvV2oipCallStateReason;
import com.calmelio.beehd.defs.RvV2oipMediaDirection;
import com.calmelio.beehd.defs.RvV2oipMediaLinearAudioFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaLinearVideoFrameParams;
import com.calmelio.beehd.defs.RvV2oipMediaType;

/**
 * This interface declares all callback functions related to a call. <br>
 * Implement this interface and set it with RvV2oipCall.setCallbacks to receive the call events.
 */

public interface RvV2oipCallCb {

    /** The call state changed event.<br>
     *  Generated any time the call state is changed.
     * @param callObj     The specified call.
     * @param remoteDisplayName   The remote displayed name.
     * @param state       The new state.
     * @param stateReason The state reason.
     * @param statusCode  The controlling status code.
     */
    void stateChangedEv(RvV2oipCall callObj, String remoteDisplayName, RvV2oipCallState state,
            RvV2oipCallStateReason stateReason, int statusCode);

    /**
     * The call wants to notify a non standard data to the application.
     * 
     * @param callObj
     *            Call object.
     * @param data
     *            char array holding non standard data.
     * @param length
     *            length of data array.
     * @param countryCode
     *            Country code.
     * @param extension
     *            Extension.
     * @param manufacturerCode
     *            Manufacturer code.
     */
    void remoteNotStandardDataReceivedEv(RvV2oipCall callObj, char[] data, int length, int countryCode, int extension,
            int manufacturerCode);

    /**
     * Event invoked after a media stream was muted.
     * 
     * @param callObj
     *            Call object.
     * @param mutedChannelType
     *            The muted channel.
     * 
     * @param bLocalMute
     *            true if the mute event was generated locally, otherwise it is false.
     */
    
    void muteEv(RvV2oipCall callObj, RvV2oipMediaType mutedChannelType, boolean bLocalMute);
    
    /**
     * Event invoked after a media stream was Unmuted
     * 
     * @param callObj
     *            Call object.
     * @param unMutedChannelType
     *            The Unmuted channel.
     * @param bLocalMute
     *            true if the Unmute event was generated locally, otherwise it is false.
     */
    void unmuteEv(RvV2oipCall callObj, RvV2oipMediaType unMutedChannelType, boolean bLocalMute);
    
    
	/**
	 * Event is invoked after a media stream was in hold
	 * 
	 * @param callObj
	 * 		Call object.
	 * @param bLocalHold
	 * 			true if the hold event was generated locally, otherwise it is false.
	 */
	void holdEv(RvV2oipCall callObj, boolean bLocalHold);
    
	/**
	 * Event is invoked after a media stream was UnHeld
	 * @param callObj
	 * 		Call object.
	 * @param bLocalUnHold
	 * 			true if the UnHeld event was generated locally, otherwise it is false.
	 */
	void unholdEv(RvV2oipCall callObj, boolean bLocalUnHold);

    /**
     * The presentation is started.
     * 
     * @param callObj
     *            call object.
     * @param bIsIncoming
     *            true if we get call of presentation start, false if it is started by us.
     */
    void PresentationStartedEv(RvV2oipCall callObj, boolean bIsIncoming);

    /**
     * The presentation is stoped.
     * 
     * @param callObj
     *            Call object.
     * @param bIsIncoming
     *            true if we get call of presentation stop, false if it is started by us.
     */
    void PresentationStoppedEv(RvV2oipCall callObj, boolean bIsIncoming);

    /**
     * The resolution of a stream has changed.
     * 
     * @param callObj
     *            Call object.
     * @param stream
     *            The resolution change stream.
     * @param direction
     *            The resolution change stream direction.
     * @param newWidth
     *            The new decode width.
     * @param newHeight
     *            The new decode height.
     */
    void resolutionChangeEv(RvV2oipCall callObj, RvV2oipMediaType stream, RvV2oipMediaDirection direction, int newWidth,
            int newHeight);

    /**
     * The call has received a DTMF digit.
     * 
     * @param callObj
     *            Call object.
     * @param digit
     *            The received digit.
     */
    void dtmfEv(RvV2oipCall callObj, char digit);

    /**
     * The call has received data from the user data channel.
     * 
     * @param callObj
     *            Call object.
     * @param userData
     *            The received data buffer.
     */
    void userDataChannelBufferReceivedEv(RvV2oipCall callObj, byte[] userData);

    /**
     * 
     * @param callObj
     *            Call object.
	 * @param channel
     *            The channel.
     * @param isEnable
     *            true to enable, false otherwise.
     */
    void openApiMuteEv(RvV2oipCall callObj, RvV2oipMediaType channel, boolean isEnable);

    /**
     * 
     * @param callObj
     *            Call object.
     */
    void openApiAnswerEv(RvV2oipCall callObj);

    /**
     * 
     * @param callObj
     *            Call object.
     */
    void openApiRejectEv(RvV2oipCall callObj);

    // Linear Export event
    /**
	 * methoed will be called when there is new buffer availables
	 * 
	 * @param framePar -
  	 *            			frame Parameters of the linear video buffer.
	 */
    
    void callLinearVideoBufferExportEv(RvV2oipMediaLinearVideoFrameParams framePar);

    /**
	 * methoed will be called when there is new buffer availables
	 * 
	 * @param framePar -
   	 *            frame Parameters of the linear audio buffer.
	 */
    void callLinearAudioBufferExportEv(RvV2oipMediaLinearAudioFrameParams framePar);

}
