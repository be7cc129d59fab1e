/*
 * Drives the main screen's call history. Rows show newest first, with name, direction icon, dial
 * string, date and time. The long-press menu adds a caller to contacts or clears the list, and a
 * tap calls the row back. Entries are written straight into GlobalStorage before the list is
 * opened, and each row is compared with the stored entry at the same index.
 */
package com.calmelio.beehd.gui;

import static com.calmelio.beehd.gui.Moves.choose;
import static com.calmelio.beehd.gui.Moves.longPress;
import static com.calmelio.beehd.gui.Moves.row;
import static com.calmelio.beehd.gui.Moves.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.gui.GlobalStorage.CallType;
import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class HistoryTest extends AppTest {

    @Test
    public void historyShowsTheCallsAddsOneToContactsAndClears() {
        MainAct main = Host.launch(MainAct.class);
        GlobalStorage storage = new GlobalStorage();
        storage.historyListNewEntry("sip:ann@example.net", "Ann", CallType.Outgoing);
        // An empty name shows as name_unknown in the row.
        storage.historyListNewEntry("H323:TEL:1234", "", CallType.Missed);
        // A mixed-case uri; the contact form later shows it lowercased.
        storage.historyListNewEntry("sip:Bob@Example.net", "Bob", CallType.Incoming);
        click(main, R.id.ButtonHistory);
        ListView list = main.findViewById(R.id.historyListView);

        // newest first
        assertEquals(3, list.getCount());
        // Row 0 is Bob, the last one added, so row i and storage index i are the same entry.
        String[] names = { "Bob", main.getString(R.string.name_unknown), "Ann" };
        int[] icons = { R.drawable.hist_list_in, R.drawable.hist_list_miss, R.drawable.hist_list_out };
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(names[i], text(row, R.id.HistEntTextName));
            assertEquals(icons[i], shown((ImageView) row.findViewById(R.id.HistEntImg)));
            assertEquals(storage.historyListGetEntry(i).dialString, text(row, R.id.HistEntTextAddress));
            // Date and time are formatted with the app's own pattern strings, so the test fixes no
            // pattern of its own.
            assertEquals(new SimpleDateFormat(main.getString(R.string.history_date_format)).format(storage.historyListGetEntry(i).date),
                    text(row, R.id.HistEntTextDate));
            assertEquals(new SimpleDateFormat(main.getString(R.string.history_time_format)).format(storage.historyListGetEntry(i).date),
                    text(row, R.id.HistEntTextTime));
        }

        // The history menu offers only these two entries.
        assertEquals(Arrays.asList(main.getString(R.string.contextmenu_add_to_contacts), main.getString(R.string.contextmenu_clear_list)),
                longPress(list, 0));
        choose(main.getString(R.string.contextmenu_add_to_contacts));
        UserInfoAct form = (UserInfoAct) Host.top();
        assertEquals("Bob", ((EditText) form.findViewById(R.id.editTextContactName)).getText().toString());
        // SIP is chosen because the dial string uses sip:, and the address field shows it without
        // the scheme and in lower case.
        assertTrue(((RadioButton) form.findViewById(R.id.radioButtonContactSIP)).isChecked());
        assertEquals("bob@example.net", ((EditText) form.findViewById(R.id.editTextSIP)).getText().toString());
        click(form, R.id.buttonContactOK);
        assertEquals(main, Host.top());
        assertEquals(1, storage.contactListGetCount());
        // It is saved with a sip: scheme and the lowercased address.
        assertEquals("sip:bob@example.net", storage.contactListGetEntry(0).uri);
        assertEquals("Bob", storage.contactListGetEntry(0).name);

        longPress(list, 1);
        choose(main.getString(R.string.contextmenu_clear_list));
        assertEquals(0, list.getCount());
        // Clearing empties the storage as well as the view.
        assertEquals(0, storage.historyListGetCount());
    }

    @Test
    public void aTapOnARowCallsBack() {
        MainAct main = Host.launch(MainAct.class);
        new GlobalStorage().historyListNewEntry("sip:ann@example.net", "Ann", CallType.Missed);
        click(main, R.id.ButtonHistory);
        ListView list = main.findViewById(R.id.historyListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.settle();
        assertNotNull(Host.activity(VideoAct.class));
        // Calling back from a missed call dials its uri without the scheme.
        assertEquals("ann@example.net", Peer.call().uri());
    }
}
