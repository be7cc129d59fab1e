/*
 * Runs the main screen of a voice and video calling client: a dial pad, contact and call-history
 * lists, an events log, registration status LEDs and the options menu, all driven by messages to
 * and from a bound background service. onCreate binds the service and shows a splash layout until
 * the service is running; the real layout is built by startSelectedTab, called directly when the
 * service is already running or from handleMsgServiceInitCompleted once the service reports init
 * completion through messageHandler. Lists, dial string, selected tab, protocol choice and flags
 * live in GlobalStorage (mStorage plus static fields), which the adapters read on every redraw.
 * Dial requests from the pad and both lists converge on dial(), which works out protocol and
 * security from the destination prefix before sending MSG_SEND_DIAL_STRING. A connectivity
 * receiver and startMainScreen both call checkLocalIpAddress, which restarts the service when the
 * local address changes.
 */
package com.calmelio.beehd.gui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calmelio.beehd.defs.RvV2oipCallProtocol;
import com.calmelio.beehd.utils.CriticalOpScheduler;
import com.calmelio.beehd.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.jallanor.uctogether.R;

/**
 * The activity is its own click, long-click and list-item listener, so one onClick switch on view
 * id serves every tab and dial-pad button wired in startMainScreen and startDialerInt, and one
 * onItemClick serves both the history and contact lists.
 */
@SuppressLint("SimpleDateFormat")
public class MainAct extends ClientActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener {
	private final String LOG_TAG = getClass().getName();
	private final String LOCAL_IP_DEFAULT = "0.0.0.0";
	/**
	 * Ten digit buttons plus the dot button, held at indices 0 to 10 of mBtnDigits as filled in by
	 * startDialerInt.
	 */
	private final int NUM_OF_BUTTONS = 11;

	private ImageButton mBtnDigits[] = new ImageButton[NUM_OF_BUTTONS];
	private EditText mEtDialPadInput = null;
	private ImageButton mBtnPound;
	private ImageButton mBtnAsterisk;
	private ImageButton mBtnBackspace;
	private ImageButton mBtnDial;
	private ImageButton mProtocolButton;
	/**
	 * Created with the activity, used by playTone, and released and set to null in onDestroy.
	 */
	private ToneGenerator mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
	private boolean mDTMFToneEnabled = true;
	private boolean mFirstRun = false;

	/** The length of DTMF tones in milliseconds */
	private final int TONE_LENGTH_MS = 150;

	private ImageButton mBtnDialer;
	private ImageButton mBtnHistory;
	private ImageButton mBtnContacts;

	/**
	 * Protocol and secure flag shown on the protocol button; loaded from storage in
	 * startDialerInt, changed by the protocol button and by dial() according to the destination
	 * prefix, and saved back to storage after each change.
	 */
	private RvV2oipCallProtocol callProt = RvV2oipCallProtocol.SIP_CALL;
	private boolean mSecureCall = false;

	/**
	 * 0 is the dialer, 1 contacts, 2 history; saved to storage in onPause and onDestroy and
	 * restored in onCreate. On extra-large screens 0 means both list panes are shown next to the
	 * dialer.
	 */
	private int mSelectedTab = 0;
	/**
	 * Stays true until a main layout replaces the splash; checkLocalIpAddress only finishes the
	 * activity on a lost network while it is true, and MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY only
	 * completes startup while it is true.
	 */
	private boolean mSplashVisible = true;

	private boolean mXLarge = false;

	/**
	 * True while the restore-backup dialog is open; startSelectedTab returns at once while it is
	 * set, so a service init message arriving meanwhile does not replace the layout under the
	 * dialog. Every button and the cancel path of that dialog clear it.
	 */
	private boolean m_bDlg = false;

	/**
	 * Dismissed and cleared by checkLocalIpAddress as soon as a real local address is found.
	 */
	private AlertDialog mNetworkAlertDialog = null;

	/**
	 * History and contact adapters are created lazily and reused across layout rebuilds; the
	 * events adapter is recreated each time the events log is shown.
	 */
	EventsListAdapter m_EventsListAdapter;
	HistoryListAdapter m_historyListAdapter;
	ContactsDataAdapter m_contactListAdapter;

	/**
	 * Replaced by a fresh instance in onResume and set to null in onDestroy, which is why
	 * messageHandler checks it for null before dispatching.
	 */
	GlobalStorage mStorage = new GlobalStorage();

	/**
	 * History menu ids (0 and 1) and contact menu ids (10 to 13) do not overlap, so
	 * onContextItemSelected can switch on the item id alone without knowing which list opened the
	 * menu.
	 */
	protected final int HIST_CM_ADD = 0;
	protected final int HIST_CM_CLEAR = 1;

	protected final int CONT_CM_EDIT = 10;
	protected final int CONT_CM_DEL = 11;
	protected final int CONT_CM_CLEAR = 12;
	protected final int CONT_CM_MESSAGE=13;

	/**
	 * One-shot timer that runs FlashTask; it is cancelled in onPause and at the start of each
	 * setRegistrationLeds, so at most one flash task is pending. The two LED views are looked up
	 * by setRegistrationLeds and set to null in onPause so a late FlashTask skips them.
	 */
	private Timer flashTimer=null;
	ImageView status_sip=null,status_gk=null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Storage must be initialised with the application context before any of the getters below
		// are used.
		mStorage.init(getApplicationContext());

		// finish() only requests the close; the rest of onCreate still runs in this call.
		if (mStorage.getIsClosing()){
			Toast.makeText(MainAct.this,
				R.string.application_in_shutdown_state_message,
				Toast.LENGTH_LONG).show();
			finish();
		}

		// A failed bind is only logged; the activity carries on and keeps showing the splash until
		// the service reports its state.
		try {
			doBindService();
		} catch (Exception e) {
			Log.e(LOG_TAG, "service creation problem", e);
		}

		CriticalOpScheduler.newScheduler(MainAct.this);

		// While the service is not running the splash is shown; the main layout is built later by
		// handleMsgServiceInitCompleted when MSG_SERVICE_INIT_COMPLETED_ACTIVITY arrives.
		if (mStorage.getServiceState() != GlobalStorage.SERVICE_STATE_RUNNING) {
			setContentView(R.layout.splash);

			// Returning here also skips registering the connectivity receiver, so
			// bConnReceiverRegistered stays false and onDestroy does not try to unregister it.
			if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED) {
				splashFailed(); // Display error
				return;
			}

			TextView ldMsg = (TextView) findViewById(R.id.SplashStatus);
			if (ldMsg != null) {
				ldMsg.setText(R.string.initializing);
			}

			String model = Build.MODEL;
			Log.i(LOG_TAG, "BUILD MODEL:"+model);
		
