/*
 * Edits an existing event through the detail screen's menu and checks the saved result on the
 * server. The form loads asynchronously, is checked against stored values, refuses an empty name,
 * then saves a rename and the removal of one existing question. The stored dates must come back
 * unchanged, and only the removed question may disappear.
 */
package com.tordatix.clubapp.contract.event_edit;

import static com.tordatix.clubapp.contract.event.Screens.all;
import static com.tordatix.clubapp.contract.event.Screens.find;
import static com.tordatix.clubapp.contract.event.Screens.menu;
import static com.tordatix.clubapp.contract.event.Screens.open;
import static com.tordatix.clubapp.contract.event.Screens.snack;
import static com.tordatix.clubapp.contract.event.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventEditActivityTest {

    @Test
    public void savesTheEditKeepingItsDatesAndDropsAQuestion() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity detail = open(host, main, 1);
            menu(host, detail, R.id.edit_event);
            EventEditActivity edit = host.await(EventEditActivity.class);
            // The form fills asynchronously; progressLayout being GONE marks it ready before any
            // field is read.
            host.until("form", () -> edit.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
            assertEquals("Training", text(edit, R.id.nameEt));
            // Dates are shown as day-month-year and times as hours:minutes, while the store keeps
            // full timestamps. For example, 2027-01-11 12:00:00 appears in limitTimeEt as 12:00.
            assertEquals("12-01-2027", text(edit, R.id.endDateEt));
            assertEquals("12:00", text(edit, R.id.limitTimeEt));

            EditText name = edit.findViewById(R.id.nameEt);
            name.setText("");
            // An empty name is refused with the choosename snackbar, and the edit screen stays
            // open.
            edit.findViewById(R.id.yesButton).performClick();
            snack(host, edit, R.string.choosename);
            name.setText("Indoor training");
            // the delete icon of the existing question "Shirt size?"
            View question = find(edit.findViewById(R.id.existingEfLayout), "Shirt size?");
            while (question.getParent() != edit.findViewById(R.id.existingEfLayout)) question = (View) question.getParent();
            all(question, ImageView.class).get(0).performClick();
            edit.findViewById(R.id.yesButton).performClick();
            host.await(EventDetailActivity.class);
            // The detail screen opened earlier is reused, so the test waits for its functionTv to
            // show the new name.
            host.until("new name", () -> "Indoor training".equals(text(detail, R.id.functionTv)));

            Store store = host.server.store();
            synchronized (store) {
                JSONObject ev = store.get("events", 1);
                // Saving without touching the dates must write back the same start, end and
                // response-limit timestamps.
                assertEquals("2027-01-12 18:00:00", ev.getString("adt"));
                assertEquals("2027-01-12 20:00:00", ev.getString("end_time"));
                assertEquals("2027-01-11 12:00:00", ev.getString("response_limit"));
                // Extra field 1 was the deleted question; field 3 must survive, which shows only
                // the chosen row was removed.
                assertNull(store.get("extrafields", 1));
                assertNotNull(store.get("extrafields", 3));
            }
        }
    }
}
