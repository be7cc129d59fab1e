/*
 * Exercises the incoming-call screen by having Peer ring in as Bob and checking what happens next.
 * Each test checks what the ringing InCallAct shows, then how accepting, rejecting, pressing back,
 * the caller hanging up or the auto-answer preference change the peer's call, the open activities
 * and the call history. The ringing helper is the shared setup, and it launches MainAct only when
 * none is open. Because of that, one test can ring twice against the same main screen.
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class IncomingCallTest extends CallTest {

    /**
     * Returns the ringing screen after settling, or null when no InCallAct is left open, as
     * happens with auto-answer.
     */
    private static InCallAct ringing(boolean video) {
        if (Host.activity(MainAct.class) == null)
            Host.launch(MainAct.class);
        // The video flag decides whether the offered call carries video, which the auto-answer
        // test reads back through Peer.call().video().
        Peer.ringsIn("bob@example.net", "Bob", video);
        Host.settle();
        return Host.activity(InCallAct.class);
    }

    @Test
    public void thePeerRingsInAndAcceptConnectsTheCall() {
        InCallAct ringing = ringing(false);
        // The caller label is the SIP URI, a blank line, then the display name.
        assertEquals("sip:bob@example.net\n\nBob", text(ringing, R.id.TextCaller));
        // The player is taken from the activity field so that its state can still be checked after
        // the screen closes.
        MediaPlayer ringtone = ringing.mMediaPlayer;
        assertTrue(ringtone.isPlaying() && ringtone.isLooping());
        click(ringing, R.id.ButtonAccept);
        // Accepting must fully release the ringtone, reaching END rather than only pausing or
        // stopping it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        assertNull(Host.activity(InCallAct.class));
        VideoAct call = Host.activity(VideoAct.class);
        assertTrue(Peer.call().connected());
        // A call offered without video opens the call screen in its audio layout.
        assertTrue(visible(call, R.id.layout_audiocall));
        assertEquals("Bob", text(call, R.id.TextRemote));
    }

    @Test
    public void rejectAndBackTurnTheCallerAwayWith603() {
        click(ringing(true), R.id.ButtonReject);
        assertEquals(603, Peer.call().rejectCode());
        assertTrue(Peer.call().ended());
        assertNull(Host.activity(InCallAct.class));
        assertNull(Host.activity(VideoAct.class));

        // A second ring after the first call ended shows that pressing back turns the caller away
        // with the same 603 as the reject button.
        ringing(false).onBackPressed();
        Host.settle();
        assertEquals(603, Peer.call().rejectCode());
        assertNull(Host.activity(InCallAct.class));
    }

    @Test
    public void aCallThePeerEndsBeforeItIsAnsweredIsMissed() {
        ringing(false);
        Peer.hangsUp();
        Host.settle();
        assertNull(Host.activity(InCallAct.class));
        // Entry 0 is expected to be the newest call, recorded as Missed with the caller's URI and
        // name.
        GlobalStorage.HistoryListEntry last = new GlobalStorage().historyListGetEntry(0);
        assertEquals(GlobalStorage.CallType.Missed, last.type);
        assertEquals("sip:bob@example.net", last.dialString);
        assertEquals("Bob", last.name);
    }

    @Test
    public void withAutoAnswerTheCallScreenOpensAtOnce() {
        // commit writes the preference synchronously, so it is in place before the call rings in.
        prefs().edit().putBoolean("autoAnswer", true).commit();
        assertNull(ringing(true));
        assertNotNull(Host.activity(VideoAct.class));
        assertTrue(Peer.call().connected() && Peer.call().video());
    }
}