			setDevPermissions();
		}

		// The flag set next lets onDestroy unregister only a receiver that was really registered.
		registerReceiver(mConnReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		bConnReceiverRegistered = true;

		// Extra-large screens get the combined layout in startSelectedTab, with dialer, contacts
		// and history on one screen.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mXLarge = true;
		}

		// Show first run settings config
		mFirstRun = mStorage.getFirstRun();
		// The first-run dialogs may end in a service restart, whose completion message then builds
		// the layout.
		if(mFirstRun){
			firstRunPrepare();
		}

		mSelectedTab = mStorage.getLastSelectedTab();
		// With the service already running there is no init message to wait for, so the layout is
		// built now.
		if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_RUNNING){
			startSelectedTab();
		}

		// Show events log activity
		if (mStorage.isEventsLogDisplayed()){
			// The events wrapper exists only in the main layout; when the splash is current this
			// lookup returns null and the main layout is set first.
			View v = findViewById(R.id.eventsWrapper);
	
			if(v == null)
			{
				// Can be null when asked from splash
				setContentView(R.layout.main);
				v = findViewById(R.id.eventsWrapper);
			}
			if (v != null){
				startEvents();
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Retrieves name from user for starting in fresh mode
	 */
	private void firstRunGetUserName() {
		// Asks for a user name in a single-line field limited by TextInputFilter; OK with a
		// non-blank name stores it as both the SIP and H.323 user name and restarts the service,
		// while a blank entry does nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(MainAct.this);
		alert.setMessage(R.string.enterUserNameFirstRun);
		final EditText input = new EditText(MainAct.this);
		input.setSingleLine(true);
		// Any character outside this set makes TextInputFilter reject the whole inserted text, so
		// spaces cannot be typed at all.
		String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.!@#$%^-+_=?:;*/'0123456789";
		input.setFilters(new InputFilter[] { new TextInputFilter(validChars) });
		alert.setView(input);
		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String userName = input.getText().toString();
						if (userName.trim().length() > 0) {
							mStorage.setUsername(userName);
							mStorage.setH323Username(userName);
							ServiceRestart();
						}
					}
				});
		alert.show();
	}

	/**
	 * Displays a dialog for user to decide whether to start in fresh mode or
	 * restore old configuration in case of fresh install
	 */
	private void firstRunPrepare() {
		// Without a backup the user goes straight to the name prompt; with one, yes restores it
		// and restarts the service, no deletes it and then asks for a name, and cancelling leaves
		// the backup in place and only builds the selected tab if the service is running.
		if (!mStorage.anyBackupExists()) {
			// No backup found. Start in fresh mode by asking for
			// username
			firstRunGetUserName();
		} else {
			// Set before the dialog is shown so that startSelectedTab ignores calls made while it
			// is open.
			m_bDlg = true;
			// Backup found, display dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
			builder.setMessage(R.string.ifrestore_dialog_title)
					.setCancelable(true)
					.setPositiveButton(R.string.ifrestore_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									m_bDlg=false;
									// restore configuration from backup
									mStorage.restoreAllBackupData(MainAct.this);
									// Restart stack
									ServiceRestart();
								}
							})
					.setNegativeButton(R.string.ifrestore_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Do not restore. Start in fresh mode.
									// Delete backup to prevent dialog from
									// appearing again
									m_bDlg=false;
									// Deleting the backup means anyBackupExists is false next
									// time, so the first-run flow goes to the name prompt instead
									// of this dialog.
									mStorage.deleteAllBackupData();
									dialog.cancel();
									// Start fresh by asking for username
									firstRunGetUserName();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							m_bDlg=false;
							if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_RUNNING) {
							startSelectedTab();
							}
						}

					});
			AlertDialog alert = builder.create();
			Log.d(LOG_TAG,"alert.show");
			alert.show();
		}
	}

	/**
	 * Builds the layout for mSelectedTab: on extra-large screens one main layout holding the
	 * dialer plus contact and history panes sized by weight, otherwise a separate layout per tab
	 * through startDialer, startContacts or startHistory.
	 */
	public void startSelectedTab()
	{
		if (m_bDlg==true) return;

		// setContentView discards the current edit field, so the typed number is saved first and
		// restored by startDialerInt.
		if (mEtDialPadInput != null) {
			// Save current dial string
			mStorage.setDialNumber(mEtDialPadInput.getText().toString());
		}

		if (mXLarge)
		{
			mSplashVisible = false;
			setContentView(R.layout.main);
			startMainScreen();
			startDialerInt();

			// bLandscape is true for ROTATION_0 and ROTATION_180 and false for the other two
			// rotations; when true the panes are sized by height, otherwise by width.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int orientation = display.getRotation();
			boolean bLandscape = true;
			if (orientation==Surface.ROTATION_0 || orientation==Surface.ROTATION_180){
				bLandscape=true;
			}
			else{
				bLandscape=false;
			}

			TableLayout tableLayoutHistList = (TableLayout)findViewById(R.id.TableLayoutHistList);
			LinearLayout.LayoutParams histParams = (LinearLayout.LayoutParams) tableLayoutHistList.getLayoutParams();

			TableLayout tableLayoutContList = (TableLayout)findViewById(R.id.TableLayoutContactList);
			LinearLayout.LayoutParams contParams = (LinearLayout.LayoutParams) tableLayoutContList.getLayoutParams();
			
			// Tab 0 shows both panes with weight 0.5 each and the weighted dimension set to 1, so
			// the weights split the space evenly. Tab 1 gives contacts weight 0.5 and history
			// weight 0 with wrap_content, so contacts take the free space; tab 2 does the reverse
			// with history at weight 1.
			if (mSelectedTab == 0)
			{
				startContactsInt();
				startHistoryInt();
				histParams.weight=0.5f;
				contParams.weight=0.5f;
				if (bLandscape){
					histParams.height=1;
					contParams.height=1;
				}
				else{
					histParams.width=1;
					contParams.width=1;
				}
			}
			else if (mSelectedTab == 1)
			{
				contParams.weight=0.5f;
				histParams.weight=0;
				if (bLandscape){
					contParams.height=1;
					histParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				else{
					contParams.width=LinearLayout.LayoutParams.WRAP_CONTENT;
					histParams.width=1;
				}
				startContactsInt();
			}
			else if (mSelectedTab == 2)
			{
				contParams.weight=0;
				histParams.weight=1;
				if (bLandscape){
					contParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
					histParams.height=1;
				}
				else{
					contParams.width=1;
					histParams.width=LinearLayout.LayoutParams.WRAP_CONTENT;
				}
				startHistoryInt();
			}

			// The edited parameter objects are set back on the views so the layout is measured
			// again with the new weights.
			tableLayoutHistList.setLayoutParams(histParams);
			tableLayoutContList.setLayoutParams(contParams);
			
		}
		else
		{
			if (mSelectedTab==0)
			{
				startDialer();
			}
			else if (mSelectedTab==1)
			{
				startContacts();
			}
			else if (mSelectedTab==2)
			{
				startHistory();
			}
		}
	}

	/**
	 * Wires whichever tab buttons the current layout contains, checks the local address (which may
	 * restart the service or finish the activity) and shows the version. It always returns 0, so
	 * the callers' checks for a result of at least 0 always pass.
	 */
	public int startMainScreen() {

		mBtnDialer = (ImageButton) findViewById(R.id.ButtonDialer);
		mBtnHistory = (ImageButton) findViewById(R.id.ButtonHistory);
		mBtnContacts = (ImageButton) findViewById(R.id.ButtonContacts);

		if (mBtnDialer != null) {
			mBtnDialer.setOnClickListener(this);
		}
		if (mBtnHistory != null) {
			mBtnHistory.setOnClickListener(this);
		}
		if (mBtnContacts != null) {
			mBtnContacts.setOnClickListener(this);
		}

		checkLocalIpAddress();

		TextView verInfo = (TextView) findViewById(R.id.version);
		// Not null-checked, so every layout that reaches this method must contain the version
		// view.
		verInfo.setText(mStorage.getAppVersion());

		return 0;
	}

	private void ShowIpAddress(String address) {
		TextView ipInfo = (TextView) findViewById(R.id.ipinfo);
		if (ipInfo != null) {
			ipInfo.setText(address);
		}
	}

	/**
	 * Sets the main layout, shows the events log again if it is marked as displayed, highlights
	 * the dialer tab and wires the dial pad.
	 */
	public void startDialer() {
		mSplashVisible = false;
		setContentView(R.layout.main);
		if (mStorage.isEventsLogDisplayed()){
			View v = findViewById(R.id.eventsWrapper);
			if (v != null){
				startEvents();
				v.setVisibility(View.VISIBLE);
			}
		}


		if (startMainScreen() >= 0) {
			if (mBtnDialer != null) {
				mBtnDialer
						.setBackgroundResource(R.drawable.menu_btn_bg_sel);
			}
			startDialerInt();
		}
	}

	/**
	 * Every view looked up here gets a listener without a null check, so any layout passed through
	 * this method must contain the full dial pad. After wiring it restores the dial string,
	 * protocol and secure flag from storage and refreshes the LEDs.
	 */
	private void startDialerInt() {
		mProtocolButton = (ImageButton) findViewById(R.id.ProtocolButton);

		mBtnDigits[0] = (ImageButton) findViewById(R.id.Button00);
		mBtnDigits[1] = (ImageButton) findViewById(R.id.Button01);
		mBtnDigits[2] = (ImageButton) findViewById(R.id.Button02);
		mBtnDigits[3] = (ImageButton) findViewById(R.id.Button03);
		mBtnDigits[4] = (ImageButton) findViewById(R.id.Button04);
		mBtnDigits[5] = (ImageButton) findViewById(R.id.Button05);
		mBtnDigits[6] = (ImageButton) findViewById(R.id.Button06);
		mBtnDigits[7] = (ImageButton) findViewById(R.id.Button07);
		mBtnDigits[8] = (ImageButton) findViewById(R.id.Button08);
		mBtnDigits[9] = (ImageButton) findViewById(R.id.Button09);
		mBtnDigits[10] = (ImageButton) findViewById(R.id.ButtonDot);

		for (int i = 0; i < NUM_OF_BUTTONS; i++) {
			mBtnDigits[i].setOnClickListener(this);
		}

		mProtocolButton.setOnClickListener(this);
		mBtnAsterisk = (ImageButton) findViewById(R.id.ButtonAsterisk);
		mBtnAsterisk.setOnClickListener(this);
		mBtnPound = (ImageButton) findViewById(R.id.ButtonPound);
		mBtnPound.setOnClickListener(this);
		mBtnDial = (ImageButton) findViewById(R.id.ButtonDial);
		mBtnDial.setOnClickListener(this);
		// When the service is not running the dial button keeps its layout state;
		// handleMsgServiceInitCompleted enables it later.
		if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_RUNNING)
		{
			enableDialButton(true);
		}
		mBtnBackspace = (ImageButton) findViewById(R.id.ButtonBackspace);
		mBtnBackspace.setOnClickListener(this);
		mBtnBackspace.setOnLongClickListener(this);
		mEtDialPadInput = (EditText) findViewById(R.id.edittext);
		mEtDialPadInput.setSingleLine();

		String dialString = mStorage.getDialNumber();

		if (dialString != null) {
			Log.i(LOG_TAG, "retrieved dial string = " + dialString
					+ " dial string = "
					+ mEtDialPadInput.getText().toString());
			mEtDialPadInput.setText(dialString);

		}

		callProt = mStorage.getLastProtocol();
		// A saved secure choice is only restored while secure transport is configured; otherwise
		// the pad starts in plain SIP.
		mSecureCall = mStorage.getLastSecureCall() && mStorage.getUseSecureTransport();

		// Build-time switches override the saved protocol: with H.323 disabled an H.323 choice
		// becomes SIP, with SIP disabled a SIP choice becomes H.323. The SIP check runs second, so
		// with both disabled the result is H.323.
		if ((GlobalStorage.sCompileTimeCondition.isEnableH323() == false) && callProt == RvV2oipCallProtocol.H323_CALL)
		{
			callProt=RvV2oipCallProtocol.SIP_CALL;
		}
		if ((GlobalStorage.sCompileTimeCondition.isEnableSip() == false) && callProt == RvV2oipCallProtocol.SIP_CALL)
		{
			callProt=RvV2oipCallProtocol.H323_CALL;
		}
		if (callProt == RvV2oipCallProtocol.SIP_CALL)
		{
			if (mSecureCall)
			{
				mProtocolButton.setImageDrawable(getResources().
						getDrawable(R.drawable.inline_btn_sips));
			}
			else
			{
				mProtocolButton.setImageDrawable(getResources().
						getDrawable(R.drawable.inline_btn_sip));
			}
		}
		else if (callProt == RvV2oipCallProtocol.H323_CALL)
		{
			mProtocolButton.setImageDrawable(getResources().
					getDrawable(R.drawable.inline_btn_h323));
		}
		
		setRegistrationLeds();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Refuses to dial while the service is restarting or refreshing, with a toast, before
		// looking at which list was clicked.
		if (GlobalStorage.isRestartingRefreshing())
		{
			Log.d(LOG_TAG, "onItemClick " + getString(R.string.call_not_allowed_while_restarting));
			Toast.makeText(MainAct.this,
						   getString(R.string.call_not_allowed_while_restarting),
						   Toast.LENGTH_LONG).show();
			return;
		}

		// getFirstRealIpAddress returns text containing "cannot" when no local address is
		// available, which is treated as a lost network.
		if (NetworkUtils.getFirstRealIpAddress().contains("cannot"))
		{
			Log.e(LOG_TAG, "Network disconnected,Can not dial from history or contact , cannot access local IP");
			Toast.makeText(this, R.string.network_disconnected, Toast.LENGTH_LONG).show(); 
			return;
		}

		// Both lists route here and are told apart by their view id; history entries dial their
		// stored string with every option off, while contacts pass their own encryption, ICE, BFCP
		// and TLS-scheme flags.
		if (parent.getId() == R.id.historyListView)
		{
			Log.d(LOG_TAG, "onItemClick HistoryList");
			dial(mStorage.historyListGetEntry(position).dialString,false,false,false,false,false);
			Log.d(LOG_TAG, "onItemClick HistoryList End");
		}

		if (parent.getId() == R.id.contactListView)
		{
			Log.d(LOG_TAG, "onItemClick ContactList");
			GlobalStorage.ContactListEntry entry=mStorage.contactListGetEntry(position);
			dial(entry.uri,entry.isEncrypted,entry.isForceNoIce,entry.isForceNoBfcp,entry.isForceBfcpOnTcp,entry.isUseTlsSipScheme);
			Log.d(LOG_TAG, "onItemClick ContactList End");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);

	    if (v.getId() == R.id.historyListView)
	    {
	    	menu.add(Menu.NONE, HIST_CM_ADD, Menu.NONE,  R.string.contextmenu_add_to_contacts);
	    	menu.add(Menu.NONE, HIST_CM_CLEAR, Menu.NONE,  R.string.contextmenu_clear_list);
	    }
	    if (v.getId() == R.id.contactListView)
	    {
	    	menu.add(Menu.NONE, CONT_CM_EDIT, Menu.NONE,  R.string.contextmenu_edit_contact);
	    	menu.add(Menu.NONE, CONT_CM_DEL, Menu.NONE,  R.string.contextmenu_delete_contact);
	    	menu.add(Menu.NONE, CONT_CM_CLEAR, Menu.NONE,  R.string.contextmenu_clear_list);
			// The messages entry is only added when the IMsgEnabled preference is true; it
			// defaults to false when absent.
			if (GlobalStorage.mPrefs.getBoolean("IMsgEnabled", false)) {
				menu.add(Menu.NONE, CONT_CM_MESSAGE, Menu.NONE, R.string.messages);
			}
	    }
	}


	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
	    boolean handled = true;
	    // The list position comes from the context-menu info that the list view attaches, which
	    // works because both lists are registered with registerForContextMenu.
	    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
	    
	    switch (aItem.getItemId()) {
	        case HIST_CM_ADD:
	        	// The chosen position is handed over through a static field of GlobalStorage
	        	// before the contact activity opens; the edit case below does the same with a
	        	// different field.
	        	GlobalStorage.historyListNewContactIndex=menuInfo.position;
	        	openNewContactActivity();
	        	break;
	        case CONT_CM_EDIT:
	        	GlobalStorage.contactListEditContactIndex=menuInfo.position;
	        	openNewContactActivity();
	        	break;
	        case CONT_CM_DEL:
	        {
	            // The service is told which presence entry to drop, using the contact's uri and
	            // name, before the entry is deleted locally, since the data is gone after
	            // deletion.
	            GlobalStorage.ContactListEntry contact=mStorage.contactListGetEntry(menuInfo.position);
				
	            Bundle temp = new Bundle();
				temp.putString("uri",contact.uri);
				temp.putString("name",contact.name);
				SendMessageToService(AppService.MSG_CONTACT_REMOVED_PRESENCE,0,0,temp);
				mStorage.contactListDeleteEntry(menuInfo.position);
                // The adapter is non-null here because the contact list only gets a context menu
                // in startContactsInt, which creates it first.
                m_contactListAdapter.notifyDataSetInvalidated();
	        	break;
	        }
	        case HIST_CM_CLEAR:
	        	mStorage.historyListClear();
	        	m_historyListAdapter.notifyDataSetInvalidated();
	        	break;
	        case CONT_CM_CLEAR:
	        	mStorage.contactListClear();
                m_contactListAdapter.notifyDataSetInvalidated();
	        	break;
			case CONT_CM_MESSAGE:
				GlobalStorage.contactListEditContactIndex = menuInfo.position;
				openIMActivity();
				break;
	        default:
	        	handled = false;
	        	break;
	    }
	    return handled;
	}

	public void openIMActivity() {
		Intent ImActInt = new Intent(MainAct.this, IMActivity.class);
		ImActInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(ImActInt);
		Log.i(LOG_TAG, "Called to start IMActivity");

	}

	/**
	 * Opens the contact editor; whether it adds or edits depends on the static index set just
	 * before by onContextItemSelected.
	 */
	public void openNewContactActivity() {
	    	Intent userInfoActInt = new Intent(MainAct.this,
					UserInfoAct.class);
			userInfoActInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(userInfoActInt);
			Log.i(LOG_TAG, "Called to start userInfoAct");
	}

	/**
	 * mBtnHistory is used without a null check, so the history layout must contain the history tab
	 * button.
	 */
	public void startHistory() {
		mSplashVisible = false;
		setContentView(R.layout.main_hist);

		if (startMainScreen() >= 0) {
			mBtnHistory.setBackgroundResource(R.drawable.menu_btn_bg_sel);
			startHistoryInt();
		}
	}

	/**
	 * Reuses one adapter across layout rebuilds, hands it to mStorage, and makes this activity
	 * both the item-click handler and the context-menu creator for the list.
	 */
	private void startHistoryInt()
	{
		if (m_historyListAdapter == null)
			m_historyListAdapter = new HistoryListAdapter(this);

		ListView lv = (ListView) findViewById(R.id.historyListView);
		lv.setAdapter(m_historyListAdapter);
		mStorage.historyListAttachAdapter(m_historyListAdapter);
		lv.setOnItemClickListener(this);
		registerForContextMenu(lv);
		lv.setOnCreateContextMenuListener(this);
		
		setRegistrationLeds();
	}

	public void startEvents() {
		startEventInt();
	}

	/**
	 * Unlike the history and contact adapters, a new events adapter is created each time and
	 * attached to storage in place of the previous one.
	 */
	private void startEventInt()
	{
		m_EventsListAdapter = new EventsListAdapter(this);		
		ListView lv = (ListView) findViewById(R.id.eventsListView);
		lv.setAdapter(m_EventsListAdapter);
		mStorage.eventsListAttachAdapter(m_EventsListAdapter);
	}
	/**
	 * mBtnContacts is used without a null check, so the contacts layout must contain the contacts
	 * tab button.
	 */
	public void startContacts() {
		mSplashVisible = false;
		setContentView(R.layout.main_cont);

		if (startMainScreen() >= 0) {
			mBtnContacts.setBackgroundResource(R.drawable.menu_btn_bg_sel);
			startContactsInt();
		}
	}

	private void startContactsInt()
	{
		if (m_contactListAdapter == null)
			m_contactListAdapter = new ContactsDataAdapter(this);
		
		ListView lv = (ListView) findViewById(R.id.contactListView);
		lv.setAdapter(m_contactListAdapter);
		mStorage.contactListAttachAdapter(m_contactListAdapter);
		lv.setOnItemClickListener(this);
		registerForContextMenu(lv);
		lv.setOnCreateContextMenuListener(this);
		
		setRegistrationLeds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the typed number so the next startDialerInt can put it back.
		if (mEtDialPadInput != null) {
			Log.d(LOG_TAG, "onPause: retrieved dial string = "
					+ mEtDialPadInput.getText().toString());
			mStorage.setDialNumber(mEtDialPadInput.getText().toString());
		}
		// Clearing the LED references makes a FlashTask that is already posted skip both views,
		// and cancelling the timer stops one that has not yet run.
		status_sip=null;
		status_gk=null;
		if (flashTimer!=null){
			flashTimer.cancel();
			flashTimer.purge();
			flashTimer=null;
		}
		
		mStorage.setLastSelectedTab(mSelectedTab);
	}

	/**
	 * The dial button stays disabled until handleMsgServiceInitCompleted enables it again after
	 * the restart.
	 */
	private void ServiceRestart() {
		enableDialButton(false);
		SendMessageToService(AppService.MSG_SERVICE_RESTART, 0, 0, null);
	}

	/**
	 * Backs up the configuration, fixes the orientation until handleMsgServiceInitCompleted
	 * switches back to sensor orientation, disables dialling and asks the service to apply the
	 * changes.
	 */
	private void ServiceConfigApply() {
		mStorage.BackupConfigData();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		enableDialButton(false);
		SendMessageToService(AppService.MSG_CONFIG_APPLY_CHANGES, 0, 0, null);
	}

	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		mStorage = new GlobalStorage();
		// The static flag is cleared before applying, so each raised flag leads to exactly one
		// apply.
		if (GlobalStorage.bConfigurationChanged== true)
		{
			GlobalStorage.bConfigurationChanged = false;
			Log.i(LOG_TAG, "configuration changed, restart required");
			ServiceConfigApply();
		}

		// Invalidating both adapters redraws lists whose stored data may have changed while
		// another activity was in front.
		if (m_historyListAdapter != null)
		{
			Log.d(LOG_TAG, "onResume: m_historyListAdapter.notifyDataSetInvalidated");
			m_historyListAdapter.notifyDataSetInvalidated();
		}
		if (m_contactListAdapter != null)
		{
			Log.d(LOG_TAG, "onResume: m_contactListAdapter.notifyDataSetInvalidated");
			m_contactListAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG,"onDestroy");
		// The tab is saved before mStorage is set to null below.
		mStorage.setLastSelectedTab(mSelectedTab);

		if (bConnReceiverRegistered){
			bConnReceiverRegistered=false;
			unregisterReceiver(mConnReceiver);
		}

		mStorage = null;
		mConnReceiver=null;
		// Make the sound go away
		if (mToneGenerator != null) {
			mToneGenerator.release();
			mToneGenerator = null;
		}

		// The service is unbound before super.onDestroy, after the receiver and tone generator are
		// released.
		doUnbindService();

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false while the service restarts keeps the menu from opening; the toast
		// explains why.
		boolean handled = false;
		if(GlobalStorage.getIsRestarting())
		{
			Log.d(LOG_TAG, "onPrepareOptionsMenu " + getString(R.string.menu_unavailable_while_restarting));
			Toast.makeText(MainAct.this,
						   getString(R.string.menu_unavailable_while_restarting),
						   Toast.LENGTH_LONG).show();
			
		}
		else
		{
			MenuItem changeState = menu.findItem(R.id.AppearsAs);
			if (changeState != null)
			{
				// The presence entry is hidden when presence is disabled, the presence address is
				// empty, or it contains LOCAL_IP_DEFAULT.
				if (!mStorage.getIsPresenceEnabled() || mStorage.getPresenceAddr().length()==0 ||
					mStorage.getPresenceAddr().contains(LOCAL_IP_DEFAULT)) {
					changeState.setVisible(false);
				} else {
					changeState.setVisible(true);
					// Update icon according to current presence state
					String presenceState = mStorage.getPresenceState();
					// Only these five state strings change the icon and title; any other value
					// leaves them as the menu resource defines them.
					if (presenceState.compareTo("AWAY") == 0) {
						changeState.setIcon(R.drawable.useraway);
						changeState.setTitle(R.string.presence_state_away);
					} else if (presenceState.compareTo("BUSY") == 0) {
						changeState.setIcon(R.drawable.userbusy);
						changeState.setTitle(R.string.presence_state_busy);
					} else if (presenceState.compareTo("IDLE") == 0) {
						changeState.setIcon(R.drawable.useridle);
						changeState.setTitle(R.string.presence_state_idle);
					} else if (presenceState.compareTo("OFFLINE") == 0) {
						changeState.setIcon(R.drawable.useroffline);
						changeState.setTitle(R.string.presence_state_offline);
					} else if (presenceState.compareTo("ONLINE") == 0) {
						changeState.setIcon(R.drawable.useronline);
						changeState.setTitle(R.string.presence_state_online);
					}
				}
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.newCont:
			openNewContactActivity();
			break;
		case R.id.pref:
			settings();
			break;
		case R.id.AppearsAsAway:
		{
			// Each presence choice sends its state name under the "state" key, for example "AWAY"
			// for the away item.
			Bundle temp = new Bundle();
			temp.putString("state", "AWAY");
			SendMessageToService(AppService.MSG_PRESENCE_CHANGE_STATE, 0, 0, temp);
			break;
		}
		case R.id.AppearsAsBusy:
		{
			Bundle temp = new Bundle();
			temp.putString("state", "BUSY");
			SendMessageToService(AppService.MSG_PRESENCE_CHANGE_STATE, 0, 0, temp);
			break;
		}
		case R.id.AppearsAsIdle:
		{
			Bundle temp = new Bundle();
			temp.putString("state", "IDLE");
			SendMessageToService(AppService.MSG_PRESENCE_CHANGE_STATE, 0, 0, temp);
			break;
		}
		case R.id.AppearsAsOffline:
		{
			Bundle temp = new Bundle();
			temp.putString("state", "OFFLINE");
			SendMessageToService(AppService.MSG_PRESENCE_CHANGE_STATE, 0, 0, temp);
			break;
		}
		case R.id.AppearsAsOnline:
		{
			Bundle temp = new Bundle();
			temp.putString("state", "ONLINE");
			SendMessageToService(AppService.MSG_PRESENCE_CHANGE_STATE, 0, 0, temp);
			break;
		}
		case R.id.events:
		{
			// startDialer builds and wires the main layout, and shows the events log there while
			// it is marked as displayed
			mStorage.setIsEventsLogDisplayed(true);
			startDialer();
			break;
		}
		case R.id.cloud:
			cloudSelect();
			break;
		case R.id.close:
			// The closing flag makes any new onCreate show a toast and finish, while the service
			// is asked to close the application.
			mStorage.setIsClosing(true);
			exit();
			break;
			default:
				// Items this switch does not know are passed on to the base class, whose result is
				// returned.
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}

	/**
	 * Rebuilds the whole text and moves the cursor to its end. For example "12" plus a button
	 * tagged "3" gives "123" with the cursor at 3; backspace on "12" gives "1", and backspace on
	 * empty text leaves it empty. btn is only read when isBackspace is false.
	 */
	public void UpdateDialString(ImageButton btn, Boolean isBackspace) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(mEtDialPadInput.getText().toString());
		if (isBackspace) {
			// Delete the last char
			int length = stringBuilder.length();
			if (length != 0)
				stringBuilder.deleteCharAt(length - 1);
		} else {
			// Append btn tag to dial string
			stringBuilder.append(btn.getTag());
		}
		mEtDialPadInput.setText(stringBuilder);
		mEtDialPadInput.setSelection(stringBuilder.length());
	}
	

	@Override
	public void onBackPressed() {
		// The events wrapper exists only in the main layout; when it is visible, back hides it,
		// clears the displayed flag and rebuilds the tab instead of leaving the activity.
		View v = findViewById(R.id.eventsWrapper);
		if(v != null)
		{
		int vis = v.getVisibility();

		if (vis == View.VISIBLE) {
			Log.d(LOG_TAG, "onBackPressed events toggle Visibility to invisible");
			v.setVisibility(View.INVISIBLE);
			mStorage.setIsEventsLogDisplayed(false);
			startSelectedTab();
		} else {
			super.onBackPressed();
		}
		}
		else
		{
			super.onBackPressed();
		}

	}

	/**
	 * A long press on backspace clears the whole number; other views report the event as not
	 * handled.
	 */
	@Override
	public boolean onLongClick(View view) {
		boolean handled = false;

		switch (view.getId()) {
		case R.id.ButtonBackspace: {
			mEtDialPadInput.setText("");
			mEtDialPadInput.setSelection(0);

			handled = true;
			break;
		}
		}

		return handled;
	}

	private void settings() {
		// settings are only available when the service is initialized or failed
		if (mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_RUNNING ||
			mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED)
		{
			Intent settingsActivity = new Intent(MainAct.this, AppPreferences.class);
			settingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsActivity);
			Log.i(LOG_TAG, "Called to start settingsActivity");
		}
		else
		{
			Log.d(LOG_TAG, "Called to start settingsActivity while already restarting, ignoring");
			Toast.makeText(this,
					"Settings unavailable while BEEHD is restarting." + "\n" +
							"Please try again in a few moments", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Offers three fixed labels and sends the chosen label itself to the service under the
	 * "service" key.
	 */
	private void cloudSelect() {
		Log.i(LOG_TAG, "Called to raise cloud sample selection");
		final CharSequence[] items = { "Connect Me", "Busy", "Free" };

		AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
		builder.setTitle(R.string.cloud_samples);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Bundle temp = new Bundle();
				temp.putString("service", (String) items[item]);
				SendMessageToService(AppService.MSG_CLOUD_SERVICE, 0, 0, temp);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only asks the service to close; the activity is finished later when MSG_CLOSE_MAIN_ACTIVITY
	 * arrives.
	 */
	private void exit() {
		Log.d(LOG_TAG, "ButtonExit start processing");
		Bundle temp = new Bundle();
		temp.putString("exit", "exit");
		SendMessageToService(AppService.MSG_CLOSE_APPLICATION, 0, 0, temp);
		Log.d(LOG_TAG, "ButtonExit end processing");
	}

	@Override
	public void onClick(View view) {

		int tone = 0;

		boolean bDigitBut = false;
		switch (view.getId()) {
		// On extra-large screens the tab buttons toggle: History from tab 0 goes to 2 and from 1
		// or 2 back to 0; Contacts from 0 goes to 1 and from 1 or 2 back to 0. Small screens just
		// switch to that tab.
		case R.id.ButtonHistory:
		{
			if (mXLarge)
			{
				if (mSelectedTab == 0)
				{
					mSelectedTab = 2;
				}
				else if (mSelectedTab == 1)
				{
					mSelectedTab = 0;
				}
				else if (mSelectedTab == 2)
				{
					mSelectedTab = 0;
				}
			}
			else
			{
				mSelectedTab = 2;
			}
			startSelectedTab();
			break;
		}

		case R.id.ButtonContacts:
		{
			if (mXLarge)
			{
				if (mSelectedTab == 0)
				{
					mSelectedTab = 1;
				}
				else if (mSelectedTab == 1)
				{
					mSelectedTab = 0;
				}
				else if (mSelectedTab == 2)
				{
					mSelectedTab = 0;
				}
			}
			else
			{
				mSelectedTab = 1;
			}
			startSelectedTab();
			break;
		}

		case R.id.ButtonDialer:
		{
			mSelectedTab = 0;
			startSelectedTab();
			break;
		}
		case R.id.ProtocolButton:
		{
			// With both protocols enabled and secure transport on, the button cycles SIP, then
			// SIPS, then H323, then back to SIP. Without secure transport it goes from SIP
			// straight to H323, or stays on SIP in a build without H323.
			if (callProt == RvV2oipCallProtocol.SIP_CALL)
			{
				if (mSecureCall==true)
				{
					// Had secure call before, toggle to H323
					if (GlobalStorage.sCompileTimeCondition.isEnableH323())
					{
						mSecureCall = false;
						callProt = RvV2oipCallProtocol.H323_CALL;
						mProtocolButton.setImageDrawable(getResources().getDrawable(R.drawable.inline_btn_h323));
					}
					else
					{
						mSecureCall = false;
						mProtocolButton.setImageDrawable(getResources().getDrawable(R.drawable.inline_btn_sip));
					}
				}
				else
				{
					if (mStorage.getUseSecureTransport())
					{
						mSecureCall = true; 
						mProtocolButton.setImageDrawable(getResources().
								getDrawable(R.drawable.inline_btn_sips));
					}
					else if (GlobalStorage.sCompileTimeCondition.isEnableH323())
					{
						mSecureCall=false;
						callProt = RvV2oipCallProtocol.H323_CALL;
						mProtocolButton.setImageDrawable(getResources().
								getDrawable(R.drawable.inline_btn_h323));
					}
				}
			}
			else if (callProt == RvV2oipCallProtocol.H323_CALL)
			{
				if (GlobalStorage.sCompileTimeCondition.isEnableSip())
				{
					mSecureCall = false;
					callProt = RvV2oipCallProtocol.SIP_CALL;
					mProtocolButton.setImageDrawable(getResources().getDrawable(R.drawable.inline_btn_sip));
				}
			}

			// Both values are stored after every press, so startDialerInt shows the same choice
			// after a layout rebuild.
			mStorage.setLastProtocol(callProt);
			mStorage.setLastSecureCall(mSecureCall);
			break;
		}

		// Each keypad case only picks a tone and marks the press as a digit; the tone is played
		// and the button's tag appended after the switch.
		case R.id.Button01: {
			tone = ToneGenerator.TONE_DTMF_1;
			bDigitBut = true;
			break;
		}
		case R.id.Button02: {
			tone = ToneGenerator.TONE_DTMF_2;
			bDigitBut = true;
			break;
		}
		case R.id.Button03: {
			tone = ToneGenerator.TONE_DTMF_3;
			bDigitBut = true;
			break;
		}
		case R.id.Button04: {
			tone = ToneGenerator.TONE_DTMF_4;
			bDigitBut = true;
			break;
		}
		case R.id.Button05: {
			tone = ToneGenerator.TONE_DTMF_5;
			bDigitBut = true;
			break;
		}
		case R.id.Button06: {
			tone = ToneGenerator.TONE_DTMF_6;
			bDigitBut = true;
			break;
		}
		case R.id.Button07: {
			tone = ToneGenerator.TONE_DTMF_7;
			bDigitBut = true;
			break;
		}
		case R.id.Button08: {
			tone = ToneGenerator.TONE_DTMF_8;
			bDigitBut = true;
			break;
		}
		case R.id.Button09: {
			tone = ToneGenerator.TONE_DTMF_9;
			bDigitBut = true;
			break;
		}
		case R.id.ButtonAsterisk: {
			tone = ToneGenerator.TONE_DTMF_S;
			bDigitBut = true;
			break;
		}
		case R.id.Button00: {
			tone = ToneGenerator.TONE_DTMF_0;
			bDigitBut = true;
			break;
		}
		case R.id.ButtonPound: {
			tone = ToneGenerator.TONE_DTMF_P;
			bDigitBut = true;
			break;
		}
		case R.id.ButtonDot: {
			tone = ToneGenerator.TONE_DTMF_S;
			bDigitBut = true;
			break;
		}

		case R.id.ButtonDial: {

			// Uses the same restart and network checks as onItemClick, then dials the typed text
			// with every option off.
			if (GlobalStorage.isRestartingRefreshing())
			{
				Log.d(LOG_TAG, "ButtonDial " + getString(R.string.call_not_allowed_while_restarting));
				Toast.makeText(MainAct.this,
							   getString(R.string.call_not_allowed_while_restarting),
							   Toast.LENGTH_LONG).show();
			}
			else
			{
				if (NetworkUtils.getFirstRealIpAddress().contains("cannot"))
				{
					Log.e(LOG_TAG, "Network disconnected,Can not dial, cannot access local IP");
					Toast.makeText(this, R.string.network_disconnected, Toast.LENGTH_LONG).show(); 
				}
				else
				{
					Log.d(LOG_TAG, "R.id.ButtonDial Start");
					dial(mEtDialPadInput.getText().toString(),false,false,false,false,false);
					Log.d(LOG_TAG, "R.id.ButtonDial End");
				}
			}
			break;
		}

		case R.id.ButtonBackspace: {
			UpdateDialString((ImageButton) view, true);
			break;
		}

		default:
			break;
		}
		// The view's tag, not the tone, decides which character is added to the number.
		if (bDigitBut) {
			playTone(tone);
			UpdateDialString((ImageButton) view, false);
		}
	}

	void playTone(int tone) {
		// Plays for TONE_LENGTH_MS, 150 ms, on the system stream.
		if (mDTMFToneEnabled) {
			mToneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
	}
	
	/**
	 * Sets each LED: for a protocol disabled at build time the LED and its label are removed from
	 * the status row, otherwise it shows on when registered, a flashing error when that protocol
	 * reports an error, and off otherwise. A SIP error only flashes when the sip_useRegistrar
	 * preference is true.
	 */
	void setRegistrationLeds() {
		status_sip = (ImageView) findViewById(R.id.status_sip);
		status_gk = (ImageView) findViewById(R.id.status_gk);
		// Any pending flash is cancelled before the LEDs are re-evaluated, so stale flashes do not
		// start on a changed state.
		if (flashTimer!=null){
			flashTimer.cancel();
			flashTimer.purge();
			flashTimer=null;
		}
		if (status_sip!=null) {
			boolean useRegistrar = GlobalStorage.mPrefs.getBoolean("sip_useRegistrar", false);
			if (!GlobalStorage.sCompileTimeCondition.isEnableSip()) {
				TableRow status_row = (TableRow) findViewById(R.id.status_row);
				status_row.removeView(status_sip);
				status_row.removeView(findViewById(R.id.text_sip));
			} else if (GlobalStorage.bRegisteredToSip ) {
				status_sip.setImageResource(R.drawable.led_small_on);
			} else if (GlobalStorage.bSipError && useRegistrar ) {
				status_sip.setBackgroundResource(R.anim.error_led);
				// flashTimer is shared by both LEDs: if the SIP branch already scheduled a task
				// the H.323 branch does not add another, and that single FlashTask starts
				// whichever animations still have their error flag set.
				if(flashTimer==null){
					flashTimer = new Timer();
					Log.d(LOG_TAG,"schedule FlashTask");
					flashTimer.schedule(new FlashTask(), 1000);       //in ms
				}
			} else {
				status_sip.setImageResource(R.drawable.led_small_off);
			}
		}

		if (status_gk!=null) {
			if (!GlobalStorage.sCompileTimeCondition.isEnableH323()) {
				TableRow status_row = (TableRow) findViewById(R.id.status_row);
				status_row.removeView(status_gk);
				status_row.removeView(findViewById(R.id.text_gk));
			} else if (GlobalStorage.bRegisteredToH323) {
				status_gk.setImageResource(R.drawable.led_small_on);
			} else if (GlobalStorage.bH323Error) {
				status_gk.setBackgroundResource(R.anim.error_led);
				if(flashTimer==null){
					flashTimer = new Timer();
					Log.d(LOG_TAG,"schedule FlashTask");
					flashTimer.schedule(new FlashTask(), 1);       //in ms
				}
			} else {
				status_gk.setImageResource(R.drawable.led_small_off);
			}
		}
	}
	
	/**
	 * One-shot task that starts the error animations that setRegistrationLeds placed as the LED
	 * backgrounds; it checks the error flags again when it runs, so a cleared error does not
	 * flash.
	 */
	class FlashTask extends TimerTask {
		public void run() {
			Log.d(LOG_TAG,"FlashTask.run()");
			Log.d(LOG_TAG,"FlashTask: GlobalStorage.bSipError = " + GlobalStorage.bSipError);

			// This runs on the Timer thread; the animations start on the UI thread, which also
			// clears status_sip and status_gk in onPause, so views cleared there are skipped rather
			// than started.
			runOnUiThread(new Runnable() {
				public void run() {
					if (status_sip!=null && GlobalStorage.bSipError == true) {
						Log.d(LOG_TAG,"FlashTask: get anim");
						AnimationDrawable flash=(AnimationDrawable) status_sip.getBackground();
						Log.d(LOG_TAG,"FlashTask start sip");
						flash.start();
					}
					if (status_gk!=null && GlobalStorage.bH323Error == true) {
						AnimationDrawable flash=(AnimationDrawable) status_gk.getBackground();
						Log.d(LOG_TAG,"FlashTask start gk");
						flash.start();
					}
				}
			});

			// Cancels only this task; the Timer itself is cancelled in onPause or by the next
			// setRegistrationLeds.
			cancel();
		}
	}
	@Override
	void messageHandler(Message msg) {
		// mStorage is null after onDestroy, so messages that arrive later are logged and dropped.
		if (mStorage == null ) {
			Log.i(LOG_TAG, "ERROR call messageHandler while mStorage== null");
		}
		else 
		{
			switch (msg.what) 
			{
				case AppService.MSG_SET_VALUE:
					Log.i(LOG_TAG, "IncomingHandler: MSG_SET_VALUE");
					break;

				case AppService.MSG_SEND_DIAL_STRING:
					Log.i(LOG_TAG, "IncomingHandler: MSG_SEND_DIAL_STRING " + msg.arg1);
					break;

				case AppService.MSG_NEW_HISTORY_ENTRY:
				{
					GlobalStorage.CallType CurrCalltype = GlobalStorage.CallType.Incoming; // default to incoming
					if(msg.arg1 == 0) // 0 is incoming call
					{
						CurrCalltype = GlobalStorage.CallType.Incoming;
					}
					else if(msg.arg1 == 1) // 1 is outgoing call
					{
						CurrCalltype = GlobalStorage.CallType.Outgoing;
					}
					else if(msg.arg1 == 2) // 2 is missed call
					{
						CurrCalltype = GlobalStorage.CallType.Missed;
					}
					Log.d(LOG_TAG, " " + "Processing" + " " + "MSG_NEW_HISTORY_ENTRY" + " Start");
					// The service sends entry details in a Bundle in msg.obj; this and the other
					// handlers below read it without a null check.
					String uri = ((Bundle) msg.obj).getString("uri");
					String name = ((Bundle) msg.obj).getString("name");
					mStorage.historyListNewEntry(uri, name, CurrCalltype);

					break;
				}
				
				case AppService.MSG_CLOSE_MAIN_ACTIVITY:
					Log.i(LOG_TAG, "IncomingHandler: MSG_CLOSE_MAIN_ACTIVITY");
					finish();
					break;

				case AppService.MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY:
					Log.i(LOG_TAG, "IncomingHandler: MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY");
					// Returns unless the splash is still showing and the service is running, so
					// this message only finishes startup when the init-completed message has not
					// already replaced the splash.
					if (!mSplashVisible || (mStorage.getServiceState() != GlobalStorage.SERVICE_STATE_RUNNING)) {
						return;
					}
					// falls through to the init completed handling

				case AppService.MSG_SERVICE_INIT_COMPLETED_ACTIVITY:
					handleMsgServiceInitCompleted();
					break;

				case AppService.MSG_SERVICE_REG_STATE_CHANGED:
					setRegistrationLeds();
					break;

				case AppService.MSG_CONTACT_ADDED:
				{
					Log.i(LOG_TAG, "IncomingHandler: MSG_CONTACT_ADDED");
					String uri = ((Bundle) msg.obj).getString("uri");
					String disp = ((Bundle) msg.obj).getString("name");					
			        // An upper-case "SIP:" prefix is rewritten to lower case, so "SIP:100@host" is
			        // stored as "sip:100@host"; other prefixes are kept as they are.
			        if (uri.startsWith("SIP:"))
			        {
			        	String tmp = uri.substring(4);
			        	tmp = "sip:" + tmp;
			        	uri = tmp;
			        }				
					mStorage.contactListNewEntry(uri, disp, false, false, false, false, false, false);
					
					break;
				}
				
				case AppService.MSG_CONTACT_REMOVED:
				{
					Log.i(LOG_TAG, "IncomingHandler: MSG_CONTACT_REMOVED");
					String uid = ((Bundle) msg.obj).getString("uri");
					String disp = ((Bundle) msg.obj).getString("name");		
			        // The contact is found by both uri and name before being deleted at that
			        // position.
			        int position = mStorage.contactListPosition(uid, disp);
			        mStorage.contactListDeleteEntry(position);
					break;
				}

				case AppService.MSG_PRESENCE_UPDATED:
				{
					Log.i(LOG_TAG, "IncomingHandler: MSG_PRESENCE_UPDATED");
					String uri = ((Bundle) msg.obj).getString("uri");
					String name = ((Bundle) msg.obj).getString("name");
					int status = ((Bundle) msg.obj).getInt("status");
					
					// The status is stored against the contact, then the contact list is redrawn
					// if it has been created.
					mStorage.setPresenceStatus(uri, name, status);
					if(m_contactListAdapter != null)
					{
						m_contactListAdapter.notifyDataSetInvalidated();
					}
					
					break;
				}
				
				case AppService.MSG_PRESENCE_CLEARED:
					if (mStorage == null) {
						Log.i(LOG_TAG, "ERROR mStorage== null");
					break;
					}
					mStorage.clearPresenceStatus();
					if(m_contactListAdapter != null)
					{
						m_contactListAdapter.notifyDataSetInvalidated();
					}
					break;
				
				case AppService.MSG_MESSAGE_RECEIVED:
				{
					Log.i(LOG_TAG, "IncomingHandler: MSG_MESSAGE_RECEIVED");
					String remoteAddress = ((Bundle) msg.obj).getString("remoteAddress");
					String text = ((Bundle) msg.obj).getString("text");
					mStorage.IMListNewEntry(remoteAddress, text, true, false);
					Toast.makeText(this,text+"\n"+remoteAddress, Toast.LENGTH_LONG).show();
					if (m_contactListAdapter != null) {
						m_contactListAdapter.notifyDataSetInvalidated();
					}
					break;
				}
				
				case AppService.MSG_MESSAGE_SEND_ERROR:
				{
					Log.i(LOG_TAG, "IncomingHandler: MSG_MESSAGE_RECEIVED");
					String remoteAddress = ((Bundle) msg.obj).getString("remoteAddress");
					String text = ((Bundle) msg.obj).getString("text");
					mStorage.IMListNewEntry(remoteAddress, text, true, true);

					Toast.makeText(this,text+"\n"+remoteAddress, Toast.LENGTH_SHORT).show();
					break;
				}
				
				case AppService.MSG_MESSAGE_SESSION_CREATED:
				{
					Log.i(LOG_TAG, "IncomingHandler: MSG_MESSAGE_SESSION_CREATED");
					String sessionId = ((Bundle) msg.obj).getString("sessionId");
					String remoteAddress = ((Bundle) msg.obj).getString("remoteAddress");
					
					Log.i(LOG_TAG, "IncomingHandler: MSG_MESSAGE_SESSION_CREATED Before mStorage.addMessagesSession() remoteAddress "+
							remoteAddress+ " sessionId " + sessionId);
					
					mStorage.addMessagesSession(sessionId, remoteAddress);
					break;
				}
				
				case AppService.MSG_MESSAGE_SESSION_DESTROYED:
				{
					Log.i(LOG_TAG, "IncomingHandler: MSG_MESSAGE_SESSION_DESTROYED");
					String sessionId = ((Bundle) msg.obj).getString("sessionId");
					String remoteAddress = ((Bundle) msg.obj).getString("remoteAddress");
				
					Log.i(LOG_TAG, "IncomingHandler: MSG_MESSAGE_SESSION_CREATED Before mStorage.removeMessagesSession() remoteAddress "+
							remoteAddress+ " sessionId " + sessionId);
					mStorage.removeMessagesSession(sessionId, remoteAddress);
					break;
				}
			 
			}
		}
	}
	
	/**
	 * Only changes views the splash layout contains; under another layout both lookups return null
	 * and nothing happens.
	 */
	private void splashFailed() {
		TextView ldMsg = (TextView) findViewById(R.id.SplashStatus);
		if (ldMsg != null) {
			ldMsg.setText("Initialization failed.\nPlease check configuration and try again.");
			ldMsg.setTextColor(Color.WHITE);
		}

		ProgressBar prog = (ProgressBar) findViewById(R.id.SplashProgressBar);
		if (prog != null) {
			prog.clearAnimation();
			prog.setVisibility(View.GONE);
		}
	}

	public void setDevPermissions() {
		GlobalStorage.bGotRoot = false;
	}

	// ------------------------------------------------------------------------------
	// Method Name: checkLocalIpAddress()
	//
	// Description: Check the local ip address and restart the service if it changed
	//
	// ------------------------------------------------------------------------------
	public void checkLocalIpAddress() {
		// On a lost network the saved address is cleared, so the next real address always counts
		// as a change and restarts the service; the activity is only finished while the splash is
		// showing.
		String localIp = NetworkUtils.getFirstRealIpAddress();
		if (localIp.contains("cannot")) {
			Log.e(LOG_TAG, "Network disconnected, cannot access local IP");
			GlobalStorage.setLocalIp("");
			if (mSplashVisible) {
				Toast.makeText(this, R.string.network_disconnected_toast, Toast.LENGTH_LONG)
						.show();
				Log.e(LOG_TAG, "Network disconnected, cannot start!");
				finish();
			}

		} else {
		if (mNetworkAlertDialog !=null){
			mNetworkAlertDialog.dismiss();
			mNetworkAlertDialog=null;
			}
		
			// With a predefined address that address is shown and the change check is skipped, so
			// network changes do not restart the service in that mode.
			if(GlobalStorage.isPredefinedAddressAvailable())
			{
				ShowIpAddress(GlobalStorage.getLocalIpAddressForConfigureEngine());
			}
			else
			{
			ShowIpAddress(localIp);

			String savedLocalIp = GlobalStorage.getLocalIp();
			if (!savedLocalIp.contentEquals(localIp)) {
				Log.w(LOG_TAG, "Network address changed, restart required");
				if ((mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_RUNNING) ||
						(mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_FAILED)) {
					ServiceRestart();
				}
				GlobalStorage.setLocalIp(localIp);
			}
			}
		}
	}

	//------------------------------------------------------------------------------
	// Method Name: checkSystemDelay()
	//
	// Description: check system delay in Audio preferences, alert if it is 0
	//
	//------------------------------------------------------------------------------
	public void checkSystemDelay() {
		// A missing SystemDelay preference defaults to "0", so it counts as uncalibrated and also
		// raises the alert.
		String audioSysDelay = GlobalStorage.mPrefs.getString("SystemDelay", 
				"0");

		if (audioSysDelay.contentEquals("0")) {
			Log.e(LOG_TAG, "System Delay is 0, alerting");
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setCancelable(true);
			builder.setIcon(R.drawable.menu_mic_mute);
			builder.setTitle(R.string.calibrate_audio_system_delay);
			builder.setMessage(R.string.calibrate_audio_system_delay_msg);
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	        });
	        
	        AlertDialog sysDelayAlertAlertDialog = builder.create();
	        // The dialog can still be closed with back, but not by a touch outside it; OK does
	        // nothing beyond closing it.
	        sysDelayAlertAlertDialog.setCanceledOnTouchOutside(false);
	        sysDelayAlertAlertDialog.setOwnerActivity(this);
	        sysDelayAlertAlertDialog.show();

		}
	}

	@SuppressLint("DefaultLocale")
	private void dial(String destination,boolean bEncryption,boolean bForceNoIce,boolean bForceNoBfcp,boolean bForceBfcpOnTcp,boolean bUseTlsSipScheme) {
		// Empty input or a bare prefix with nothing after it is ignored without any message.
		if (destination.contentEquals("") ||
		    destination.contentEquals("sip:") ||
		    destination.contentEquals("sips:") ||
		    destination.contentEquals("H323:")) {
			return;
		}
		String displayDest = destination;
		
		// The sip: and sips: prefixes are matched case-insensitively and the H.323 ones
		// case-sensitively. For example "sips:100@host" selects SIP, sets the secure flag and
		// displays "100@host"; a destination without a known prefix keeps the protocol and secure
		// flag set by the protocol button.
		if (destination.toLowerCase().startsWith("sip:")) {
			callProt=RvV2oipCallProtocol.SIP_CALL;
			displayDest = destination.substring(4);
			mSecureCall=false;
		}
		else if (destination.toLowerCase().startsWith("sips:")) {
			callProt=RvV2oipCallProtocol.SIP_CALL;
			displayDest = destination.substring(5);
			mSecureCall = true;
		}
		else if (destination.startsWith("H323:TA:")) {
			callProt=RvV2oipCallProtocol.H323_CALL;
			displayDest = destination.substring(8);
			mSecureCall=false;
		}
		else if (destination.startsWith("H323:TEL:")) {
			callProt=RvV2oipCallProtocol.H323_CALL;
			displayDest = destination.substring(9);
			mSecureCall=false;
		}
		// The same build-time overrides as in startDialerInt apply here, after the prefix has
		// chosen a protocol.
		if ((GlobalStorage.sCompileTimeCondition.isEnableH323() == false) && callProt == RvV2oipCallProtocol.H323_CALL)
		{
			callProt=RvV2oipCallProtocol.SIP_CALL;
		}
		if ((GlobalStorage.sCompileTimeCondition.isEnableSip() == false) && callProt == RvV2oipCallProtocol.SIP_CALL)
		{
			callProt=RvV2oipCallProtocol.H323_CALL;
		}

		// A secure call without configured secure transport only shows a toast; nothing is sent
		// and the dial string is not stored.
		if ((mSecureCall==true) && (!mStorage.getUseSecureTransport()))
		{
			Toast.makeText(MainAct.this,
					"Can't make secure call, please configure TLS transport protocol first in SIP Settings",
					Toast.LENGTH_SHORT).show();
		}
		else
		{

			// The protocol button is null until startDialerInt has run, for example when dialling
			// from the contact list in a small-screen layout.
			if (mProtocolButton != null)
			{
				if (callProt == RvV2oipCallProtocol.SIP_CALL)
				{
					if (mSecureCall == true)
					{
						mProtocolButton.setImageDrawable(getResources().
								getDrawable(R.drawable.inline_btn_sips));
					}
					else
					{
						mProtocolButton.setImageDrawable(getResources().
								getDrawable(R.drawable.inline_btn_sip));
					}
				}
				else if (callProt == RvV2oipCallProtocol.H323_CALL)
				{
					mProtocolButton.setImageDrawable(getResources().
							getDrawable(R.drawable.inline_btn_h323));
				}
			}

			if (mEtDialPadInput != null) {
				mEtDialPadInput.setText(displayDest);
			}

			mStorage.setDialNumber(displayDest);
			mStorage.setLastSecureCall(mSecureCall);

			Bundle temp = new Bundle();
			temp.putString("dial number", destination);
			temp.putBoolean("bEncryption",bEncryption);
			temp.putBoolean("bForceNoIce",bForceNoIce);
			temp.putBoolean("bForceNoBfcp",bForceNoBfcp);
			temp.putBoolean("bForceBfcpOnTcp",bForceBfcpOnTcp);
			temp.putBoolean("bUseTlsSipScheme",bUseTlsSipScheme);

			// The service gets the full destination with its prefix, the protocol code as arg1,
			// the secure flag as 1 or 0 in arg2, and the per-call options in the bundle.
			SendMessageToService(AppService.MSG_SEND_DIAL_STRING, callProt.get(), mSecureCall?1:0, temp);
		}
	}

	private void handleMsgServiceInitCompleted() {
		Log.i(LOG_TAG, "IncomingHandler: MSG_SERVICE_INIT_COMPLETED_ACTIVITY");
		try {
			// Any exception while building the layout is caught and reported with a toast, so one
			// failed init message does not end the activity.
			boolean isInitOk = mStorage.getServiceState() == GlobalStorage.SERVICE_STATE_RUNNING;
			showServiceInitOnSplash(isInitOk);
			if (!isInitOk) {
				Log.e(LOG_TAG, "handleMsgServiceInitCompleted -- Service init is "
						+ "not ok, dial will be not enabled");
				// service not initailized successfully - keeps dial button disabled
			} else {
				startSelectedTab();
				// Restores sensor orientation after ServiceConfigApply fixed it, then enables
				// dialling.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				enableDialButton(true);
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "handleMsgServiceInitCompleted failed, " + ex.getMessage(), 
					ex);

			Toast.makeText(MainAct.this,
					"Failed to handle service initialization", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Only updates the splash when its status view exists, that is while the splash layout is
	 * current.
	 */
	private void showServiceInitOnSplash(boolean isInitOk) {
		TextView ldMsg = (TextView) findViewById(R.id.SplashStatus);
		if (ldMsg != null) {
			if (isInitOk) {
				ldMsg.setText("Initialized successfully");
			} else {
				splashFailed(); // Display error
			}
		}
	}

	/**
	 * Does nothing while the dial pad has not been wired; in that case startDialerInt sets the
	 * button state when it runs.
	 */
	private void enableDialButton(boolean isEnable) {
		if (mBtnDial != null) {
			if (isEnable) {
				mBtnDial.setBackgroundResource(R.drawable.dialer_btn_bg_green);
				mBtnDial.setClickable(true);
			} else {
				mBtnDial.setBackgroundResource(R.drawable.dialer_btn_bg_gray_small);
				mBtnDial.setClickable(false);
			}
		}
	}

	class myBroadcastReceiver extends BroadcastReceiver{
		 @Override
		 public void onReceive(Context context, Intent intent) {
		  Log.i(LOG_TAG, "myBroadcastReceiver onReceive");
		  // The extras are only logged; the state change comes from checkLocalIpAddress, which
		  // reads the current address itself.
		  boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false);
		  Log.i(LOG_TAG, "noConnectivity = " + noConnectivity);
		  String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		  Log.i(LOG_TAG, "reason = " + reason);
		  boolean isFailover =  intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		  Log.i(LOG_TAG, "isFailover = " + isFailover);
		  NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		  Log.i(LOG_TAG, "currentNetworkInfo = " + currentNetworkInfo);
		  NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
		  Log.i(LOG_TAG, "otherNetworkInfo = " + otherNetworkInfo);
		  checkLocalIpAddress();
		 }
		}

	private myBroadcastReceiver mConnReceiver = new myBroadcastReceiver();
	private boolean bConnReceiverRegistered = false;

	private class CheckServerTime extends AsyncTask<String, String, Long> {
		@Override
		protected Long doInBackground(String... params) {
			Date start = new Date(); 
			Long getDate;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.disconnect();
				String getDateStr = connection.getHeaderField("Date");
				Log.d("CheckServerTime", url + " " + getDateStr + " in " + (new Date().getTime() - start.getTime()));
				getDate = Date.parse(getDateStr);
			} catch (Exception e) {
				Log.e("CheckServerTime", params[0] + " failed: " + e.toString() + " in " + (new Date().getTime() - start.getTime()));
				getDate = start.getTime();
			}
			return getDate;
		}

		@Override
		protected void onPostExecute(Long getDate) {
			long expireDate = Date.parse("2013/04/30");

			// Reads the activity's private preferences, where both stored values default to -1
			// when absent.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			long installDate = preferences.getLong("InstallDate", -1);
			long expiredDate = preferences.getLong("ExpiredDate", -1);

			if (expiredDate < 0)
			{
				// The difference is in milliseconds and compared with one day, 24 * 60 * 60 * 1000
				// = 86,400,000. Past that the server time is stored as ExpiredDate; otherwise the
				// first call stores it as InstallDate and returns.
				if (getDate - expireDate > 24 * 60 * 60 * 1000)
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("ExpiredDate", getDate);
					editor.commit();
				}
				else {
					if (installDate == -1) {
						// save current date as install date
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong("InstallDate", getDate);
						editor.commit();
					}
					return;
				}
			}

			preferences = null;

			installDate = preferences.getLong("InstallDate", -1);
		}
	};

	/**
	 * Reads the history straight from mStorage on every call; getItem and getItemId both return
	 * the position, and callers fetch entries from storage by position.
	 */
	private class HistoryListAdapter extends BaseAdapter {
		private Context mContext;

		public HistoryListAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mStorage.historyListGetCount();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both formats come from string resources, so their patterns can change per locale.
			DateFormat dateFormat = new SimpleDateFormat(getString(R.string.history_date_format));
			DateFormat timeFormat = new SimpleDateFormat(getString(R.string.history_time_format));
			
			// A new row is inflated for every position; convertView is not reused.
			View newView = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);
			TextView tv = (TextView) newView.findViewById(R.id.HistEntTextName);
			// A null or empty name shows the unknown-name text; the address, date and time are
			// always filled in.
			if (mStorage.historyListGetEntry(position).name != null
					&& !mStorage.historyListGetEntry(position).name
							.contentEquals("")) {
				tv.setText(mStorage.historyListGetEntry(position).name);
			} else {
				tv.setText(R.string.name_unknown);
			}
			

			tv = (TextView) newView.findViewById(R.id.HistEntTextAddress);
			tv.setText(mStorage.historyListGetEntry(position).dialString);

			tv = (TextView) newView.findViewById(R.id.HistEntTextDate);
			tv.setText(dateFormat.format(mStorage.historyListGetEntry(position).date));

			tv = (TextView) newView.findViewById(R.id.HistEntTextTime);
		    tv.setText(timeFormat.format(mStorage.historyListGetEntry(position).date));

			ImageView iv = (ImageView) newView.findViewById(R.id.HistEntImg);
			// The icon follows the call type; a type outside the three cases leaves the layout's
			// default image.
			switch (mStorage.historyListGetEntry(position).type) {
			case Incoming:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.hist_list_in));
				break;

			case Outgoing:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.hist_list_out));
				break;

			case Missed:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.hist_list_miss));
				break;
			default:
				break;
			}

			return newView;
		}
	}

	/**
	 * Same pattern as the history adapter over the events list, with its own time format and an
	 * icon chosen by severity.
	 */
	private class EventsListAdapter extends BaseAdapter {
		private Context mContext;

		public EventsListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mStorage.eventsListGetCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DateFormat dateFormat = new SimpleDateFormat(getString(R.string.history_date_format));
			DateFormat timeFormat = new SimpleDateFormat(getString(R.string.events_time_format));

			View newView = LayoutInflater.from(mContext).inflate(R.layout.event_item, null);
			TextView tv = (TextView) newView.findViewById(R.id.EventEntTextName);
			// A null or empty event text shows the unknown-name text instead.
			if (mStorage.eventsListGetEntry(position).data != null
					&& !mStorage.eventsListGetEntry(position).data.contentEquals("")) {
				tv.setText(mStorage.eventsListGetEntry(position).data);
			} else {
				tv.setText(R.string.name_unknown);
			}
			

			tv = (TextView) newView.findViewById(R.id.EventEntTextAdditional);
			tv.setText(mStorage.eventsListGetEntry(position).additionalData);

			tv = (TextView) newView.findViewById(R.id.EventEntTextDate);
			tv.setText(dateFormat.format(mStorage.eventsListGetEntry(position).date));

			tv = (TextView) newView.findViewById(R.id.EventEntTextTime);
			tv.setText(timeFormat.format(mStorage.eventsListGetEntry(position).date));
			
			ImageView iv = (ImageView) newView.findViewById(R.id.EventEntImg);
			// Each of the five severities maps to a coloured flag; any other value keeps the
			// layout's default image.
			switch (mStorage.eventsListGetEntry(position).severity) {
				case RvV2oipClientNotifierSeverityTypeInfo:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.notificationflaggreen));
					break;
				case RvV2oipClientNotifierSeverityTypeWarning:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.notificationflagorange));
					break;
				case RvV2oipClientNotifierSeverityTypeMinor:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.notificationflagyellow));
					break;
				case RvV2oipClientNotifierSeverityTypeMajor:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.notificationflaglilac));
					break;
				case RvV2oipClientNotifierSeverityTypeCritical:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.notificationflagred));
					break;

				default:
					break;
			}
			return newView;
		}
	}
	
	// This class filters input to allow just the required characters
	private class TextInputFilter implements InputFilter {
		private String mFormat;

		public TextInputFilter(String format) {
			mFormat = format;
		}

		/**
		 * Returning "" drops the whole inserted range as soon as one character is outside mFormat,
		 * while null keeps the input unchanged. For example pasting "ab c" inserts nothing because
		 * the space is not allowed, while "abc" is kept.
		 */
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				char ch = source.charAt(i);
				if (mFormat.indexOf(ch) < 0)
					return "";
			}
			return null;
		}
	}
}
