/*
 * Checks presence in both directions: the state chosen from the main screen's options menu is what
 * Asf.presenceOf reports for the user, and states Asf reports for a contact show as icon and text
 * in that contact's row. Presence is enabled in the preferences before MainAct is launched, and it
 * is switched off at the end. The helpers rebuild the menu and reread the row on every call, since
 * both change after each settle.
 */
package com.calmelio.beehd.gui;

import static com.calmelio.beehd.gui.Moves.row;
import static com.calmelio.beehd.gui.Moves.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.standin.Asf;
import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.utils.NetworkUtils;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PresenceTest extends AppTest {

    /**
     * Both are computed once, when the class loads; the same address serves as presence server,
     * registrar and Bob's domain.
     */
    private static final String IP = NetworkUtils.getFirstRealIpAddress(), BOB = "sip:bob@" + IP;

    /** The options menu's AppearsAs item, as the menu opens now (built as the window builds it). */
    private static MenuItem appearsAs(MainAct main) {
        // onCreateOptionsMenu runs before onPrepareOptionsMenu, the order the window uses, so
        // whatever prepare changes is in the result.
        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.AppearsAs);
    }

    /** Bob's row: presence icon and text. */
    private static String bob(MainAct main) {
        // Row 0 is Bob's because he is the only contact added.
        View row = row((ListView) main.findViewById(R.id.contactListView), 0);
        int icon = shown((ImageView) row.findViewById(R.id.ContEntImg));
        // The icon's resource id is turned into its entry name, so a result reads like
        // "contact_stat_busy Busy".
        return main.getResources().getResourceEntryName(icon) + " " + text(row, R.id.ContEntTextPresenceStatus);
    }

    @Test
    public void myStateIsPublishedAndContactsPresenceShowsUntilLoggedOff() {
        prefs().edit().putString("presenceServerAddress", IP).putBoolean("sip_useRegistrar", true)
                .putString("sip_registrarIpDomain", IP).commit();
        GlobalStorage stored = new GlobalStorage();
        stored.init(RuntimeEnvironment.getApplication());
        stored.contactListNewEntry(BOB, "Bob", false, false, false, false, false, false);
        MainAct main = Host.launch(MainAct.class);
        click(main, R.id.ButtonContacts);
        // Presence is published under the user name at the configured address, not under a SIP
        // URI.
        String me = new GlobalStorage().getUsername() + "@" + IP;

        assertEquals("open", Asf.presenceOf(me));
        MenuItem state = appearsAs(main);
        assertTrue(state.isVisible());
        assertEquals(main.getString(R.string.presence_state_online), state.getTitle().toString());
        // The four arrays are parallel: clicking items[i] must publish published[i] and give the
        // AppearsAs item titles[i] and icons[i]. Online comes last, so the loop ends in the state
        // it started from.
        int[] items = { R.id.AppearsAsAway, R.id.AppearsAsBusy, R.id.AppearsAsIdle, R.id.AppearsAsOffline, R.id.AppearsAsOnline };
        String[] published = { "open Away", "open Busy", "open Idle", "closed", "open" };
        int[] icons = { R.drawable.useraway, R.drawable.userbusy, R.drawable.useridle, R.drawable.useroffline, R.drawable.useronline };
        int[] titles = { R.string.presence_state_away, R.string.presence_state_busy, R.string.presence_state_idle,
                R.string.presence_state_offline, R.string.presence_state_online };
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Host.settle();
            assertEquals(published[i], Asf.presenceOf(me));
            state = appearsAs(main);
            assertEquals(main.getString(titles[i]), state.getTitle().toString());
            // getCreatedFromResId tells which drawable resource the menu icon was loaded from.
            assertEquals(icons[i], shadowOf(state.getIcon()).getCreatedFromResId());
        }

        Asf.peerPresence(BOB, 0, "Busy");
        Host.settle();
        assertEquals("contact_stat_busy Busy", bob(main));
        Asf.peerPresence(BOB, 0, "Away");
        Host.settle();
        assertEquals("contact_stat_away Away", bob(main));
        // A second argument of 1 with no note shows Bob offline; 0 with no note shows him online.
        Asf.peerPresence(BOB, 1, null);
        Host.settle();
        assertEquals("contact_stat_offline Offline", bob(main));
        Asf.peerPresence(BOB, 0, null);
        Host.settle();
        assertEquals("contact_stat_online Online", bob(main));

        // presence turned off: the restart logs off from the server, and what it told is cleared
        prefs().edit().putString("presenceServerAddress", "0.0.0.0").commit();
        GlobalStorage.setLocalIp("203.0.113.9");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertNull(Asf.presenceOf(me));
        // Bob keeps his row, but with nothing known it shows the offline icon and the
        // unknown-state text.
        assertEquals("contact_stat_offline " + main.getString(R.string.presence_state_unknown), bob(main));
        assertFalse(appearsAs(main).isVisible());
    }
}
