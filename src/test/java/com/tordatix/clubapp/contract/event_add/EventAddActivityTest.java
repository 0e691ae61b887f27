/*
 * Covers the event creation form opened from the main screen's add button. One test fills tribe,
 * name, date, a place found through the Places autocomplete screen and a choice question, then
 * invites members and checks the new event, its address, choices and participations in the fake
 * server's store. The other saves step by step to meet each of the form's own refusals, no tribe,
 * no name, a past date, a begin after the end and an SMS value with a letter, and checks that no
 * event was stored. openForm and pickDate drive the add button and the date picker.
 */
package com.tordatix.clubapp.contract.event_add;

import static com.tordatix.clubapp.contract.event.Screens.all;
import static com.tordatix.clubapp.contract.event.Screens.dialogButton;
import static com.tordatix.clubapp.contract.event.Screens.row;
import static com.tordatix.clubapp.contract.event.Screens.snack;
import static com.tordatix.clubapp.contract.event.Screens.tap;
import static com.tordatix.clubapp.contract.event.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.hootsuite.nachos.NachoTextView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventAddActivityTest {

    @Test
    public void createsTheEventWithItsPlaceQuestionAndMembers() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventAddActivity add = openForm(host, main);
            ((Spinner) add.findViewById(R.id.tribeSpinner)).setSelection(2, false); // Team A
            ((EditText) add.findViewById(R.id.nameEt)).setText("Spring tournament");
            // Month 4 counts from 0, so this is 20 May 2027, later stored as 2027-05-20.
            pickDate(host, add, R.id.beginDateEt, 2027, 4, 20);

            // The place screen takes the typed query and its first suggestion; back on the form,
            // the formatted address is shown.
            add.findViewById(R.id.addLocationLayout).performClick();
            View places = host.await(AutocompleteActivity.class).getWindow().getDecorView();
            all(places, EditText.class).get(0).setText("gravensteen");
            all(places, ListView.class).get(0).performItemClick(null, 0, 0);
            host.await(EventAddActivity.class);
            assertEquals("Sint-Veerleplein 11, 9000 Gent, België", text(add, R.id.addLocationTv));

            // Adding a question opens a dialog of types; item 1 is picked and confirmed, then the
            // question's text and choice fields appear.
            add.findViewById(R.id.addEfLayout).performClick();
            host.until("types", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // a choice
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            View efs = add.findViewById(R.id.efLayout);
            host.until("question", () -> !all(efs, EditText.class).isEmpty());
            all(efs, EditText.class).get(0).setText("Shirt colour?");
            // Choices are typed as chips ended by semicolons and are stored comma-joined as
            // Red,Blue.
            all(efs, NachoTextView.class).get(0).setText("Red;Blue;");

            // Saving leads to the invitation screen before going back to the list.
            add.findViewById(R.id.yesButton).performClick();
            InviteMemActivity invite = host.await(InviteMemActivity.class);
            RecyclerView members = invite.findViewById(R.id.recyclerView);
            host.until("members", () -> members.getAdapter().getItemCount() > 0);
            // After the group row and then one member's name are tapped, the button counts two
            // members, and the store ends with users 1 and 2 invited, in that order.
            row(host, members, "Team A (4)").performClick();
            row(host, members, "Bob Coach").findViewById(R.id.memTv).performClick();
            assertEquals(invite.getString(R.string.invite) + " (2 " + invite.getString(R.string.member) + ")",
                    text(invite, R.id.yesButton));
            invite.findViewById(R.id.yesButton).performClick();
            MainActivity back = host.await(MainActivity.class);
            assertEquals(main.getString(R.string.createdevent), ShadowToast.getTextOfLatestToast());

            Store store = host.server.store();
            synchronized (store) {
                JSONObject ev = store.find("events", "aname", "Spring tournament");
                // Spinner position 2 gave the tribe with ident 2.
                assertEquals(2, ev.getInt("ident"));
                assertEquals("2027-05-20", ev.getString("adt").substring(0, 10));
                // The place's address is split over street, number, zip, city and country code.
                assertEquals("Sint-Veerleplein 11 9000 Gent BE", ev.getString("street") + " " + ev.getString("streetnumber")
                        + " " + ev.getString("cityzip") + " " + ev.getString("cityname") + " " + ev.getString("countrycode"));
                assertEquals("Red,Blue", store.find("extrafields", "question", "Shirt colour?").getString("values"));
                List<Long> invited = new ArrayList<>();
                for (JSONObject p : store.where("participations", "idae", ev.getLong("idae"))) invited.add(p.getLong("iduser"));
                assertEquals(List.of(1L, 2L), invited);
            }
            RecyclerView list = back.findViewById(R.id.recyclerView);
            // More than six rows back on the list means the new event has loaded.
            host.until("events", () -> list.getAdapter().getItemCount() > 6);
            assertNotNull(row(host, list, "Spring tournament"));
        }
    }

    @Test
    public void refusesWhatItsOwnChecksRefuse() throws Exception {
        try (AppHost host = AppHost.start()) {
            EventAddActivity add = openForm(host, host.login("ann@example.com", "annpass1"));
            View save = add.findViewById(R.id.yesButton);
            // Each save meets the next check in order: first the tribe, then the name.
            save.performClick();
            snack(host, add, R.string.choosetribe);
            ((Spinner) add.findViewById(R.id.tribeSpinner)).setSelection(1, false);
            host.settle();
            save.performClick();
            snack(host, add, R.string.choosename);
            ((EditText) add.findViewById(R.id.nameEt)).setText("Quiz night");

            // A past date is refused and the field keeps its earlier text.
            String begin = text(add, R.id.beginDateEt);
            pickDate(host, add, R.id.beginDateEt, 2020, 0, 1);
            snack(host, add, R.string.error_date_anterior);
            assertEquals(begin, text(add, R.id.beginDateEt));

            // With an end date of 10 May 2027, a begin of 20 May is refused and the begin is set
            // to the end date, shown as 10-05-2027.
            tap(add.findViewById(R.id.endDateSwitch));
            pickDate(host, add, R.id.endDateEt, 2027, 4, 10);
            pickDate(host, add, R.id.beginDateEt, 2027, 4, 20);
            snack(host, add, R.string.error_date_begin);
            assertEquals("10-05-2027", text(add, R.id.beginDateEt));

            // With priority on and the high chip chosen, the SMS field's value 12a is refused.
            tap(add.findViewById(R.id.prioritySw));
            add.findViewById(R.id.highChip).performClick();
            ((EditText) add.findViewById(R.id.smsEt)).setText("12a");
            save.performClick();
            snack(host, add, R.string.error_sms);
            // Every refusal kept the form open, and the store still holds only its four seeded
            // events.
            assertEquals(EventAddActivity.class, host.current().getClass());
            synchronized (host.server.store()) {
                assertEquals(4, host.server.store().table("events").size());
            }
        }
    }

    private static EventAddActivity openForm(AppHost host, MainActivity main) {
        // The add button becomes visible asynchronously, so it is waited for before the click.
        host.until("add button", () -> main.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fab).performClick();
        EventAddActivity add = host.await(EventAddActivity.class);
        host.settle();
        return add;
    }

    /** Picks a date (month from 0) in the picker the field opens. */
    private static void pickDate(AppHost host, EventAddActivity add, int field, int year, int month, int day) {
        // The field's click opens the date dialog; updateDate takes the month from 0, and the
        // positive button applies it, after which the form's own checks may show a snackbar.
        add.findViewById(field).performClick();
        host.until("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }
}
