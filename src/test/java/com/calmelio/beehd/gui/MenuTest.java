/*
 * Tests the main screen's options menu. The events log opens, lists engine notifications with a
 * flag icon per kind, keeps up with new notifications while open, and back hides it without
 * leaving the app. The cloud menu turns a sample choice into engine tags and a cloud event. Exit
 * unregisters, destroys the screen, stops the service and leaves no refresh alarm. The row helper
 * builds each row from the adapter, so it also finds rows not laid out on screen, and it fails the
 * test when no row has the given name.
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.standin.Engine;
import com.calmelio.beehd.standin.Host;

import org.jallanor.uctogether.R;
import org.junit.Test;

import java.util.Arrays;

public class MenuTest extends AppTest {

    /**
     * Finds a row by its name text; throws AssertionError if none matches.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.EventEntTextName)).getText().toString()))
                return row;
        }
        throw new AssertionError("no event " + text);
    }

    @Test
    public void eventsLogShowsAndFollowsTheEngineNotificationsAndBackHidesIt() {
        MainAct main = Host.launch(MainAct.class);
        // The log becomes visible only after the menu click has settled.
        shadowOf(main).clickMenuItem(R.id.events);
        Host.settle();
        View wrapper = main.findViewById(R.id.eventsWrapper);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        ListView log = main.findViewById(R.id.eventsListView);
        View started = row(log, main.getString(R.string.RV_V2OIP_NOTIFICATION_CODE_STARTED));
        // Flag colors differ by notification kind: green for started, lilac for a failed licence
        // validation.
        assertEquals(R.drawable.notificationflaggreen, shown((ImageView) started.findViewById(R.id.EventEntImg)));
        View licence = row(log, main.getString(R.string.RV_V2OIP_NOTIFICATION_CODE_LICENSE_VALIDATION_FAILED));
        assertEquals(R.drawable.notificationflaglilac, shown((ImageView) licence.findViewById(R.id.EventEntImg)));

        // new notifications reach the open log
        int before = log.getCount();
        // The same trigger as the restart test: a stale address and a connectivity broadcast. The
        // open list must then match the stored event count and include the restart.
        GlobalStorage.setLocalIp("203.0.113.9");
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals(new GlobalStorage().eventsListGetCount(), log.getCount());
        assertTrue(log.getCount() > before);
        row(log, main.getString(R.string.RV_V2OIP_NOTIFICATION_CODE_RESTARTED));

        // Back closes only the log; the activity keeps running.
        main.onBackPressed();
        Host.settle();
        assertFalse(new GlobalStorage().isEventsLogDisplayed());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.eventsWrapper).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cloudSampleChoiceReachesTheEngineAsTagsAndEvent() {
        MainAct main = Host.launch(MainAct.class);
        shadowOf(main).clickMenuItem(R.id.cloud);
        // The first sample sends its tags as a single comma-joined string plus one cloud event,
        // whose text starts with code 5000 and contains ConnectMe.
        shadowOf(dialog()).clickOnItem(0);
        Host.settle();
        assertEquals(Arrays.asList("CUSTOMER,CLIENT"), Engine.cloudTags());
        assertEquals(1, Engine.cloudEvents().size());
        assertTrue(Engine.cloudEvents().get(0).startsWith("5000:") && Engine.cloudEvents().get(0).contains("ConnectMe"));

        shadowOf(main).clickMenuItem(R.id.cloud);
        shadowOf(dialog()).clickOnItem(1);
        Host.settle();
        // A second choice appends its tag after the first, so tags accumulate in order.
        assertEquals(Arrays.asList("CUSTOMER,CLIENT", "BUSY"), Engine.cloudTags());
    }

    @Test
    public void exitUnregistersClosesTheMainScreenAndStopsTheService() {
        registrarAtThisMachine();
        MainAct main = Host.launch(MainAct.class);
        assertTrue(GlobalStorage.bRegisteredToSip);
        shadowOf(main).clickMenuItem(R.id.close);
        Host.settle();
        assertFalse(GlobalStorage.bRegisteredToSip);
        assertTrue(main.isDestroyed());
        // Exiting leaves no activity on top, and the service has stopped itself.
        assertNull(Host.top());
        assertTrue(shadowOf(Host.service()).isStoppedBySelf());
        // the registration's refresh is no longer pending
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
