/*
 * Tests instant messaging with messaging enabled, the presence server at this machine, and Bob as
 * the only contact. A chat opens by long-pressing Bob and choosing Messages, and it is ready once
 * GlobalStorage holds a session id for him. Asf records what reached Bob, and it can make Bob send
 * a line or refuse the next one with a SIP status. The lines helper reduces a chat to each row's
 * text plus sent, received or error, judged by the bubble drawable. The envelope helper reads
 * Bob's message icon in the contact list. Waits go through Moves.until because the app sends on
 * its own timer threads.
 */
package com.calmelio.beehd.gui;

import static com.calmelio.beehd.gui.Moves.choose;
import static com.calmelio.beehd.gui.Moves.longPress;
import static com.calmelio.beehd.gui.Moves.row;
import static com.calmelio.beehd.gui.Moves.text;
import static com.calmelio.beehd.gui.Moves.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.standin.Asf;
import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.utils.NetworkUtils;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessagingTest extends AppTest {

    /**
     * Computed once at class load, from the same address as the presence server.
     */
    private static final String BOB = "sip:bob@" + NetworkUtils.getFirstRealIpAddress();

    /** Messaging on, with the presence server at this machine; Bob is a contact. */
    private static MainAct start() {
        // Committed before launch so the main screen starts with messaging on.
        prefs().edit().putBoolean("IMsgEnabled", true)
                .putString("presenceServerAddress", NetworkUtils.getFirstRealIpAddress()).commit();
        MainAct main = Host.launch(MainAct.class);
        // Bob is added after launch, and the contacts tab then shows him as row 0.
        new GlobalStorage().contactListNewEntry(BOB, "Bob", false, false, false, false, false, false);
        click(main, R.id.ButtonContacts);
        return main;
    }

    /** Long press on Bob, Messages: the chat, once its session with Bob is created. */
    private static IMActivity chat(MainAct main) {
        longPress((ListView) main.findViewById(R.id.contactListView), 0);
        choose(main.getString(R.string.messages));
        // The session is created in the background, so the test waits for it; the chat is then the
        // top activity.
        until("a session with Bob", () -> new GlobalStorage().getSessionId(BOB) != null);
        return (IMActivity) Host.top();
    }

    private static void type(IMActivity chat, String line) {
        EditText edit = chat.findViewById(R.id.imEditText1);
        edit.setText(line);
        // Only a key-down Enter is dispatched, and that alone sends the line.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.settle();
    }

    /** The chat's lines as "text bubble". */
    private static List<String> lines(android.app.Activity chat) {
        ListView list = chat.findViewById(R.id.imListView1);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View line = row(list, i).findViewById(R.id.imComment);
            // The bubble is identified by the drawable resource it was created from. Any other
            // bubble adds no suffix.
            int bubble = shadowOf(line.getBackground()).getCreatedFromResId();
            lines.add(text(line, R.id.imComment) + (bubble == R.drawable.bubble_green ? " sent"
                    : bubble == R.drawable.bubble_yellow ? " received" : bubble == R.drawable.bubble_red ? " error" : ""));
        }
        return lines;
    }

    private static int envelope(MainAct main) {
        return shown((ImageView) row((ListView) main.findViewById(R.id.contactListView), 0).findViewById(R.id.ContIMImg));
    }

    @Test
    public void chatSendsAndReceivesAndTheEnvelopeTurnsRead() {
        MainAct main = start();
        IMActivity chat = chat(main);
        assertEquals("Bob", text(chat.getWindow().getDecorView(), R.id.imContactName));
        type(chat, "hello");
        assertEquals(Arrays.asList("hello sent"), lines(chat));
        assertEquals(Arrays.asList(BOB + ": hello"), Asf.delivered());
        // The chat is closed first, so Bob's reply arrives while it is closed. The reply then
        // shows as a toast with text and sender, and the envelope turns to the new-message icon.
        chat.onBackPressed();
        Host.settle();

        Asf.peerSends(BOB, "are you there?");
        Host.settle();
        assertEquals("are you there?\n" + BOB, ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.envelope_new16x16, envelope(main));

        chat = chat(main);
        assertEquals(Arrays.asList("hello sent", "are you there? received"), lines(chat));
        Asf.peerSends(BOB, "hello?");
        IMActivity open = chat;
        // The open chat refreshes on its own timer, so the test waits for the third line.
        until("the new line in the open chat", () -> lines(open).size() == 3);
        assertEquals("hello? received", lines(chat).get(2));
        chat.onBackPressed();
        Host.settle();
        // Reading the chat turns the envelope back to the plain icon.
        assertEquals(R.drawable.envelope16x16, envelope(main));
    }

    @Test
    public void aRefusedMessageShowsAsAnErrorLine() {
        MainAct main = start();
        IMActivity chat = chat(main);
        // The refusal is set before typing, so this send fails with 480.
        Asf.peerRefuses(BOB, 480, "Temporarily Unavailable");
        type(chat, "ping");
        String error = main.getString(R.string.ImFailedToSendMessage);
        until("the error line", () -> lines(chat).size() == 2);
        // The sent line stays, followed by an error line, and nothing reaches Bob.
        assertEquals(Arrays.asList("ping sent", error + " error"), lines(chat));
        assertEquals(Arrays.asList(), Asf.delivered());
    }

    @Test
    public void chatHistorySurvivesARestart() {
        MainAct main = start();
        // Stored directly in the history without being sent; it shows as "hello sent" after the
        // restart.
        new GlobalStorage().IMListNewEntry(BOB, "hello", false, false);
        // written yesterday evening: the time comes back as it was
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Sets 23:00:00 on the previous day, and milliseconds are zeroed so the date compares
        // exactly after reloading.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 23, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        Date evening = day.getTime();
        new GlobalStorage().getMessages(BOB).get(0).time = evening;
        Asf.peerSends(BOB, "hi Ann");
        Host.settle();

        // After a reset and relaunch, the history, the unread envelope and the stored time must
        // all come back from storage.
        Host.reset();
        main = Host.launch(MainAct.class);
        click(main, R.id.ButtonContacts);
        assertEquals(R.drawable.envelope_new16x16, envelope(main));
        assertEquals(Arrays.asList("hello sent", "hi Ann received"), lines(chat(main)));
        assertEquals(evening, new GlobalStorage().getMessages(BOB).get(0).time);
    }

    @Test
    public void theSameChatWorksFromTheCallScreensMessagesPanel() {
        // The call is started from the dial pad tab, with CallTest's helpers opening its messages
        // panel.
        click(start(), R.id.ButtonDialer);
        VideoAct call = CallTest.audioCall();
        CallTest.menu(call, R.id.messages);
        ListView contacts = call.findViewById(R.id.messageContactListView);
        // Clicking the panel's first contact opens Bob's chat inside the call screen.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        until("a session with Bob", () -> new GlobalStorage().getSessionId(BOB) != null);
        assertEquals("Bob", text(call.findViewById(R.id.messagesWrapper), R.id.imContactName));

        EditText edit = call.findViewById(R.id.imEditText1);
        edit.setText("in a call");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // There is no settle after the key press, so the test waits until the line is delivered.
        until("the line reaches Bob", () -> Asf.delivered().size() == 1);
        Asf.peerSends(BOB, "me too");
        until("Bob's line", () -> lines(call).size() == 2);
        assertEquals(Arrays.asList("in a call sent", "me too received"), lines(call));
    }
}
