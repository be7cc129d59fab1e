package com.calmelio.beehd.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.calmelio.beehd.utils.AudioTestUtilNativeInterface;

import org.jallanor.uctogether.R;

/**
 * Preference dialog for the system audio delay. The value can be typed, or measured by a native
 * test that the run button starts.
 */
public class AudioSysDelayDialog extends EditTextPreference implements
		View.OnClickListener, View.OnLongClickListener {
	private Button mRunButton;
	private EditText mText;
	private ProgressBar mAnim;
	private InputMethodManager mImm;
	private int mTestStarted;
	private AudioTestUtilNativeInterface nativeInterface;
	private int count;
	private final int pollTime = 30;
	private final int pollCount = 150;
	private Button mSaveButton;
	private boolean mInitialized = false;
	private String mStrText = "0";
    private final String LOG_TAG = this.getClass().getName();

	public AudioSysDelayDialog(Context context) {
		super(context);
	}

	public AudioSysDelayDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioSysDelayDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Runnable mShowImeRunnable = new Runnable() {
		public void run() {
			mImm.toggleSoftInputFromWindow(mText.getWindowToken(),
					InputMethodManager.SHOW_FORCED, 0);
		}
	};

	/**
	 * The pending poll is removed first so it cannot touch the views or restart the test after the
	 * dialog is gone.
	 */
	@Override
    public void onDialogClosed(boolean positiveResult) {

	    mAnim.removeCallbacks(pollTestState);
	    Log.i(LOG_TAG,"SysDelayButton 111: key=" + positiveResult);

	    // mInitialized is set only by onClick, which also assigns mSaveButton that stopTest needs.
	    // After a run, mStrText is saved instead of the box, because the box may hold progress
	    // marks or "failed!". The loudspeaker that the run switched on is switched off again.
	    if (mInitialized)
	    {
	        stopTest();
	        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);

	        if (positiveResult)
	            super.getEditText().setText(mStrText);
	    }
	    else
	    {
    		if (positiveResult)
    		    super.getEditText().setText(mText.getText());
	    }
		super.onDialogClosed(positiveResult);
	}

	@Override
	public View onCreateDialogView() {
		View ret = super.onCreateDialogView();

		mRunButton = (Button) ret.findViewById(R.id.run_sys_delay_button);
		mText = (EditText) ret.findViewById(R.id.sysDelayTst_textBox);
		mStrText = getText();
		mText.setText(mStrText);
		// each dialog starts untested: a typed value is saved until Run is pressed in it
		mInitialized = false;
		mImm = (InputMethodManager) mText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mText.setEnabled(true);
		mText.setLongClickable(true);
		mText.setOnLongClickListener(this);
		mAnim = (ProgressBar) ret.findViewById(R.id.sysDelayTst_progressBar);
		mRunButton.setOnClickListener(this);
		nativeInterface = new AudioTestUtilNativeInterface();
		mText.post(mShowImeRunnable);
		return ret;
	}

	/**
	 * The preference's own EditText only carries the value (onDialogClosed), but it must sit in the
	 * dialog: showing the dialog asks it for the keyboard. It is kept there hidden.
	 */
	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		editText.setVisibility(View.GONE);
		((ViewGroup) dialogView).addView(editText);
	}

	@Override
	public void onClick(View v) {
		Log.i(LOG_TAG,"SysDelayButton 333");
		mAnim.setVisibility(View.VISIBLE);
		mRunButton.setEnabled(false);
		mText.setText("");
		count = 0;
		mTestStarted = 0;
		// The positive button stays disabled while the test runs, so a partial reading cannot be
		// saved.
		mSaveButton = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		mSaveButton.setEnabled(false);

		nativeInterface.nStartSysDelayTest("none");
		mAnim.postDelayed(pollTestState, pollTime);

		// The speakerphone is switched on at most once per dialog, and only when no wired headset
		// is plugged in.
		if (!mInitialized)
		{
		    mInitialized = true;

	        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

	        if(!am.isWiredHeadsetOn())
	        	am.setSpeakerphoneOn(true);
		}
	}

	private void stopTest() {
		nativeInterface.nStopSysDelayTest("none");
		mAnim.setVisibility(View.INVISIBLE);
		mRunButton.setEnabled(true);
		mSaveButton.setEnabled(true);
	}

	/**
	 * Polls every 30 ms, up to 150 times (about 4.5 s), then reports failure. A '>' is appended
	 * every 10 polls.
	 */
	private Runnable pollTestState = new Runnable() {
		public void run() {
			if (count % 10 == 0) {
				mText.setText(mText.getText() + ">");
			}

			if (count++ < pollCount) {
				int status[] = new int[1];

				int res = nativeInterface.nGetSysDelay_testStatus(status);
				// A result of 0 seen before any running status means the test has not started yet,
				// so polling goes on.
				if (res == 0) { // test completed as success or failure
					if (mTestStarted > 0) { // got delay
						stopTest();
						// The delay is fixed point in sixteenths. For example, 808 gives 50.5,
						// which is shown and saved as 50.
						float fDelay = (float) status[0] / 16; // Q4
	                    mStrText = String.valueOf((int) fDelay);
		                mText.setText(Integer.toString((int) fDelay));
					}
					else // wait for delay
					{
						mAnim.postDelayed(pollTestState, pollTime);
					}
				} else if (res > 0) { // test running
					mTestStarted = 1;
					mAnim.postDelayed(pollTestState, pollTime);
				} else { // error got
					stopTest();
					mText.setText("failed!");
				}
			} else { // taking too long. no good
				stopTest();
				mText.setText("failed!");
			}
		}
	};

	@Override
	public boolean onLongClick(View v) {
		mImm.toggleSoftInputFromWindow(mText.getWindowToken(), InputMethodManager.SHOW_FORCED,
				0);
		return true;
	}
}
