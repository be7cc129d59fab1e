package com.calmelio.beehd.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.standin.Host;

import org.jallanor.uctogether.R;

/** The moves the call tests make: dial from the main screen, use the call screen and its menu. */
abstract class CallTest extends AppTest {

    /** Dials a destination from the main screen's dial pad and returns the call screen. */
    static VideoAct dial(String destination) {
        MainAct main = Host.activity(MainAct.class) != null ? Host.activity(MainAct.class) : Host.launch(MainAct.class);
        ((EditText) main.findViewById(R.id.edittext)).setText(destination);
        click(main, R.id.ButtonDial);
        VideoAct call = Host.activity(VideoAct.class);
        assertNotNull(call);
        return call;
    }

    /** An audio call to bob, connected. */
    static VideoAct audioCall() {
        prefs().edit().putBoolean("useVideo", false).commit();
        return dial("bob@example.net");
    }

    /** Opens the call screen's menu as the user does and taps an entry, which must be shown and enabled. */
    static void menu(VideoAct call, int id) {
        MenuItem item = item(call, id);
        assertTrue(item.isVisible() && item.isEnabled());
        call.onOptionsItemSelected(item);
        Host.settle();
    }

    /** A menu entry as the menu shows it. */
    static MenuItem item(VideoAct call, int id) {
        Menu menu = shadowOf(call).getOptionsMenu();
        call.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    static boolean visible(VideoAct call, int id) {
        return call.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
