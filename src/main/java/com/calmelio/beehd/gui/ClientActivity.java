package com.calmelio.beehd.gui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity that talks to AppService through Messengers. Replies reach messageHandler on the
 * thread that created this activity.
 */
public abstract class ClientActivity extends Activity {
    private final String LOG_TAG = this.getClass().getName();

    boolean mIsBound;

    Messenger mService = null;
    IncomingHandler mClientActivityHandler = new IncomingHandler();
    final Messenger mMessenger = new Messenger(mClientActivityHandler);

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            Log.i(LOG_TAG, "onServiceConnected: Attached");

            try {
                // register this client with the service
                Message msg = Message.obtain(null, AppService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "MSG_REGISTER_CLIENT message failed");
            }

            Log.i(LOG_TAG, "onServiceConnected: Finished");
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
            Log.i(LOG_TAG, "onServiceDisconnected: Disconnected");
        }
    };

    /**
     * startService comes first because the bind flag is 0 (no auto-create). mIsBound turns true at
     * once, but mService stays null until onServiceConnected runs.
     */
    void doBindService() {
        final Intent svc = new Intent(this, AppService.class);
        startService(svc);

        bindService(svc, mConnection, 0);
        mIsBound = true;

        Log.i(LOG_TAG, "doBindService: binding - OK");
    }

    void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with it,
            // then now is the time to unregister.
            if (mService != null) {
                try {
                    // unregister this client from the service
                    Message msg = Message.obtain(null, AppService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }

            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
            Log.i(LOG_TAG, "doUnbindService: unbinding - OK");
        }
        // Queued replies are dropped even when not bound, so messageHandler is not called after
        // teardown.
        mClientActivityHandler.removeCallbacksAndMessages(null);
    }

    /**
     * While bound but not yet connected, the message is retried every 100 ms until connected or
     * unbound. Each retry uses a new Timer, whose thread ends after its one run, so it runs off the
     * UI thread. When not bound, the message is dropped.
     */
    public void SendMessageToService(int message_id, int arg1, int arg2, Bundle bundle) {
        Log.d(LOG_TAG, "Enter SendMessageToService message_id=" + message_id + " arg1=" + arg1
                + " arg2=" + arg2);

        if (mService == null) {
            if (mIsBound) {
                Log.d(LOG_TAG, "SendMessageToService - no service yet, rescheduling");
                final Timer sendTimer = new Timer();
                Log.i(LOG_TAG, "schedule SendMessageTask");

                class SendMessageTask extends TimerTask {
                    int _message_id;
                    int _arg1;
                    int _arg2;
                    Bundle _bundle;

                    public SendMessageTask(int message_id, int arg1, int arg2, Bundle bundle) {
                        _message_id = message_id;
                        _arg1 = arg1;
                        _arg2 = arg2;
                        _bundle = bundle;
                    }

                    public void run() {
                        Log.i(LOG_TAG, "SendMessageTask.run()");
                        // one run each: its timer's thread ends with it
                        sendTimer.cancel();
                        SendMessageToService(_message_id, _arg1, _arg2, _bundle);
                    }
                }

                // Our request will be posted in .1 second
                sendTimer.schedule(new SendMessageTask(message_id, arg1, arg2, bundle), 100);
            } else {
                Log.d(LOG_TAG, "SendMessageToService - no service bound");
            }
        } else {
            try {
                Message msg = Message.obtain(null, message_id, arg1, arg2, bundle);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "send msg to service", e);
            }
            Log.d(LOG_TAG, "Leave SendMessageToService");
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            messageHandler(msg);
        }
    }

    abstract void messageHandler(Message msg);
}
