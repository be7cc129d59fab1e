/*
 * Covers a second incoming call during a connected audio call. The call screen shows the
 * waiting-call dialog with the caller's uri and name, and its buttons are relabelled for the case.
 * Accepting holds the first call and connects the second; ignoring turns the second caller away
 * and leaves the first call as it was.
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;

public class CallWaitingTest extends CallTest {

    @Test
    public void holdAndAnswerTakesTheSecondCallAndHoldsTheFirst() {
        VideoAct call = audioCall();
        // The first call is kept here because after ringsIn, Peer.call() refers to the newer call.
        Peer.Call first = Peer.call();
        Peer.ringsIn("carol@example.net", "Carol", false);
        Host.settle();
        assertTrue(visible(call, R.id.InCallDialog));
        assertEquals(call.getString(R.string.waiting_call), text(call, R.id.InCallTitle));
        // The caller text is the sip uri, a blank line, then the display name.
        assertEquals("sip:carol@example.net\n\nCarol", text(call, R.id.TextCaller));
        assertEquals(call.getString(R.string.btnHoldAnswer), text(call, R.id.ButtonAccept));

        click(call, R.id.ButtonAccept);
        assertFalse(visible(call, R.id.InCallDialog));
        // The held first call stays connected, and the hold indicator shows without the hold
        // dialog.
        assertTrue(first.connected() && first.heldHere());
        assertTrue(Peer.call().connected());
        assertTrue(visible(call, R.id.localHoldIndicator));
        assertFalse(visible(call, R.id.HoldDialog));
    }

    @Test
    public void ignoreTurnsTheSecondCallerAwayWith486() {
        VideoAct call = audioCall();
        Peer.Call first = Peer.call();
        Peer.ringsIn("carol@example.net", "Carol", false);
        Host.settle();
        assertEquals(call.getString(R.string.btnIgnore), text(call, R.id.ButtonReject));

        click(call, R.id.ButtonReject);
        assertEquals(486, Peer.call().rejectCode());
        assertTrue(Peer.call().ended());
        assertFalse(visible(call, R.id.InCallDialog));
        assertTrue(first.connected() && !first.heldHere());
        // The same call screen instance stays on top; no new screen is opened.
        assertSame(call, Host.activity(VideoAct.class));
    }
}
