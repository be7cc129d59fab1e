/*
 * Drives the contact list through the main screen. It creates contacts with the UserInfoAct form
 * using SIP and the three H.323 address kinds, and checks that bad input is refused with a toast.
 * It edits, deletes and clears contacts from the long-press menu, and dials a contact with its
 * flags. The checks read both the list rows and GlobalStorage, relying on the stored index
 * matching the row order.
 */
package com.calmelio.beehd.gui;

import static com.calmelio.beehd.gui.Moves.choose;
import static com.calmelio.beehd.gui.Moves.longPress;
import static com.calmelio.beehd.gui.Moves.row;
import static com.calmelio.beehd.gui.Moves.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calmelio.beehd.AppTest;
import com.calmelio.beehd.defs.RvV2oipCallConfig;
import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsTest extends AppTest {

    /** Menu New contact: the form with the name typed; then an id followed by a text is a field typed into, any other id is clicked. */
    private static UserInfoAct form(MainAct main, String name, Object... moves) {
        // The form is opened from the main screen's New contact menu item and then taken as
        // Host.top(), so the item must have put the form on top.
        shadowOf(main).clickMenuItem(R.id.newCont);
        Host.settle();
        UserInfoAct form = (UserInfoAct) Host.top();
        ((EditText) form.findViewById(R.id.editTextContactName)).setText(name);
        for (int i = 0; i < moves.length; i++) {
            if (moves[i] instanceof String)
                ((EditText) form.findViewById((Integer) moves[i - 1])).setText((String) moves[i]);
            else if (i + 1 == moves.length || !(moves[i + 1] instanceof String))
                click(form, (Integer) moves[i]);
        }
        return form;
    }

    private static List<String> shown(ListView list, int id) {
        // One text per row, read by index from the same view id, for every row the list counts.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            texts.add(text(row(list, i), id));
        return texts;
    }

    @Test
    public void newContactsSipAndH323WithFlagsAreListedSorted() {
        MainAct main = Host.launch(MainAct.class);
        click(main, R.id.ButtonContacts);
        // Zoe gets a SIP address and three flags; the other three contacts use H.323 with an IP
        // address, a number and an alias.
        click(form(main, "Zoe", R.id.editTextSIP, "zoe@example.net", R.id.isSecured, R.id.isEncrypted, R.id.isForcedNoIce),
                R.id.buttonContactOK);
        click(form(main, "Amy", R.id.radioButtonContactH323, R.id.radioButtonContactIP, R.id.editTextIP, "192.0.2.10"),
                R.id.buttonContactOK);
        click(form(main, "Max", R.id.radioButtonContactH323, R.id.radioButtonContactTel, R.id.editTextTel, "1234"),
                R.id.buttonContactOK);
        click(form(main, "Lea", R.id.radioButtonContactH323, R.id.radioButtonContactAlias, R.id.editTextAlias, "lea"),
                R.id.buttonContactOK);

        assertEquals(main, Host.top());
        ListView list = main.findViewById(R.id.contactListView);
        // The expected order is the addresses compared without case (h323:lea < h323:ta:… <
        // h323:tel:… < sips:…), not the names.
        assertEquals(Arrays.asList("Lea", "Amy", "Max", "Zoe"), shown(list, R.id.ContEntTextName));
        // Zoe was marked Secured and is listed with the sips scheme.
        assertEquals(Arrays.asList("H323:lea", "H323:TA:192.0.2.10", "H323:TEL:1234", "sips:zoe@example.net"),
                shown(list, R.id.ContEntTextAddress));
        // Index 3 is Zoe because storage holds the entries in the listed order.
        GlobalStorage.ContactListEntry zoe = new GlobalStorage().contactListGetEntry(3);
        assertTrue(zoe.isSecured && zoe.isEncrypted && zoe.isForceNoIce);
        assertFalse(zoe.isForceNoBfcp || zoe.isForceBfcpOnTcp || zoe.isUseTlsSipScheme);
        // Index 1 is Amy, created without Encrypted.
        assertFalse(new GlobalStorage().contactListGetEntry(1).isEncrypted);
    }

    @Test
    public void wrongInputIsRefusedWithItsToast() {
        MainAct main = Host.launch(MainAct.class);
        // The name is empty while the SIP address is valid, so only the name check can refuse it.
        UserInfoAct form = form(main, "", R.id.editTextSIP, "zoe@example.net");
        click(form, R.id.buttonContactOK);
        assertEquals(main.getString(R.string.checkContactName), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.editTextContactName)).setText("Zoe");
        ((EditText) form.findViewById(R.id.editTextSIP)).setText("");
        click(form, R.id.buttonContactOK);
        assertEquals(main.getString(R.string.checkContactSipAddress), ShadowToast.getTextOfLatestToast());

        // With H.323 chosen and nothing typed, the H.323 address check refuses the save.
        click(form, R.id.radioButtonContactH323);
        click(form, R.id.buttonContactOK);
        assertEquals(main.getString(R.string.checkContactH323Address), ShadowToast.getTextOfLatestToast());
        // a number typed while the IP address is the kind chosen is no address either
        ((EditText) form.findViewById(R.id.editTextTel)).setText("1234");
        click(form, R.id.buttonContactOK);
        assertEquals(main.getString(R.string.checkContactH323Address), ShadowToast.getTextOfLatestToast());
        // Every refusal leaves the form on top and stores nothing.
        assertEquals(form, Host.top());
        assertEquals(0, new GlobalStorage().contactListGetCount());
    }

    @Test
    public void editDeleteAndClearFromTheLongPressMenu() {
        MainAct main = Host.launch(MainAct.class);
        GlobalStorage storage = new GlobalStorage();
        storage.contactListNewEntry("sip:ann@example.net", "Ann", false, false, false, false, false, false);
        // The flag arguments follow the name. Bob's second and fourth are set, and the form shows
        // them as Encrypted and Forced no BFCP.
        storage.contactListNewEntry("sip:bob@example.net", "Bob", false, true, false, true, false, false);
        storage.contactListNewEntry("sip:cid@example.net", "Cid", false, false, false, false, false, false);
        click(main, R.id.ButtonContacts);
        ListView list = main.findViewById(R.id.contactListView);

        // without messaging there is no Messages item
        assertEquals(Arrays.asList(main.getString(R.string.contextmenu_edit_contact), main.getString(R.string.contextmenu_delete_contact),
                main.getString(R.string.contextmenu_clear_list)), longPress(list, 1));
        // The long press on row 1 targets Bob, so the edit opens his entry.
        choose(main.getString(R.string.contextmenu_edit_contact));
        UserInfoAct form = (UserInfoAct) Host.top();
        // The form shows the address without its sip: scheme.
        assertEquals("bob@example.net", ((EditText) form.findViewById(R.id.editTextSIP)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.isEncrypted)).isChecked() && ((CheckBox) form.findViewById(R.id.isForcedNoBfcp)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.isSecured)).isChecked());
        ((EditText) form.findViewById(R.id.editTextContactName)).setText("Robert");
        ((EditText) form.findViewById(R.id.editTextSIP)).setText("bert@example.net");
        // the form turned with the device still edits Bob
        form.recreate();
        // recreate builds a new activity instance, so the form is fetched from Host.top again
        // before OK is clicked.
        Host.settle();
        form = (UserInfoAct) Host.top();
        click(form, R.id.buttonContactOK);
        assertEquals(Arrays.asList("Ann", "Robert", "Cid"), shown(list, R.id.ContEntTextName));
        // The scheme is added back when saving, and the entry keeps its index.
        assertEquals("sip:bert@example.net", storage.contactListGetEntry(1).uri);
        // Flags the edit did not touch survive it.
        assertTrue(storage.contactListGetEntry(1).isEncrypted && storage.contactListGetEntry(1).isForceNoBfcp);

        longPress(list, 0);
        choose(main.getString(R.string.contextmenu_delete_contact));
        assertEquals(Arrays.asList("Robert", "Cid"), shown(list, R.id.ContEntTextName));

        longPress(list, 1);
        choose(main.getString(R.string.contextmenu_clear_list));
        assertEquals(0, list.getCount());
        // After Host.reset and a fresh init, the count comes from what init reads rather than from
        // the list still in memory.
        Host.reset();
        new GlobalStorage().init(main.getApplicationContext());
        assertEquals(0, new GlobalStorage().contactListGetCount());
    }

    @Test
    public void aTapOnAContactDialsItWithItsFlags() {
        MainAct main = Host.launch(MainAct.class);
        new GlobalStorage().contactListNewEntry("sip:carol@example.net", "Carol", false, true, true, false, true, false);
        click(main, R.id.ButtonContacts);
        ListView list = main.findViewById(R.id.contactListView);
        // A tap on row 0 starts a call to that contact.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.settle();
        assertEquals("carol@example.net", Peer.call().uri());
        RvV2oipCallConfig config = Peer.call().config();
        // The second argument gave encryption, the third forceNoIce, the fourth forceNoBfcp, the
        // fifth BFCP over TCP and the sixth the TLS scheme: (true, true, false, true, false).
        assertEquals(Arrays.asList(true, true, false, true, false), Arrays.asList(config.getEncryption(), config.getForceNoIce(),
                config.getForceNoBfcp(), config.getForceBfcpOnTcp(), config.getUseTlsSipScheme()));
    }
}
