/*
 * Carries one client notification: a numeric code, a severity, an audience, a description and a
 * suggested action, plus a class-wide table that turns a code into its symbolic name. The private
 * setter fills every field at once and converts the severity and audience integers into their
 * enums; the getters then read the stored values. getNotificationCodeId looks up the shared table
 * with the full long code, while getNotificationCode narrows that code to int.
 */
package com.calmelio.beehd.defs;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @code RvV2oipClientNotifierData Notification event data transfer object
 */

public class RvV2oipClientNotifierData
{
	/**
	 * Built once when the class loads and only read afterwards, so all instances share it. Keys
	 * are Long, so a lookup must box a long: an Integer key with the same number never equals a
	 * Long and would always miss.
	 */
	private static final Map<Long, String> mIdMap = new HashMap<Long, String>();
	static
	{
		// The codes are sparse rather than contiguous. A code left out here, such as 2007, makes
		// getNotificationCodeId return null.
		mIdMap.put(2001L, "RV_V2OIP_NOTIFICATION_CODE_STARTED");
		mIdMap.put(2002L, "RV_V2OIP_NOTIFICATION_CODE_STOPPED");
		mIdMap.put(2003L, "RV_V2OIP_NOTIFICATION_CODE_CALL_STARTED");
		mIdMap.put(2004L, "RV_V2OIP_NOTIFICATION_CODE_CALL_ENDED");
		mIdMap.put(2005L, "RV_V2OIP_NOTIFICATION_CODE_RESTARTED");
		mIdMap.put(2006L, "RV_V2OIP_NOTIFICATION_CODE_REFRESHED");
		mIdMap.put(2008L, "RV_V2OIP_NOTIFICATION_CODE_REGISTERED_TO_H323_GATEKEEPER");
		mIdMap.put(2011L, "RV_V2OIP_NOTIFICATION_CODE_LICENSE_VALIDATION_SUCCESS");
		mIdMap.put(2013L, "RV_V2OIP_NOTIFICATION_CODE_LICENSE_FEATURE_NOT_SUPPORTED");
		mIdMap.put(2017L, "RV_V2OIP_NOTIFICATION_CODE_STUN_PUBLIC_ADDRESS_OK");
		mIdMap.put(2018L, "RV_V2OIP_NOTIFICATION_CODE_CLOUD_CONNECTED");
		mIdMap.put(2019L, "RV_V2OIP_NOTIFICATION_CODE_CLOUD_TAGS_UPDATED");
		mIdMap.put(2020L, "RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_AUDIO_ONLY");
		mIdMap.put(2021L, "RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_VIDEO_SEND_ONLY");
		mIdMap.put(2022L, "RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_VIDEO_RECV_ONLY");
		mIdMap.put(2023L, "RV_V2OIP_NOTIFICATION_CODE_SIP_MODULE_STARTED");
		mIdMap.put(2024L, "RV_V2OIP_NOTIFICATION_CODE_SIP_MODULE_STOPPED");
		mIdMap.put(2025L, "RV_V2OIP_NOTIFICATION_CODE_MEDIA_STREAM_NOTIFICATION");
		mIdMap.put(2026L, "RV_V2OIP_NOTIFICATION_LOCAL_INTERFACE_CHANGE_NOTIFICATION");
		mIdMap.put(2028L, "RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADED_TO_VIDEO_RECEIVE_ONLY");
		mIdMap.put(2029L, "RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADED_TO_VIDEO");
		mIdMap.put(2030L, "RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADED_TO_VIDEO_SEND_ONLY");
		mIdMap.put(2031L, "RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADE_TO_VIDEO_FAILED");
		mIdMap.put(2501L, "RV_V2OIP_NOTIFICATION_CODE_NETWORK_PROBLEMS");
		mIdMap.put(2503L, "RV_V2OIP_NOTIFICATION_CODE_START_FAILED");
		mIdMap.put(2505L, "RV_V2OIP_NOTIFICATION_CODE_H323_REGISTRATION_FAILED");
		mIdMap.put(2508L, "RV_V2OIP_NOTIFICATION_CODE_ILLEGAL_CALLER_TYPE");
		mIdMap.put(2509L, "RV_V2OIP_NOTIFICATION_CODE_RESTART_FAILED");
		mIdMap.put(2510L, "RV_V2OIP_NOTIFICATION_CODE_REFRESH_FAILED");
		mIdMap.put(2511L, "RV_V2OIP_NOTIFICATION_CODE_MEDIA_ENGINE_INIT_FAILED");
		mIdMap.put(2512L, "RV_V2OIP_NOTIFICATION_CODE_OUTOFRESOURCES");
		mIdMap.put(2513L, "RV_V2OIP_NOTIFICATION_CODE_CALL_DIAL_FAILED");
		mIdMap.put(2514L, "RV_V2OIP_NOTIFICATION_CODE_PRESENTATION_CHANNEL_FAILED");
		mIdMap.put(2515L, "RV_V2OIP_NOTIFICATION_CODE_PRESENTATION_REQUEST_TIMEOUT");
		mIdMap.put(2520L, "RV_V2OIP_NOTIFICATION_CODE_PRESENTATION_REMOTE_REJECTED");
		mIdMap.put(2522L, "RV_V2OIP_NOTIFICATION_CODE_LICENSE_VALIDATION_FAILED");
		mIdMap.put(2524L, "RV_V2OIP_NOTIFICATION_CODE_NO_MATCHING_AUDIO");
		mIdMap.put(2525L, "RV_V2OIP_NOTIFICATION_CODE_NO_MATCHING_VIDEO");
		mIdMap.put(2526L, "RV_V2OIP_NOTIFICATION_CODE_NO_MATCHING_MEDIA");
		mIdMap.put(2527L, "RV_V2OIP_NOTIFICATION_CODE_MEDIA_ENGINE_FAILED_TO_CHOOSE_CODEC");
		mIdMap.put(2528L, "RV_V2OIP_NOTIFICATION_CODE_STUN_NO_PUBLIC_ADDRESS");
		mIdMap.put(2529L, "RV_V2OIP_NOTIFICATION_CODE_STUN_AUTHENTICATION_FAILED");
		mIdMap.put(2530L, "RV_V2OIP_NOTIFICATION_CODE_SIP_STACK_INIT_FAILED");
		mIdMap.put(2531L, "RV_V2OIP_NOTIFICATION_CODE_H323_STACK_INIT_FAILED");
		mIdMap.put(2532L, "RV_V2OIP_NOTIFICATION_CODE_BFCP_STACK_INIT_FAILED");
		mIdMap.put(2533L, "RV_V2OIP_NOTIFICATION_CODE_IDENTITY_ADD_FAILED");
		mIdMap.put(2534L, "RV_V2OIP_NOTIFICATION_CODE_MEDIA_STREAM_ERROR");
		mIdMap.put(2535L, "RV_V2OIP_NOTIFICATION_CODE_ICE_STACK_INIT_FAILED");
		mIdMap.put(2536L, "RV_V2OIP_NOTIFICATION_CODE_CALL_ICE_FAILED");
		mIdMap.put(2537L, "RV_V2OIP_NOTIFICATION_CODE_CALL_AUDIO_FAILED");
		mIdMap.put(2538L, "RV_V2OIP_NOTIFICATION_CODE_STUN_STACK_INIT_FAILED");
		mIdMap.put(2539L, "RV_V2OIP_NOTIFICATION_CODE_STUN_SERVER_TIMEOUT");
		mIdMap.put(2540L, "RV_V2OIP_NOTIFICATION_CODE_STUN_ILLEGAL_RESPONSE");
		mIdMap.put(2541L, "RV_V2OIP_NOTIFICATION_CODE_STUN_SERVER_ADDRESS_ERROR");
		mIdMap.put(2542L, "RV_V2OIP_NOTIFICATION_CODE_STUN_NO_CALLS_WITH_TCP");
		mIdMap.put(2543L, "RV_V2OIP_NOTIFICATION_CODE_LOG_INIT_FAILED");
		mIdMap.put(2600L, "RV_V2OIP_NOTIFICATION_CODE_OPENAPI_FAIL_OPEN_PORT");
		mIdMap.put(2601L, "RV_V2OIP_NOTIFICATION_CODE_CLOUD_NOT_CONNECTED");
		mIdMap.put(2602L, "RV_V2OIP_NOTIFICATION_CODE_MEDIA_APP_ERROR");
	}
    /**
     * 
     * Notified code.
     */
    private long mnotificationCode;
    
    
    /**
     * 
     * Notification severity type.
     */
    private RvV2oipClientNotifierSeverityType mnotificationSeverity;

    
    /**
     * 
     * Notification user addressed.
     */
    private RvV2oipClientNotifierUserType mnotificationUserAddressed;
    
    
    /**
     * 
     * Notification description.
     */
    private String mnotificationDescription;

    
    /**
     * 
     * Notification suggested action.
     */
    private String msuggestedAction;
    
    
    /**
     * 
     * Default constructor
     */
    private RvV2oipClientNotifierData(){};
    
    
    /**
     * 
     * set notification data.
     */
    private void  setRvV2oipClientNotifierData(long notificationCode,
			                      		int notificationSeverity,
			                      		int notificationUserAddressed,
			                      		String notificationDescription,
			                      		String suggestedAction)
    {
    	// Stored unchecked as a long, so codes missing from the table are still accepted. For very
    	// large values, the int narrowing in getNotificationCode and the long map lookup in
    	// getNotificationCodeId can disagree.
    	mnotificationCode = notificationCode;
    	// set returns null for any integer outside 0 to 4, so severity 7 leaves this field null
    	// instead of failing.
    	mnotificationSeverity = RvV2oipClientNotifierSeverityType.set(notificationSeverity);
    	// Likewise, only 0, 1 and 2 map to an audience; any other integer stores null.
    	mnotificationUserAddressed = RvV2oipClientNotifierUserType.set(notificationUserAddressed);
    	mnotificationDescription =  notificationDescription;
    	msuggestedAction = suggestedAction;
    }
   
    
    /**
     * 
     * Return notification result
     * @return notification result value
     */
    public int getNotificationCode()
    {
    	// The cast keeps only the low 32 bits. Every mapped code fits, but 4294969297 (2^32 +
    	// 2001) returns 2001, while getNotificationCodeId still looks up the untruncated value and
    	// returns null.
    	return (int) mnotificationCode;
    }
    
