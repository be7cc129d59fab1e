/*
 * Drives the in-call screen for one audio or video call whose signalling and media run in a bound
 * service. Service messages arrive in messageHandler, which switches between the video and audio
 * layouts, sizes the two video surfaces, and tracks connection, hold, mute, transfer and direction
 * state in shared fields (bRunVideo, bConnected, bInBackground, bClosing). User input from the
 * menu, buttons, contact list, back key and proximity sensor becomes a Bundle with a "Command"
 * string, sent through SendMessageToService. When UseJavaCamera() is true, the activity opens the
 * camera on a helper HandlerThread and pushes each preview frame to VideoDevInterface. The service
 * learns the surfaces are usable only once both surfaceCreated callbacks have run, and onResume
 * rebuilds the layout and surfaces on every resume.
 */
package com.calmelio.beehd.gui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmelio.beehd.defs.CallHoldStatus;
import com.calmelio.beehd.defs.CallVideoDirection;
import com.calmelio.beehd.defs.RvV2oipCallInfo;
import com.calmelio.beehd.defs.RvV2oipClientWinType;
import com.calmelio.beehd.defs.RvV2oipMediaDirection;
import com.calmelio.beehd.defs.RvV2oipMediaStreamInfo;
import com.calmelio.beehd.defs.RvV2oipMediaType;
import com.calmelio.beehd.defs.RvV2oipTransferState;
import com.calmelio.beehd.utils.VideoDevInterface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.jallanor.uctogether.R;

/**
 * The activity is the callback target for both surface holders, camera preview frames, the
 * proximity sensor, every button and the contact list, so each callback first tells its source
 * apart by holder identity, view id or parent id.
 */
