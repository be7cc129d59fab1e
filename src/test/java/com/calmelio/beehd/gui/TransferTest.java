/*
 * Checks blind and attended transfer of a connected audio call with bob to the contact carol.
 * transferToCarol sets up the common start: it adds carol as a contact and uses Peer.answersCalls
 * to decide whether her call is answered. It then opens the contact list from the given menu entry
 * and picks row 0. In the attended tests Peer.calls().get(0) is the call with bob and Peer.call()
 * is the newest one, carol's.
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;

public class TransferTest extends CallTest {

    /** A call with bob, carol among the contacts; the menu entry opens the contacts, carol is picked. */
    private static VideoAct transferToCarol(int entry, boolean carolAnswers) {
        VideoAct call = audioCall();
        new GlobalStorage().contactListNewEntry("sip:carol@example.net", "Carol", false, false, false, false, false, false);
        Peer.answersCalls(carolAnswers);
        menu(call, entry);
        assertTrue(visible(call, R.id.contactsWrapper));
        ListView contacts = call.findViewById(R.id.messageContactListView);
        // getView builds row 0 so that the click carries a real row view.
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        Host.settle();
        return call;
    }

    @Test
    public void blindTransferHandsTheCallToTheContact() {
        transferToCarol(R.string.transferBlind, true);
        Peer.Call bob = Peer.call();
        assertEquals("sip:carol@example.net", bob.transferredTo());
        assertTrue(bob.ended());
        assertNull(Host.activity(VideoAct.class));
    }

    @Test
    public void attendedTransferCallsTheContactAndThenCompletes() {
        VideoAct call = transferToCarol(R.string.transfer, false);
        Peer.Call bob = Peer.calls().get(0), carol = Peer.call();
        assertEquals("sip:carol@example.net", bob.transferredTo());
        // Bob is held from this side while carol is being called.
        assertTrue(bob.heldHere());
        // the screen shows carol being called, and the menu offers to complete or abort
        assertFalse(visible(call, R.id.contactsWrapper));
        assertEquals("sip:carol@example.net", text(call, R.id.TextRemote));
        assertNull(item(call, R.string.transfer));
        assertNotNull(item(call, R.string.transfer_abort));

        // Carol answers only now, because transferToCarol was told she would not answer.
        Peer.answers();
        Host.settle();
        assertTrue(carol.connected());
        menu(call, R.string.transfer_complete);
        assertTrue(bob.ended() && carol.ended());
        assertNull(Host.activity(VideoAct.class));
    }

    @Test
    public void abortingAnAttendedTransferDropsTheContactAndKeepsTheCallOnHold() {
        VideoAct call = transferToCarol(R.string.transfer, true);
        Peer.Call bob = Peer.calls().get(0), carol = Peer.call();
        menu(call, R.string.transfer_abort);
        assertTrue(carol.ended());
        // Aborting leaves bob connected and still held, with the hold dialog up and the transfer
        // entry back in the menu.
        assertTrue(bob.connected() && bob.heldHere());
        assertTrue(visible(call, R.id.HoldDialog));
        assertNotNull(item(call, R.string.transfer));

        menu(call, R.id.hold_call);
        // Choosing the hold item on a held call resumes it.
        assertFalse(bob.heldHere());
    }
}
