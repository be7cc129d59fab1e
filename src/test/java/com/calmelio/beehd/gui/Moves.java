package com.calmelio.beehd.gui;

import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.standin.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The moves the list, chat and form tests make: long press menus, rows, waiting for the app's timers. */
final class Moves {

    /** Long-presses a shown row and gives the titles of the menu that opens. */
    static List<String> longPress(ListView list, int position) {
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        return titles();
    }

    /** Chooses an item of the menu that the long press opened. */
    static void choose(String title) {
        int index = titles().indexOf(title);
        if (index < 0)
            throw new AssertionError("no menu item " + title);
        shadowOf(AppTest.dialog()).clickOnItem(index);
        Host.settle();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListAdapter items = AppTest.dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        return titles;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Settles until the condition holds: the app sends on its own timer threads while it binds, and refreshes a chat a second after a message. */
    static void until(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            Host.settle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("never: " + what);
    }
}
