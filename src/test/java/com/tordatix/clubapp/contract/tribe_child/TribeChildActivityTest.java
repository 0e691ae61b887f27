/*
 * Tests the form for adding a linked person while accepting an invitation. openForm logs in,
 * accepts the sub-tribe invitation with the add-person choice and waits for the form. fill types
 * names, optionally sets a birthdate through the date picker, and submits. The checks cover the
 * user created in the store, the child link, the membership, and the invitation reassigned to the
 * new person. They also cover the ISO birthdate under a non-Latin default locale, and refusal with
 * nothing stored when any field is empty.
 */
package com.tordatix.clubapp.contract.tribe_child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe.TribeFragmentTest;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TribeChildActivityTest {

    /** Cara taps accept on her Team A-U12 invitation and picks "Add a person". */
    private static TribeChildActivity openForm(AppHost host) {
        MainActivity main = host.login("cara@example.com", "carapass1");
        RecyclerView list = TribeFragmentTest.openTribes(host, main);
        // The add-person entry is chosen by its string resource, so the match holds whatever that
        // text says.
        TribeFragmentTest.accept(host, list, "Team A-U12", main.getString(R.string.addperson));
        return host.await(TribeChildActivity.class);
    }

    private static void fill(TribeChildActivity form, String first, String last, int year) {
        ((EditText) form.findViewById(R.id.firstnameEt)).setText(first);
        ((EditText) form.findViewById(R.id.lastnameEt)).setText(last);
        // A year of 0 skips the picker, leaving the date field empty to test refusal.
        if (year > 0) {
            form.findViewById(R.id.dateEt).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months start at 0, so 4 is May; with day 9 the field reads 09-05-2016 and
            // the server stores 2016-05-09.
            picker.updateDate(year, 4, 9);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the date-set listener write the field before the form is submitted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        form.findViewById(R.id.yesButton).performClick();
    }

    @Test
    public void addsALinkedPersonAndAcceptsForThem() throws Exception {
        try (AppHost host = AppHost.start()) {
            TribeChildActivity form = openForm(host);
            assertEquals("Add a person to Team A-U12", ((TextView) form.findViewById(R.id.titleTv)).getText().toString());
            fill(form, "Lia", "Diaz", 2016);
            assertEquals("09-05-2016", ((EditText) form.findViewById(R.id.dateEt)).getText().toString());
            MainActivity main = host.await(MainActivity.class);
            assertEquals(main.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());
            host.until("no invitation left", () -> TribeFragmentTest.row(
                    main.findViewById(R.id.inviteRecyclerView), "No pending invitation") != null);
            Store store = host.server.store();
            synchronized (store) {
                JSONObject lia = store.find("users", "firstname", "Lia");
                assertEquals("Diaz", lia.getString("lastname"));
                assertEquals("2016-05-09", lia.getString("birthdate"));
                long id = lia.getLong("iduser");
                // The parent's child list now holds exactly the new user, who is also a member of
                // the tribe.
                assertEquals(java.util.Arrays.asList(id), store.childIds(3));
                assertEquals("mem", store.status(id, 3));
                // The accepted invitation now belongs to the new person.
                assertEquals(id, store.find("invitations", "id", 2).getLong("iduser"));
            }
        }
    }

    @Test
    public void sendsTheBirthdateInLatinDigitsWhateverTheDeviceLanguage() throws Exception {
        Locale before = Locale.getDefault();
        // Under the "ar" default locale, locale-dependent number formatting can produce non-Latin
        // digits. The finally block restores the default because it is shared by the whole JVM and
        // would leak into later tests.
        Locale.setDefault(new Locale("ar"));
        try (AppHost host = AppHost.start()) {
            fill(openForm(host), "Lia", "Diaz", 2016);
            host.await(MainActivity.class);
            Store store = host.server.store();
            synchronized (store) {
                assertEquals("2016-05-09", store.find("users", "firstname", "Lia").getString("birthdate"));
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void refusesAnyEmptyField() throws Exception {
        try (AppHost host = AppHost.start()) {
            TribeChildActivity form = openForm(host);
            // The user count is taken before any submit so the test can show nothing was created.
            int users = host.server.store().table("users").size();
            String message = form.getString(R.string.specify_fields);
            fill(form, "Lia", "Diaz", 0);
            // The refusal is shown asynchronously, so the first check waits for the snackbar; the
            // second submit leaves the last name empty instead of the date.
            host.until("message", () -> message.equals(AppHost.snackbar(form)));
            fill(form, "Lia", "", 2016);
            host.settle();
            assertEquals(message, AppHost.snackbar(form));
            // The form stays open after both refusals.
            assertNotNull(host.current(TribeChildActivity.class));
            synchronized (host.server.store()) {
                assertEquals(users, host.server.store().table("users").size());
                // The invitation is still unaccepted, so a refused submit sends nothing.
                assertEquals(false, host.server.store().find("invitations", "id", 2).getBoolean("accepted"));
            }
        }
    }
}
