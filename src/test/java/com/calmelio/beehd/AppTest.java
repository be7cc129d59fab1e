package com.calmelio.beehd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.utils.NetworkUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** A new process for each test, and the few moves the tests make on the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() {
        Host.reset();
    }

    /** The app's own settings file, as the settings screens write it. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences.pref", Context.MODE_PRIVATE);
    }

    /** A SIP registrar at this machine, as the SIP settings screen stores it. */
    protected static void registrarAtThisMachine() {
        prefs().edit().putBoolean("sip_useRegistrar", true)
                .putString("sip_registrarIpDomain", NetworkUtils.getFirstRealIpAddress()).commit();
    }

    /** The alarms set on the device. */
    protected static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        Host.settle();
    }

    /** The drawable resource an image view shows. */
    protected static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The dialog or menu shown last. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
