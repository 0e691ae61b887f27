/*
 * Robolectric tests that drive the event detail screen against the host's in-process server. Each
 * test starts an AppHost and may first change the server's Store while holding its lock. It then
 * logs in and clicks through the screen with the Screens helpers. Finally it reads the Store back
 * under the same lock to see what the app sent. The cases are a yes with extra-field answers and a
 * comment, a yes that only reaches the waiting list of a full event, and a delete whose
 * confirmation text depends on whether the event belongs to a batch.
 */
package com.tordatix.clubapp.contract.event_detail;

import static com.tordatix.clubapp.contract.event.Screens.dialogButton;
import static com.tordatix.clubapp.contract.event.Screens.dialogMessage;
import static com.tordatix.clubapp.contract.event.Screens.find;
import static com.tordatix.clubapp.contract.event.Screens.menu;
import static com.tordatix.clubapp.contract.event.Screens.open;
import static com.tordatix.clubapp.contract.event.Screens.row;
import static com.tordatix.clubapp.contract.event.Screens.snack;
import static com.tordatix.clubapp.contract.event.Screens.tap;
import static com.tordatix.clubapp.contract.event.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    @Test
    public void answersYesWithExtrafieldsAndAComment() throws Exception {
        // Try-with-resources closes the host even when an assertion fails, so nothing from one
        // test carries into the next.
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            // The last argument is a position in the main list, not an event id: in the delete
            // test, position 0 is event 3.
            EventDetailActivity detail = open(host, main, 2);
            assertEquals("Team A - Tom", text(detail, R.id.nameTv));
            // The link in this message is opened through the row's dialog. The expected intent
            // shows that the bare www address reaches the browser with an http scheme added.
            row(host, detail.findViewById(R.id.msgRecyclerView), "Tom: shin guards are on sale at www.example.com/kit")
                    .findViewById(R.id.mainframe).performClick();
            dialogButton(host, DialogInterface.BUTTON_NEGATIVE);
            // The browser intent arrives asynchronously, so the test polls the host's list of
            // external intents instead of reading it at once.
            host.until("browser", () -> !host.external.isEmpty());
            assertEquals("http://www.example.com/kit", host.external.get(0).getDataString());

            // A yes with no participation box checked is refused with errorsetpart.
            detail.findViewById(R.id.yesButton).performClick();
            snack(host, detail, R.string.errorsetpart);
            detail.findViewById(R.id.partYesCb).performClick();
            choice(detail, "S").performClick();
            // With only S chosen, the yes is still refused with answer_requiredef, because the
            // multiple-choice question has no answer yet.
            detail.findViewById(R.id.yesButton).performClick();
            snack(host, detail, R.string.answer_requiredef);
            choice(detail, "Cake").performClick();
            choice(detail, "Drinks").performClick();
            tap(detail.findViewById(R.id.commentSw));
            ((EditText) detail.findViewById(R.id.commentEt)).setText("Comes by bike");
            detail.findViewById(R.id.yesButton).performClick();
            dialogButton(host, DialogInterface.BUTTON_NEGATIVE); // not into the calendar
            // After the calendar dialog the detail screen returns to MainActivity, and the
            // event_saved toast confirms the save.
            host.await(MainActivity.class);
            assertEquals(main.getString(R.string.event_saved), ShadowToast.getTextOfLatestToast());
            Store store = host.server.store();
            // Store reads hold the store's monitor, the same lock used when tests change the
            // seeded data.
            synchronized (store) {
                JSONObject part = store.get("participations", 4);
                // participate 1 records the yes, and reason holds the comment typed into
                // commentEt.
                assertEquals(1, part.getInt("participate"));
                assertEquals("Comes by bike", part.getString("reason"));
                // Ann's answers are kept under user id 5. A single choice is stored as its plain
                // label, and a multiple choice as JSON with the labels in a val array.
                assertEquals("S", answer(store, 1, 5));
                assertEquals("{\"val\":[\"Cake\",\"Drinks\"]}", answer(store, 3, 5));
            }

            // Reopening the event shows that the saved state comes back from the server: the yes
            // box, the chosen boxes and the comment.
            detail = open(host, main, 2);
            assertTrue(((CompoundButton) detail.findViewById(R.id.partYesCb)).isChecked());
            assertTrue(choice(detail, "S").isChecked() && choice(detail, "Drinks").isChecked());
            assertEquals("Comes by bike", text(detail, R.id.commentEt));
        }
    }

    @Test
    public void aFullEventQueuesTheYesAndKeepsTheShownComment() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store store = host.server.store();
            synchronized (store) {
                // A limit of 1 plus an inserted yes from user 2 fills event 2 before Ann logs in.
                Server.put(store.get("events", 2), "part_limit", 1);
                store.insert("participations", Server.obj("idae", 2, "iduser", 2, "participate", 1, "seen", "1"));
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity detail = open(host, main, 5);
            // The seeded participation for this event holds a no with a reason, and the screen
            // shows both.
            assertTrue(((CompoundButton) detail.findViewById(R.id.partNoCb)).isChecked());
            assertEquals("Away that weekend", text(detail, R.id.commentEt));
            detail.findViewById(R.id.partYesCb).performClick();
            detail.findViewById(R.id.yesButton).performClick();
            host.await(MainActivity.class);
            // Because the limit is reached, the new yes is stored as participate_waiting instead
            // of participate, and ok_late is toasted. The earlier comment is kept as the reason.
            assertEquals(main.getString(R.string.ok_late), ShadowToast.getTextOfLatestToast());
            synchronized (store) {
                JSONObject part = store.get("participations", 6);
                assertEquals(1, part.getInt("participate_waiting"));
                assertEquals("Away that weekend", part.getString("reason"));
            }
        }
    }

    @Test
    public void deletesAnEventAfterTheDialogForItsKind() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store store = host.server.store();
            synchronized (store) {
                // A batch_id marks event 1 as part of a batch, which switches its delete prompt to
                // do_del_event_r.
                Server.put(store.get("events", 1), "batch_id", 7);
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity training = open(host, main, 1);
            menu(host, training, R.id.delete_event);
            assertEquals(training.getString(R.string.do_del_event_r), dialogMessage(host));
            // The negative button cancels; the assertion below shows event 1 is still not deleted.
            dialogButton(host, DialogInterface.BUTTON_NEGATIVE);
            // Going back to the main list lets the next open start from MainActivity again.
            training.onBackPressed();

            EventDetailActivity party = open(host, main, 0);
            menu(host, party, R.id.delete_event);
            assertEquals(party.getString(R.string.do_del_event), dialogMessage(host));
            // The positive button confirms deletion of event 3, the event at position 0, and the
            // app returns to main with event_deleted.
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            host.await(MainActivity.class);
            assertEquals(main.getString(R.string.event_deleted), ShadowToast.getTextOfLatestToast());
            synchronized (store) {
                assertEquals(1, store.get("events", 3).getInt("is_deleted"));
                assertEquals(0, store.get("events", 1).getInt("is_deleted"));
            }
            RecyclerView list = main.findViewById(R.id.recyclerView);
            // The deleted event stays in the list, drawn struck through. The test waits until
            // position 0 is bound before reading its paint flags.
            host.until("struck through", () -> list.findViewHolderForAdapterPosition(0) != null
                    && (((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subjectTv))
                    .getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Clicking a deleted event leaves the app on MainActivity instead of opening the
            // detail screen.
            host.settle();
            assertTrue(host.current() instanceof MainActivity);
        }
    }

    /** The answer of a user to a question, as the server keeps it. */
    private static String answer(Store store, long idef, long iduser) {
        // Scans the question's answer rows and returns the first one for the user, or null when
        // none matches. A missing answer field gives the empty string from optString.
        for (JSONObject a : store.where("efanswers", "idef", idef)) {
            if (a.optLong("iduser") == iduser) return a.optString("answer");
        }
        return null;
    }

    private static CompoundButton choice(EventDetailActivity detail, String label) {
        // Casts whatever view find returns for the label inside extrafieldLayout, so the label
        // must belong to a checkable choice.
        return (CompoundButton) find(detail.findViewById(R.id.extrafieldLayout), label);
    }
}
