/*
 * Drives outgoing calls through the dial pad and the call screen (VideoAct) and checks each
 * outcome from both sides: Peer's record of the call and whether VideoAct is still open. Calls
 * start through the CallTest helpers audioCall or dial, and Host.settle() is called after each
 * step whose effect comes later, before anything is checked. Peer.answersCalls has to be set
 * before dialing, since it decides whether the calling dialog stays up until Peer.answers().
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OutgoingCallTest extends CallTest {

    @Test
    public void audioCallFromTheDialPadConnectsAndDropEndsIt() {
        VideoAct call = audioCall();
        assertTrue(Peer.call().connected());
        assertFalse(Peer.call().video());
        assertTrue(visible(call, R.id.layout_audiocall));
        assertEquals(call.getString(R.string.connected_audio_only), text(call, R.id.CallStatus));
        // The screen shows only the user part, while the history entry below keeps the full SIP
        // URI.
        assertEquals("bob", text(call, R.id.TextRemote));
        // Entry 0 is checked as the call just placed, so the newest history entry comes first.
        GlobalStorage.HistoryListEntry last = new GlobalStorage().historyListGetEntry(0);
        assertEquals("sip:bob@example.net", last.dialString);
        assertEquals(GlobalStorage.CallType.Outgoing, last.type);

        click(call, R.id.ButtonDrop);
        assertTrue(Peer.call().ended());
        assertNull(Host.activity(VideoAct.class));
    }

    @Test
    public void videoCallShowsTheCallingDialogUntilThePeerAnswersAndMenuDisconnectEndsIt() {
        Peer.answersCalls(false);
        VideoAct call = dial("alice@example.net");
        // Robolectric finds the dialog by the id it was shown with, here the calling layout's id.
        Dialog calling = shadowOf(call).getDialogById(R.layout.calling);
        assertTrue(calling.isShowing());
        assertEquals("sip:alice@example.net", text(calling, R.id.TextCalling));
        assertFalse(visible(call, R.id.layout_audiocall));

        Peer.answers();
        Host.settle();
        assertFalse(calling.isShowing());
        assertTrue(Peer.call().connected() && Peer.call().video());

        menu(call, R.id.disconnect_call);
        assertTrue(Peer.call().ended());
        assertNull(Host.activity(VideoAct.class));
    }

    @Test
    public void cancelWhileRingingAndBackWhenConnectedEndTheCall() {
        Peer.answersCalls(false);
        VideoAct call = dial("alice@example.net");
        // Cancel is pressed while the call is still unanswered.
        shadowOf(call).getDialogById(R.layout.calling).findViewById(R.id.ButtonCancel).performClick();
        Host.settle();
        assertTrue(Peer.call().ended());
        assertNull(Host.activity(VideoAct.class));

        // The Back half needs a call that connects at once, so answering is turned back on before
        // dialing again.
        Peer.answersCalls(true);
        call = dial("alice@example.net");
        call.onBackPressed();
        Host.settle();
        assertTrue(Peer.call().ended());
        assertNull(Host.activity(VideoAct.class));
    }

    @Test
    public void aBareSipSchemeDialsNothing() {
        MainAct main = Host.launch(MainAct.class);
        // The count taken first shows that the bare scheme added no history entry.
        int history = new GlobalStorage().historyListGetCount();
        ((EditText) main.findViewById(R.id.edittext)).setText("sip:");
        click(main, R.id.ButtonDial);
        assertNull(Peer.call());
        assertNull(Host.activity(VideoAct.class));
        assertEquals(history, new GlobalStorage().historyListGetCount());
    }

    @Test
    public void leavingTheCallScreenAndComingBackHoldsOneBrightScreenLock() {
        VideoAct call = dial("alice@example.net");
        // The first lock is kept so that, after the round trip through the settings screen, it can
        // be checked as released while the field holds a new, held lock.
        PowerManager.WakeLock first = call.mWakeLock;
        call.startActivity(new Intent(call, AppPreferences.class));
        Host.settle();
        Host.top().onBackPressed();
        Host.settle();
        assertEquals(call, Host.top());
        assertFalse(first.isHeld());
        assertTrue(call.mWakeLock.isHeld());
    }

    @Test
    public void theTouchDelayIsTypedOnTheDialPadAndTextThereIsIgnored() {
        MainAct main = Host.launch(MainAct.class);
        ((EditText) main.findViewById(R.id.edittext)).setText("del 250");
        click(main, R.id.ButtonDial);
        assertEquals(String.format(main.getString(R.string.touch_delay_format), 250), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.edittext)).setText("del later");
        click(main, R.id.ButtonDial);
        // No call and no call screen follow either entry, so neither text was dialed.
        assertNull(Peer.call());
        assertNull(Host.activity(VideoAct.class));
    }

    @Test
    public void thePeerHangingUpClosesTheCallScreen() {
        audioCall();
        Peer.hangsUp();
        Host.settle();
        assertTrue(Peer.call().ended());
        assertNull(Host.activity(VideoAct.class));
    }
}
