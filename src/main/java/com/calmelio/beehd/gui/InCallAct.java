/*
 * Incoming-call screen: it wakes the device, shows over the lock screen, names the caller, starts
 * a spinning icon and loops the default ringtone. Accept, Reject and Back send a command bundle to
 * the bound service and close the screen. The service also closes it when the call connects or a
 * close message arrives. The ringtone player is shared state: every path that ends ringing stops,
 * releases and nulls it, and every later use checks it for null first.
 */
package com.calmelio.beehd.gui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.jallanor.uctogether.R;

public class InCallAct extends ClientActivity implements View.OnClickListener {
    private final String LOG_TAG = this.getClass().getName();
    /**
     * Null whenever ringing is off: setup failed, the ring volume is zero, or ringing was already
     * stopped.
     */
    MediaPlayer mMediaPlayer = null;
    private Timer timer;
    AnimationDrawable iconAnimation;
    ImageView iconan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "OnCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These flags let the call screen appear and stay lit even when the device is locked or
        // asleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.incall);

        Button but = (Button) findViewById(R.id.ButtonAccept);
        but.setOnClickListener(this);

        Button but1 = (Button) findViewById(R.id.ButtonReject);
        but1.setOnClickListener(this);

        // The caller name comes from a static field in GlobalStorage; when it is null, the
        // layout's default text stays.
        if (GlobalStorage.strLastInCallerName != null) {
            TextView callerText = (TextView) findViewById(R.id.TextCaller);
            callerText.setText(GlobalStorage.strLastInCallerName);
        }

        iconan = (ImageView) findViewById(R.id.InCallIconAnim);
        iconan.setBackgroundResource(R.anim.rv_spin);
        iconAnimation = (AnimationDrawable) iconan.getBackground();
        timer = new Timer();
        Log.i(LOG_TAG, "schedule AnimTask");
        // Starts the spin 100 ms later; the Timer is cancelled in onDestroy.
        timer.schedule(new AnimTask(), 100);

        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mMediaPlayer = new MediaPlayer();

        // Each setup failure releases the player and sets it to null, which skips all the
        // remaining ringtone steps below.
        try {
            mMediaPlayer.setDataSource(this, alert);
        }
        catch (IllegalArgumentException e1) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            e1.printStackTrace();
        }
        catch (SecurityException e1) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            e1.printStackTrace();
        }
        catch (IllegalStateException e1) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            e1.printStackTrace();
        }
        catch (IOException e1) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            e1.printStackTrace();
        }

        if (mMediaPlayer != null) {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // Without a wired headset, the ringtone is routed to the speakerphone.
            if (audioManager.isWiredHeadsetOn() == false)
                audioManager.setSpeakerphoneOn(true);

            // A ring stream volume of 0 releases the player, so no ringtone plays. Otherwise the
            // ringtone loops on the ring stream until something stops it.
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(true);
            }
            else {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        if (mMediaPlayer != null) {
            try {
                // prepare() is synchronous; a failure here also leaves the player null, so start()
                // is skipped.
                mMediaPlayer.prepare();
            }
            catch (IllegalStateException e) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                e.printStackTrace();
            }
            catch (IOException e) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                e.printStackTrace();
            }
        }
        if (mMediaPlayer != null)
            mMediaPlayer.start();

        this.doBindService();

    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        // Stops ringing if no button, key or service message already did.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        this.doUnbindService();
        // Stops the Timer so AnimTask cannot run after the activity is gone.
        timer.cancel();

        // release drawable callbacks so the views don't keep the activity alive
        unbindDrawables(findViewById(R.id.layout_calling));
        System.gc();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    /**
     * Walks the view tree depth-first: it clears each background drawable's callback, recurses
     * into the children, then removes them from each group.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Runs on the Timer thread, not the UI thread; the animation starts on the UI thread.
     */
    class AnimTask extends TimerTask {
        @Override
        public void run() {
            Log.i(LOG_TAG, "AnimTask.run()");
            runOnUiThread(new Runnable() {
                public void run() {
                    iconAnimation.start();
                }
            });
            // The task runs once; cancel() marks it done.
            cancel();
        }
    };

    /**
     * Both call-connected and close messages stop the ringtone and finish; the dial tone message
     * is only logged.
     */
    void messageHandler(Message msg) {
        switch (msg.what) {
            case AppService.MSG_CLOSE_VIDEO_ACTIVITY:
            case AppService.MSG_CALL_CONNECTED:
                Log.i(LOG_TAG, "IncomingHandler: MSG_CLOSE_VIDEO_ACTIVITY");
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                finish();
                break;
            case AppService.MSG_SEND_DIALTONE:
                Log.i(LOG_TAG, "IncomingHandler: MSG_SEND_DIALTONE");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() { // reject incoming call
        Bundle temp = new Bundle();
        temp.putString("Command", "Reject");
        // 603 is the SIP Decline response code.
        temp.putInt("RejectCode", 603);
        SendMessageToService(AppService.MSG_SEND_COMMAND, 0, 0, temp);

        finish();
    }

    public void onClick(View v) {
        // Either button stops the ringtone first.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        switch (v.getId()) {
            case R.id.ButtonReject:
                Bundle temp = new Bundle();
                temp.putString("Command", "Reject");
                temp.putInt("RejectCode", 603);
                SendMessageToService(AppService.MSG_SEND_COMMAND, 0, 0, temp);

                finish();
                break;
            // Accept sends only the command name, with no code.
            case R.id.ButtonAccept:

                Bundle temp1 = new Bundle();
                temp1.putString("Command", "Accept");
                SendMessageToService(AppService.MSG_SEND_COMMAND, 0, 0, temp1);

                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Volume keys silence the ringtone and are consumed, so they do not change the volume here;
     * other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                res = true;
                break;
            }
            default: {
                res = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return res;
    }
}
