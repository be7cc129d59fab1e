/*
 * Shows a chat with one contact and sends typed lines to the bound service. On creation it reads
 * the contact chosen elsewhere through a shared static index and points the adapter at that
 * contact's uri. If GlobalStorage has no session for the uri, it asks the service to create one.
 * Enter in the text field shows the line, stores it and forwards it with the session id. Received
 * or failed messages trigger a delayed list refresh on the UI thread.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jallanor.uctogether.R;

public class IMActivity extends ClientActivity implements View.OnClickListener {

    private final String LOG_TAG = this.getClass().getName();
    GlobalStorage mStorage = new GlobalStorage();
    private IMArrayAdapter adapter;
    private ListView lv;
    private EditText editText1;
    private TextView contactName;
    /**
     * Stays empty when no contact index was set, so storage lookups and service messages then use
     * an empty uri.
     */
    private String uri = new String("");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_dialog);

        lv = (ListView) findViewById(R.id.imListView1);

        contactName = (TextView) findViewById(R.id.imContactName);

        adapter = new IMArrayAdapter(getApplicationContext(), R.layout.im_listitem);
        lv.setAdapter(adapter);

        editText1 = (EditText) findViewById(R.id.imEditText1);
        editText1.setOnKeyListener(new View.OnKeyListener() {

            // Only a key-down Enter is handled. The line is shown and stored before the session
            // check, so with no session yet it still appears, but nothing is sent and the key is
            // not consumed.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String text = editText1.getText().toString();
                    adapter.add(new OneComment(false, false, text));
                    mStorage.IMListNewEntry(uri, editText1.getText().toString(), false, false);
                    editText1.setText("");
                    String sessionId = mStorage.getSessionId(uri);

                    Bundle temp = new Bundle();

                    if (sessionId != null && temp != null) {
                        temp.putString("sessionId", sessionId);
                        temp.putString("text", text);
                        temp.putString("uri", uri);
                        SendMessageToService(AppService.MSG_MESSAGE_SENT, 0, 0, temp);
                        return true;
                    }
                }
                return false;
            }
        });

        // The static index is a one-shot hand-over: it is read once and reset to -1, so a later
        // opening without a new selection does not reuse it.
        if (GlobalStorage.contactListEditContactIndex >= 0) {
            GlobalStorage.ContactListEntry contact = mStorage.contactListGetEntry(GlobalStorage.contactListEditContactIndex);
            GlobalStorage.contactListEditContactIndex = -1;
            uri = contact.uri;
            adapter.setUri(uri);
            adapter.updateData();
            contactName.setText(contact.name);
        }

        this.doBindService();

        // init conversation with contact
        if (mStorage.getSessionId(uri) == null) {
            Bundle temp = new Bundle();
            temp.putString("uri", uri);
            SendMessageToService(AppService.MSG_MESSAGE_CREATE_SESSION, 0, 0, temp);
        }
    }

    /**
     * Received and failed messages both update the last-opened time and refresh the list; other
     * codes are ignored.
     */
    void messageHandler(Message msg) {
        switch (msg.what) {
            case AppService.MSG_MESSAGE_RECEIVED:
            case AppService.MSG_MESSAGE_SEND_ERROR:
                mStorage.setLastTimeImActivityWasOpened(uri);
                new Thread(new Runnable() {
                    public void run() {
                        updateMessages();
                    }
                }).start();
                break;
        }
    }

    /**
     * Runs on a worker thread: it waits 1000 ms, then posts the refresh through myHandler, because
     * adapter changes must happen on the UI thread.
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
     * Created with the activity, so it posts to the looper of the thread that constructed the
     * activity.
     */
    private final Handler myHandler = new Handler();
    final Runnable updateRunnable = new Runnable() {

        public void run() {

            adapter.updateData();
        }
    };

    public void onClick(View arg0) {
    }

    /**
     * Stores the last-opened time for this uri each time the screen is left.
     */
    public void onPause() {
        mStorage.setLastTimeImActivityWasOpened(uri);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        this.doUnbindService();
        super.onDestroy();
    }
}
