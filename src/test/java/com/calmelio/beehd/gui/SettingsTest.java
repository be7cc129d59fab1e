/*
 * Drives the settings screens as a user does: opening them from MainAct's menu, tapping entries
 * and typing into their dialogs. It checks what reaches the preferences, the engine
 * (Engine.param), the log and the main screen. settings opens the root screen, tap and type work
 * on one entry, and back leaves the top screen. Most tests call back() twice, leaving the sub
 * screen and then the root, and check the engine only once MainAct is on top again, after the
 * changes have been applied.
 */
package com.calmelio.beehd.gui;

import static com.calmelio.beehd.gui.MainScreenTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.standin.Engine;
import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;
import com.calmelio.beehd.standin.ShadowVideoDevInterface;
import com.calmelio.beehd.standin.ShadowAudioTestUtilNativeInterface;
import com.calmelio.beehd.standin.ShadowRvV2oipClient;
import com.calmelio.beehd.utils.NetworkUtils;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class SettingsTest extends AppTest {

    /** Opens the settings from the main menu. */
    static AppPreferences settings(MainAct main) {
        shadowOf(main).clickMenuItem(R.id.pref);
        Host.settle();
        // The cast assumes the menu item put AppPreferences on top; any other screen fails here
        // with a ClassCastException.
        return (AppPreferences) Host.top();
    }

    /** Taps an entry of a settings screen as a user does; returns the screen on top then. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T tap(PreferenceActivity screen, String key) {
        // The root adapter lists the entries in screen order, so the index found is the position
        // at which the list view is clicked.
        ListAdapter items = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                // The click goes by position alone; no row view is passed.
                screen.getListView().performItemClick(null, i, 0);
                Host.settle();
                // When the entry opens a dialog or, being disabled, nothing, the same screen is
                // still on top and is returned; the unchecked cast gives it the caller's type.
                return (T) Host.top();
            }
        }
        // A key that is not on the screen fails the test instead of passing silently.
        throw new AssertionError("no entry " + key);
    }

    /** Types a text into an entry's dialog and presses OK. */
    static void type(PreferenceActivity screen, String key, String text) {
        // tap shows the entry's dialog; the text is set on the dialog's own EditText so that OK
        // stores it through the preference.
        tap(screen, key);
        EditTextPreference entry = (EditTextPreference) screen.findPreference(key);
        entry.getEditText().setText(text);
        ((AlertDialog) entry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** Leaves the screen on top (Back). */
    static void back() {
        Host.top().onBackPressed();
        Host.settle();
    }

    /** Whether a text went to the system log. */
    static boolean logged(String text) {
        // Any log line that contains the text counts, whatever its tag or level.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.contains(text))
                return true;
        return false;
    }

    static String summary(PreferenceActivity screen, String key) {
        CharSequence summary = screen.findPreference(key).getSummary();
        // A missing summary stays null rather than becoming text, so it fails a comparison with
        // "".
        return summary == null ? null : summary.toString();
    }

    @Test
    public void settingsListTheSevenScreensWhichOpenWithTheirValues() {
        prefs().edit().putString("sip_password", "secret").commit();
        MainAct main = Host.launch(MainAct.class);
        AppPreferences settings = settings(main);
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        // There are seven top-level entries, and the table below lists them in order, so position
        // i must carry key screens[i][0].
        assertEquals(7, items.getCount());
        // key of the entry, the screen it opens, an entry there and its summary
        Object[][] screens = {
                { "General", GeneralSettingsPref.class, "listAddresses", "0.0.0.0 (" + main.getString(R.string.networkTypeAuto) + ")" },
                { "SIP", SipSettingsPref.class, "sip_password", "******" },
                { "H.323", H323SettingsPref.class, "h323_e164PhoneNumber", "12345" },
                { "Audio", AudioSettingsPref.class, "dtmfMode", "RFC 2833 (RTP events)" },
                { "Video", VideoSettingsPref.class, "maxTotalBandwidth", "1024 kbit/s" },
                { "NAT", NatSettingsPref.class, "sip_stunPassword", "" },
                { "ASF", AsfSettingsPref.class, "presenceServerPort", "5060" } };
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i][0], ((Preference) items.getItem(i)).getKey());
            assertTrue(((Preference) items.getItem(i)).isEnabled());
            // Each entry must open its own screen class, which is checked by the summary of one of
            // its entries; back() returns to the root for the next round.
            PreferenceActivity screen = tap(settings, (String) screens[i][0]);
            assertEquals(screens[i][1], screen.getClass());
            assertEquals(screens[i][3], summary(screen, (String) screens[i][2]));
            back();
        }
        assertEquals(settings, Host.top());
    }

    @Test
    public void screensTheEngineIsBuiltWithoutAreDisabled() {
        // With the engine reporting this build, SIP stays enabled while H.323 and Video are
        // disabled.
        ShadowRvV2oipClient.builtIn(false, false, true);
        AppPreferences settings = settings(Host.launch(MainAct.class));
        assertTrue(settings.findPreference("SIP").isEnabled());
        assertFalse(settings.findPreference("H.323").isEnabled());
        assertFalse(settings.findPreference("Video").isEnabled());
        // Tapping the disabled Video entry opens nothing, so the root screen is still on top.
        assertEquals(settings, tap(settings, "Video"));
    }

    private static final RvV2oipCfgGroupType IDENTITY = RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity;

    @Test
    public void changedSettingsReachTheEngineWhichRegistersAgain() {
        MainAct main = Host.launch(MainAct.class);
        int refreshes = count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_REFRESHED);
        PreferenceActivity sip = tap(settings(main), "SIP");
        // a port is a number: text is refused and the value stays
        type(sip, "sip_registrarPort", "5O70");
        assertEquals("5060", prefs().getString("sip_registrarPort", null));
        assertEquals("5060", summary(sip, "sip_registrarPort"));
        type(sip, "sip_registrarPort", "5070");
        type(sip, "sip_registrarIpDomain", NetworkUtils.getFirstRealIpAddress());
        tap(sip, "sip_useRegistrar");
        assertTrue(prefs().getBoolean("sip_useRegistrar", false));
        // While the settings are open nothing is registered yet; the changes take effect only
        // after both screens are left.
        assertFalse(GlobalStorage.bRegisteredToSip);
        back();
        back();
        assertEquals(main, Host.top());
        assertEquals("5070", Engine.param(IDENTITY, "Identity-Sip", "sip_registrarPort"));
        assertEquals(NetworkUtils.getFirstRealIpAddress(), Engine.param(IDENTITY, "Identity-Sip", "sip_registrarAddress"));
        // There is exactly one more refresh notification, so the three edits lead to one
        // re-registration, not one each.
        assertEquals(refreshes + 1, count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_REFRESHED));
        assertTrue(GlobalStorage.bRegisteredToSip);
        assertTrue(main.findViewById(R.id.ButtonDial).isClickable());
    }

    @Test
    public void aSettingTheEngineDoesNotReadGivesDialBackAtOnce() {
        MainAct main = Host.launch(MainAct.class);
        tap(tap(settings(main), "General"), "autoAnswer");
        assertTrue(prefs().getBoolean("autoAnswer", false));
        back();
        back();
        assertEquals(main, Host.top());
        assertTrue(main.findViewById(R.id.ButtonDial).isClickable());
        // Returning from settings leaves MainAct asking for sensor orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        // Dialing works right away with autoAnswer on, and the call goes to the typed address
        // unchanged.
        CallTest.dial("bob@example.net");
        assertEquals("bob@example.net", Peer.call().uri());
    }

    @Test
    public void chosenLocalAddressIsTheEnginesAfterARestart() {
        MainAct main = Host.launch(MainAct.class);
        int restarts = count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED);
        PreferenceActivity general = tap(settings(main), "General");
        ListPreference addresses = (ListPreference) general.findPreference("listAddresses");
        assertEquals(Arrays.asList(NetworkUtils.getLocalIpAddresses()), Arrays.asList(addresses.getEntryValues()));
        assertEquals("0.0.0.0 (" + main.getString(R.string.networkTypeAuto) + ")", addresses.getEntries()[0]);
        String own = NetworkUtils.getFirstRealIpAddress();
        assertTrue(addresses.getEntries()[1].toString().startsWith(own));
        tap(general, "listAddresses");
        // Item 1 of the list dialog picks the device's own address.
        shadowOf(dialog()).clickOnItem(1);
        Host.settle();
        assertEquals(addresses.getEntries()[1], summary(general, "listAddresses"));
        back();
        back();
        assertEquals(own, Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork, "", "localAddress"));
        // A new local address costs a restart, counted here, where the registrar change above
        // needed only a refresh.
        assertEquals(restarts + 1, count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED));
        assertTrue(main.findViewById(R.id.ButtonDial).isClickable());
    }

    @Test
    public void presenceServerPortReachesTheEngine() {
        MainAct main = Host.launch(MainAct.class);
        PreferenceActivity asf = tap(settings(main), "ASF");
        type(asf, "presenceServerPort", "5070");
        type(asf, "XDMPassword", "s3cret");
        // The password typed on the ASF screen must not appear in any log line.
        assertFalse(logged("s3cret"));
        back();
        back();
        assertEquals("5070", Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeASF, "", "presenceServerPort"));
        // The port reaches both the engine configuration and GlobalStorage, where it is held as a
        // number.
        assertEquals(5070, new GlobalStorage().getPresencePort());
    }

    @Test
    public void appliedSettingsAreBackedUpAndTheFirstRunRestoresThem() {
        MainAct main = Host.launch(MainAct.class);
        PreferenceActivity h323 = tap(settings(main), "H.323");
        type(h323, "h323_e164PhoneNumber", "4711");
        type(h323, "h323_password", "s3cret");
        back();
        back();
        // the app is installed again: its settings are gone, the backup is not
        prefs().edit().clear().commit();
        Host.reset();
        Host.launch(MainAct.class);
        // On the first run with empty settings a dialog offers the backup, and its positive button
        // restores it.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("4711", prefs().getString("h323_e164PhoneNumber", null));
        // Restored values reach the engine too, as the H.323 identity's phoneNumber.
        assertEquals("4711", Engine.param(IDENTITY, "Identity-H323", "phoneNumber"));
        // the password went neither to the log nor to the backup on shared storage
        assertFalse(logged("s3cret"));
        // The password is not restored, so it comes back empty.
        assertEquals("", prefs().getString("h323_password", ""));
    }

    /** Opens Audio -> SystemDelay and presses Run. */
    private static AlertDialog runDelayTest(MainAct main) {
        tap(tap(settings(main), "Audio"), "SystemDelay");
        AlertDialog dialog = dialog();
        // The progress bar is hidden before Run, is shown with OK disabled while the test runs,
        // and is hidden again once the time below has passed.
        assertFalse(dialog.findViewById(R.id.sysDelayTst_progressBar).isShown());
        dialog.findViewById(R.id.run_sys_delay_button).performClick();
        Host.advance(100);
        assertTrue(dialog.findViewById(R.id.sysDelayTst_progressBar).isShown());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        Host.advance(3000);
        assertFalse(dialog.findViewById(R.id.sysDelayTst_progressBar).isShown());
        return dialog;
    }

    @Test
    public void measuredSystemDelayIsShownAndOkStoresIt() {
        MainAct main = Host.launch(MainAct.class);
        AlertDialog dialog = runDelayTest(main);
        // The expected text is pathMillis with its fraction dropped by the int cast; for example,
        // 87.6 gives "87".
        String measured = String.valueOf((int) ShadowAudioTestUtilNativeInterface.pathMillis());
        assertEquals(measured, ((EditText) dialog.findViewById(R.id.sysDelayTst_textBox)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(measured, prefs().getString("SystemDelay", null));
        // After OK the Audio screen is on top again and shows the stored delay as its summary.
        assertEquals(measured, summary((PreferenceActivity) Host.top(), "SystemDelay"));

        // opened again, a typed delay is stored, not the one measured before
        tap((PreferenceActivity) Host.top(), "SystemDelay");
        ((EditText) dialog().findViewById(R.id.sysDelayTst_textBox)).setText("42");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // "42" replaces the measured value, so what gets stored is whatever the text box holds
        // when OK is pressed.
        assertEquals("42", prefs().getString("SystemDelay", null));
    }

    @Test
    public void delayTestFailsWhenTheMicrophoneDoesNotHearTheLoudspeaker() {
        MainAct main = Host.launch(MainAct.class);
        // with a headset plugged in the test plays into the headset, not the loudspeaker
        main.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        AlertDialog dialog = runDelayTest(main);
        // With the headset on the measurement fails, the box shows "failed!", and OK is enabled
        // again afterwards.
        assertEquals("failed!", ((EditText) dialog.findViewById(R.id.sysDelayTst_textBox)).getText().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void videoLoopbackTestRunsOnTheCallScreensSurfacesUntilBack() {
        PreferenceActivity video = tap(settings(Host.launch(MainAct.class)), "Video");
        tap(video, "videoTest");
        // The test opens the call screen for its surfaces, one for loopback and a different one
        // for transmit, yet places no call.
        assertNotNull(Host.activity(VideoAct.class));
        assertNotNull(ShadowVideoDevInterface.testLoopbackSurface());
        assertNotNull(ShadowVideoDevInterface.testTransmitSurface());
        assertNotSame(ShadowVideoDevInterface.testLoopbackSurface(), ShadowVideoDevInterface.testTransmitSurface());
        assertTrue(Peer.calls().isEmpty());

        back();
        // Back ends the test: the loopback surface is released, the call screen closes, test mode
        // is off and the Video screen is on top again.
        assertNull(ShadowVideoDevInterface.testLoopbackSurface());
        assertNull(Host.activity(VideoAct.class));
        assertFalse(GlobalStorage.getVideoTestMode());
        assertEquals(video, Host.top());
    }
}
