/*
 * Covers the first start of MainAct. With no user name, the app prompts for one, stores it for
 * both SIP and H.323, and the engine restarts with it. When a backup from an earlier install
 * exists, the app first offers to restore it; restoring brings back the name and contacts, while
 * declining deletes the backup and falls through to the name prompt. Restarts are measured as the
 * count of RESTARTED notifications before and after the dialog button.
 */
package com.calmelio.beehd.gui;

import static com.calmelio.beehd.gui.MainScreenTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.standin.Engine;
import com.calmelio.beehd.standin.Host;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirstRunTest extends AppTest {

    @Test
    public void nameIsStoredForSipAndH323AndEngineRestarts() {
        MainAct main = Host.launch(MainAct.class);
        // Counted before the button is pressed, so only restarts caused by the dialog are
        // measured.
        int restarts = count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED);
        AlertDialog prompt = dialog();
        assertEquals(main.getString(R.string.enterUserNameFirstRun), shadowOf(prompt).getMessage().toString());
        EditText name = (EditText) shadowOf(prompt).getView();
        // the filter refuses a name with a character a user name can't hold
        name.setText("ann lee");
        // The space makes the filter refuse the whole text, leaving the field empty.
        assertEquals("", name.getText().toString());
        name.setText("ann.lee");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("ann.lee", prefs().getString("sip_username", ""));
        assertEquals("ann.lee", prefs().getString("h323_username", ""));
        // Exactly one restart, even though the name is stored for both protocols.
        assertEquals(restarts + 1, count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED));
        // The engine's SIP identity carries the typed name.
        assertEquals("ann.lee", Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity, "Identity-Sip", "identityUsername"));
        assertEquals(1, new GlobalStorage().getServiceState());
    }

    /** A previous install that ran and backed up its data; then the app is installed again. */
    private static void backedUpInstall() {
        GlobalStorage before = new GlobalStorage();
        before.init(RuntimeEnvironment.getApplication());
        before.setUsername("bob");
        before.setServiceState(1);
        before.contactListNewEntry("sip:carol@example.net", "Carol", false, false, false, false, false, false);
        // The backup is taken before the three preference files are wiped, so afterwards only the
        // backup holds the data.
        before.backupAllData();
        for (String file : new String[] { "Preferences.pref", "History.pref", "Contacts.pref" })
            RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
        // The reset makes the launch that follows start as a new process.
        Host.reset();
    }

    @Test
    public void restoringABackupBringsItBackAndRestarts() {
        backedUpInstall();
        MainAct main = Host.launch(MainAct.class);
        int restarts = count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED);
        AlertDialog prompt = dialog();
        // The restore offer comes up instead of the name prompt.
        assertEquals(main.getString(R.string.ifrestore_dialog_title), shadowOf(prompt).getMessage().toString());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("bob", prefs().getString("sip_username", ""));
        GlobalStorage storage = new GlobalStorage();
        assertEquals(1, storage.contactListGetCount());
        assertEquals("Carol", storage.contactListGetEntry(0).name);
        // Checked only as greater, so one restart or several both pass.
        assertTrue(count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED) > restarts);
        assertEquals(1, storage.getServiceState());
        assertEquals("bob", Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity, "Identity-Sip", "identityUsername"));
        // Restoring keeps the backup in place.
        assertTrue(storage.anyBackupExists());
    }

    @Test
    public void decliningTheBackupDeletesItAndAsksTheName() {
        backedUpInstall();
        MainAct main = Host.launch(MainAct.class);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        // Declining deletes the backup and restores nothing, so the contact list stays empty.
        assertFalse(new GlobalStorage().anyBackupExists());
        assertEquals(0, new GlobalStorage().contactListGetCount());
        assertEquals(main.getString(R.string.enterUserNameFirstRun), shadowOf(dialog()).getMessage().toString());
        // the main screen is built behind the prompt
        assertTrue(main.findViewById(R.id.ButtonDial).isClickable());
    }
}
