/*
 * Holds the app's process-wide state in one class: typed getters and setters over a
 * SharedPreferences settings file, in-memory lists of events, call history, instant messages and
 * contacts, and flags shared across screens. Nearly all lists and file handles are static, so
 * every instance reads and writes the same data. init(Context) must run first, since it opens the
 * four preference files and loads history, contacts and messages from them. History, messages and
 * contacts are persisted by clearing their file and rewriting one key group per index, while
 * events stay in memory only. Backup copies the settings, history and contacts files to external
 * storage with password entries removed, and restore copies them back and calls init again.
 */
package com.calmelio.beehd.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.BaseAdapter;

import com.calmelio.beehd.defs.RvV2oipCallProtocol;
import com.calmelio.beehd.defs.RvV2oipClientNotifierSeverityType;
import com.calmelio.beehd.defs.RvV2oipClientWindowConfig;
import com.calmelio.beehd.defs.RvV2oipCompileTimeCondition;
import com.calmelio.beehd.utils.FileUtils;
import com.calmelio.beehd.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Scanner;

import org.jallanor.uctogether.R;

/**
 * Instance fields such as the list caps, key prefixes, file names and the date format belong to
 * each object, but the data they govern is static, so init on any one instance prepares the lists
 * for all of them.
 */
@SuppressLint({"DefaultLocale", "SimpleDateFormat"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GlobalStorage
{
	// Every log call here uses this tag, which is the runtime class name.
	private final String LOG_TAG = getClass().getName();

	// History stores these by name() and reads them back with valueOf, so renaming a constant
	// makes older stored entries fail to load.
	public enum CallType
	{
		Incoming,
		Outgoing,
		Missed
	}
	
	// Must be assigned elsewhere before getAppVersion runs, which dereferences it.
	public static RvV2oipCompileTimeCondition sCompileTimeCondition;
	
	// Opened by init with MODE_MULTI_PROCESS; restoreAllBackupData sets it back to null so the
	// next init opens it again.
	public static SharedPreferences mPrefs = null;
	public static SharedPreferences mHistory = null;
	// Reached only through getContactsSharedPref and setContactsSharedPref.
	private static SharedPreferences mContacts = null;
	// Opened MODE_PRIVATE, unlike the other three files, and not part of backup or restore.
	public static SharedPreferences mMessages = null;
	
	public static boolean bRegisteredToSip = false;
	public static boolean bRegisteredToH323 = false;
	public static boolean bSipError = false;
	public static boolean bH323Error = false;
	public static boolean bVideoActUseVideo = true;
	
	public static boolean bExportLinearVideoBuffers = false;
	
	private static final String H323_USER_NAME = "h323_username";
	private static final String SIP_USER_NAME = "sip_username";
	private static Context mContext;
	public static String strLastInCallerName = null;
	public static boolean bGotRoot = false;
	public static boolean bConfigurationChanged = false;
	// Window layouts for the remote and preview video, shared by every user of this class.
	public static RvV2oipClientWindowConfig remoteWindowConfig = new RvV2oipClientWindowConfig();
	public static RvV2oipClientWindowConfig previewWindowConfig = new RvV2oipClientWindowConfig();
	
	// default values
	public final String MAX_TOTAL_BANDWIDTH = "1024000";
	
	// Port defaults are strings because the getters read ports back as text and then call
	// Integer.parseInt; a stored value that is not a decimal integer makes that getter throw
	// NumberFormatException.
	public final String REGISTRAR_PORT_DEFAULT = "5060";
	public final String OUTBOUND_PROXY_PORT_DEFAULT = "5060";
	public final String AUTH_USERNAME_DEFAULT = "user1";
	public final String AUTH_PASSWORD_DEFAULT = "";
	private final String E164_PHONE_NUMBER_DEFAULT = "12345";
	public final String LOCAL_SIGNALING_PORT_DEFAULT = "1720";
	public final String GATEKEEPER_PORT_DEFAULT = "1719";	
	public final String STUN_PORT_DEFAULT = "3478";
	public final String STUN_USERNAME_DEFAULT = "";
	public final String STUN_PASSWORD_DEFAULT = "";
	public final String TURN_USERNAME_DEFAULT = "";
	public final String TURN_PASSWORD_DEFAULT = "";
	public final String XDM_SERVER_PORT_DEFAULT = "8080";
	public final String PRESENCE_SERVER_PORT_DEFAULT = "5060";
	public final String XDM_PASSWORD_DEFAULT = "";
	
	// Serves both as the SharedPreferences name and as the backup file name; on disk the live file
	// gets an .xml suffix, as in Preferences.pref.xml.
	public final String PREF_FILE_NAME = "Preferences.pref";
	
	// Built once per process by init from the Wi-Fi MAC address and used as the fallback by both
	// user-name getters.
	private static String defaultUserName = null;
	
	// The service state lives in mPrefs rather than in a field, so the last value survives a
	// process restart and is read back by getServiceState.
	private static final String SERVICE_STATE_KEY = "service key";
	public static final int SERVICE_STATE_FAILED = -1;
	public static final int SERVICE_STATE_STARTED = 0;
	public static final int SERVICE_STATE_RUNNING = 1;
	public static final int SERVICE_STATE_STOPPED = 2;
	
	// Two separate address settings: this key is written only by setLocalIp, while
	// PREF_LOCAL_IP_ADDRESS is read by getLocalIpAddressPref; both default to 0.0.0.0.
	private static final String LOCAL_IP_KEY = "local ip";
	private static final String LOCAL_IP_DEFAULT = "0.0.0.0";
	public static final String PREF_LOCAL_IP_ADDRESS = "listAddresses";
	
	private static final String LAST_PROTOCOL_KEY = "last protocol";
	private static final int LAST_PROTOCOL_DEFAULT = 0;
	
	private static final String LAST_SECURE_CALL_KEY = "last secure call";
	
	private static final String DIAL_NUMBER_KEY = "dial number";
	private static final String DIAL_NUMBER_DEFAULT = "";
	
	public static final boolean bEnableRoot = false;
	
	private static final String LAST_SELECTED_TAB_KEY = "last selected tab";
	// Static, so the service state is set to STARTED only on the first init in a process and not
	// on the second init that restoreAllBackupData performs.
	private static boolean bFirstInit = true;
	private static boolean bVideoTestMode = false;
	private static boolean bIsClosing = false;
	// Volatile, unlike the other flags, so a write on one thread is seen by getIsRestarting on
	// another.
	private static volatile boolean bIsRestarting = false;
	private static boolean bIsRefreshing = false;
	public static String strStunResolvedAddress = "";
	
	private static String sPresenceState = "";
	// Keyed by the exact uri string, with no case folding.
	private static Map<String,Date> imActivityLastOpenedTime = new HashMap<String, Date>();
	
	private static boolean bIsPresentationChannelActive = false;
	
	private static boolean bIsEventsLogDisplayed = false;
	
	// Opens each preference file only while its handle is null, but re-reads history, contacts and
	// messages from disk on every call. mPrefs must be set before setServiceState, which does
	// nothing while it is null. Always returns 0.
	public int init(Context context)
	{
		mContext = context;
		if(mPrefs == null)
		{
			mPrefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);
			
			// With readAgain false, the defaults from the general settings XML are applied only
			// once and never overwrite values the user has changed.
			PreferenceManager.setDefaultValues(context, R.xml.general_settings_pref, false);
			bRegisteredToSip = false;
			bRegisteredToH323 = false;
			if(bFirstInit)
			{
				setServiceState(GlobalStorage.SERVICE_STATE_STARTED);
				bFirstInit = false;
			}
		}
		
		if(mHistory == null)
			mHistory = context.getSharedPreferences(HISTORY_FILE_NAME, Context.MODE_MULTI_PROCESS);
		
		if(getContactsSharedPref() == null)
			setContactsSharedPref(context.getSharedPreferences(CONTACTS_FILE_NAME, Context.MODE_MULTI_PROCESS));
		
		if(mMessages == null)
			mMessages = context.getSharedPreferences(MESSAGES_FILE_NAME, Context.MODE_PRIVATE);
		
		// Each loader reads a handle opened just above, so these calls must stay after the opens.
		historyListInit();
		contactListInit();
		imListInit();
		eventsListInit();
		
		// Uses the last two octets of the MAC without the colon: for aa:bb:cc:dd:ee:ff,
		// substring(12,14) is ee and substring(15,17) is ff, giving user-eeff. A null MAC gives
		// plain user.
		if(defaultUserName == null)
		{
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
			if (m_szWLANMAC != null)
				defaultUserName = "user-" + m_szWLANMAC.substring(12, 14) + m_szWLANMAC.substring(15, 17);
			else
				defaultUserName = "user";
		}
		
		return 0;
	}
	
	public static String getLocalIpAddressPref()
	{
		return mPrefs.getString(PREF_LOCAL_IP_ADDRESS, "0.0.0.0"); 
	}
	
	// Stored as text with 1024000 as the default; a non-numeric value throws
	// NumberFormatException.
	public int getMaxTotalBandwidth()
	{
		return Integer.parseInt(mPrefs.getString("maxTotalBandwidth", MAX_TOTAL_BANDWIDTH));
	}
	
	public enum availablityStatus
	{
		AVAILABLE,
		NONAVAILABLE,
		UNKNOWN
	}
	
	// Finds the class by name and calls its public no-argument isAvailable. A missing class, a
	// missing method, or any failure during the call gives UNKNOWN instead of an exception.
	public availablityStatus getAudioAlgorithmsAvailability(String className)
	{
		Method method;
		Class<?> cls;
		availablityStatus status;
		
		try
		{
			cls = Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			return availablityStatus.UNKNOWN;
		}
		
		try
		{
			method = cls.getMethod("isAvailable");
		} catch(NoSuchMethodException e)
		{
			return availablityStatus.UNKNOWN;
		}
		
		try
		{
			// isAvailable is static here, so invoke ignores its receiver argument and the string
			// passed in has no effect on the call.
			status = (Boolean)method.invoke(className) ? availablityStatus.AVAILABLE : availablityStatus.NONAVAILABLE;
		}
		catch(IllegalArgumentException e)
		{
			status = availablityStatus.UNKNOWN;
		}
		catch(IllegalAccessException e)
		{
			status = availablityStatus.UNKNOWN;
		}
		catch(InvocationTargetException e)
		{
			status = availablityStatus.UNKNOWN;
		}
		
		return status;
	}
	
	// Hardware echo canceller check; the AGC and noise suppressor checks below follow the same
	// path with a different class name.
	public availablityStatus getHwAECavailability()
	{
		String className = "android.media.audiofx.AcousticEchoCanceler";
		return getAudioAlgorithmsAvailability(className);
	}
	
	public availablityStatus getHwAGCavailability()
	{
		String className = "android.media.audiofx.AutomaticGainControl";
		return getAudioAlgorithmsAvailability(className);
	}
	
	public availablityStatus getHwNSavailability()
	{
		String className = "android.media.audiofx.NoiseSuppressor";
        return getAudioAlgorithmsAvailability(className);
	}
	
	// Only the exact string TLS counts; the default UDP and any other value, including lower-case
	// tls, give false.
	public boolean getUseSecureTransport()
	{
		return mPrefs.getString("sip_transportType", "UDP").contentEquals("TLS")? true : false;
	}
	
	public String getRegistrarIp()
	{
		return new String(mPrefs.getString("sip_registrarIpDomain", "0.0.0.0"));
	}
	public int getRegistrarPort()
	{
		return Integer.parseInt(mPrefs.getString("sip_registrarPort", REGISTRAR_PORT_DEFAULT));
	}
	public String getOutboundProxyName()
	{
		return new String(mPrefs.getString("sip_outboundProxyAddress", "0.0.0.0"));
	}
	public int getOutboundProxyPort()
	{
		return Integer.parseInt(mPrefs.getString("sip_outboundProxyPort", OUTBOUND_PROXY_PORT_DEFAULT));
	}
	// An unset key and a stored empty string both fall back to the MAC-derived name. init must
	// have run first, because before it defaultUserName is null and new String(null) throws
	// NullPointerException.
	public String getUsername()
	{
		String un = mPrefs.getString(SIP_USER_NAME, defaultUserName);
		
		if(un == null || un.length() == 0)
			un = defaultUserName;
		return new String(un);
	}
	// commit writes synchronously and blocks until the file is written; every setter in this class
	// does the same.
	public void setUsername(String username)
	{
		Editor ed = mPrefs.edit();
		ed.putString(SIP_USER_NAME, username);
		ed.commit();
	}
	
	public String getUsernameAuth()
	{
		return new String(mPrefs.getString("sip_usernameAuth", AUTH_USERNAME_DEFAULT));
	}
	public String getPassword()
	{
		return new String(mPrefs.getString("sip_password", AUTH_PASSWORD_DEFAULT));
	}
	
	public boolean isUseVideo()
	{
		return mPrefs.getBoolean("useVideo", true);
	}
	
	public boolean getIsPresenceEnabled()
	{
		return mPrefs.getBoolean("presenceEnabled", true);
	}
	
	public String getXDMAddr()
	{
		return new String(mPrefs.getString("aggregationProxy", ""));
	}
	
	public int getXDMPort()
	{
		return Integer.parseInt(mPrefs.getString("asf_XDMServerPort", XDM_SERVER_PORT_DEFAULT));
	}
	
	public String getPresenceAddr()
	{
		return new String(mPrefs.getString("presenceServerAddress", "0.0.0.0"));
	}
	
	public int getPresencePort()
	{
		return Integer.parseInt(mPrefs.getString("presenceServerPort", PRESENCE_SERVER_PORT_DEFAULT));
	}
	
	public String getXDMRootDir()
	{
		return new String(mPrefs.getString("xcapRoot", ""));
	}
	
	public String getXDMPassword()
	{
		return new String(mPrefs.getString("XDMPassword", XDM_PASSWORD_DEFAULT));
	}
	
	// Same fallback rule as getUsername, applied to the H.323 key.
	public String getH323Username()
	{
		String un = mPrefs.getString(H323_USER_NAME, defaultUserName);
		
		if(un == null || un.length() == 0)
			un = defaultUserName;
		return new String(un);
	}
	public void setH323Username(String username)
	{
		Editor ed = mPrefs.edit();
		ed.putString(H323_USER_NAME, username);
		ed.commit();
	}
	
	public String getH323UsernameAuth()
	{
		return new String(mPrefs.getString("h323_usernameAuth", AUTH_USERNAME_DEFAULT));
	}
	public String getH323Password()
	{
		return new String(mPrefs.getString("h323_password", AUTH_PASSWORD_DEFAULT));
	}
	
	public String getE164PhoneNumber()
	{
		return mPrefs.getString("h323_e164PhoneNumber",E164_PHONE_NUMBER_DEFAULT);
	}
	// Static, unlike its getter, so it needs no instance, but mPrefs must already be open.
	public static void setE164PhoneNumber(String e164)
	{
		Editor ed = mPrefs.edit();
		ed.putString("h323_e164PhoneNumber", e164);
		ed.commit();
	}
	public int getLocalSignalingPort()
	{
		return Integer.parseInt(mPrefs.getString("h323_localSignalingPort", LOCAL_SIGNALING_PORT_DEFAULT));
	}
	public String getGatekeeperIpAddress()
	{
		return mPrefs.getString("h323_gatekeeperIpAddress", "0.0.0.0");
	}
	
	public int getGatekeeperPort()
	{
		return Integer.parseInt(mPrefs.getString("h323_gatekeeperPort", GATEKEEPER_PORT_DEFAULT));
	}
	
	public String getStunServerAddress()
	{
		return mPrefs.getString("sip_stunServerAddress", "0.0.0.0");
	}
	
	public int getStunServerPort()
	{
		return Integer.parseInt(mPrefs.getString("sip_stunServerPort", STUN_PORT_DEFAULT));
	}
	
	public String getStunUsername()
	{
		return mPrefs.getString("sip_stunUsername", STUN_USERNAME_DEFAULT);
	}
	
	public String getStunPassword()
	{
		return new String(mPrefs.getString("sip_stunPassword", STUN_PASSWORD_DEFAULT));
	}
	
	public String getTurnServerAddress()
	{
		return mPrefs.getString("sip_iceTurnServerAddress", "0.0.0.0");

	}
	
	public String getTurnUsername()
	{
		return mPrefs.getString("sip_iceTurnServerUserName", TURN_USERNAME_DEFAULT);

	}
	
	public String getTurnPassword()
	{
		return new String(mPrefs.getString("sip_iceTurnServerPassword", TURN_PASSWORD_DEFAULT));
	}
	
	// Returns STARTED when nothing has been written, which matches what init writes on the first
	// run.
	public int getServiceState()
	{
		return mPrefs.getInt(SERVICE_STATE_KEY, SERVICE_STATE_STARTED);
	}
	
	// An unknown code comes back as its decimal text, so 7 gives "7".
	public static String getStateName(int state)
	{
		String s;
		
		switch(state)
		{
			case SERVICE_STATE_FAILED:
				s = "FAILED";
				break;
			case SERVICE_STATE_RUNNING:
				s = "RUNNING";
				break;
			case SERVICE_STATE_STOPPED:
				s = "STOPPED";
				break;
			case SERVICE_STATE_STARTED:
				s = "STARTED";
				break;
			default:
				s = "" + state;
		}
		return s;
	}
	
	// Does nothing until init has opened mPrefs. The log line shows the old state and the new one,
	// as in STARTED -> RUNNING.
	public void setServiceState(int state)
	{
		if(mPrefs != null)
		{
			Log.d(LOG_TAG, "setServiceState " + getStateName(getServiceState()) + " -> " + getStateName(state));
			Editor ed = mPrefs.edit();
			ed.putInt(SERVICE_STATE_KEY, state);
			ed.commit();
		}
	}
	
	// Separate from the local address preference: this key is written only by setLocalIp.
	public static String getLocalIp()
	{
		return new String(mPrefs.getString(LOCAL_IP_KEY, LOCAL_IP_DEFAULT));
	}
	
	public static void setLocalIp(String localIp)
	{
		Editor ed = mPrefs.edit();
		ed.putString(LOCAL_IP_KEY, localIp);
		ed.commit();
	}
	
	// The protocol is stored as its int form through get() and rebuilt with set(); 0 is used when
	// nothing was stored.
	public RvV2oipCallProtocol getLastProtocol()
	{
		return RvV2oipCallProtocol.set(mPrefs.getInt(LAST_PROTOCOL_KEY, LAST_PROTOCOL_DEFAULT));
	}
	
	public void setLastProtocol(RvV2oipCallProtocol protocol)
	{
		Editor ed = mPrefs.edit();
		ed.putInt(LAST_PROTOCOL_KEY, protocol.get());
		ed.commit();
	}
	
	public boolean getLastSecureCall()
	{
		return mPrefs.getBoolean(LAST_SECURE_CALL_KEY, false);
	}
	
	public void setLastSecureCall(boolean secure)
	{
		Editor ed = mPrefs.edit();
		ed.putBoolean(LAST_SECURE_CALL_KEY, secure);
		ed.commit();
	}
	
	public String getDialNumber()
	{
		return new String(mPrefs.getString(DIAL_NUMBER_KEY, DIAL_NUMBER_DEFAULT));
	}
	
	public void setDialNumber(String dialNumber)
	{
		Editor ed = mPrefs.edit();
		ed.putString(DIAL_NUMBER_KEY, dialNumber);
		ed.commit();
	}
	
	// Index of the tab shown last, or 0 when none was saved.
	public int getLastSelectedTab()
	{
		return mPrefs.getInt(LAST_SELECTED_TAB_KEY, 0);
	}
	
	public void setLastSelectedTab(int lastSel)
	{
		Editor ed = mPrefs.edit();
		ed.putInt(LAST_SELECTED_TAB_KEY, lastSel);
		ed.commit();
	}
	
	//Events
	
	public class EventsListEntry
	{
		public Date date;
		public int code;
		public RvV2oipClientNotifierSeverityType severity;
		public String data;
		public String additionalData;
		public EventsListEntry(Date date, int code, RvV2oipClientNotifierSeverityType severity, String data, String additionalData)
		{
			this.date = date;
			this.code = code;
			this.severity = severity;
			this.data = data;
			this.additionalData = additionalData;
		}
	}
	// Cap on stored events; once it is reached, the oldest entries drop off the end.
	private final int m_maxEventsLen = 100;
	// Static, newest first, and held in memory only, so every instance shares it.
	private static LinkedList<EventsListEntry> m_EventsList = null;
	// At most one adapter; attaching another replaces it.
	static BaseAdapter attachedEventsAdapter = null;
	
	// Creates the list once and, unlike history, never clears it on re-init, so events survive
	// restoreAllBackupData.
	void eventsListInit()
	{
		if (m_EventsList ==null)
		{
			m_EventsList = new LinkedList<EventsListEntry>();
		}
	}
	
	void eventsListAttachAdapter(BaseAdapter adap)
	{
		attachedEventsAdapter = adap;
	}
	
	public int eventsListGetCount()
	{
		return m_EventsList.size();
	}
	
	// History entries use this one object for both parsing and formatting, so stored dates
	// round-trip to the second. The quoted Z is literal text, so times are written in the device's
	// default time zone.
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	// Returns at once; the entry is added later, when the main looper runs the posted task, so
	// eventsListGetCount may not count it yet. Posted tasks run in the order they were posted, so
	// events keep their arrival order.
	public void eventsListNewEntry(final Date date , final int code, final RvV2oipClientNotifierSeverityType severity, final String msg, final String additionalMsg)
	{
		// The engine reports from its own thread; the list and its adapter belong to the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				addEventsListEntry(date, code, severity, msg, additionalMsg);
			}
		});
	}

	// Reached only through the post above. Trimming before the insert keeps the size at most 100:
	// with 100 entries the loop removes the oldest one, then addFirst brings the count back to
	// 100.
	private void addEventsListEntry(Date date , int code, RvV2oipClientNotifierSeverityType severity, String msg, String additionalMsg)
	{
		Log.d(LOG_TAG, "eventsListNewEntry()");
		
		//delete needed no of entries
		while (m_EventsList.size() >= m_maxEventsLen)
		{
			m_EventsList.removeLast();
		}
		
		//insert entry as first
		m_EventsList.addFirst(new EventsListEntry(date, code, severity, msg, additionalMsg));

		//notify if needed
		if (attachedEventsAdapter!=null)
		{
			attachedEventsAdapter.notifyDataSetChanged();
		}
	}
	
	// Does not notify the attached adapter.
	public void eventsListClear()
	{
		m_EventsList.clear();
	}

	// Position 0 is the newest event; a position out of range throws IndexOutOfBoundsException.
	public EventsListEntry eventsListGetEntry(int position)
	{
		return m_EventsList.get(position);
	}

	//history

	public class HistoryListEntry
	{
		public String dialString;
		public String name;
		public CallType type;
		public Date date;
		/**
		 * A null or empty date string means now and is used for new calls. A stored string that
		 * fails to parse also falls back to now, so loading does not fail.
		 */
		public HistoryListEntry(String ds, String nm, CallType t, String sDate)
		{
			dialString = ds;
			name = nm;
			type = t;
			if (sDate==null || sDate.contentEquals(""))
				date = new Date();
			else
			{
				try
				{
					date = dateFormat.parse(sDate);
				} catch (ParseException e)
				{
					date = new Date();
				}
			}
		}
	}
	// Cap on history entries; it also bounds the indices historyListInit checks.
	private final int m_maxHistLen = 20;
	// Newest first; after each save, index i in the list matches index i in the stored keys.
	private static LinkedList<HistoryListEntry> m_historyList = null;
	static BaseAdapter attachedHistAdapter = null;
	public static int historyListNewContactIndex = -1;

	// Keys take the form historyList_3_type, historyList_3_dial, historyList_3_name and
	// historyList_3_date for the entry at index 3.
	private final String HISTORY_BASE_KEY = "historyList";
	public final String HISTORY_FILE_NAME = "History.pref";
	
	// Clears the list, then checks indices 0 to 19 and loads each one whose _type key exists,
	// skipping any gaps. An unknown type name makes CallType.valueOf throw
	// IllegalArgumentException.
	void historyListInit()
	{
		if (m_historyList == null)
			m_historyList = new LinkedList<HistoryListEntry>();
		
		m_historyList.clear();
		if (mHistory != null)
		{
			for (int i =0; i<m_maxHistLen;i++)
			{
				if (mHistory.contains(HISTORY_BASE_KEY + "_" + i + "_type"))
				{
					String type, dial, name, date;
					type = mHistory.getString(HISTORY_BASE_KEY + "_" + i + "_type", "");
					dial = mHistory.getString(HISTORY_BASE_KEY + "_" + i + "_dial", "");
					name = mHistory.getString(HISTORY_BASE_KEY + "_" + i + "_name", "");
					date = mHistory.getString(HISTORY_BASE_KEY + "_" + i + "_date", "");
					m_historyList.add(new HistoryListEntry(dial, name, CallType.valueOf(type), date));
				}
			}
		}
	}
	
	void historyListAttachAdapter(BaseAdapter adap)
	{
		attachedHistAdapter = adap;
	}
	
	public int historyListGetCount()
	{
		return m_historyList.size();
	}
	
	// Drops the oldest entries to make room, puts the call at the front with the current time,
	// then rewrites the whole file. Clearing first removes keys for indices that no longer exist,
	// so the file matches the list.
	public void historyListNewEntry(String uri, String name, CallType t)
	{
		Log.d(LOG_TAG, "historyListNewEntry()");
		
		//delete needed no of entries
		while (m_historyList.size() >= m_maxHistLen)
		{
			m_historyList.removeLast();
		}
		
		//insert entry as first
		m_historyList.addFirst(new HistoryListEntry(uri,name,t, null));

		//notify if needed
		if (attachedHistAdapter!=null)
		{
			attachedHistAdapter.notifyDataSetChanged();
		}

		Editor ed = mHistory.edit();
		
		ed.clear();
		
		for (int i =0; i<m_historyList.size();i++)
		{
			ed.putString(HISTORY_BASE_KEY + "_" + i + "_type", m_historyList.get(i).type.name());
			ed.putString(HISTORY_BASE_KEY + "_" + i + "_dial", m_historyList.get(i).dialString);
			ed.putString(HISTORY_BASE_KEY + "_" + i + "_name", m_historyList.get(i).name);
			ed.putString(HISTORY_BASE_KEY + "_" + i + "_date", dateFormat.format(m_historyList.get(i).date));
		}
		ed.commit();
	}
	
	// Empties both the list and the file; the adapter is not notified.
	public void historyListClear()
	{
		m_historyList.clear();

		Editor ed = mHistory.edit();
		ed.clear();
		ed.commit();
	}

	public HistoryListEntry historyListGetEntry(int position)
	{
		return m_historyList.get(position);
	}

	
	//IM (Instant Messenger)

	public class IMListEntry implements Comparator<IMListEntry>
	{
		public String uri;
		public String text;
		public boolean isRemote;
		public boolean isError;
		public Date time;
		public IMListEntry(String uri, String text, Boolean isRemote, Boolean isError, Date time)
		{
			this.uri = uri;
			this.text = text;
			this.isRemote = isRemote;
			this.isError = isError;
			this.time = time;
		}

		/**
		 * Orders by time, oldest first. getMessages builds a throwaway entry just to use it as
		 * this comparator.
		 */
		public int compare(IMListEntry object1, IMListEntry object2)
		{
			return (object1.time.compareTo(object2.time));
		}
		
	}
	
	// Kept in arrival order, not sorted, and saved in the messages file.
	private static LinkedList<IMListEntry> m_imList = null;
	// Maps each lower-cased remote address to its session id, one session per address.
	private static Map<String, String> m_imSessionList = null;
	// Not static, unlike the other adapter fields, so it belongs to this instance only.
	BaseAdapter attachedMessagesAdapter = null;

	private final String MESSAGES_BASE_KEY = "messagesList";
	public final String MESSAGES_FILE_NAME = "Messages.pref";

	// Loads messages stored as contactsList_i_uri, _text, _isRemote, _isError and _time, reading i
	// = 0, 1, 2 and onward until the first index with no _time key. A time that fails to parse is
	// logged, and the message gets the load time instead. mMessages must already be open.
	void imListInit()
	{
		if(m_imSessionList == null)
			m_imSessionList = new HashMap<String,String>();
		
		if (m_imList == null)
			m_imList = new LinkedList<IMListEntry>();
		
		if (m_imList != null)
		{
			m_imList.clear();
			for (int i =0; mMessages.contains(CONTACTS_BASE_KEY + "_" + i + "_time"); i++)
			{
				String uri, text;
				Boolean isRemote, isError;
				String dateString;
				
				uri = mMessages.getString(CONTACTS_BASE_KEY + "_" + i + "_uri", "");
				text = mMessages.getString(CONTACTS_BASE_KEY + "_" + i + "_text", "");
				isRemote = mMessages.getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isRemote", false);
				isError = mMessages.getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isError", false);
				dateString = mMessages.getString(CONTACTS_BASE_KEY + "_" + i + "_time", "");
				
				// Messages use dd/MM/yyyy HH:mm:ss, a different pattern from history;
				// saveMessageList writes with the same pattern.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			    Date time = new Date();;
				try
				{
					time = dateFormat.parse(dateString);
				} catch (Exception e)
				{
					Log.i(LOG_TAG, "imListInit dateFormat.parse exception=" + e.getMessage());
				}
				
				Log.i(LOG_TAG, "imListInit loading message uri=" + uri + " text=" + text);
				
				IMListEntry newEntry = new IMListEntry(uri, text, isRemote, isError, time);
				
				m_imList.add(newEntry);
			}
		if (attachedMessagesAdapter!=null)
		{
			attachedMessagesAdapter.notifyDataSetChanged();
		}			
		}
	}
	
	void messagesListAttachAdapter(BaseAdapter adap)
	{
		attachedMessagesAdapter = adap;
	}


	// Clears the file and rewrites every message at indices 0 to n-1, keeping the indices
	// contiguous for the loop in imListInit that stops at the first gap. The keys carry the
	// contactsList prefix, which is what imListInit reads.
	private void saveMessageList()
	{
		Editor ed = mMessages.edit();
		
		ed.clear();
		
		for (int i =0; i < m_imList.size(); i++)
		{
			String uri = m_imList.get(i).uri;
			String text = m_imList.get(i).text;
			Boolean isRemote = m_imList.get(i).isRemote;
			Boolean isError = m_imList.get(i).isError;

	        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String sTime = dateFormat.format(m_imList.get(i).time);
			Log.i(LOG_TAG, "saveContactList uri=" + uri + " text=" + text);
			
			ed.putString(CONTACTS_BASE_KEY + "_" + i + "_uri", uri);
			ed.putString(CONTACTS_BASE_KEY + "_" + i + "_text", text);
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isRemote", isRemote);
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isError", isError);
			ed.putString(CONTACTS_BASE_KEY + "_" + i + "_time", sTime);
		}
		ed.commit();
	}
	
	// Appends with the current time and saves. The list has no cap, so each save writes every
	// message kept so far.
	public void IMListNewEntry(String uri, String text, Boolean isRemote, Boolean isError)
	{
		IMListEntry newEntry = new IMListEntry(uri, text, isRemote, isError, new Date());
		m_imList.add(newEntry);
		//notify if needed
		if (attachedMessagesAdapter!=null)
		{
			attachedMessagesAdapter.notifyDataSetChanged();
		}
		
		saveMessageList();
	}
	
	// Matches the uri case-insensitively, so sip:User@HOST and sip:user@host select the same
	// messages. Returns a new list sorted oldest first.
	public LinkedList<IMListEntry> getMessages(String uri)
	{
		LinkedList<IMListEntry> ret = new LinkedList<IMListEntry>();
		for(IMListEntry entry : m_imList)
		{
			if(entry.uri.toLowerCase().equals(uri.toLowerCase()))
				ret.add(entry);
		}
		if(!ret.isEmpty())
			Collections.sort(ret, new IMListEntry("","",false,false, new Date()));
		return ret;
	}
	
	// Removing and then putting leaves one entry per lower-cased address, with the new session id
	// replacing any older one.
	public void addMessagesSession(String sessionId, String remoteAddress)
	{
		removeMessagesSession(sessionId, remoteAddress);
		m_imSessionList.put(remoteAddress.toLowerCase(), sessionId);
	}
	
	// The sessionId argument is not used; removal depends only on the address. A null address
	// gives a null key, which HashMap accepts.
	public void removeMessagesSession(String sessionId, String remoteAddress)
	{
		// sessions are keyed by the lower-case address
		String key = remoteAddress == null ? null : remoteAddress.toLowerCase();
		if(m_imSessionList.containsKey(key))
			m_imSessionList.remove(key);
	}
	
	// Case-insensitive lookup that returns null when the address has no session; a null address
	// throws NullPointerException.
	public String getSessionId(String remoteAddress)
	{
		return m_imSessionList.get(remoteAddress.toLowerCase());
	}
	
	// Reverse lookup by a linear scan of the map. Returns the lower-cased address, or null when no
	// session has that id.
	public String getRemoteAddress(String sessionId)
	{
		String remoteAddress = null;
		for(Iterator<String> iterator = m_imSessionList.keySet().iterator(); iterator.hasNext();)
		{
			remoteAddress = iterator.next();
			if(m_imSessionList.get(remoteAddress).equals(sessionId))
				return remoteAddress;
		}
		return null;
	}

	//Contacts

	public class ContactListEntry implements Comparator<ContactListEntry>
	{
		public String uri;
		public String name;
		public int presenceStatus;
		public boolean isSecured;
		public boolean isEncrypted;
		
		// per contact ICE option
		public boolean isForceNoIce;
		
		// per contact BFCP option
		public boolean isForceNoBfcp;
		
		// per contact BFCP over TCP option
		public boolean isForceBfcpOnTcp;
		
		// per contact use SIPS option
		public boolean isUseTlsSipScheme;
		
		
		
		/**
		 * Presence starts at -1, which differs from the 0 that clearPresenceStatus writes. The
		 * boxed Boolean parameters throw NullPointerException on unboxing if passed null.
		 */
		public ContactListEntry(String ds, String nm, Boolean isSecured, Boolean isEncrypted,
				boolean bForceNoIce, boolean bForceNoBfcp, boolean bForceBfcpOnTcp, boolean bUseTlsSipScheme)
		{
			uri = ds;
			name = nm;
			presenceStatus = -1;
			
			this.isSecured = isSecured;
			this.isEncrypted = isEncrypted;
			this.isForceNoIce = bForceNoIce;
			this.isForceNoBfcp = bForceNoBfcp;
			this.isForceBfcpOnTcp = bForceBfcpOnTcp;
			this.isUseTlsSipScheme = bUseTlsSipScheme;
		}

		/**
		 * Compares by uri only, ignoring case. m_contactList is kept in this order, and the binary
		 * search in contactListPosition depends on it.
		 */
		public int compare(ContactListEntry object1, ContactListEntry object2)
		{
			// by uri
			return (object1.uri.toUpperCase().compareTo(object2.uri.toUpperCase()));
		}
		
	}
	// Static and kept sorted by uri; a re-init merges into it instead of reloading it.
	private static LinkedList<ContactListEntry> m_contactList = null;
	BaseAdapter attachedContAdapter = null;
	public static int contactListEditContactIndex = -1;

	// Prefix for contact keys such as contactsList_0_uri; the message keys in their own file use
	// it too.
	private final String CONTACTS_BASE_KEY = "contactsList";
	public final String CONTACTS_FILE_NAME = "Contacts.pref";

	// Exact, case-sensitive uri match by linear scan, so two uris that differ only in case both
	// count as new, even though they sort as equal.
	private boolean isInContacts(String uri)
	{
		boolean ret = false;
		ListIterator<ContactListEntry> itr = m_contactList.listIterator();
		while (itr.hasNext())
		{
			ContactListEntry contact = itr.next();
			if (contact.uri.equals(uri))
			{
				Log.i(LOG_TAG, "isInContacts == true "+" uri=" + uri);
				ret = true;
				break;
			}
		}
		if (ret == false)
		{
			Log.i(LOG_TAG, "isInContacts == false" + " uri=" + uri);
		}
		return ret;
	}
	// Reads contacts at indices 0, 1, 2 and onward until the first index with no _name key, skips
	// any uri already listed, then re-sorts. The list is not cleared first, so a second init adds
	// only contacts not yet present.
	void contactListInit()
	{
		Log.i(LOG_TAG, "contactListInit() Enter");
	
		if (m_contactList == null)
		{
			m_contactList = new LinkedList<ContactListEntry>();
		}
		if (getContactsSharedPref() != null)
		{
			for (int i =0; getContactsSharedPref().contains(CONTACTS_BASE_KEY + "_" + i + "_name"); i++)
			{
				String uri, name;
	
				uri = getContactsSharedPref().getString(CONTACTS_BASE_KEY + "_" + i + "_uri", "");
				name = getContactsSharedPref().getString(CONTACTS_BASE_KEY + "_" + i + "_name", "");
				boolean isSecured = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isSecured", false);
				boolean isEncrypted = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isEncrypted", false);
				
				boolean isForceNoIce = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isForceNoIce", false);
				boolean isForceNoBfcp = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isForceNoBfcp", false);
				boolean isForceBfcpOnTcp = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isForceBfcpOnTcp", false);
				boolean isUseTlsSipScheme = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + i + "_isUseTlsSipScheme", false);
				Log.i(LOG_TAG, "contactListInit loading contact uri=" + uri + " name=" + name);
				if (!isInContacts(uri))
				{
					ContactListEntry newEntry = new ContactListEntry(uri, name, isSecured, isEncrypted, isForceNoIce, isForceNoBfcp, isForceBfcpOnTcp, isUseTlsSipScheme);
					m_contactList.add(newEntry);
					Log.i(LOG_TAG, "contactListInit adding uri=" + uri + " name=" + name + " isSecured=" + isSecured
							+ " isForceNoIce="+isForceNoIce+ " isForceNoBfcp=" + isForceNoBfcp + " isForceBfcpOnTcp=" + isForceBfcpOnTcp
							+ " isUseTlsSipScheme=" + isUseTlsSipScheme);
				}
			}
			// An entry with null fields serves only as the comparator.
			Collections.sort(m_contactList, new ContactListEntry(null,null,false,false,false,false,false,false));
			if (attachedContAdapter!=null)
			{
				attachedContAdapter.notifyDataSetChanged();
			}
		}
		
		Log.i(LOG_TAG, "contactListInit() Leave");
	}
	
	void contactListAttachAdapter(BaseAdapter adap)
	{
		attachedContAdapter = adap;
	}
	
	public int contactListGetCount()
	{
		return m_contactList.size();
	}

	// Empties the file and commits, then writes every contact at indices 0 to n-1 through the same
	// editor and commits again. The indices follow sorted order and stay contiguous, which lets
	// contactListInit load all of them.
	private void saveContactList()
	{
		Log.d(LOG_TAG, "saveContactList() Enter");
		Editor ed = getContactsSharedPref().edit();
		ed.clear();
		ed.commit();
		
		int j=0;
		while (getContactsSharedPref().contains(CONTACTS_BASE_KEY + "_" + j + "_name"))
		{
			String uri, name;

			uri = getContactsSharedPref().getString(CONTACTS_BASE_KEY + "_" + j + "_uri", "");
			name = getContactsSharedPref().getString(CONTACTS_BASE_KEY + "_" + j + "_name", "");

			boolean isSecured = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + j + "_isSecured", false);
			boolean isEncrypted = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + j + "_isEncrypted", false);

			boolean isForceNoIce = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + j + "_isForceNoIce", false);
			boolean isForceNoBfcp = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + j + "_isForceNoBfcp", false);
			boolean isForceBfcpOnTcp = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + j + "_isForceBfcpOnTcp", false);
			boolean isUseTlsSipScheme = getContactsSharedPref().getBoolean(CONTACTS_BASE_KEY + "_" + j + "_isUseTlsSipScheme", false);
			
			Log.i(LOG_TAG, "saveContactList check contact uri=" + uri + " name=" + name+ " isSecured="+isSecured+ " isForceNoIce="+isForceNoIce+" isForceNoBfcp="+isForceNoBfcp+" isForceBfcpOnTcp="+isForceBfcpOnTcp+ " isEncrypted="+isEncrypted + " isUseTlsSipScheme="+isUseTlsSipScheme);
			j++;
		}
	
		for (int i =0; i < m_contactList.size(); i++)
		{
			String uri = m_contactList.get(i).uri;
			String name = m_contactList.get(i).name;
			boolean isSecured = m_contactList.get(i).isSecured;
			boolean isEncrypted = m_contactList.get(i).isEncrypted;
			
			boolean isForceNoIce = m_contactList.get(i).isForceNoIce;
			boolean isForceNoBfcp = m_contactList.get(i).isForceNoBfcp;
			boolean isForceBfcpOnTcp = m_contactList.get(i).isForceBfcpOnTcp;
			boolean isUseTlsSipScheme = m_contactList.get(i).isUseTlsSipScheme;

			Log.i(LOG_TAG, "saveContactList uri=" + uri + " name=" + name);
			ed.putString(CONTACTS_BASE_KEY + "_" + i + "_uri", uri);
			ed.putString(CONTACTS_BASE_KEY + "_" + i + "_name", name);
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isSecured", isSecured);
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isEncrypted", isEncrypted);
			
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isForceNoIce", isForceNoIce);
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isForceNoBfcp", isForceNoBfcp);
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isForceBfcpOnTcp", isForceBfcpOnTcp);
			ed.putBoolean(CONTACTS_BASE_KEY + "_" + i + "_isUseTlsSipScheme", isUseTlsSipScheme);
		}
		
		Boolean isSaved = ed.commit();
		Log.d(LOG_TAG, "saveContactList() Leave isSaved="+isSaved);
	}
	
	// A uri already in the list is ignored, and its name and options stay unchanged. A new contact
	// is added and the list re-sorted, so the positions of contacts after it can shift.
	public void contactListNewEntry(String uri, String name, boolean isSecured, boolean isEncrypted,
			boolean bForceNoIce, boolean bForceNoBfcp, boolean bForceBfcpOnTcp, boolean bUseTlsSipScheme)
	{
		Log.d(LOG_TAG, "contactListNewEntry() Enter name=" + name + " uri=" + uri);
		if (!isInContacts(uri))
		{
			Log.d(LOG_TAG, "contactListNewEntry() not in contact name=" + name + " uri=" + uri);
			ContactListEntry newEntry = new ContactListEntry(uri, name, isSecured, isEncrypted, bForceNoIce, bForceNoBfcp, bForceBfcpOnTcp, bUseTlsSipScheme);
	
			//insert entry
			m_contactList.add(newEntry);
			Collections.sort(m_contactList, new ContactListEntry(null,null,false,false,false,false,false,false));
			// notify if needed
			if (attachedContAdapter!=null)
				attachedContAdapter.notifyDataSetChanged();
	
			saveContactList();
		}
	}
	
	// position is an index into the sorted list. The file is rewritten at once, but the adapter is
	// not notified.
	public void contactListDeleteEntry(int position)
	{
		Log.d(LOG_TAG, "contactListDeleteEntry() position=" + position);
		m_contactList.remove(position);
		saveContactList();
	}
	
	// Clears the list and the contacts file, and also deletes all three backup files on external
	// storage, including the settings and history backups.
	public void contactListClear()
	{
		Log.d(LOG_TAG, "contactListClear()");
		
		m_contactList.clear();
		Editor ed = getContactsSharedPref().edit();
		ed.clear();
		ed.commit();

		deleteAllBackupData();
	}

	public ContactListEntry contactListGetEntry(int position)
	{
		return m_contactList.get(position);
	}

	// Finds by uri only; the name is stored in the probe entry but the comparator ignores it.
	// Returns the index, or -(insertion point) - 1 when absent: with uris a and c, searching for b
	// returns -2.
	public int contactListPosition(String uri, String name)
	{
		ContactListEntry newEntry = new ContactListEntry(uri, name, false,false,false,false,false,false);
		return Collections.binarySearch(m_contactList, newEntry, new ContactListEntry(null,null,false,false,false,false,false,false));
	}

	// Sets every contact to 0, not the -1 a new contact starts with.
	public void clearPresenceStatus()
	{
		for (int i = 0, size = m_contactList.size();i < size; i++)
		{
			ContactListEntry entry = contactListGetEntry(i);
			if (entry !=null)
				entry.presenceStatus = 0;
		}
	}
	
	// Does nothing when the uri is not in the list.
	public void setPresenceStatus(String uri, String name, int status)
	{
		int position = contactListPosition(uri, name);
		if (position >= 0)
		{
			ContactListEntry entry = contactListGetEntry(position);
			if (entry !=null)
				entry.presenceStatus = status;
		}
	}
	
	// Reads the flag and then clears it, so only the first call after installation returns true;
	// every later call, even in the same run, returns false.
	public boolean getFirstRun()
	{
		boolean bFirst = mPrefs.getBoolean("firstRun", true);
		Editor edit = mPrefs.edit();
		edit.putBoolean("firstRun", false);
		edit.commit();
		
		return bFirst;
	}
	
	// Backs up settings, history and contacts; messages are not included.
	public void backupAllData()
	{
		backupData(PREF_FILE_NAME);
		backupData(HISTORY_FILE_NAME);
		backupData(CONTACTS_FILE_NAME);
	}
	
	public void BackupConfigData()
	{
		backupData(PREF_FILE_NAME);
	}
	
	// Copies <data>/data/com.calmelio.beehd/shared_prefs/<fileName>.xml to
	// <external>/data/com.calmelio.beehd/<fileName>, without the .xml suffix. Every failure,
	// including a missing file or unwritable storage, is only logged.
	private void backupData(String fileName)
	{
		Log.d(LOG_TAG, "backupData(" + fileName + ")");
		try
		{
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite())
			{
				String currentDBPath = "data/com.calmelio.beehd/shared_prefs/"+fileName+".xml";
				String backupDBPath = "data/com.calmelio.beehd/";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists())
				{
					backupDB.mkdirs();
					File backupDB1 = new File(backupDB, fileName);
					// Other apps can read shared storage, so the copy leaves the settings' passwords
					// out; a restore leaves them empty.
					Scanner in = new Scanner(currentDB, "UTF-8").useDelimiter("\\A");
					// The \A delimiter makes the whole file a single token; an empty file has no
					// token, hence the empty string.
					String content = in.hasNext() ? in.next() : "";
					in.close();
					FileOutputStream out = new FileOutputStream(backupDB1);
					// Removes each string element whose name ends in password or Password, so
					// <string name="sip_password">x</string> disappears entirely; XDMPassword and
					// the STUN and TURN password keys match as well.
					out.write(content.replaceAll("<string name=\"[^\"]*[Pp]assword\">[^<]*</string>", "").getBytes("UTF-8"));
					out.close();
					Log.d(LOG_TAG, "backupData() - ok");
				}
				else
				{
					Log.e(LOG_TAG, "backupData() - could not open file");
				}
			}
			else
			{
				Log.e(LOG_TAG, "backupData() - SD card not writeable");
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "backupData() - exception " + e.toString());
		}
	}
	
	// True if any one of the three backups exists, not all of them.
	public boolean anyBackupExists()
	{
		return (backupDataExists(PREF_FILE_NAME) || backupDataExists(HISTORY_FILE_NAME) || backupDataExists(CONTACTS_FILE_NAME));
	}

	private boolean backupDataExists(String fileName)
	{
		File sd = Environment.getExternalStorageDirectory();
		String backupDBPath = "data/com.calmelio.beehd/" + fileName;
		File backupDB = new File(sd, backupDBPath);

		return backupDB.exists();
	}

	public void deleteAllBackupData()
	{
		deleteBackupData(PREF_FILE_NAME);
		deleteBackupData(HISTORY_FILE_NAME);
		deleteBackupData(CONTACTS_FILE_NAME);
	}

	private void deleteBackupData(String fileName)
	{
		File sd = Environment.getExternalStorageDirectory();
		String backupDBPath = "data/com.calmelio.beehd/" + fileName;
		File backupDB = new File(sd, backupDBPath);
		
		if (backupDB.exists())
		{
			backupDB.delete();
		}
	}

	// Nulls the three handles so init reopens them, copies the backups over the live files, then
	// runs init to reload settings, history and contacts. bFirstInit is already false, so init
	// does not write STARTED over the restored service state, and the messages handle is left as
	// it is.
	public void restoreAllBackupData(Context context)
	{
		mPrefs = null;
		mHistory = null;
		setContactsSharedPref(null);
		
		restoreBackupData(context, PREF_FILE_NAME);
		restoreBackupData(context, HISTORY_FILE_NAME);
		restoreBackupData(context, CONTACTS_FILE_NAME);
		
	    init(context);
	}

	// Copies <external>/data/com.calmelio.beehd/<fileName> into the shared_prefs folder as
	// <fileName>.xml. Failures are only logged, and a missing backup leaves the live file
	// untouched.
	private void restoreBackupData(Context context, String fileName)
	{
		Log.d(LOG_TAG, "restoreBackupData(" + fileName + ")");
		try
		{
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			
			String currentDBPath = "data/com.calmelio.beehd/shared_prefs/";
			File currentDB = new File(data, currentDBPath);
			
			if (currentDB.canWrite())
			{
				String backupDBPath = "data/com.calmelio.beehd/" + fileName;
				File backupDB = new File(sd, backupDBPath);

				if (backupDB.exists())
				{
					File currentDB1 = new File(currentDB, fileName + ".xml");
					FileUtils.copyFile(backupDB, currentDB1);
					Log.d(LOG_TAG, "restoreBackupData() - ok");
				}
				else
				{
					Log.e(LOG_TAG, "restoreBackupData() - could not open file");
				}
			}
			else
			{
				Log.e(LOG_TAG, "restoreBackupData() - data not writeable");
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "restoreBackupDatas() - exception " + e.toString());
		}
	}

	// Needs init to have set mContext and sCompileTimeCondition to be assigned. Appends -sw when
	// software video is reported, so version X becomes X-sw.
	public String getAppVersion()
	{
		String ver = mContext.getString(R.string.app_version);
		if(sCompileTimeCondition.isSoftwareVideo())
			ver += "-sw";
		return ver;
	}

	public static void setVideoTestMode(boolean on)
	{
		bVideoTestMode = on;
	}
	
	public static boolean getVideoTestMode()
	{
		return bVideoTestMode;
	}
	
	public void setIsClosing(boolean value)
	{
		bIsClosing = value;
	}
	
	public boolean getIsClosing()
	{
		return bIsClosing;
	}
	
	// Besides the flag, writes the system auto-rotate setting: 0 (rotation locked) while
	// restarting and 1 when done. This requires permission to write system settings.
	public void setIsRestarting(final boolean value)
	{
		bIsRestarting = value;
		android.provider.Settings.System.putInt(mContext.getContentResolver(),android.provider.Settings.System.ACCELEROMETER_ROTATION,value ? 0 : 1);
	}
	
	public static boolean getIsRestarting()
	{
		return bIsRestarting;
	}
	
	// Has the same rotation side effect as setIsRestarting on the same system setting, so
	// whichever of the two is called last decides it.
	public void setIsRefreshing(boolean value)
	{
		bIsRefreshing = value;
		android.provider.Settings.System.putInt(mContext.getContentResolver(),android.provider.Settings.System.ACCELEROMETER_ROTATION,value ? 0 : 1);
	}
	
	// True while either flag is set.
	public static boolean isRestartingRefreshing()
	{
		return getIsRestarting() || bIsRefreshing;
	}
	
	public SharedPreferences getContactsSharedPref()
	{
		return mContacts;
	}
	
	public void setContactsSharedPref(SharedPreferences mContacts)
	{
		GlobalStorage.mContacts = mContacts;
	}
	
	public String getStunResolvedAddress()
	{
		return strStunResolvedAddress;
	}
	
	// Keeps only the text after = when the input splits into exactly two parts: "name=value"
	// stores value, while input with no = or with two of them keeps the old value.
	public void setStunResolvedAddress(String strStunResolvedAddress)
	{
		Log.d(LOG_TAG, "setStunResolvedAddress() " + strStunResolvedAddress);
		String[] separated = strStunResolvedAddress.split("=");
		if(separated.length == 2)
			GlobalStorage.strStunResolvedAddress = separated[1];
	}
	
	public String getPresenceState()
	{
		return sPresenceState;
	}
	
	public void setPresenceState(String sPresenceState)
	{
		GlobalStorage.sPresenceState = sPresenceState;
	}
	
	public Date getLastTimeImActivityWasOpened(String uri)
	{
		return imActivityLastOpenedTime.get(uri);
	}
	
	// Stamps the current time, replacing any earlier one for that uri.
	public void setLastTimeImActivityWasOpened(String uri)
	{
		imActivityLastOpenedTime.put(uri, new Date());
	}

	public boolean getIsPresentationChannelActive()
	{
		return bIsPresentationChannelActive;
	}

	public void setIsPresentationChannelActive(boolean isPresentationChannelActive)
	{
		bIsPresentationChannelActive = isPresentationChannelActive;
	}
	
	
	public boolean isEventsLogDisplayed()
	{
		return bIsEventsLogDisplayed;
	}
	
	public void setIsEventsLogDisplayed(boolean isEventsLogDisplayed)
	{
		bIsEventsLogDisplayed = isEventsLogDisplayed;
	}
	
	
	public static String getLocalIpAddressForConfigureEngine()
	{
		String definedIP = getLocalIpAddressPref();
		if (!definedIP.equals("0.0.0.0"))
		{
			CharSequence[] availableList = NetworkUtils.getLocalIpAddresses();
			for (int i=0; i < availableList.length; i++)
			{
				if (definedIP.equals(availableList[i]))
					return definedIP;
			}
			return "0.0.0.0";
		}
		return definedIP;
	}
	
	// Returns false when no address is chosen, without asking NetworkUtils; otherwise it uses
	// NetworkUtils' availability check.
	public static boolean isPredefinedAddressAvailable()
	{
		String definedIP = getLocalIpAddressPref();
		return definedIP.equals("0.0.0.0") ? false : NetworkUtils.isAddressAvailable(definedIP);
	}
}
