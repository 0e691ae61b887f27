/*
 * Sends a message from an event to chosen members. It opens the message screen from the detail
 * menu, checks the two refusals for no recipients and for an empty text, then selects a whole
 * section plus one member found through search. The test then checks on the server that one
 * partmsgs row was created per recipient.
 */
package com.tordatix.clubapp.contract.event_msg;

import static com.tordatix.clubapp.contract.event.Screens.menu;
import static com.tordatix.clubapp.contract.event.Screens.open;
import static com.tordatix.clubapp.contract.event.Screens.row;
import static com.tordatix.clubapp.contract.event.Screens.snack;
import static com.tordatix.clubapp.contract.event.Screens.tap;
import static com.tordatix.clubapp.contract.event.Screens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventMsgActivityTest {

    @Test
    public void sendsTheMessageToTheChosenMembers() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            menu(host, open(host, main, 0), R.id.send_message);
            EventMsgActivity msg = host.await(EventMsgActivity.class);
            RecyclerView list = msg.findViewById(R.id.recyclerView);
            // The list is filled asynchronously; the test waits until the adapter holds three
            // items before using it.
            host.until("sections", () -> list.getAdapter().getItemCount() == 3);
            View send = msg.findViewById(R.id.yesButton);
            send.performClick();
            // Sending with nobody chosen is refused with select_mem.
            snack(host, msg, R.string.select_mem);

            // The select-all box on the section headed "Invited (2)" chooses both members of that
            // section at once.
            tap(row(host, list, msg.getString(R.string.invited) + " (2)").findViewById(R.id.selectAllCb));
            SearchView search = (SearchView) ((Toolbar) msg.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.action_search).getActionView();
            // The search query narrows the list so the Bob Coach row can be found. Clearing it
            // again keeps the choices already made.
            search.setQuery("coach", false);
            row(host, list, "Bob Coach").findViewById(R.id.memTv).performClick();
            search.setQuery("", false);
            // The send button counts the chosen members: two from the section plus Bob makes 3.
            assertEquals(msg.getString(R.string.invite) + " (3 " + msg.getString(R.string.member) + ")", text(msg, R.id.yesButton));
            send.performClick();
            // With members chosen but no text, sending is refused with specify_msg.
            snack(host, msg, R.string.specify_msg);

            ((EditText) msg.findViewById(R.id.msgEt)).setText("Doors open at 19:30");
            send.performClick();
            host.await(EventDetailActivity.class);
            assertEquals(msg.getString(R.string.msg_sent), ShadowToast.getTextOfLatestToast());
            Store store = host.server.store();
            synchronized (store) {
                List<Long> to = new ArrayList<>();
                // The server stores one partmsgs row per recipient. The ids are sorted because the
                // test does not rely on insertion order.
                for (JSONObject m : store.where("partmsgs", "msgcontent", "Doors open at 19:30")) to.add(m.optLong("idup"));
                to.sort(null);
                assertEquals(List.of(8L, 9L, 10L), to);
            }
        }
    }
}