@SuppressLint("DefaultLocale")
public class VideoAct extends ClientActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback, CompileTimeCondition,
		SensorEventListener, OnClickListener, OnItemClickListener {
	/**
	 * Built from the runtime class name and also used as the wake lock tag and as the name of the
	 * camera HandlerThread.
	 */
	private final String LOG_TAG = this.getClass().getName();
	/**
	 * Compile-time switch that gates most of the logging in this class.
	 */
	private static final boolean PRINT_DEBUGINFO = true;	

	public static final int SKY_MODE_NO_PARAM = 0; 
	public static final int SKY_MODE_VT = 1;
	public static final int SKY_MODE_VOIP = 2;
	public static final int SKY_MODE_TDMB = 3;
	public static final int SKY_MODE_AUTOANSWER = 4;
	public static final int SKY_MODE_DEFAULT = SKY_MODE_NO_PARAM;
	/**
	 * Return value of PushPreviewBuffer that makes onPreviewFrame drop the next preview frame.
	 */
	public static final int RV_ERROR_TRY_AGAIN = -9  ;

	/**
	 * Chooses what a tap on the shared contact list does; ShowContactList sets it and onItemClick
	 * reads it.
	 */
	enum ContactListTargetType {
		Messaging,
		Transfer
	};

	/**
	 * Shared store for contacts, instant message history and message session ids; initialised in
	 * onCreate before any other use.
	 */
	GlobalStorage mStorage = new GlobalStorage();
	/**
	 * Address of the contact whose message thread is open; set when a contact is picked for
	 * messaging and read by the Enter key listener.
	 */
	private String uri = new String("");

	/**
	 * Timer that starts the spinner animation; replaced on each animated raise and cancelled when
	 * the call connects or the dialog closes.
	 */
	private Timer animTimer;
	/**
	 * Created on the first call-waiting message, reused for later ones, and released in onDestroy.
	 */
	private ToneGenerator toneG;
	private EditText editText1;
	IMArrayAdapter m_ImAdapter;
	ContactsDataAdapter m_contactListAdapter;
	/**
	 * Remembers whether the transfer menu entry picked was blind, until a contact is tapped in the
	 * list.
	 */
	private ContactListTargetType m_contactListTargetType;
	private boolean m_isTransferBlind;

	Menu mMenu; // The Main activity Menu
	/**
	 * Set in onPrepareDialog and cleared before each dismiss, so a non-null value means the
	 * calling dialog is showing.
	 */
	Dialog dialogCalling; // The Calling progress dialog (video mode only)

	PowerManager mPowerManager;
	/**
	 * Taken in onCreate and released in onDestroy, so it covers the activity's whole life.
	 */
	WifiManager.WifiLock mWifiLock;

	PowerManager.WakeLock mWakeLock; // A wake lock to illuminate backlight &
										// screen
	PowerManager.WakeLock mProxyLock; // A wake lock to dark screen (audio
										// mode)

	SensorManager mSensorManager;
	/**
	 * Its maximum range is the "far" reading in onSensorChanged.
	 */
	Sensor mProximity;

	/**
	 * Both surface views are looked up again from the layout on every setVideoSurface and set to
	 * null when going to the background.
	 */
	AppSurfaceView mLocalVideoSurface = null;
	AppSurfaceView mRemoteVideoSurface = null;

	/**
	 * surfaceCreated and surfaceDestroyed compare against these holders to tell the local preview
	 * from the remote view.
	 */
	SurfaceHolder mHolder = null;
	SurfaceHolder rHolder = null;

	/**
	 * The local and remote surfaces; only when both are non-null does surfaceCreated report the
	 * surfaces as ready.
	 */
	Surface mSurface;
	Surface rSurface;

	/**
	 * Opened on the MyHandlerThread looper but stopped, sized and released from the UI thread.
	 */
	Camera mCamera;
	/**
	 * Created lazily by startJavaCamera and quit in onPause, so each resume gets a new thread.
	 */
	private HandlerThread mThread = null;

	/**
	 * Requested preview size until changeJavaCameraResolution overwrites it with the size the
	 * camera accepted; also sets the preview buffer size and the local surface aspect ratio.
	 */
	int CameraWidth = 640;
	int CameraHeight = 480;

	// support of skip frame
	boolean bDiluteFrame = false;

	/**
	 * True selects the path where this activity runs the camera and pushes frames itself; false
	 * leaves capture to native code.
	 */
	static private boolean UseJavaCamera() {
		return GlobalStorage.sCompileTimeCondition.isSoftwareVideo();
	}

	/**
	 * Called for each filled preview buffer. When a push returns RV_ERROR_TRY_AGAIN, the next
	 * frame is skipped and the flag reset, so a busy consumer gets at most every other frame:
	 * frame 1 pushed and refused, frame 2 skipped, frame 3 pushed again.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {

		if (camera != null && data != null) {
			if (VideoAct.PRINT_DEBUGINFO && isFirstPreviewFrame) {
				isFirstPreviewFrame = false;
				Log.w(LOG_TAG, "First Preview frame " + data.length + " "
						+ CameraWidth + "x" + CameraHeight);
			}

			if (!bDiluteFrame) {
				int ret = devInt.PushPreviewBuffer(data, data.length,
						CameraWidth, CameraHeight, mCurrentFrameRotation);				
				// The size pushed is the size last set by changeJavaCameraResolution, and the
				// rotation is the one worked out in setCameraDisplayOrientation.
				if (ret == RV_ERROR_TRY_AGAIN) {
					bDiluteFrame = true;							
					Log.i(LOG_TAG,"onPreviewFrame. Dilute frame!");
				}
			} else {
				bDiluteFrame = false;
			}
				
			// The buffer goes back to the camera queue in every case; with
			// setPreviewCallbackWithBuffer the preview stops delivering once all ten queued
			// buffers are used.
			camera.addCallbackBuffer(data);
		}
	}

	VideoDevInterface devInt = null;

	/**
	 * Local mute flags; isMuteAudio also decides what is sent on connect when a mute was toggled
	 * before connection.
	 */
	boolean isMuteAudio = false;
	boolean isMuteVideo = false;

	/**
	 * Remote mute flags, set from MSG_CHANNEL_MUTED and shown as "REMOTE MUTE" in the call info
	 * table.
	 */
	boolean isRemoteMuteAudio = false;
	boolean isRemoteMuteVideo = false;
	/**
	 * Set when a video direction is downgraded and cleared by an upgrade; the call info table
	 * shows "STOPPED" for a video stream while it is set.
	 */
	boolean mRemoteVideoDowngraded = false;
	boolean mLocalVideoDowngraded = false;

	/**
	 * 1 means the loudspeaker is on and 0 means off; setSpeakerState may overwrite it with the
	 * route actually chosen.
	 */
	int speakerState = 0;

	// Call On-Hold Status (Local and Remote, Both Active and Other)
	private CallHoldStatus mHoldStatus = new CallHoldStatus();

	/**
	 * Sets up window flags, sensor, wake and wifi locks, and the service binding once per activity
	 * instance. Surfaces and layout views are handled in onResume, which sets the content view
	 * again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "OnCreate: MODEL=" + android.os.Build.MODEL);

		// Keeps the soft keyboard hidden when the call screen appears, including over the chat and
		// message fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState);

		if (VideoAct.PRINT_DEBUGINFO)
			Log.i(LOG_TAG, "OnCreate: bVideoActUseVideo="
					+ GlobalStorage.bVideoActUseVideo);

		// Must run before the adapters and contact list use the shared store.
		mStorage.init(getApplicationContext());

		{
			m_ImAdapter = new IMArrayAdapter(getApplicationContext(),
					R.layout.im_listitem);
		}

		devInt = new VideoDevInterface();

		// Volume keys adjust the voice call stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		// Full screen on every device model except one named model, which also gets the
		// non-fullscreen dialog theme in onCreateDialog.
		if (!android.os.Build.MODEL
				.contentEquals("Full Android on BlazeTablet")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// These flags let the call screen show over the lock screen and turn the display on for an
		// incoming or outgoing call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Registered here and removed only in onDestroy, so proximity events keep arriving while
		// paused.
		mSensorManager.registerListener(this, mProximity,
				SensorManager.SENSOR_DELAY_UI);

		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The proximity screen-off flag is passed as a literal; this lock is released in onDestroy
		// and is not acquired in the code here.
		final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
		mProxyLock = mPowerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK,
				LOG_TAG);

		WifiManager wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// From API 12 the high performance wifi mode is requested by its literal value; older
		// releases get the full mode.
		if (android.os.Build.VERSION.SDK_INT >= 12) {
			final int WIFI_MODE_FULL_HIGH_PERF = 3; // New for API 12
			mWifiLock = wfm
					.createWifiLock(WIFI_MODE_FULL_HIGH_PERF, "beehd");
			Log.i(LOG_TAG, "OnCreate: qaz SDK="
					+ android.os.Build.VERSION.SDK_INT);
		} else
			mWifiLock = wfm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"beehd");

		mWifiLock.acquire();

		// The activity stays bound for its whole life; onDestroy unbinds before calling super.
		doBindService();

		
		// Whether the call starts as video comes from a global flag set before launch;
		// MSG_CALL_VIDEO_UPGRADED sets it for later launches.
		bRunVideo = GlobalStorage.bVideoActUseVideo;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		// Created here but enabled only on the software video path in onResume and surfaceCreated;
		// every orientation event recomputes camera and surface orientation.
		orientationListener = new OrientationEventListener(this) {
			public void onOrientationChanged(int orientation) {
				setCameraDisplayOrientation();
			}
		};

		/* this is the main view */
		setContentView(R.layout.video);

		Log.d(LOG_TAG, "OnCreate >>");
	}

	// set camera display orientation according to device orientation and camera
	// direction
	// also set local and remote surface orientation accordingly.
	int activeCameraId = 1; // front camera
	/**
	 * Display rotation in degrees passed to setDisplayOrientation; at 90 or 270
	 * onMsgConfigureSurface swaps the local width and height.
	 */
	int mCurrentRotation = 0;
	/**
	 * Rotation sent with each preview frame, worked out before the front-camera mirror correction.
	 */
	int mCurrentFrameRotation = 0;

	private OrientationEventListener orientationListener = null;
	/**
	 * True while the call shows video; it chooses between the video and audio branches in nearly
	 * every handler.
	 */
	boolean bRunVideo = true;

	/**
	 * Current video direction of the call; it picks the upgrade menu title and the text of the
	 * upgrade and downgrade toasts.
	 */
	private CallVideoDirection mVideoDirection = CallVideoDirection.InOut;

	/**
	 * bClosing is set when the service closes the activity, after which dropCall and dial tone
	 * messages do nothing.
	 */
	boolean bClosing = false;
	boolean bConnected = false;
	boolean bInBackground = false;
	/**
	 * Toggled, not set, by each mute change before connection; when true at connect, the current
	 * mute state is sent.
	 */
	boolean bSendMuteAfterConnection = false;

	String strRemoteName = null;

	/**
	 * Works out both the frame rotation for the encoder and the display rotation for the preview.
	 * For example, a front camera mounted at 270 with the display at 0 gives frame rotation
	 * (270+0)%360 = 270 and display (360-270)%360 = 90; a back camera at 90 with the display at 90
	 * gives (90-90+360)%360 = 0 for both.
	 */
	public void setCameraDisplayOrientation() {
		if (mCamera == null) {
			Log.d(LOG_TAG, "setCameraDisplayOrientation - camera null");
		} else {

			Camera.CameraInfo info = new Camera.CameraInfo();

			// Uses activeCameraId, which OpenCamera switches when it falls back to the other
			// camera, so the info matches the open camera.
			Camera.getCameraInfo(activeCameraId, info);
			android.view.WindowManager winManager = (android.view.WindowManager) this
					.getSystemService(WINDOW_SERVICE);
			int rotation = winManager.getDefaultDisplay().getRotation();

			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			int result;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The frame rotation is kept before the mirror step, so the encoder gets the
				// sensor-relative angle and only the on-screen preview is mirrored.
				result = (info.orientation + degrees) % 360;
				mCurrentFrameRotation = result;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				result = (info.orientation - degrees + 360) % 360;
				mCurrentFrameRotation = result;
			}

			Log.d(LOG_TAG,
					"setCameraDisplayOrientation change from - result "
							+ result + " mCurrentRotation = "
							+ mCurrentRotation);

			// set camera display orientation
			mCurrentRotation = result;

			// The local surface is sized again right after mCurrentRotation changes, because its
			// width and height swap at 90 and 270 degrees.
			onMsgConfigureSurface(CameraWidth, CameraHeight,
					RvV2oipMediaDirection.TRANSMITTER);

			// The remote surface is resized only when its size is known to be non-zero.
			if ((mRemoteWidth != 0) && (mRemoteHeight != 0)) {
				Log.d(LOG_TAG, "setCameraDisplayOrientation RECEIVER");

				onMsgConfigureSurface(mRemoteWidth, mRemoteHeight,
						RvV2oipMediaDirection.RECEIVER);
			}

			Log.d(LOG_TAG, "setCameraDisplayOrientation - result " + result
					+ " info.orientation = " + info.orientation);

			mCamera.setDisplayOrientation(result);
		}
	}

	/**
	 * Re-fetches both surfaces from the current content view and registers this activity for their
	 * surface callbacks. It also takes a fresh bright-screen wake lock, in place of the one taken
	 * before (an earlier resume), and onDestroy releases it.
	 */
	private void setVideoSurface() {
		// The old lock is released before it is replaced, so resuming many times still leaves at
		// most one bright lock held.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, LOG_TAG);
		mWakeLock.acquire();

		mRemoteVideoSurface = (AppSurfaceView) findViewById(R.id.remotevideosurface);
		rHolder = mRemoteVideoSurface.getHolder();
		// Both holders register this activity, so surfaceCreated and surfaceDestroyed are called
		// for each surface of the newly set layout.
		rHolder.addCallback(this);

		// On the software video path the remote surface is a normal RGB_565 surface; otherwise it
		// is raised as a media overlay.
		if (UseJavaCamera()) {
			rHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			rHolder.setFormat(PixelFormat.RGB_565);
		} else {
			mRemoteVideoSurface.setZOrderMediaOverlay(true);
		}

		mRemoteVideoSurface.setVisibility(SurfaceView.VISIBLE);
		{

			mLocalVideoSurface = (AppSurfaceView) findViewById(R.id.localvideosurface);
			mHolder = mLocalVideoSurface.getHolder();

			// Push-buffer surfaces are what the legacy camera preview draws into.
			if (UseJavaCamera())
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mHolder.addCallback(this);

			// The local preview is raised above the remote view so the small preview in the corner
			// stays visible.
			mLocalVideoSurface.setZOrderMediaOverlay(true);
		}

		mLocalVideoSurface.setVisibility(SurfaceView.VISIBLE);

		if (VideoAct.PRINT_DEBUGINFO)
			Log.i(LOG_TAG, " setVideoSurface done ");
	}

	// ids for buttons that should be enabled only after connection is
	// established (for the overlayed dialpad)
	private static final int extraButtonIds[] = new int[] { R.id.Button00,
			R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
			R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08,
			R.id.Button09, R.id.ButtonAsterisk, R.id.ButtonPound,
			R.id.chatSend };

	/**
	 * Wires the dialpad and chat send buttons to onClick; ids missing from the current layout are
	 * skipped, so the same call works in both the video and audio layouts.
	 */
	private void enableExtraButtons() {
		for (int i : VideoAct.extraButtonIds) {
			View btn = this.findViewById(i);
			if (btn != null)
				btn.setOnClickListener(this);
		}
	}

	/**
	 * Clears bRunVideo first so that the later mute and speaker updates take their audio branches
	 * and update the audio-layout buttons. It then stops the camera on the software path and shows
	 * the audio layout and its calling banner.
	 */
	private void setAudioSurface() {
		bRunVideo = false;

		if (VideoAct.UseJavaCamera()) {
			Log.i(LOG_TAG, "camera onDestroy, time="
					+ System.currentTimeMillis() + " bRunVideo ="
					+ bRunVideo);

			stopCamera();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		showAudioCallDialog(true);
		showAudioCall();
	}

	/**
	 * 
	 * @brief : send supported camera resolution
	 */
	private void sendSupportedRes() {
		// Builds a list such as "640,480;320,240;" from the camera's supported preview sizes and
		// pushes it to VideoDevInterface. On the native path, or when getParameters throws, an
		// empty string is pushed; with no camera nothing is pushed. It runs on the camera thread
		// from OpenCamera.
		StringBuilder ResListStr = new StringBuilder();
		if (mCamera == null) {
			Log.i(LOG_TAG, "sendSupportedRes error - mCamera = null");
		} else {
			if (VideoAct.UseJavaCamera()) {
				try {
					Camera.Parameters parameters = mCamera.getParameters();

					for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
						if (VideoAct.PRINT_DEBUGINFO)
							Log.v(LOG_TAG, "camera sendSupportedRes  width="
									+ s.width + " height= " + s.height);
						ResListStr.append(s.width).append(",").append(s.height)
								.append(";");
					}
				} catch (RuntimeException e) {
					Log.i(LOG_TAG, "sendSupportedRes error");
				}
			}
			devInt.PushCameraResStr(ResListStr.toString());
		}
	}
	/**
	 * Looks up a two-int method named Sky_setCurrentMediaParam on the AudioManager by reflection
	 * and invokes it with mode and param; exceptions from the lookup and from the call are
	 * swallowed.
	 */
	private void setCustomMediaParam(AudioManager am , int mode ,  int param)  {
		Method method = null;
		try {
				 method = am.getClass().getMethod("Sky_setCurrentMediaParam",
						int.class, int.class);
			} catch (SecurityException e) {

			} catch (NoSuchMethodException e) {

			}
		
		try {
			method.invoke(am, mode , param );
		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException  e) {

		} catch (InvocationTargetException  e) {
		}
		
	}

	/**
	 * Releases what onCreate and setVideoSurface took: camera, orientation events, sensor
	 * listener, the three locks and the tone generator, then unbinds before super.
	 */
	@Override
	@SuppressLint("Wakelock")
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		
		if (VideoAct.UseJavaCamera()) {
			Log.i(LOG_TAG,"camera onDestroy, time=" + System.currentTimeMillis() + " bRunVideo =" + bRunVideo);
			stopCamera();
			if(orientationListener != null)
				orientationListener.disable();
		}

		mSensorManager.unregisterListener(this);

		// mWakeLock is created in setVideoSurface, which onResume calls, so it exists once the
		// activity has resumed.
		if (mWakeLock.isHeld())
			mWakeLock.release();

		if (mProxyLock.isHeld())
			mProxyLock.release();

		if (mWifiLock.isHeld())
			mWifiLock.release();

		if (toneG != null)
			toneG.release();

		doUnbindService();

		super.onDestroy();
	}

	/**
	 * Tells the service the screen is going to the background and stops the camera before super.
	 * Quitting and clearing mThread makes the next startJavaCamera create a new looper thread.
	 */
	@Override
	public void onPause() {
		Log.d(LOG_TAG, "onPause");

		setBackgroundState_Go2Background();

		Log.d(LOG_TAG, "onPause go to background");

		if (mThread != null) {
			synchronized (mThread) {
				mThread.quit();
			}
			mThread = null;
		}
		
		if(VideoAct.UseJavaCamera() && orientationListener != null) {
			orientationListener.disable();
		}

		super.onPause();
	}

	@Override
	public void onStart() {
		Log.d(LOG_TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onRestart() {
		Log.d(LOG_TAG, "onRestart");

		super.onRestart();
	}

	/**
	 * Sets the content view again on every resume, so all later findViewById calls see new views
	 * and setVideoSurface registers on new surfaces. An audio call then shows the audio layout; a
	 * video call coming back from the background tells the service and reapplies the hold display.
	 */
	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume <<");

		super.onResume();

		this.setContentView(R.layout.video);

		setVideoSurface();
		if (!bRunVideo) {
			setAudioSurface();
		} else if (bInBackground) {
			setBackgroundState_Go2Foreground();
			updateHoldStatus();
		}

		enableExtraButtons();
		
		if(VideoAct.UseJavaCamera() && orientationListener != null) 
			orientationListener.enable();
		
		Log.d(LOG_TAG, "onResume >>");
	}
	
	/**
	 * While the audio layout is visible, hides the spinner icon in portrait and shows it in
	 * landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.handleOrientationForAudioDialog(newConfig);
	}

	/**
	 * Only logs; surface sizes are set by onMsgConfigureSurface from service messages and
	 * orientation changes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (VideoAct.PRINT_DEBUGINFO)
			Log.i(LOG_TAG,
					"surface Changed "
							+ ((holder == mHolder) ? "local" : "remote") + ": "
							+ width + "x" + height);
	}

	/**
	 * Runs a root shell, writes a value into a display overlay z-order node under sysfs and waits
	 * for the shell to exit. If the shell cannot be started or the wait is interrupted, it shows a
	 * toast and finishes the activity.
	 */
	public void fixOverlayZOrder() {
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("echo 2 > /sys/devices/platform/omapdss/overlay3/zorder\n");
			os.writeBytes("exit\n");
			os.flush();
			try {
				// returns only when the su call returns
				p.waitFor();
				p.exitValue();
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "zorder failed", e);
				Toast.makeText(this,
						"Application has no root permission Interupt Exception",
						Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "zorder failed", e);
			Toast.makeText(this,
					"Application has no root permission IO exception",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Called once per holder. A local surface restarts the camera on the software path, sizes the
	 * view and publishes the surface as the local window; a remote surface does the same for the
	 * remote window. If local arrives first, only MSG_SURFACE_UPDATED goes out; when remote
	 * follows, both are non-null and the ready messages are sent.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		{
			if (holder == mHolder) {
				mSurface = holder.getSurface();
				if (UseJavaCamera())
					restartJavaCamera(CameraWidth, CameraHeight);
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "surface Created local surface: "
							+ CameraWidth + "x" + CameraHeight);

				onMsgConfigureSurface(CameraWidth, CameraHeight,
						RvV2oipMediaDirection.TRANSMITTER);

				GlobalStorage.previewWindowConfig.SetRvV2oipClientWindowConfig(
						RvV2oipClientWinType.Local, true, 0, 0, 0, 0, 0, 0, mSurface);
			} else if (holder == rHolder) {
				rSurface = holder.getSurface();
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "surface Created remote surface: "
							+ mRemoteWidth + "x" + mRemoteHeight);

				onMsgConfigureSurface(mRemoteWidth, mRemoteHeight,
						RvV2oipMediaDirection.RECEIVER);
				
				GlobalStorage.remoteWindowConfig.SetRvV2oipClientWindowConfig(
						RvV2oipClientWinType.Remote, true, 0, 0, 0, 0, 0, 0, rSurface);

			} else {
				Log.e(LOG_TAG, "surface Created unexpected handler");
			}
		}

		if (mSurface != null && rSurface != null) {
			SendMessageToService(AppService.MSG_SURFACE_READY, 0,
					0, null);

			// In video test mode a native loop between the two surfaces starts instead of the call
			// media, and only on the native camera path.
			if (GlobalStorage.getVideoTestMode()) {
				if (!VideoAct.UseJavaCamera()) {
					if (VideoAct.PRINT_DEBUGINFO)
						Log.i(LOG_TAG, "surface Created starting video test");
					devInt.StartVideoTestMode(mSurface, rSurface);
				}
			} else if (!bInBackground) {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "send MSG_SEND_READY");
				SendMessageToService(AppService.MSG_SEND_READY, 0, 0,
						null);
			}

			bInBackground = false;

		}

		if(VideoAct.UseJavaCamera()) {
			// re-enable receiving orientation events after a pause
			if(orientationListener != null)
				orientationListener.enable();
		}
		// Sent after every surface creation, whether or not both surfaces exist yet.
		SendMessageToService(AppService.MSG_SURFACE_UPDATED , 0, 0, null);
	}



	/**
	 * Acts only on the software video path. A lost local surface releases the camera and clears
	 * the holder so the camera is not bound to it again. A lost remote surface is detached, and
	 * the now-null surface is published to the remote window config before the service is told.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (VideoAct.PRINT_DEBUGINFO)
			Log.i(LOG_TAG, "surface Destroyed "
					+ ((holder == mHolder) ? "local" : "remote") + " bRunVideo="
					+ bRunVideo);

		if (VideoAct.UseJavaCamera()) {
			orientationListener.disable();
			if (holder == mHolder) {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "camera surface Destroyed");

				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
				}

				mHolder = null;
				mSurface = null;

			} else {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "remote surface Destroyed");

				if (rHolder != null)
					rHolder.removeCallback(this);

				rHolder = null;
				rSurface = null;	
				
		    	GlobalStorage.remoteWindowConfig.SetRvV2oipClientWindowConfig(RvV2oipClientWinType.Remote, true, 0, 0, 0, 0, 0, 0, rSurface);
				
				SendMessageToService( AppService.MSG_SURFACE_UPDATED, 0, 0 ,null );
			}
		}
	}

	/**
	 * Runs on a worker thread started from messageHandler; it sleeps one second and then posts the
	 * adapter refresh to the UI thread.
	 */
	private void updateMessages() {

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		myHandler.post(updateRunnable);
	}

	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	private final Handler myHandler = new Handler();
	final Runnable updateRunnable = new Runnable() {
		// Refreshes whichever IMArrayAdapter m_ImAdapter points at now; opening a new thread
		// replaces it.
		public void run() {
			m_ImAdapter.updateData();
		}
	};

	/**
	 * Reuses the incoming call dialog for a second call: Accept is relabelled as hold-and-answer
	 * and Reject as ignore, the caller name is shown when given, and a call-waiting tone plays on
	 * the voice call stream.
	 */
	private void handleCallWaitingMsg(Bundle bundle) {
		Button btnb = null;

		String callerName = null;

		callerName = bundle.getString("CallerName");

		if (VideoAct.PRINT_DEBUGINFO)
			Log.i(LOG_TAG, "IncomingHandler: MSG_CALL_WAITING " + callerName);

		btnb = (Button) findViewById(R.id.ButtonAccept);
		btnb.setOnClickListener(VideoAct.this);

		btnb = (Button) findViewById(R.id.ButtonReject);
		btnb.setOnClickListener(VideoAct.this);

		btnb = (Button) findViewById(R.id.ButtonAccept);
		btnb.setText(R.string.btnHoldAnswer);

		btnb = (Button) findViewById(R.id.ButtonReject);
		btnb.setText(R.string.btnIgnore);

		TextView txt = (TextView) findViewById(R.id.InCallTitle);

		txt.setText(R.string.waiting_call);

		if (callerName != null) {
			TextView callerText = (TextView) findViewById(R.id.TextCaller);
			callerText.setText(callerName);
		}

		findViewById(R.id.InCallDialog).setVisibility(View.VISIBLE);

		// one generator for every waiting call, released with the screen
		if (toneG == null)
			toneG = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
		toneG.startTone(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING);
	}

	/**
	 * applyMenuChoice returns false after handling an item, so super runs for handled ids, while
	 * an unmatched id returns true without reaching super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(LOG_TAG, "onOptionsItemSelected");
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(LOG_TAG, "onContextItemSelected");
		return applyMenuChoice(item) || super.onContextItemSelected(item);
	}

	/**
	 * mMenu is stored before UpdateTransferMenu, which does nothing while mMenu is null. The
	 * messages entry is shown only when the "IMsgEnabled" preference is true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		new MenuInflater(getApplication()).inflate(R.menu.actions_menu, menu);
		UpdateTransferMenu(false);
        if (GlobalStorage.mPrefs.getBoolean("IMsgEnabled", false)) {
            MenuItem menuItem = menu.findItem(R.id.messages);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }
		Log.d(LOG_TAG, "onCreateOptionsMenu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs before each menu display and brings titles, icons and enabled states in line with the
	 * fields. For example, with a local hold on the active call the whole callControls group and
	 * switch camera are disabled; with video muted only switch camera is disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != mMenu) {
			Log.e(LOG_TAG, "onPrepareOptionsMenu: menu changed");			
			mMenu=menu;
		}

		Log.d(LOG_TAG, "onPrepareOptionsMenu");

		setMuteAudioState(isMuteAudio);
		setMuteVideoState(isMuteVideo);
		// Uses mMenu without a null check, which holds here because it was just set from menu.
		SetVideoUpgradeState();

		MenuItem menuItemForceSpeaker = mMenu
				.findItem(R.id.force_speaker);
		if (menuItemForceSpeaker != null) {			
			Log.d(LOG_TAG,"onPrepareOptionsMenu force_speaker speakerState="
					+ speakerState);

			if (speakerState == 1) {
				menuItemForceSpeaker.setChecked(true);
			} else {
				menuItemForceSpeaker.setChecked(false);
			}
		}

		// Enable/Disable menu items according to hold situation
		// 1. Disable all call controls
		menu.setGroupEnabled(R.id.callControls,
				!mHoldStatus.mIsActiveLocalHold
						&& !mHoldStatus.mIsActiveRemoteHold);

		// 2. When on hold or video muted, disable switch camera
		menu.findItem(R.id.switch_camera).setEnabled(
				isMuteVideo
						|| (mHoldStatus.mIsActiveLocalHold || mHoldStatus.mIsActiveRemoteHold) ? false
						: true);
		// 3. When audio call, disable video
		if (!bRunVideo) {
			// An audio call can neither switch camera nor mute video, whatever the hold state.
			menu.findItem(R.id.switch_camera).setEnabled(false);
			menu.findItem(R.id.mute_video).setEnabled(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	// override system's back button
	// 1. back button in contact list - back to active call
	// 2. back button in messages - back to active call
	// 3. otherwise the call is dropped
	@Override
	public void onBackPressed() {
		// If the layout has no contacts wrapper, back always drops the call. Otherwise a visible
		// contact list or message thread is closed first and the logo shown again.
		View v = findViewById(R.id.contactsWrapper);

		if (v != null) {
			int vis = v.getVisibility();

			if (vis == View.VISIBLE) {
				Log.d(LOG_TAG, "onBackPressed messages toggle Visibility to invisible");
				v.setVisibility(View.INVISIBLE); // back to active call
				View rvLogo = findViewById(R.id.rvlogo);

				if (rvLogo != null)
					rvLogo.setVisibility(View.VISIBLE);
			} else if (findViewById(R.id.messagesWrapper).getVisibility() == View.VISIBLE) {
				Log.d(LOG_TAG, "onBackPressed message toggle Visibility to invisible and messages toggle Visibility to visible");
				findViewById(R.id.messagesWrapper).setVisibility(View.INVISIBLE);	
				v.setVisibility(View.INVISIBLE); // back to active call
				View rvLogo = findViewById(R.id.rvlogo);

				if (rvLogo != null)
					rvLogo.setVisibility(View.VISIBLE);
			} else {
				Log.d(LOG_TAG, "onBackPressed disconnect_call");				
				dropCall();
			}
		} else {
			Log.d(LOG_TAG, "onBackPressed disconnect_call");	
			dropCall();

		}

	}

	/**
	 * Consumes a long press of the search key; all other keys go to super.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * In video test mode, stops the native loop and the preview, clears the test flag and finishes
	 * without asking the service. Otherwise it sends Disconnect unless the service is already
	 * closing the activity, and the activity stays open until MSG_CLOSE_VIDEO_ACTIVITY arrives.
	 */
	private void dropCall() {
		Log.d(LOG_TAG, "dropCall bClosing=" + bClosing);

		if (GlobalStorage.getVideoTestMode()) {
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "dropCall stopping video test");

			if (!VideoAct.UseJavaCamera()) {
				devInt.StopVideoTestMode();
			}
			if (bRunVideo) {
				if (mHolder != null)
					mHolder.removeCallback(this);
				if (rHolder != null)
					rHolder.removeCallback(this);

				if (mCamera != null) {
					mCamera.stopPreview();
				}
			}

			GlobalStorage.setVideoTestMode(false);
			finish();
		} else {
			if (!bClosing) {
				// Cleared before the command is sent, so mute and speaker changes made after this
				// are not sent to the service.
				bConnected = false;

				Bundle bundle = new Bundle();
				bundle.putString("Command", "Disconnect");
				SendMessageToService(
						AppService.MSG_SEND_COMMAND, 0, 0,
						bundle);
			}
		}
	}

	/**
	 * Sends the command or runs the local action for each menu id. Transfer entries are matched by
	 * string resource ids, because UpdateTransferMenu adds them with their title ids as item ids.
	 */
	private boolean applyMenuChoice(MenuItem item) {

		boolean bret = false;

		switch (item.getItemId()) {
		case R.id.disconnect_call:
			Log.d(LOG_TAG, "applyMenuChoice disconnect_call");
			dropCall();
			break;
		case R.id.mute_audio:
			Log.d(LOG_TAG, "applyMenuChoice mute_audio");
			toggleMuteAudioState();
			break;
		case R.id.mute_video:
			Log.d(LOG_TAG, "applyMenuChoice mute_video");
			toggleMuteVideoState();
			break;
		case R.id.switch_camera:
			Log.d(LOG_TAG, "applyMenuChoice switch_camera");
			switchCamera();
			break;
		case R.id.hold_call:
			if(VideoAct.PRINT_DEBUGINFO) Log.d(LOG_TAG, "applyMenuChoice hold_call");
			
			Bundle bundle = new Bundle();
			bundle.putString("Command", "Hold");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle);
			break;
		case R.id.upgradeToVideo:
			Log.d(LOG_TAG, "applyMenuChoice upgrade/downgrade");
			UpgradeCall();
			break;
		case R.id.call_info:
			Log.d(LOG_TAG, "applyMenuChoice call_info");
			Bundle bundle2 = new Bundle();
			bundle2.putString("Command", "CallInfo");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle2);
			break;
		case R.id.digit_pad:
			Log.d(LOG_TAG, "applyMenuChoice digit_pad");
			toggleVisibility(this.findViewById(R.id.dialpadWrapper));
			break;
		case R.id.mute_picture:
			Log.d(LOG_TAG, "applyMenuChoice mute_picture");
			toggleMutePicture();
			break;
		// The checked state is read before the toggle. Unchecking sets state 0 and checks for a
		// headset; checking forces the speaker on. For example, unchecking in a video call with no
		// headset makes setSpeakerState put state back to 1 and check the item again.
		case R.id.force_speaker:

			boolean SpeakerCheckBox = item.isChecked();
			boolean CheckHeadSet;
			if (VideoAct.PRINT_DEBUGINFO)
				Log.d(LOG_TAG, "applyMenuChoice force_speaker SpeakerCheckBox= "
						+ SpeakerCheckBox);

			if (SpeakerCheckBox) {
				speakerState = 0;
				CheckHeadSet = true; // don't care
				item.setChecked(false);
			} else {
				speakerState = 1;
				CheckHeadSet = false;
				item.setChecked(true);
			}
			setSpeakerState(CheckHeadSet);
			break;

		case R.id.messages:
			Log.d(LOG_TAG, "applyMenuChoice messages");
			ShowContactList(false, ContactListTargetType.Messaging);
			break;

		case R.string.transfer:
		case R.string.transferBlind:
			// The blind flag is kept until the user picks the transfer target in the contact list.
			m_isTransferBlind = item.getItemId() == R.string.transferBlind;
			ShowContactList(false, ContactListTargetType.Transfer);
			break;

		case R.string.transfer_complete:
		case R.string.transfer_abort:
			Bundle transfer = new Bundle();
			transfer.putString("Command", "TransferComplete");
			// Complete and abort send the same command, with isComplete telling them apart.
			transfer.putBoolean("isComplete", item.getItemId() == R.string.transfer_complete);
			SendMessageToService(AppService.MSG_SEND_COMMAND, 0, 0, transfer);
			break;

		default:
			bret = true;
			break;
		}

		return bret;
	}



	/**
	 * R.java has no menu ids for the transfer entries, so they are added here with their title's
	 * string id as item id: transfer and blind transfer, or, while an attended transfer calls the
	 * target, complete and abort.
	 */
	private void UpdateTransferMenu(boolean isStarted) {
		// All four entries are removed first so repeated calls never duplicate them. isStarted
		// true leaves complete and abort; false leaves transfer and blind transfer.
		if (mMenu == null)
			return;
		for (int id : new int[] { R.string.transfer, R.string.transferBlind, R.string.transfer_complete, R.string.transfer_abort })
			mMenu.removeItem(id);
		for (int id : isStarted ? new int[] { R.string.transfer_complete, R.string.transfer_abort }
				: new int[] { R.string.transfer, R.string.transferBlind })
			mMenu.add(Menu.NONE, id, Menu.NONE, id);
	}



	/**
	 * Opens the message thread for the tapped contact. The position goes through a global index
	 * that is read once and reset to -1, and a new adapter replaces m_ImAdapter so the delayed
	 * refresh updates this thread. The two toggles hide the contact list and show the messages
	 * panel when they start visible and hidden.
	 */
	private void onContactClickMessaging(AdapterView<?> parent, final View view,
			int position, long id) {
		Log.d(LOG_TAG, "onItemClick MessagesContactsList");
		
		
		GlobalStorage.contactListEditContactIndex = position;

		toggleVisibility(findViewById(R.id.contactsWrapper));
		toggleVisibility(findViewById(R.id.messagesWrapper));

		ListView lv = (ListView) findViewById(R.id.imListView1);
		TextView contactName = (TextView) findViewById(R.id.imContactName);

		m_ImAdapter = new IMArrayAdapter(getApplicationContext(),
				R.layout.im_listitem);

		lv.setAdapter(m_ImAdapter);

		editText1 = (EditText) findViewById(R.id.imEditText1);
		// Enter appends the text to the list and the stored history, clears the field, and sends
		// it only when a session id exists for this uri; otherwise the key is not consumed.
		editText1.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press

					String text = editText1.getText().toString();

					m_ImAdapter.add(new OneComment(false, false, text));
					mStorage.IMListNewEntry(uri, editText1.getText()
							.toString(), false, false);
					editText1.setText("");

					String sessionId = mStorage.getSessionId(uri);
					Bundle bundle = new Bundle();

					if (sessionId != null && bundle != null) {
						bundle.putString("sessionId", sessionId);
						bundle.putString("text", text);
						bundle.putString("uri", uri);
						SendMessageToService(
								AppService.MSG_MESSAGE_SENT, 0, 0,
								bundle);
						return true;
					}
				}
				return false;
			}
		});

		if (GlobalStorage.contactListEditContactIndex >= 0) {
			GlobalStorage.ContactListEntry contact = mStorage
					.contactListGetEntry(GlobalStorage.contactListEditContactIndex);
			GlobalStorage.contactListEditContactIndex = -1;
			uri = contact.uri;

			m_ImAdapter.setUri(uri);
			m_ImAdapter.updateData();

			contactName.setText(contact.name);

		}

		doBindService();

		// When no session exists yet, the service is asked to create one for this uri.
		if (mStorage.getSessionId(uri) == null) {
			Bundle bundle = new Bundle();
			bundle.putString("uri", uri);
			SendMessageToService(
					AppService.MSG_MESSAGE_CREATE_SESSION, 0,
					0, bundle);
		}

		Log.d(LOG_TAG, "onItemClick MessagesContactsList End");

	}

	/**
	 * Hides the contact list and asks the service to transfer the call to the tapped contact,
	 * blind or attended as chosen from the menu.
	 */
	private void onContactClickTransfer(AdapterView<?> parent, View view,
			int position, long id) {
		toggleVisibility(findViewById(R.id.contactsWrapper));
		GlobalStorage.ContactListEntry entry = mStorage
				.contactListGetEntry(position);
		TransferStart(entry.uri, m_isTransferBlind);
	}

	/**
	 * Only taps on the shared contact list are handled; the Transfer case falls through into the
	 * empty default.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == R.id.messageContactListView) {
			switch (m_contactListTargetType) {
			case Messaging:
				onContactClickMessaging(parent, view, position, id);
				break;

			case Transfer:
				onContactClickTransfer(parent, view, position, id);
			default:
				break;
			}
		}

	}

	/**
	 * Only INVISIBLE counts as hidden; a VISIBLE or GONE view becomes INVISIBLE. Returns true when
	 * the view ends up visible.
	 */
	private boolean toggleVisibility(View v) {
		boolean newState;
		int vis = v.getVisibility();
		if (vis == View.INVISIBLE) {
			v.setVisibility(View.VISIBLE);
			newState = true;
		} else {
			v.setVisibility(View.INVISIBLE);
			newState = false;
		}

		return newState;
	}

	/**
	 * When connected, sends MuteAudio with arg1 1 for mute and 0 for unmute. Before connection it
	 * only toggles the deferred flag: mute once leaves it true and the state is sent at connect,
	 * while mute then unmute leaves it false and nothing is sent.
	 */
	private void MuteUnmuteAudio(boolean MuteAudioState) {
		isMuteAudio = MuteAudioState;
		if (bConnected) {

			int i = !isMuteAudio ? 0 : 1;
			Bundle bundle = new Bundle();
			bundle.putString("Command", "MuteAudio");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, i, 0, bundle);
		} else
			bSendMuteAfterConnection = !bSendMuteAfterConnection ? true : false;

		setMuteAudioState(isMuteAudio);
	}

	/**
	 * Shows the shared contact list for messaging or transfer. The adapter is made once and
	 * reused, and the store is attached so its updates refresh the list; the context menu is
	 * registered only when isContextMenu is true.
	 */
	private void ShowContactList(boolean isContextMenu,
			ContactListTargetType target) {
		m_contactListTargetType = target;

		//
		// contact list will be updated by 'notifyDataSetChanged'
		//
		if (m_contactListAdapter == null) {
			m_contactListAdapter = new ContactsDataAdapter(
					getApplicationContext());
		}

		ListView lv = (ListView) findViewById(R.id.messageContactListView);
		lv.setAdapter(m_contactListAdapter);

		mStorage.contactListAttachAdapter(m_contactListAdapter);

		lv.setOnItemClickListener(this);

		if (isContextMenu) {
			this.registerForContextMenu(lv);
			lv.setOnCreateContextMenuListener(this);
		}

        View rvLogo = findViewById(R.id.rvlogo);
        if (rvLogo != null) rvLogo.setVisibility(View.INVISIBLE);

		View contWrap = findViewById(R.id.contactsWrapper);
		if (contWrap != null) {
			contWrap.setVisibility(View.VISIBLE);
		}
	}

	private void TransferStart(String uri, boolean isBlind) {
		Log.d(LOG_TAG, "transferStart method");

		Bundle bundle = new Bundle();
		bundle.putString("Command", "TransferStart");
		bundle.putString("uri", uri);
		bundle.putBoolean("isBlind", isBlind);

		SendMessageToService(AppService.MSG_SEND_COMMAND,
				0, 0, bundle);
	}

	/**
	 * Flips the flag and passes the new value on, so the mute is sent or deferred by
	 * MuteUnmuteAudio.
	 */
	private void toggleMuteAudioState() {
		isMuteAudio = !isMuteAudio;
		MuteUnmuteAudio(isMuteAudio);
	}

	/**
	 * Updates the menu item when a menu exists; the mute button is updated only in an audio call,
	 * where it belongs to the layout shown.
	 */
	private void setMuteAudioState(boolean MuteAudioState) {
		isMuteAudio = MuteAudioState;

		if (mMenu != null) {
			MenuItem item = mMenu.findItem(R.id.mute_audio);
			if (isMuteAudio) {
				item.setTitle(R.string.unmute_audio);
				item.setIcon(R.drawable.menu_unmute_audio);
			} else {
				item.setTitle(R.string.mute_audio);
				item.setIcon(R.drawable.menu_mute_audio);
			}
		}

		if (!bRunVideo) {
			final ImageButton btn = (ImageButton) findViewById(R.id.ButtonMute);
			if (isMuteAudio) {
				btn.setBackgroundResource(R.drawable.button_pressed);
				btn.setImageResource(R.drawable.call_mute_sel);
			} else {
				btn.setBackgroundResource(R.drawable.incall_btn);
				btn.setImageResource(R.drawable.call_mute);
			}
		}
	}

	/**
	 * Does nothing before connection. After sending MuteVideo (arg1 1 for mute) it updates the
	 * menu title and the local mute indicator.
	 */
	private void MuteUnmuteVideo(boolean bIsMuteVideo) {
		if (bConnected) {
			int i = bIsMuteVideo ? 1 : 0;
			Bundle bundle = new Bundle();
			bundle.putString("Command", "MuteVideo");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, i, 0, bundle);
			setMuteVideoState(bIsMuteVideo);
		}
	}

	/**
	 * While sending video, unmutes video and sends ReduceToAudio. Otherwise, for an audio or
	 * receive-only call, it writes landscape into the current Configuration object when it is not
	 * already landscape, sets video mode and sends UpgradeToVideo.
	 */
	private void UpgradeCall() {
		Bundle bundle = new Bundle();
		if (bRunVideo && mVideoDirection != CallVideoDirection.InOnly) {
			MuteUnmuteVideo(false);
			bundle.putString("Command", "ReduceToAudio");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle);

		} else {
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				this.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
				setVideoMode(true);
			}
			bundle.putString("Command", "UpgradeToVideo");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle);
		}
	}

	/**
	 * Ignored before connection, unlike audio mute, which is deferred.
	 */
	private void toggleMuteVideoState() {
		if (bConnected) {
			isMuteVideo = !isMuteVideo;
			MuteUnmuteVideo(isMuteVideo);
		}
	}

	/**
	 * When connected and not already in the background, sends setBackgroundState with arg1 1,
	 * stops the camera and drops the surface references, which onResume rebuilds. When not
	 * connected it only sets the flag; MSG_CALL_CONNECTED later clears it and calls this again to
	 * notify the service.
	 */
	private void setBackgroundState_Go2Background() {
		if (VideoAct.PRINT_DEBUGINFO)
			Log.d(LOG_TAG,
					"setBackgroundState @@@@@@@@@@@@@@@@@@@@@@@ Go2Background");

		if (bConnected) {
			if (!bInBackground) {

				if (VideoAct.PRINT_DEBUGINFO)
					Log.d(LOG_TAG,
							"setBackgroundState Go2Background Conncted");

				Bundle bundle = new Bundle();
				bundle.putString("Command", "setBackgroundState");
				SendMessageToService(
						AppService.MSG_SEND_COMMAND, 1, 0, bundle);

				bInBackground = true;

				if (bRunVideo) {
					if (VideoAct.UseJavaCamera()) {
						stopCamera();
					}
					if (mHolder != null) {
						mHolder.removeCallback(this);
					}

					mLocalVideoSurface = null;
					mRemoteVideoSurface = null;
					mSurface = null;
					rSurface = null;

				}
			}
		} else { // not connected.
			bInBackground = true;
		}
	}

	/**
	 * Sends setBackgroundState with arg1 0, reapplies the speaker route with the headset check and
	 * restarts the camera. bInBackground stays set until surfaceCreated sees both surfaces again.
	 */
	private void setBackgroundState_Go2Foreground() {
		if (VideoAct.PRINT_DEBUGINFO)
			Log.d(LOG_TAG,
					"setBackgroundState @@@@@@@@@@@@@@@@@@@@@@@ Go2Foreground");

		if (bConnected) {
			if (VideoAct.PRINT_DEBUGINFO)
				Log.d(LOG_TAG,
						"setBackgroundState Go2Foreground connected");

			Bundle bundle = new Bundle();
			bundle.putString("Command", "setBackgroundState");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle);

			setSpeakerState(true);
			if (bRunVideo && VideoAct.UseJavaCamera()) {
				restartJavaCamera(CameraWidth, CameraHeight);
			}
		}
	}

	
	/**
	 * Hides both video items when video is not enabled in the store. An audio or receive-only call
	 * shows the upgrade title with mute hidden; any other video call shows the reduce title with
	 * mute visible.
	 */
	private void SetVideoUpgradeState() {
		final MenuItem muteItem = mMenu.findItem(R.id.mute_video);
		final MenuItem upgradeItem = mMenu.findItem(R.id.upgradeToVideo);

		if (!mStorage.isUseVideo()) {
			muteItem.setVisible(false);
			upgradeItem.setVisible(false);
		} else {
			
			if (!bRunVideo  ||  ( bRunVideo && mVideoDirection == CallVideoDirection.InOnly)) {
				upgradeItem.setTitle(R.string.upgradeToVideo);
				upgradeItem.setIcon(R.drawable.menu_start_myvideo);
				muteItem.setVisible(false);
			} else {
				upgradeItem.setTitle(R.string.reduceToAudio);
				upgradeItem.setIcon(R.drawable.menu_start_myvideo);
				muteItem.setVisible(true);
			}
		}
	}

	private void setMuteVideoState(boolean bIsMuteVideo) {
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(R.id.mute_video);
			if (bIsMuteVideo) {
				item.setTitle(R.string.unmute_video);
				item.setIcon(R.drawable.menu_unmute_video);
			} else {
				item.setTitle(R.string.mute_video);
				item.setIcon(R.drawable.menu_mute_video);
			}
		}

		// The indicator comes from the current layout and is set whether or not a menu exists.
		View indicator = findViewById(R.id.localMuteVideoIndicator);
		indicator.setVisibility(bIsMuteVideo ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Stops any open camera, opens one synchronously on the camera thread, then sizes the preview,
	 * queues buffers and starts the preview. If opening fails, it logs and leaves mCamera null, so
	 * no preview runs.
	 */
	private void restartJavaCamera(final int width, final int height) {
		stopCamera();
		this.startJavaCamera();

		if (mCamera != null) {
			this.changeJavaCameraResolution(width, height);
			this.isFirstPreviewFrame = true;
			mCamera.setPreviewCallbackWithBuffer(this);
			mCamera.startPreview();
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "restartJavaCamera startPreview width="
						+ CameraWidth + " height=" + CameraHeight);

		} else if (VideoAct.PRINT_DEBUGINFO)
			Log.w(LOG_TAG, "restartJavaCamera failed width=" + width
					+ " height=" + height);
	}

	/**
	 * Holds the thread's monitor across posting the open and waiting. The runnable's notify also
	 * needs that monitor, so it cannot fire before wait() releases it. The result is returned to
	 * the caller once the thread has set it.
	 */
	private int startJavaCamera() {
		if (mThread == null) {
			mThread = new MyHandlerThread();
		}
		synchronized (mThread) {
			((MyHandlerThread) mThread).postOpenCamera();
			return ((MyHandlerThread) mThread).waitForReturnCode();
		}
	}

	/**
	 * Does nothing without an open camera. The callback is removed before release so no frame
	 * reaches onPreviewFrame after this.
	 */
	private void stopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Switches between camera ids 0 and 1 and tells the service the new id in arg1. On the
	 * software path the camera is reopened at the current size and the preview width is set to
	 * keep the camera aspect: a 120-pixel-high view with 640x480 frames becomes 160 wide.
	 */
	private void switchCamera() {
		if (!bRunVideo) {
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "ignore switchCamera in audiocall");
			return;
		}

		activeCameraId = (activeCameraId + 1) % 2;

		if (VideoAct.PRINT_DEBUGINFO)
			Log.i(LOG_TAG, "switchCamera ");

		if (VideoAct.UseJavaCamera()) {
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "switchCamera res =" + CameraWidth + "x"
						+ CameraHeight);

			restartJavaCamera(CameraWidth, CameraHeight);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLocalVideoSurface
					.getLayoutParams();
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "switchCamera: current is " + params.width + "x"
						+ params.height + "; new is " + CameraWidth + "x"
						+ CameraHeight);

			if (params.width != params.height * CameraWidth / CameraHeight) {
				params.width = params.height * CameraWidth / CameraHeight;
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "switchCamera: setting to " + params.width
							+ "x" + params.height);
				mLocalVideoSurface.setLayoutParams(params);
			}

		}

		Bundle bundle = new Bundle();
		bundle.putString("Command", "SwitchCamera");
		SendMessageToService(
				AppService.MSG_SEND_COMMAND, activeCameraId,
				0, bundle);
	}

	/**
	 * Returns false instead of throwing when the camera rejects the parameters.
	 */
	private boolean setCameraParameter(Camera.Parameters parameters) {
		boolean retval = false;
		try {
			mCamera.setParameters(parameters);
			retval = true;
		} catch (RuntimeException e) {
			Log.i(LOG_TAG, "camera failed to set parameters ");
		}
		return retval;
	}

	/**
	 * Chooses a preview size and queues frame buffers. Sizes are sorted by falling width and the
	 * first one that fits within both requested dimensions wins; if none fits, the last, narrowest
	 * size is kept. For example, asking for 640x480 from 1280x720, 800x600, 640x480 and 320x240
	 * picks 640x480, and asking for 200x150 ends on 320x240.
	 */
	private void changeJavaCameraResolution(int width, int height) {
		int min_width = width;
		int min_height = height;

		Camera.Parameters parameters = mCamera.getParameters();

		Camera.Size Res = parameters.getPreviewSize();

		if (VideoAct.PRINT_DEBUGINFO)
			Log.i(LOG_TAG, "camera ChangeCameraResolution try to set " + width
					+ "x" + height + "  current  " + Res.width + "x"
					+ Res.height);

		if (Res.width != width || Res.height != height) {
			class ResComp implements Comparator<Camera.Size> {
				@Override
				public int compare(Camera.Size o1, Camera.Size o2) {
					// Compares width only, so sizes of equal width keep the camera's order, since
					// Collections.sort is stable.
					return o1.width == o2.width ? 0
							: (o1.width > o2.width ? -1 : 1);
				}
			}

			List<Camera.Size> lCamSizes = parameters.getSupportedPreviewSizes();
			Collections.sort(lCamSizes, new ResComp());
			for (Camera.Size s : lCamSizes) { // iterate from highest to lowest
												// resolutions
				if (VideoAct.PRINT_DEBUGINFO)
					Log.v(LOG_TAG,
							"camera ChangeCameraResolution getSupportedPreviewSizes width="
									+ s.width + " height= " + s.height);

				min_width = s.width;
				min_height = s.height;
				if (s.width <= width && s.height <= height) {
					break; // break with min_width and min_height at this point
				}
			}

			/**
			 * Automatic focusing setting- for video performance
			 */
			{
				List<String> focusModes = parameters.getSupportedFocusModes();
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} 
			}
			
			/**
			 * Automatic Anti-Banding  - for video performance
			 */			
			{
				// Auto antibanding is preferred and 50 Hz is the fallback; the list can be null
				// when antibanding is not supported.
				List<String> m = parameters.getSupportedAntibanding();
				if (m != null) {
				    if (m.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
				        parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
				    } else if (m.contains(Camera.Parameters.ANTIBANDING_50HZ)) {
				        parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
				    }
				}
			}

			parameters.setPreviewSize(min_width, min_height);
			{
				List<Integer> rates = parameters.getSupportedPreviewFrameRates();
				Log.v(LOG_TAG, "camera supports FPS rates" + rates);
			}
			{
				List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();        
				StringBuilder sb = new StringBuilder(fpsRanges.size() * 20);
				for (int[] m : fpsRanges) {
					sb.append(", ("+m[0]+":"+m[1]+")");
				}
				Log.v(LOG_TAG, "camera supports FPS ranges" + sb.substring(2));
			}
			{
				Log.v(LOG_TAG, "camera supports Preview formats " + parameters.getSupportedPreviewFormats());
				Log.v(LOG_TAG, "camera current frame rate " + parameters.getPreviewFrameRate());
				int[] range = new int[2];
				parameters.getPreviewFpsRange(range);
				Log.v(LOG_TAG, "camera current FPS range ("+range[0]+":"+range[1]+")");
				Log.v(LOG_TAG, "camera current Preview format " + parameters.getPreviewFormat());
			}

			if (!setCameraParameter(parameters)) {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG,
							"camera ChangeCameraResolution fail to set camera Parameters width="
									+ min_width + " height= " + min_height);
			} else {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG,
							"camera ChangeCameraResolution was able to set resolution "
									+ min_width + "x" + min_height);
			}

			// Reads back the size the camera actually uses, since it may differ from the size that
			// was set.
			Res = mCamera.getParameters().getPreviewSize();
		}

		CameraWidth = Res.width;
		CameraHeight = Res.height;

		// Preview frames use 12 bits per pixel, so 640x480 needs 640*480*3/2 = 460800 bytes per
		// buffer.
		int dataBufferSize = (CameraHeight * CameraWidth * 3) / 2;

		// Ten buffers are queued for each configured camera; onPreviewFrame returns each one to
		// the queue after use.
		for (int i = 0; i < 10; i++) {
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG,
						"camera ChangeCameraResolution adding camera buffer "
								+ i + " - " + dataBufferSize);

			mCamera.addCallbackBuffer(new byte[dataBufferSize]);
		}
	}

	/**
	 * Set on each camera restart so only the first frame of each preview is logged.
	 */
	boolean isFirstPreviewFrame = true;
	private boolean mutePictureOn = false;

	/**
	 * Sends a picture path named after the current camera size, for example
	 * RV_logo_bbg_640x480.yuv for 640x480, or an empty path to turn it off; the flag flips
	 * whatever the service does with it.
	 */
	@SuppressLint("SdCardPath")
	private void toggleMutePicture() {
		if (mutePictureOn) {
			setMutePicture("");
		} else {
			setMutePicture("/sdcard/RV_logo_bbg_" + CameraWidth + "x"
					+ CameraHeight + ".yuv");
		}

		mutePictureOn = !mutePictureOn;
	}

	/**
	 * A null path is sent as an empty string.
	 */
	private void setMutePicture(String pictureFilePath) {
		Bundle bundle = new Bundle();
		if (pictureFilePath == null) {
			pictureFilePath = "";
		}
		bundle.putString("Command", "SetMutePicture");
		bundle.putString("PictureFilePath", pictureFilePath);
		SendMessageToService(
				AppService.MSG_SEND_COMMAND, 0, 0, bundle);
	}

	/**
	 * Sends the side in arg1 together with the target path; a null path sends nothing.
	 */
	private void captureScreen(int side, String captureFilePath) {
		if (captureFilePath != null) {
			Bundle bundle = new Bundle();
			bundle.putString("Command", "CaptureScreen");
			bundle.putString("CaptureFilePath", captureFilePath);
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, side, 0, bundle);
		}
	}

	/**
	 * Flips between 0 and 1. A video call then checks for a wired headset; an audio call forces
	 * the new state. For example, in an audio call, state 0 becomes 1 and the speaker is forced
	 * on.
	 */
	private void toggleSpeakerState() {
		speakerState = (speakerState + 1) % 2;

		boolean CheckHeadSet = true;
		if(!bRunVideo)
		 	  CheckHeadSet = false;
		setSpeakerState(CheckHeadSet);
 	
	}

	/**
	 * Rules: speaker on with CheckHeadSet false always forces the speaker. With true, a wired
	 * headset wins and the state falls back to 0. Speaker off always holds in audio calls.
	 */
	private void setSpeakerState(boolean CheckHeadSet) {
		// After routing, the resulting state is sent to the service when connected, the menu
		// checkbox is updated, and in an audio call the speaker button as well. For example, state
		// 1 with the headset check in a video call with a headset plugged in ends at 0, speaker
		// off, and 0 is sent.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (speakerState == 1) {
			if (!CheckHeadSet) {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, " setSpeakerState on force");
				am.setSpeakerphoneOn(true);
			} else {
				if (!am.isWiredHeadsetOn()) {
					if (VideoAct.PRINT_DEBUGINFO)
						Log.i(LOG_TAG, " setSpeakerState on no-headset");
					am.setSpeakerphoneOn(true);
				} else {
					if (VideoAct.PRINT_DEBUGINFO)
						Log.i(LOG_TAG,
								" setSpeakerState off since headset is plugged");
					speakerState = 0;
					am.setSpeakerphoneOn(false);
				}
			}
		} else {
			if (!bRunVideo) {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, " setSpeakerState off in audio call");
				am.setSpeakerphoneOn(false);
			} else if (CheckHeadSet && !am.isWiredHeadsetOn()) {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG,
							"can not setSpeakerState to off , video call and no headset");
				speakerState = 1;
				am.setSpeakerphoneOn(true);
			} else {
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "setSpeakerState to off ,in video call ");
				speakerState = 0;
				am.setSpeakerphoneOn(false);
			}
		}

		if (bConnected) {
			Bundle bundle = new Bundle();
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "setSpeakerState MSG_SEND_COMMAND speakerState="
						+ speakerState);
			bundle.putString("Command", "Speaker");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, speakerState, 0,
					bundle);
		}

		// Any RuntimeException while updating the menu is caught and logged, so a missing menu
		// does not stop the button update below.
		try {
			MenuItem menuItemForceSpeaker = mMenu
					.findItem(R.id.force_speaker);
			if (menuItemForceSpeaker != null) {

				if (VideoAct.PRINT_DEBUGINFO)
					Log.d(LOG_TAG,
							"setSpeakerState force_speaker speakerState="
									+ speakerState);

				if (speakerState == 1) {
					menuItemForceSpeaker.setChecked(true);
				} else {
					menuItemForceSpeaker.setChecked(false);
				}
			}
		} catch (RuntimeException e) {
			Log.i(LOG_TAG, "setSpeakerState Main Menu closed");
		}

		if (!bRunVideo) {

			final ImageButton btn = (ImageButton) findViewById(R.id.ButtonSpeaker);
			if (speakerState == 1) {
				btn.setBackgroundResource(R.drawable.button_pressed);
				btn.setImageResource(R.drawable.speakerphone_sel);
			} else {
				btn.setBackgroundResource(R.drawable.incall_btn);
				btn.setImageResource(R.drawable.speakerphone);
			}
		}
	}

	
	/**
	 * Builds the calling dialog keyed by its layout id. It uses the translucent theme, fullscreen
	 * except on the one device model, and is not cancelable, so back goes to the activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.layout.calling:
			final int themeID;
			if (android.os.Build.MODEL.contentEquals("Full Android on BlazeTablet"))
				themeID = android.R.style.Theme_Translucent_NoTitleBar;
			else
				themeID = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				
			dialog = new Dialog(this,themeID);
			{
				dialog.setContentView(R.layout.calling);
				dialog.setCancelable(false);
			}
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * showDialog calls this before it returns, so raiseCallingDialog can use dialogCalling right
	 * after showDialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

		switch (id) {
		case R.layout.calling:
			dialogCalling = dialog;

			break;
		}

	}

	ImageView iconan;

	/**
	 * In a video call, shows the calling dialog; in an audio call, wires the audio layout's drop,
	 * mute and speaker buttons. Both reset to speaker on and audio unmuted. A null or empty
	 * message leaves the layout's text, and the spinner runs only when animate is true.
	 */
	private void raiseCallingDialog(String message, boolean animate) {
		TextView txt = null;

		if (bRunVideo) {

			showDialog(R.layout.calling);

			Button btnb = (Button) dialogCalling
					.findViewById(R.id.ButtonCancel);
			btnb.setOnClickListener(VideoAct.this);

			txt = (TextView) dialogCalling.findViewById(R.id.TextCalling);

			iconan = (ImageView) dialogCalling.findViewById(R.id.IconAnim);

			/* init video mode defaults: */
			speakerState = 1;
			setSpeakerState(true);

			isMuteAudio = false;
			setMuteAudioState(isMuteAudio);

		} else {
			ImageButton btnb = (ImageButton) findViewById(R.id.ButtonDrop);
			btnb.setOnClickListener(VideoAct.this);

			btnb = (ImageButton) findViewById(R.id.ButtonMute);
			btnb.setOnClickListener(VideoAct.this);

			isMuteAudio = false;
			setMuteAudioState(isMuteAudio);

			btnb = (ImageButton) findViewById(R.id.ButtonSpeaker);
			btnb.setOnClickListener(VideoAct.this);

			speakerState = 1;
			setSpeakerState(true);

			txt = (TextView) findViewById(R.id.TextRemote);

			iconan = (ImageView) findViewById(R.id.IconAnim);
		}

		if (message != null && message.length() > 0)
			txt.setText(message);
		

		if (animate) {
			if (iconAnimation == null) {
				iconan.setBackgroundResource(R.anim.rv_spin);

				iconAnimation = (AnimationDrawable) iconan.getBackground();
			}

			// The animation is started from a timer after 10 ms instead of directly here. The
			// AnimationDrawable is taken from the first view that got the spin background. An
			// earlier raise's timer ends here, so one timer thread at most lives.
			if (animTimer != null)
				animTimer.cancel();
			animTimer = new Timer();

			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "schedule AnimTask");
			animTimer.schedule(new AnimTask(), 10);
		}
	}

	/**
	 * Kept after the first animated raise, so later raises restart the same drawable.
	 */
	AnimationDrawable iconAnimation = null;

	/**
	 * Runs on the Timer's thread about 10 ms after scheduling and starts the spinner; cancelling
	 * itself makes the task one-shot.
	 */
	class AnimTask extends TimerTask {
		@Override
		public void run() {
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "AnimTask.run()");

			iconAnimation.start();
			this.cancel();
		}
	}

	/**
	 * Before connection it raises the animated calling banner. Once connected it shows the
	 * audio-only status, stops the spinner, sets a still icon and wires the dialpad.
	 */
	private void showAudioCall() {
		raiseCallingDialog(strRemoteName, !bConnected);

		if (bConnected) {
			TextView stat;
			stat = (TextView) this.findViewById(R.id.CallStatus);
			stat.setText(R.string.connected_audio_only);

			if (iconAnimation != null)
				iconAnimation.stop();
			if (animTimer != null)
				animTimer.cancel();
			iconan.setBackgroundResource(R.drawable.rv_spin_0);

			enableExtraButtons();
		}
	}

	/**
	 * Remote video size, 640x480 until the service sends a receiver size; also used when rotation
	 * changes resize the remote view.
	 */
	int mRemoteWidth = 640;
	int mRemoteHeight = 480;
	/**
	 * Forces one camera restart on the first transmitter configure, even when the requested size
	 * already matches.
	 */
	private boolean mFirstConfigureSurface = true;

	/**
	 * @param newWidth
	 * @param newHeight
	 * @param direction
	 */
	private void onMsgConfigureSurface(
			int newWidth, int newHeight, RvV2oipMediaDirection direction) {
		// Fits the frame aspect into a box: the whole root view for the remote video, a quarter of
		// it each way for the local preview. For root 1280x720 and a 640x480 local frame, the box
		// is 320x180; 180*640 < 320*480, so height is pinned: 240x180. A 1280x720 remote frame in
		// 1280x800 pins width: 1280x720 with a top margin of (800-720)/2 = 40.
		View videoSurface;

		if (direction == RvV2oipMediaDirection.TRANSMITTER)
			videoSurface = mLocalVideoSurface;
		else
			videoSurface = mRemoteVideoSurface;

		if (videoSurface == null) {
			Log.e(LOG_TAG, "NEW_CONFIGURE_SURFACE: " + direction
					+ " video surface is not initialized");
		} else {

			if ((direction == RvV2oipMediaDirection.TRANSMITTER)
					&& ((mCurrentRotation == 90) || (mCurrentRotation == 270))) {
				// flip the width and height
				int tmp = newWidth;
				newWidth = newHeight;
				newHeight = tmp;
			}

			final View root = videoSurface.getRootView();
			int maxWidth = root.getWidth();
			int maxHeight = root.getHeight();

			if (PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "NEW_CONFIGURE_SURFACE: " + direction + " new is " + newWidth + " x " + newHeight + " max is " + maxWidth + " x " + maxHeight);

			// the local preview takes a quarter of the screen
			if (direction == RvV2oipMediaDirection.TRANSMITTER) {
				maxWidth /= 4;
				maxHeight /= 4;
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoSurface
					.getLayoutParams();

			if (PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "NEW_CONFIGURE_SURFACE: " + direction + " current is " + params.width + "x" + params.height + "; new is " + newWidth + "x" + newHeight
						+ "; max is " + maxWidth + "x" + maxHeight + " fix " + (maxHeight * newWidth > maxWidth * newHeight ? "width" : "height"));

			int widthResult = params.width;
			int heightResult = params.height;

			if (maxHeight * newWidth < maxWidth * newHeight) {
				// fix height
				widthResult = (maxHeight * newWidth / newHeight);
				heightResult = maxHeight;
				if (PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "NEW_CONFIGURE_SURFACE: full height, padding on right");
			} else {
				// fix width
				heightResult = maxWidth * newHeight / newWidth;
				widthResult = maxWidth;
				if (PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "NEW_CONFIGURE_SURFACE: full height, padding on bottom");
			}

			// Skips setLayoutParams when the size is unchanged, which keeps the frequent
			// orientation events from forcing new layout passes.
			if ((params.width == widthResult) && (params.height == heightResult)) {
				if (PRINT_DEBUGINFO)
					Log.i(LOG_TAG, "NEW_CONFIGURE_SURFACE: nothing to do");
			} else {
				params.width = widthResult;
				params.height = heightResult;

				// The remote view is anchored top-left and centred vertically with the top margin;
				// the local preview sits at the top-right corner.
				if (direction == RvV2oipMediaDirection.RECEIVER) {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
							RelativeLayout.TRUE);
					params.topMargin = ((maxHeight -
							heightResult) / 2);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
				}

				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG,
							"NEW_CONFIGURE_SURFACE: " + direction
									+ " setting to " + params.width + "x"
									+ params.height);

				videoSurface.setLayoutParams(params);
			}
		}
	}

	/**
	 * Dispatches each service message by msg.what; arg1, arg2 and obj carry different payloads per
	 * message.
	 */
	@Override
	void messageHandler(Message msg) {
		Log.i(LOG_TAG, "IncomingHandler: " + msg.what);
		switch (msg.what) {
		case AppService.MSG_SET_VALUE:
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_SET_VALUE");

			break;

		case AppService.MSG_CALL_INFO:
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_CALL_INFO");
			onMsgCallInfo((RvV2oipCallInfo) msg.obj);
			break;

		// obj is the remote party name. The calling dialog is closed. If the screen went to the
		// background before connection, the flag is cleared so Go2Background runs fully and
		// notifies the service, and the rest is skipped.
		case AppService.MSG_CALL_CONNECTED:
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG,
						"IncomingHandler: MSG_CALL_CONNECTED start bInBackground = "
								+ bInBackground);

			bConnected = true;
			strRemoteName = (String) msg.obj;

			if (dialogCalling != null) {

				if (iconAnimation != null)
					iconAnimation.stop();
				if (animTimer != null)
					animTimer.cancel();

				dialogCalling = null;
				dismissDialog(R.layout.calling);
			}

			if (bInBackground) {
				/* set mute together with background */
				if (VideoAct.PRINT_DEBUGINFO)
					Log.i(LOG_TAG,
							"IncomingHandler: MSG_CALL_CONNECTED while in backgound");
				bInBackground = false;
				setBackgroundState_Go2Background();
				break;
			}

			// A video call starts with the speaker on; an audio call switches to the audio layout
			// first, so the speaker update takes the audio branch.
			if (bRunVideo) {
				isMuteVideo = false; // no remote video yet!

				speakerState = 1;
				setSpeakerState(true);

			} else {
				setAudioSurface();
				setSpeakerState(true);
			}

			// A mute toggled before connection is sent now with the current mute state.
			if (bSendMuteAfterConnection) {
				int i = !isMuteAudio ? 0 : 1;
				Bundle bundle = new Bundle();
				bundle.putString("Command", "MuteAudio");
				SendMessageToService(
						AppService.MSG_SEND_COMMAND, i, 0, bundle);
			}

			 Bundle bundle = new Bundle();
			 bundle.putString("Command", "setBackgroundState");			
			 // The background case above has already returned, so this sends 0.
			 int BackgroundState = (bInBackground ? 1 : 0) ;
			 SendMessageToService( AppService.MSG_SEND_COMMAND,  BackgroundState, 0, bundle); 	

			findViewById(R.id.HoldDialog).setVisibility(View.INVISIBLE);

			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_CALL_CONNECTED finish");

			break;

		case AppService.MSG_CALL_WAITING:
			handleCallWaitingMsg((Bundle) msg.obj);
			break;

		// Only hides the incoming and hold dialogs; the activity closes on
		// MSG_CLOSE_VIDEO_ACTIVITY.
		case AppService.MSG_CALL_DISCONNECTED:
			findViewById(R.id.InCallDialog).setVisibility(View.INVISIBLE);
			findViewById(R.id.HoldDialog).setVisibility(View.INVISIBLE);
			break;

		case AppService.MSG_SEND_DIALTONE:
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_SEND_DIALTONE");

			// obj is the remote name; dial tones after connection or during closing are ignored.
			if (!bConnected && !bClosing) {
				strRemoteName = (String) msg.obj;

				raiseCallingDialog((String) msg.obj, true);
				
			}
			break;

		// The bundle carries width, height and direction. On the software path the camera restarts
		// only when closed, resized or not yet configured, and the layout then uses the size the
		// camera picked: a request for 352x288 on a camera that picks 320x240 lays out 320x240.
		case AppService.MSG_VIDEO_ACTIVITY_CONFIGURE_SURFACE:
			Bundle temp = (Bundle) msg.obj;
			int newWidth;
			int newHeight;
			RvV2oipMediaDirection direction;

			newWidth = temp.getInt("width");
			newHeight = temp.getInt("height");
			direction = RvV2oipMediaDirection.set(temp.getInt("direction"));

			View videoSurface;
			if (direction == RvV2oipMediaDirection.TRANSMITTER)
				videoSurface = mLocalVideoSurface;
			else
				videoSurface = mRemoteVideoSurface;

			if (videoSurface == null) {
				Log.e(LOG_TAG, "CONFIGURE_SURFACE: " + direction
						+ " video surface is not initialized");
			} else {
				if (direction == RvV2oipMediaDirection.TRANSMITTER) {
					if (VideoAct.UseJavaCamera()) {
						if ((mCamera == null)
								|| (CameraWidth != newWidth)
								|| (CameraHeight != newHeight)
								|| mFirstConfigureSurface) {
							mFirstConfigureSurface = false;
							restartJavaCamera(newWidth, newHeight);
						}
						newWidth = CameraWidth;
						newHeight = CameraHeight;
					} else {
						CameraWidth = newWidth;
						CameraHeight = newHeight;
					}
				} else {
					mRemoteWidth = newWidth;
					mRemoteHeight = newHeight;
				}
				onMsgConfigureSurface(newWidth, newHeight, direction);
			}

			break;

		// obj is the channel and arg1 1 means mute; video mute is ignored before connection, while
		// audio mute is deferred.
		case AppService.MSG_MUTE_CHANNEL:
			RvV2oipMediaType channel = (RvV2oipMediaType) msg.obj;

			if (channel == RvV2oipMediaType.AUDIO) {
				MuteUnmuteAudio(msg.arg1 == 1);
			} else if (channel == RvV2oipMediaType.VIDEO) {
				MuteUnmuteVideo(msg.arg1 == 1);
			}

			break;

		// NewDirection in the bundle gives the direction. Video mode is set here and in the global
		// flag, the audio layout is hidden and the surfaces are fetched again when the layout has
		// a remote view. Only the downgrade flags of directions now flowing are cleared.
		case AppService.MSG_CALL_VIDEO_UPGRADED:
			Bundle upgrade = (Bundle) msg.obj;
			
			mVideoDirection = CallVideoDirection.set(upgrade.getInt("NewDirection"));

			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_CALL_VIDEO_UPGRADED "
						+ mVideoDirection);

			this.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
			setVideoMode(true);
			bRunVideo = true;
			GlobalStorage.bVideoActUseVideo = true;
			switch (mVideoDirection) {
			case InOut:
				mRemoteVideoDowngraded = false;
				mLocalVideoDowngraded = false;
				break;			
			case InOnly:
				mRemoteVideoDowngraded = false;
				break;
			case OutOnly:
				mLocalVideoDowngraded = false;
				break;
			default:
				break;
			}
			
			showAudioCallDialog(false);			
			View view = findViewById(R.id.remotevideosurface);
			if (view != null) {
                setVideoSurface();
            }

			ShowUpgradeToast();
			break;

		// When no video is running, no state changes, but the toast still shows, worded from the
		// current direction.
		case AppService.MSG_CALL_VIDEO_DOWNGRADED: {
			RvV2oipMediaDirection eNewDirection;
			Bundle downgrade = (Bundle) msg.obj;
			eNewDirection = RvV2oipMediaDirection.set(downgrade.getInt("NewDirection"));

			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_CALL_VIDEO_DOWNGRADED "
						+ eNewDirection);

			// NONE ends video entirely. TRANSMITTER leaves only sending, so the remote view is
			// hidden. RECEIVER leaves only receiving, so the local view is hidden. On the native
			// camera path NONE only shows the audio screen, and the others only change the
			// direction (the toast and the menus follow it).
			if (bRunVideo) {
				if (eNewDirection == RvV2oipMediaDirection.NONE) {
					if (PRINT_DEBUGINFO)
						Log.d(LOG_TAG,
								" MSG_CALL_VIDEO_DOWNGRADED  change from video to audio ");

					setAudioSurface();
					if (VideoAct.UseJavaCamera()) {
						stopCamera();
						if (rHolder != null)
							rHolder.removeCallback(this);
						mRemoteVideoSurface
								.setVisibility(SurfaceView.INVISIBLE);
						if (mHolder != null)
							mHolder.removeCallback(this);
						mLocalVideoSurface
								.setVisibility(SurfaceView.INVISIBLE);

					}

					// NONE maps to direction None, TRANSMITTER to OutOnly and RECEIVER to InOnly,
					// and each sets the downgrade flags that the call info table shows as
					// "STOPPED".
					bRunVideo = false;
					mRemoteVideoDowngraded = true;
					mLocalVideoDowngraded = true;
					mVideoDirection = CallVideoDirection.None;					
				} else if (eNewDirection == RvV2oipMediaDirection.TRANSMITTER) {
				 	
					if (VideoAct.UseJavaCamera()) {
						
						if (rHolder != null)
							rHolder.removeCallback(this);
						mRemoteVideoSurface
								.setVisibility(SurfaceView.INVISIBLE);
					}
					
					mRemoteVideoDowngraded = true;
					mVideoDirection = CallVideoDirection.OutOnly;
				} else if (eNewDirection == RvV2oipMediaDirection.RECEIVER) {

					if (VideoAct.UseJavaCamera()) {			

						if (mHolder != null)
							mHolder.removeCallback(this);
						mLocalVideoSurface
								.setVisibility(SurfaceView.INVISIBLE);
					}
						
					mLocalVideoDowngraded = true;
					mVideoDirection = CallVideoDirection.InOnly;
				}

			}

			ShowDowngradeToast();

			break;
		}

		// obj is the channel, arg1 1 means muted, and arg2 0 means the remote side muted while any
		// other value means the local side did.
		case AppService.MSG_CHANNEL_MUTED:
			boolean bRemoteMute = (msg.arg2 == 0);

			if (bRemoteMute) {   //  0 : is remotemute   1 :  is local mute
				
				channel = (RvV2oipMediaType) msg.obj;
				boolean bMuted = msg.arg1 == 1;
				
				if (channel == RvV2oipMediaType.AUDIO) {					
					
					isRemoteMuteAudio = bMuted;
					View indicator = findViewById(R.id.remoteMuteAudioIndicator);
					indicator.setVisibility(bMuted ? View.VISIBLE
							: View.INVISIBLE);
				}
				else if (channel == RvV2oipMediaType.VIDEO) {
					
					isRemoteMuteVideo = bMuted;
					View indicator = findViewById(R.id.remoteMuteVideoIndicator);
					indicator.setVisibility(bMuted ? View.VISIBLE
							: View.INVISIBLE);
				}
				
				
			} else {
				channel = (RvV2oipMediaType) msg.obj;
				boolean bMuted = msg.arg1 == 1;
				
				if (channel == RvV2oipMediaType.AUDIO) {
					
					isMuteAudio = bMuted;
					View indicator = findViewById(R.id.localMuteAudioIndicator);
					indicator.setVisibility(bMuted ? View.VISIBLE
							: View.INVISIBLE);
					
				} else if (channel == RvV2oipMediaType.VIDEO) {
					
					isMuteVideo = bMuted;
					View indicator = findViewById(R.id.localMuteVideoIndicator);
					indicator.setVisibility(bMuted ? View.VISIBLE
							: View.INVISIBLE);
				}
			}

			if(mRemoteVideoSurface != null)
			 if (mRemoteVideoSurface.getVisibility() == View.VISIBLE) {
				 // Setting the same layout params again makes the visible remote view lay itself
				 // out again after the indicators change.
				 mRemoteVideoSurface.setLayoutParams(mRemoteVideoSurface.getLayoutParams());
			 }
			break;


		// arg2 gives the transfer state and obj the remote name. Idle, Completed and Failed
		// restore the start entries and close the calling dialog; CallingC shows the calling
		// dialog for the target and swaps in complete and abort.
		case AppService.MSG_TRANSFER_STATE:

			RvV2oipTransferState transferState = RvV2oipTransferState.set(msg.arg2);

			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_TRANSFER_STATE "
						+ transferState);
			strRemoteName = (String) msg.obj;
			switch (transferState) {
			case Idle:
			case Completed:
			case Failed:
				UpdateTransferMenu(false);
				if (dialogCalling != null) {
					dismissDialog(R.layout.calling);
					dialogCalling = null;
				}

				break;

			case CallingC:
				raiseCallingDialog((String) msg.obj, true);
				UpdateTransferMenu(true);
				break;

			default:
				break;
			}
			break;

		// arg1 1 also closes the calling dialog. bClosing is set before finish so a later dropCall
		// or dial tone does nothing; a video call in the foreground detaches its surfaces and
		// stops the camera. arg2 1 asks the service to restart after finish is requested.
		case AppService.MSG_CLOSE_VIDEO_ACTIVITY:
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "IncomingHandler: MSG_CLOSE_VIDEO_ACTIVITY");

			if (msg.arg1 == 1) {
				CloseCallingDialog();
			}

			bClosing = true;

			if (bRunVideo && !bInBackground) {
				if (mHolder != null) {
					mHolder.removeCallback(this);
				}
				if (rHolder != null) {
					rHolder.removeCallback(this);
				}

				if (mCamera != null) {

					stopCamera();

				}
				bRunVideo = false;
			} // demote

			finish();

			if (msg.arg2 == 1) {
				SendMessageToService(
						AppService.MSG_SERVICE_RESTART, 0, 0,
						null);
			}
			break;
	
			
		// arg1 is a delay forwarded to both surface views, unless the activity is finishing. A
		// connected audio call also brings the existing instance to the front, reusing it through
		// REORDER_TO_FRONT and SINGLE_TOP.
		case AppService.MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY:
			if (PRINT_DEBUGINFO)
				Log.i(LOG_TAG,
						"MSG_VIDEO_ACTIVITY_SET_TOUCH_DELAY[" + msg.arg1 + "]");

			if(isFinishing())
				break;
			
			final int delay = msg.arg1;
			if (mLocalVideoSurface != null)
				mLocalVideoSurface.setDelay(delay);

			if (mRemoteVideoSurface != null)
				mRemoteVideoSurface.setDelay(delay);

			if (!bRunVideo && !bClosing && bConnected) {
				// bring the running activity back to the front
				Intent videoActInt = new Intent(this, VideoAct.class);
				videoActInt.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				videoActInt
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(videoActInt);				
			}			
			break;

		// The refresh runs on a new worker thread because updateMessages sleeps for one second
		// before posting to the UI thread.
		case AppService.MSG_MESSAGE_RECEIVED:
		case AppService.MSG_MESSAGE_SEND_ERROR:
			new Thread(new Runnable() {
				public void run() {
					updateMessages();
				}
			}).start();

			break;

		// arg1 is the new state and the headset check is off, so arg1 1 forces the speaker on and
		// arg1 0 turns it off in a video or audio call.
		case AppService.MSG_VIDEO_ACTIVITY_SET_SPEAKER:
			
			speakerState= msg.arg1;
            boolean CheckHeadSetState = false; 
		    setSpeakerState(CheckHeadSetState);
		    break;

		// arg1 1 asks for video and anything else for audio. A video call either restarts the
		// camera or drops to audio; an audio call switches to video or does nothing. Every case
		// then reports the surfaces ready and publishes the current remote surface.
		case AppService.MSG_CALL_SET_AUDIO_VIDEO_SURFACE:
			boolean newSurfaceVideoType;

			Log.d(LOG_TAG, " MSG_CALL_SET_AUDIO_VIDEO_SURFACE");

			if (msg.arg1 == 1) // audiovideoSurface
            	newSurfaceVideoType = true;
            else
            	newSurfaceVideoType = false;

			Log.d(LOG_TAG, " MSG_CALL_SET_AUDIO_VIDEO_SURFACE bRunVideo = "
					+ bRunVideo + " newSurfaceVideoType= "
					+ newSurfaceVideoType);

			if (bRunVideo) {
			if (newSurfaceVideoType) {
					Log.d(LOG_TAG," MSG_CALL_SET_AUDIO_VIDEO_SURFACE restart video");
					if (VideoAct.UseJavaCamera()) {
						restartJavaCamera(CameraWidth, CameraHeight);
					}
					
				} else {
					Log.d(LOG_TAG,
							" MSG_CALL_SET_AUDIO_VIDEO_SURFACE  change from video to audio ");
					
					setAudioSurface();
					if (VideoAct.UseJavaCamera()) {
						stopCamera();
					}
										
					bRunVideo = false;
				}
			
			} else {
				if (newSurfaceVideoType) {					
					Log.d(LOG_TAG, " MSG_CALL_SET_AUDIO_VIDEO_SURFACE  change from audio to video ");
					bRunVideo = true;					
					
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
					showAudioCallDialog(false);
					if (VideoAct.UseJavaCamera()) {
						restartJavaCamera(CameraWidth, CameraHeight);
					}
				} 
				else {
					Log.d(LOG_TAG, " MSG_CALL_SET_AUDIO_VIDEO_SURFACE restart audio -- do nothing");								
				}
					
			}
					
			SendMessageToService(
					AppService.MSG_SURFACE_READY, 0, 0, null);
          
	    	GlobalStorage.remoteWindowConfig.SetRvV2oipClientWindowConfig(RvV2oipClientWinType.Remote, true, 0, 0, 0, 0, 0, 0, rSurface);
	    	
			SendMessageToService( AppService.MSG_SURFACE_UPDATED, 0, 0 ,null );
		    
			break;

		// obj is a Bundle whose "uri" is shown in the animated calling dialog.
		case AppService.MSG_OUTGOING_CALL:
			raiseCallingDialog(((Bundle) msg.obj).getString("uri"), true);
			break;

		case AppService.MSG_SET_VIDEO_DIRECTION:
			mVideoDirection = (CallVideoDirection) msg.obj;
			break;

		// A null status is ignored and the previous one is kept.
		case AppService.MSG_CALL_HOLD_STATUS:
			if (msg.obj != null) {
				mHoldStatus = (CallHoldStatus) msg.obj;
				updateHoldStatus();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The null check makes a second call do nothing; the field is cleared before the dismiss.
	 */
	private void CloseCallingDialog() {
		if (dialogCalling != null) {
			if (iconAnimation != null)
				iconAnimation.stop();
			if (animTimer != null)
				animTimer.cancel();

			dialogCalling = null;
			dismissDialog(R.layout.calling);
		}
	}


	
	/**
	 * Ignored while in the background. A null info hides the panel unless the "showCallInfo"
	 * preference is set. Otherwise the table is rebuilt from scratch: a header, then one row each
	 * for video send, video or presentation receive, audio send and audio receive, each found if
	 * present.
	 */
	@SuppressLint("InflateParams")
	private void onMsgCallInfo(RvV2oipCallInfo callInfo) {
		// treat this message only if we are visible (i.e. not in background)
		if (!bInBackground) {
			final View callInfoView = findViewById(R.id.callInfo);
			if (callInfo == null) {
				Log.i(LOG_TAG,
						"IncomingHandler: MSG_CALL_INFO - txtCallInfo == null");
				boolean showCallInfo = GlobalStorage.mPrefs.getBoolean(
						"showCallInfo", false);
				if (!showCallInfo && callInfoView != null) {
					final TextView details = (TextView) findViewById(R.id.callDetails);
					details.setText("");
					callInfoView.setVisibility(View.INVISIBLE);
				}
				return;
			}

			final TableLayout callMediaInfoView = (TableLayout) findViewById(R.id.callMediaInfo);

			if (callInfoView != null && callMediaInfoView != null) {
				if (bRunVideo) {
					if (callInfoView.getRootView().getHeight() > 720) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) callInfoView
								.getLayoutParams();
						params.bottomMargin = 50;
						callInfoView.setLayoutParams(params);
					}
				} else {
					// In an audio call, table columns 3 and 4 are collapsed.
					callMediaInfoView.setColumnCollapsed(3, true);
					callMediaInfoView.setColumnCollapsed(4, true);
				}

				callMediaInfoView.removeAllViews();

				callInfoView.setVisibility(View.VISIBLE);

				// For a duration of 3725 seconds: hours 1, minutes 62-60 = 2, seconds 3725-62*60 =
				// 5, giving "01:02:05".
				String duration = String
						.format("%1$02d:%2$02d:%3$02d",

								TimeUnit.SECONDS.toHours(callInfo
										.getCallDuration()),

								TimeUnit.SECONDS.toMinutes(callInfo
										.getCallDuration())
										- TimeUnit.HOURS
												.toMinutes(TimeUnit.SECONDS
														.toHours(callInfo
																.getCallDuration())),

								callInfo.getCallDuration()
										- TimeUnit.MINUTES
												.toSeconds(TimeUnit.SECONDS
														.toMinutes(callInfo
																.getCallDuration())));

				StringBuilder txtCallInfo = new StringBuilder();

				txtCallInfo.append(
						((callInfo.isOutgoing()) ? "Outgoing " : "Incoming ")
								+ ((callInfo.isAuthenticated()) ? "authenticated "
										: "") + callInfo.getCallProtocol() + " "
								+ callInfo.getCallType().toString().toLowerCase()
								+ " call with " + callInfo.getRemotePartyURI()
								+ "   |   Duration " + duration);

				TextView details = (TextView) findViewById(R.id.callDetails);
				if (details != null)
					details.setText(txtCallInfo.toString());

				View mediaInfo = LayoutInflater.from(this).inflate(
						R.layout.media_info_item, null);
				callMediaInfoView.addView(mediaInfo);
				View mediaDivider = LayoutInflater.from(this).inflate(
						R.layout.media_info_div, null);
				callMediaInfoView.addView(mediaDivider); // add divider directly
															// under the header
															// line

				for (int j = 0; j < 4; j++) {
					int i = 0;
					if (callInfo == null) /* callEnded */
						break;

					RvV2oipMediaStreamInfo currInfo = callInfo.getMediaInfo().streamsStatsInfo[i];

					if (currInfo == null) { /* should not happen */
						break;
					}

				
					if (j == 0) {
						while (currInfo.getMediaType() != RvV2oipMediaType.VIDEO
								|| currInfo.getDirection() != RvV2oipMediaDirection.TRANSMITTER) {
							if (i < callInfo.getMediaInfo()
									.getNumOfInfoStreams() - 1) {
								currInfo = callInfo.getMediaInfo().streamsStatsInfo[++i];
								if (currInfo != null)
									continue;
							}
							currInfo = null;
							break;
						}
					} else if (j == 1) {
						// When the presentation channel is active, the second row shows the
						// received presentation stream instead of received video.
						if (mStorage.getIsPresentationChannelActive()) {
							while (currInfo.getMediaType() != RvV2oipMediaType.PNC
									|| currInfo.getDirection() != RvV2oipMediaDirection.RECEIVER) {
								if (i < callInfo.getMediaInfo()
										.getNumOfInfoStreams() - 1) {
									currInfo = callInfo.getMediaInfo().streamsStatsInfo[++i];
									if (currInfo != null)
										continue;
								}
								currInfo = null;
								break;
							}
						} else {
							while (currInfo.getMediaType() != RvV2oipMediaType.VIDEO
									|| currInfo.getDirection() != RvV2oipMediaDirection.RECEIVER) {
								if (i < callInfo.getMediaInfo()
										.getNumOfInfoStreams() - 1) {
									currInfo = callInfo.getMediaInfo().streamsStatsInfo[++i];
									if (currInfo != null)
										continue;
								}
								currInfo = null;
								break;
							}
						}
					} else if (j == 2) {
						while (currInfo.getMediaType() != RvV2oipMediaType.AUDIO
								|| currInfo.getDirection() != RvV2oipMediaDirection.TRANSMITTER) {
							if (i < callInfo.getMediaInfo()
									.getNumOfInfoStreams() - 1) {
								currInfo = callInfo.getMediaInfo().streamsStatsInfo[++i];
								if (currInfo != null)
									continue;
							}
							currInfo = null;
							break;
						}
					} else if (j == 3) {
						while (currInfo.getMediaType() != RvV2oipMediaType.AUDIO
								|| currInfo.getDirection() != RvV2oipMediaDirection.RECEIVER) {
							if (i < callInfo.getMediaInfo()
									.getNumOfInfoStreams() - 1) {
								currInfo = callInfo.getMediaInfo().streamsStatsInfo[++i];
								if (currInfo != null)
									continue;
							}
							currInfo = null;
							break;
						}
					}

					if (currInfo != null) {
						mediaInfo = LayoutInflater.from(this).inflate(
								R.layout.media_info_item, null);

						TextView tv = (TextView) mediaInfo
								.findViewById(R.id.MediaType);
						tv.setText(currInfo.getMediaType().toString());

						tv = (TextView) mediaInfo
								.findViewById(R.id.MediaDirection);
						tv.setText(currInfo.getDirection().toString());

						tv = (TextView) mediaInfo.findViewById(R.id.MediaCodec);
						tv.setText(currInfo.getCodecType().toString());

						tv = (TextView) mediaInfo
								.findViewById(R.id.MediaFrameRate);
						tv.setText("");
						tv = (TextView) mediaInfo
								.findViewById(R.id.MediaFrameResolution);
						tv.setText("");

						if (currInfo.getMediaType() == RvV2oipMediaType.VIDEO
								|| currInfo.getMediaType() == RvV2oipMediaType.PNC) {
							if (currInfo.getFrameRate() != 0) {
								tv = (TextView) mediaInfo
										.findViewById(R.id.MediaFrameRate);
								tv.setText(currInfo.getFrameRate() + "");
							}

							if ((currInfo.getFrameWidth() != 0)
									|| (currInfo.getFrameHeight() != 0)) {
								tv = (TextView) mediaInfo
										.findViewById(R.id.MediaFrameResolution);
								tv.setText(currInfo.getFrameWidth() + "x"
										+ currInfo.getFrameHeight());
							}
						}

						tv = (TextView) mediaInfo
								.findViewById(R.id.MediaBandwidth);
						// Bandwidth is divided by 1000 for kbps, and the packet loss value by 100
						// for percent: 250 shows as "2.5%".
						tv.setText((currInfo.getBandwidth() / 1000) + " kbps");

						tv = (TextView) mediaInfo
								.findViewById(R.id.MediaPacketLossPercent);
						tv.setText((currInfo.getPeriodicPacketLossPercent() / 100.) + "%");

						tv = (TextView) mediaInfo
								.findViewById(R.id.MediaPacketLossTotal);
						tv.setText(currInfo.getTotalPacketLoss() + "");

						tv = (TextView) mediaInfo.findViewById(R.id.MediaJitter);
						tv.setText((currInfo.getJitter()) + " ms");

						tv = (TextView) mediaInfo.findViewById(R.id.MediaFCs);
						tv.setText(currInfo.getFlowControlRequests() + "");

						tv = (TextView) mediaInfo.findViewById(R.id.MediaLastFC);
						tv.setText(currInfo.getFlowControlLastValue() + "");

						tv = (TextView) mediaInfo.findViewById(R.id.MediaIDRs);
						tv.setText(currInfo.getFastUpdateRequests() + "");

						tv = (TextView) mediaInfo.findViewById(R.id.MediaMute);
						tv.setText("");
						String muteString = "";
						// For video, a downgraded direction shows "STOPPED" ahead of any mute.
						// Received streams show "REMOTE MUTE" and sent streams "MUTE".
						if (currInfo.getDirection() == RvV2oipMediaDirection.RECEIVER) {
							if ((mRemoteVideoDowngraded && currInfo.getMediaType() == RvV2oipMediaType.VIDEO))
								muteString = "STOPPED";
							else if ((isRemoteMuteAudio && currInfo.getMediaType() == RvV2oipMediaType.AUDIO)
									|| (isRemoteMuteVideo && currInfo
											.getMediaType() == RvV2oipMediaType.VIDEO))
								muteString = "REMOTE MUTE";
						} else if (currInfo.getDirection() == RvV2oipMediaDirection.TRANSMITTER) {
							if ((mLocalVideoDowngraded && currInfo.getMediaType() == RvV2oipMediaType.VIDEO))
								muteString = "STOPPED";
							else if ((isMuteAudio && currInfo.getMediaType() == RvV2oipMediaType.AUDIO)
									|| (isMuteVideo && currInfo.getMediaType() == RvV2oipMediaType.VIDEO))
								muteString = "MUTE";
						}

						// Html colour markup is used so only the mute word is red.
						if (!muteString.isEmpty()) {
							// work around android inability to change colors of
							// different parts of a single textview
							tv = (TextView) mediaInfo
									.findViewById(R.id.MediaMute);
							tv.setText(Html.fromHtml("<font color='red'>"
									+ muteString + "</font> "));

						}
						callMediaInfoView.addView(mediaInfo);

						mediaDivider = LayoutInflater.from(this).inflate(
								R.layout.media_info_div, null);
						callMediaInfoView.addView(mediaDivider);
					}
				}

			} else {
				Log.i(LOG_TAG,
						"IncomingHandler: MSG_CALL_INFO - txtCallInfo == null");
			}
		}
	}

	/**
	 * None and any direction not listed get the audio-only text.
	 */
	private void ShowDowngradeToast() {
		int textID;
		switch (mVideoDirection) {
		case InOnly:	
			textID = R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_VIDEO_RECV_ONLY;
			break;
		case OutOnly:
			textID = R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_VIDEO_SEND_ONLY;
			break;
		case None:
		default:
			textID = R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_AUDIO_ONLY;
			break;
		}
		Toast.makeText(this, textID, Toast.LENGTH_LONG).show();
	}

	/**
	 * A direction not listed, such as None, shows no toast.
	 */
	private void ShowUpgradeToast() {
		int textID;
		switch (mVideoDirection) {
		case InOut:
			textID = R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADED_TO_VIDEO;
			break;
		case InOnly:
			textID = R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADED_TO_VIDEO_RECEIVE_ONLY;
			break;
		case OutOnly:
			textID = R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADED_TO_VIDEO_SEND_ONLY;
			break;
		default:
			return;
		}
		Toast.makeText(this, textID, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets bRunVideo; either way the requested orientation is full sensor.
	 */
	private void setVideoMode(boolean isVideo) {
		this.bRunVideo = isVideo;
		if (isVideo)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Works only when the "proximitySpeaker" preference is on. A reading equal to the sensor
	 * maximum counts as far and turns the speaker on; any smaller reading turns it off, through
	 * the toggle, so the video headset check still applies.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!GlobalStorage.mPrefs.getBoolean(	"proximitySpeaker", false))
			return;

		// Exact equality to the maximum is the only "far" case: with a maximum of 5.0, a reading
		// of 5.0 means far and 0.0 means near.
		if (event.values[0] == mProximity.getMaximumRange()) { // far from ear
			// Use Speaker
			if (speakerState == 0)
				toggleSpeakerState();
		} else {
			// Use Headset
			if (speakerState == 1)
				toggleSpeakerState();
		}
	}

	/**
	 * Drop and cancel also close the calling dialog. Reject sends its code in the bundle. Digit
	 * keys send the character's code in arg1, for example '5' as 53 and '#' as 35.
	 */
	@Override
	public void onClick(View v) {

		Log.d(LOG_TAG, "onClick");

		char tone = '0';
		boolean bDigitBut = false;

		switch (v.getId()) {
		case R.id.ButtonSpeaker:
			Log.d(LOG_TAG, "ButtonSpeaker");
			toggleSpeakerState();
			break;

		case R.id.ButtonMute:
			Log.d(LOG_TAG, "ButtonMute");
			toggleMuteAudioState();
			break;

		case R.id.ButtonCancel:
		case R.id.ButtonDrop:
			Log.d(LOG_TAG, "ButtonDrop - disconnect call");
			dropCall();
			CloseCallingDialog();
			break;

		case R.id.ButtonReject: {
			Log.d(LOG_TAG, "onClick Reject");

			findViewById(R.id.InCallDialog).setVisibility(View.INVISIBLE);

			Bundle bundle = new Bundle();
			bundle.putString("Command", "Reject");
			bundle.putInt("RejectCode", 486);
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle);

			break;
		}

		case R.id.ButtonAccept: {
			Log.d(LOG_TAG, "onClick Accept");
			findViewById(R.id.InCallDialog).setVisibility(View.INVISIBLE);

			Bundle bundle = new Bundle();
			bundle.putString("Command", "Accept");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle);

			break;
		}

		case R.id.chatSend:
			// The chat text is sent as UserData and the field is cleared after sending.
			EditText et = (EditText) findViewById(R.id.editTextChat);
			Bundle bundle = new Bundle();
			bundle.putString("Command", "UserData");
			bundle.putString("String", et.getText().toString());
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, 0, 0, bundle);
			et.getText().clear();
			break;

		case R.id.Button01:
			tone = '1';
			bDigitBut = true;
			break;

		case R.id.Button02:
			tone = '2';
			bDigitBut = true;
			break;

		case R.id.Button03:
			tone = '3';
			bDigitBut = true;
			break;

		case R.id.Button04:
			tone = '4';
			bDigitBut = true;
			break;

		case R.id.Button05:
			tone = '5';
			bDigitBut = true;
			break;

		case R.id.Button06:
			tone = '6';
			bDigitBut = true;
			break;

		case R.id.Button07:
			tone = '7';
			bDigitBut = true;
			break;

		case R.id.Button08:
			tone = '8';
			bDigitBut = true;
			break;

		case R.id.Button09:
			tone = '9';
			bDigitBut = true;
			break;

		case R.id.ButtonAsterisk:
			tone = '*';
			bDigitBut = true;
			break;

		case R.id.Button00:
			tone = '0';
			bDigitBut = true;
			break;

		case R.id.ButtonPound:
			tone = '#';
			bDigitBut = true;
			break;
		}

		if (bDigitBut) {
			Bundle bundle = new Bundle();
			bundle.putString("Command", "DTMF");
			SendMessageToService(
					AppService.MSG_SEND_COMMAND, tone, 0, bundle);

		}
	}

	/**
	 * Shows or hides the audio call layout when the current layout has it.
	 */
	private void showAudioCallDialog(boolean isVisible) {
		View view = findViewById(R.id.layout_audiocall);
		if (view != null) {
			view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	private boolean isAudioCallDialogVisible() {
		View view = findViewById(R.id.layout_audiocall);
		return (view != null && view.getVisibility() == View.VISIBLE);
	}	
	
	/**
	 * Does nothing unless the audio layout is visible.
	 */
	private void handleOrientationForAudioDialog(Configuration config) {
		if (isAudioCallDialogVisible()) {
			View icon = findViewById(R.id.IconAnim);
			if (icon != null) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					icon.setVisibility(View.GONE);
				} else {
					icon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Starts itself in the constructor so getLooper returns a running looper. The camera is opened
	 * on this thread, so camera callbacks such as onPreviewFrame are delivered on it and not on
	 * the UI thread.
	 */
	private class MyHandlerThread extends HandlerThread {
		/**
		 * Sentinel that differs from OpenCamera's results 0 and -1, so waitForReturnCode can tell
		 * "not yet set" apart.
		 */
		static final int UNINITIALIZED_RETURN_CODE = 1000;

		MyHandlerThread() {
			super(LOG_TAG);
			start();
			mHandler = new Handler(getLooper());
		}

		Handler mHandler = null;

		void postOpenCamera() {
			Log.v(LOG_TAG, "postOpenCamera(" + activeCameraId + ")");
			// Reset before posting so a code left from an earlier open cannot end the next wait
			// early.
			mReturnCode = UNINITIALIZED_RETURN_CODE;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mReturnCode = OpenCamera();
					notifyReturnCodeSet();
				}
			});
		}

		/**
		 * Runs on the camera thread after mReturnCode is set and wakes the UI thread blocked in
		 * waitForReturnCode.
		 */
		synchronized void notifyReturnCodeSet() {
			notify();
		}

		int mReturnCode = UNINITIALIZED_RETURN_CODE;

		/**
		 * Must be called while holding this thread's monitor, as startJavaCamera does. Interrupts
		 * are ignored, and the loop waits again after any wakeup that comes before a code is set.
		 */
		int waitForReturnCode() {
			do {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			} while (mReturnCode == UNINITIALIZED_RETURN_CODE);
			Log.d(LOG_TAG, "OpenCamera() >> " + mReturnCode);
			return mReturnCode;
		}

		/**
		 * Opens activeCameraId, or the other id if that fails, and keeps the id that opened so
		 * orientation math uses it. It then reports supported sizes and binds the preview to the
		 * local holder. Returns 0 on success and -1 when both opens fail or binding throws,
		 * leaving mCamera null.
		 */
		int OpenCamera() {
			try {
				mCamera = Camera.open(activeCameraId);
			} catch (RuntimeException e) {
				// fall back to the other camera
				activeCameraId = (activeCameraId + 1) % 2;
				try {
					mCamera = Camera.open(activeCameraId);
				} catch (RuntimeException e1) {
					Log.i(LOG_TAG, "startCamera failed error ");
					mCamera = null;
					return -1;
				}
			}

			sendSupportedRes();
			if (VideoAct.PRINT_DEBUGINFO)
				Log.i(LOG_TAG, "startCamera Camera.open mCamera= " + mCamera
						+ " rHolder=" + rHolder + " holder=" + mHolder);

			try {
				mCamera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				mCamera.release();
				mCamera = null;

				if (VideoAct.PRINT_DEBUGINFO)
					Log.e(LOG_TAG,
							"startCamera error setPreviewDisplay mHolder= "
									+ mHolder + " holder=" + mHolder);
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

	}
	
	/**
	 * Either local hold shows the local indicator and stops the camera on the software path;
	 * either remote hold shows the remote indicator. The hold dialog text prefers a local hold on
	 * the active call over a remote one and is hidden when neither applies to the active call.
	 */
	private void updateHoldStatus() {
		View localIndicator = findViewById(R.id.localHoldIndicator);
		View remoteIndicator = findViewById(R.id.remoteHoldIndicator);
		TextView holdText = (TextView) findViewById(R.id.HoldText);

		View holdDialog = findViewById(R.id.HoldDialog);
		Log.d(LOG_TAG, mHoldStatus.printStatus());

		if (mHoldStatus.mIsActiveLocalHold || mHoldStatus.mIsOtherLocalHold) {
			localIndicator.setVisibility(View.VISIBLE);

			if (VideoAct.UseJavaCamera()) {
				stopCamera();
				Log.i(LOG_TAG, "MSG_CALL_HELD stop camera");
			}
		} else {
			localIndicator.setVisibility(View.INVISIBLE);
		}

		if (mHoldStatus.mIsActiveRemoteHold || mHoldStatus.mIsOtherRemoteHold) {
			remoteIndicator.setVisibility(View.VISIBLE);
		} else {
			remoteIndicator.setVisibility(View.INVISIBLE);
		}

		if (mHoldStatus.mIsActiveLocalHold) {
			holdText.setText(R.string.hold_local);
			holdDialog.setVisibility(View.VISIBLE);
		} else if (mHoldStatus.mIsActiveRemoteHold) {
			holdText.setText(R.string.hold_remote);
			holdDialog.setVisibility(View.VISIBLE);
		} else
			holdDialog.setVisibility(View.INVISIBLE);
	}
}
