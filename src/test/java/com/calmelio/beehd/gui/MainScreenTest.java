/*
 * Drives the main activity from start-up through its main functions. It covers the splash and main
 * screen, the registration LEDs, the alarm that wakes the device to refresh SIP registration, echo
 * canceller settings written for a given device model, and reading the test configuration file. It
 * also covers the dial pad, the protocol button, the tabs, the engine restart when the local
 * address changes, and dialing with no network. Helpers such as click, shown, prefs, alarms and
 * registrarAtThisMachine come from AppTest. NoNetwork is a Robolectric shadow swapped in for one
 * test, and count tallies events-log entries so a test can see whether a restart was logged.
 */
package com.calmelio.beehd.gui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.standin.Engine;
import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.utils.NetworkUtils;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class MainScreenTest extends AppTest {

    @Test
    public void startShowsSplashThenMainScreen() {
        // The splash text is checked before settling, while start-up work is still pending.
        MainAct main = Host.open(MainAct.class);
        assertEquals(main.getString(R.string.initializing), ((TextView) main.findViewById(R.id.SplashStatus)).getText().toString());

        Host.settle();
        // After settling, the splash view is gone from the hierarchy, not merely hidden.
        assertNull(main.findViewById(R.id.SplashStatus));
        assertEquals(main.getString(R.string.app_version), ((TextView) main.findViewById(R.id.version)).getText().toString());
        assertEquals(NetworkUtils.getFirstRealIpAddress(), ((TextView) main.findViewById(R.id.ipinfo)).getText().toString());
        assertNotNull(main.findViewById(R.id.Button05));
        assertTrue(main.findViewById(R.id.ButtonDial).isClickable());
        // no registrar and no gatekeeper configured: both LEDs off
        assertEquals(R.drawable.led_small_off, shown((ImageView) main.findViewById(R.id.status_sip)));
        assertEquals(R.drawable.led_small_off, shown((ImageView) main.findViewById(R.id.status_gk)));
    }

    @Test
    public void registrarAtThisMachineTurnsSipLedOn() {
        // With a registrar at this machine, SIP registers, while the gatekeeper LED stays off.
        registrarAtThisMachine();
        MainAct main = Host.launch(MainAct.class);
        assertTrue(GlobalStorage.bRegisteredToSip);
        assertEquals(R.drawable.led_small_on, shown((ImageView) main.findViewById(R.id.status_sip)));
        assertEquals(R.drawable.led_small_off, shown((ImageView) main.findViewById(R.id.status_gk)));
        // The resolved address is trimmed before comparison, so surrounding whitespace does not
        // matter.
        assertEquals(NetworkUtils.getFirstRealIpAddress(), GlobalStorage.strStunResolvedAddress.trim());
    }

    @Test
    public void theRegistrationIsRefreshedWhenTheEngineWakesTheDevice() {
        registrarAtThisMachine();
        MainAct main = Host.launch(MainAct.class);
        // Registering leaves exactly one pending alarm, the one for the next refresh.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The trigger time is in elapsed-realtime milliseconds. If it is 60000 and the clock reads
        // 1000, advancing by the difference (59000) lands the clock exactly on the trigger.
        long refresh = alarms().peekNextScheduledAlarm().getTriggerAtMs();

        // the alarm reaches AlarmReceiver, the engine registers again and asks for the next refresh
        Host.advance(refresh - SystemClock.elapsedRealtime());
        // During the refresh the app must have taken this wake lock once.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The replacement alarm is strictly later than the one that fired, so the refresh was
        // rescheduled rather than left behind.
        assertTrue(alarms().peekNextScheduledAlarm().getTriggerAtMs() > refresh);
        assertTrue(GlobalStorage.bRegisteredToSip);
        assertEquals(R.drawable.led_small_on, shown((ImageView) main.findViewById(R.id.status_sip)));
        // the device sleeps again after the operation's duration
        Moves.until("the wake lock is released", () -> !lock.isHeld());
    }

    @Test
    public void theLastModelOfTheEchoCancellerFileGetsItsSettings() throws Exception {
        // The test name has this model as the last entry of the echo canceller file, so the lookup
        // has to reach the end of that file.
        ShadowBuild.setManufacturer("asus");
        ShadowBuild.setModel("Nexus 7");
        Host.launch(MainAct.class);
        assertEquals(1, new GlobalStorage().getServiceState());
        // The settings are written to aec.ini in the app's files folder, and after trimming the
        // file holds only delay=80.
        File aec = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aec.ini");
        assertEquals("delay=80", new String(Files.readAllBytes(aec.toPath()), UTF_8).trim());
    }

    @Test
    public void aTestConfigurationComesFromTheAppsOwnFolderNotFromSharedStorage() throws Exception {
        // Shared storage is mounted and holds its own copy, so the app could read it; the
        // assertion shows that the app's files copy is used instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(new File(Environment.getExternalStorageDirectory(), "rvbeehd.ini").toPath(),
                "[Video]\nmuteVideoFrameFile=/sdcard/other.yuv\n".getBytes(UTF_8));
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rvbeehd.ini").toPath(),
                "[Video]\nmuteVideoFrameFile=/data/grüße.yuv\n".getBytes(UTF_8));
        Host.launch(MainAct.class);
        // whole, though its bytes outnumber its characters
        assertEquals("/data/grüße.yuv", Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeVideo, "", "muteVideoFrameFile"));
    }

    @Test
    public void dialPadTypesDeletesAndClears() {
        MainAct main = Host.launch(MainAct.class);
        EditText digits = main.findViewById(R.id.edittext);
        // The six presses type 1, 0, '.', '*', '#' and 9.
        for (int id : new int[] { R.id.Button01, R.id.Button00, R.id.ButtonDot, R.id.ButtonAsterisk, R.id.ButtonPound, R.id.Button09 })
            click(main, id);
        assertEquals("10.*#9", digits.getText().toString());
        // A click removes one character from the end, while a long press clears the field
        // entirely.
        click(main, R.id.ButtonBackspace);
        assertEquals("10.*#", digits.getText().toString());
        main.findViewById(R.id.ButtonBackspace).performLongClick();
        assertEquals("", digits.getText().toString());
    }

    @Test
    public void protocolButtonCyclesAndIsRemembered() {
        MainAct main = Host.launch(MainAct.class);
        ImageView protocol = main.findViewById(R.id.ProtocolButton);
        // With no saved choice, the button starts on SIP.
        assertEquals(R.drawable.inline_btn_sip, shown(protocol));
        click(main, R.id.ProtocolButton);
        // without TLS transport SIP goes straight to H.323
        assertEquals(R.drawable.inline_btn_h323, shown(protocol));
        // The choice is saved at once as an index: 1 after moving to H.323.
        assertEquals(1, prefs().getInt("last protocol", 0));
        click(main, R.id.ProtocolButton);
        assertEquals(R.drawable.inline_btn_sip, shown(protocol));

        // With TLS transport the cycle becomes SIP, then SIPS, then H.323. While on SIPS, "last
        // secure call" is saved as true.
        prefs().edit().putString("sip_transportType", "TLS").commit();
        click(main, R.id.ProtocolButton);
        assertEquals(R.drawable.inline_btn_sips, shown(protocol));
        assertTrue(prefs().getBoolean("last secure call", false));
        click(main, R.id.ProtocolButton);
        assertEquals(R.drawable.inline_btn_h323, shown(protocol));

        // a rebuilt screen shows the remembered protocol
        click(main, R.id.ButtonHistory);
        click(main, R.id.ButtonDialer);
        assertEquals(R.drawable.inline_btn_h323, shown((ImageView) main.findViewById(R.id.ProtocolButton)));
    }

    @Test
    public void tabsSwitchTheScreen() {
        MainAct main = Host.launch(MainAct.class);
        click(main, R.id.ButtonContacts);
        assertNotNull(main.findViewById(R.id.contactListView));
        // While the contacts tab is shown, the dial pad buttons are not in the hierarchy.
        assertNull(main.findViewById(R.id.Button01));
        click(main, R.id.ButtonHistory);
        assertNotNull(main.findViewById(R.id.historyListView));
        assertNull(main.findViewById(R.id.contactListView));
        click(main, R.id.ButtonDialer);
        assertNotNull(main.findViewById(R.id.Button01));
    }

    @Test
    public void changedLocalAddressRestartsTheEngine() {
        MainAct main = Host.launch(MainAct.class);
        // Restarts are counted before the change, so the test holds however many start-up already
        // logged.
        int started = count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED);
        // A local address the machine does not hold. The connectivity broadcast makes the app
        // restart the engine and take back the real address.
        GlobalStorage.setLocalIp("203.0.113.9");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals(started + 1, count(main, R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED));
        assertEquals(NetworkUtils.getFirstRealIpAddress(), GlobalStorage.getLocalIp());
        assertEquals(1, new GlobalStorage().getServiceState());
        // Once the restart is done, the restarting flag is cleared and dialing is possible again.
        assertFalse(GlobalStorage.getIsRestarting());
        assertTrue(main.findViewById(R.id.ButtonDial).isClickable());
    }

    /** This machine with no network: no interface has an address. */
    @Implements(NetworkUtils.class)
    public static class NoNetwork {
        /**
         * The names list is filled in place, alongside the returned array. Here it gets only
         * "auto", paired with the wildcard address.
         */
        @Implementation
        protected static CharSequence[] getLocalIpAddresses(ArrayList<String> names) {
            names.clear();
            names.add("auto");
            return new CharSequence[] { "0.0.0.0" };
        }
    }

    @Test
    @Config(shadows = NoNetwork.class)
    public void withNoAddressDialSaysNetworkDisconnected() {
        // An empty "local ip" with firstRun off lets init choose an address under the shadow. init
        // is run again so GlobalStorage uses these preferences before launch.
        prefs().edit().putBoolean("firstRun", false).putString("local ip", "").commit();
        new GlobalStorage().init(RuntimeEnvironment.getApplication());
        MainAct main = Host.launch(MainAct.class);
        ((EditText) main.findViewById(R.id.edittext)).setText("1234");
        click(main, R.id.ButtonDial);
        // Dialing with no address shows a toast and opens no call screen.
        assertEquals(main.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast());
        assertNull(Host.activity(VideoAct.class));
    }

    /**
     * Counts events-log entries whose data equals the given notification string, and returns 0
     * when none match. The tests rely on each new GlobalStorage seeing the same events list the
     * app writes.
     */
    static int count(MainAct main, int codeString) {
        GlobalStorage storage = new GlobalStorage();
        int n = 0;
        for (int i = 0; i < storage.eventsListGetCount(); i++)
            if (main.getString(codeString).equals(storage.eventsListGetEntry(i).data))
                n++;
        return n;
    }
}
