/*
 * Opens an event's extra-field statistics from the detail menu and checks what is shown. It then
 * follows the path from a question's info icon to a prefilled message for the members who did not
 * answer. The displayed texts are flattened into one list so their order can be compared. The
 * message is finally sent, and the server row checks who received it.
 */
package com.tordatix.clubapp.contract.extrafield;

import static com.tordatix.clubapp.contract.event.Screens.all;
import static com.tordatix.clubapp.contract.event.Screens.dialogButton;
import static com.tordatix.clubapp.contract.event.Screens.find;
import static com.tordatix.clubapp.contract.event.Screens.menu;
import static com.tordatix.clubapp.contract.event.Screens.open;
import static com.tordatix.clubapp.contract.event.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_msg.EventMsgActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExtrafieldActivityTest {

    @Test
    public void showsTheAnswersAndMessagesThoseWhoDidNotAnswer() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store store = host.server.store();
            synchronized (store) {
                // Giving participation 2 a reason makes that comment appear among the statistics
                // as "Bob Coach : Late by 10 min".
                Server.put(store.get("participations", 2), "reason", "Late by 10 min");
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            menu(host, open(host, main, 1), R.id.extrafield);
            ExtrafieldActivity stats = host.await(ExtrafieldActivity.class);
            // Statistics load asynchronously; the hidden progress bar marks them ready.
            host.until("statistics", () -> stats.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            List<String> shown = new ArrayList<>();
            for (TextView t : all(stats.findViewById(R.id.efLayout), TextView.class)) shown.add(text(t).trim());
            // Blank texts and dashes are dropped, leaving titles, choices, names and counts in
            // display order.
            shown.removeAll(List.of("", "-"));
            assertTrue(shown.toString(), shown.contains("Bob Coach : Late by 10 min"));
            // After the title come the three choices, the row for A. Lee, and the votes per
            // choice. Votes of 0, 1 and 0 mean the one answer is M.
            int size = shown.indexOf("Shirt size?");
            // the choices, Ann's answer row, the votes
            assertEquals(List.of("S", "M", "L", "A. Lee", "0", "1", "0"), shown.subList(size + 1, size + 8));

            // the info icon beside the question: who did not answer, then a message to them
            ((ViewGroup) find(stats.findViewById(R.id.efLayout), "Shirt size?").getParent()).getChildAt(0).performClick();
            // The positive button of the dialog listing non-answerers opens the message screen for
            // them.
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            EventMsgActivity msg = host.await(EventMsgActivity.class);
            // Preselecting the non-answerers is asynchronous; the button text containing "(1 "
            // shows one member is chosen.
            host.until("Bob chosen", () -> text(msg, R.id.yesButton).contains("(1 "));
            String title = msg.getString(R.string.ef_answer) + ": Shirt size?";
            // The message text is prefilled as the ef_answer string, a colon and the question
            // title.
            assertEquals(title, text(msg, R.id.msgEt));
            msg.findViewById(R.id.yesButton).performClick();
            host.await(ExtrafieldActivity.class);
            synchronized (store) {
                JSONObject sent = store.find("partmsgs", "msgcontent", title);
                // The single message row went to the one member who had not answered.
                assertEquals(2, sent.getInt("idup"));
            }
        }
    }
}