    /**
     * 
     * Return the symbolic name of the notification code
     * @return code name, or null for an unknown code
     */
    public String getNotificationCodeId()
    {
    	// The long field is autoboxed to Long, which matches the map's key type. Returns null for
    	// codes absent from the table, and also before any setter call, when the code is still 0.
    	return mIdMap.get(mnotificationCode);
    }
    
    /**
     * 
     * Return  notification severity
     * @return notification severity value
     */
    public RvV2oipClientNotifierSeverityType getNotificationSeverity()
    {
    	// May be null when the severity integer given to the setter had no enum match.
    	return mnotificationSeverity;
    }
    
    
    /**
     * 
     * Return  notification user addressed
     * @return notification user addressed value
     */
    public RvV2oipClientNotifierUserType getNotificationUserAddressed()
    {
    	// Null under the same condition, for audience integers other than 0, 1 and 2.
    	return mnotificationUserAddressed;
    }
    
    
    /**
     * 
     * Return  notification description
     * @return notification description value
     */
    @Deprecated
    public String getNotificationDescription()
    {
    	// Returns the description string exactly as it was passed to the setter.
    	return mnotificationDescription;
    }
    
    
    /**
     * 
     * Return  suggested action
     * @return suggested action value
     */
    public String getSuggestedAction(){return msuggestedAction;}
    
}
