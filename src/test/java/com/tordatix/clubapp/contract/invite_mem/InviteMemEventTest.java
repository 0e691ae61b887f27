/*
 * Robolectric tests of the member picker reached from an event's menu, where the same screen
 * invites members and removes them. Ann invites Tom Lee. She then reopens the picker and deletes
 * Dan Peeters after an are-you-sure dialog. Last she deletes herself after a different message,
 * which sends her back to the main screen. After each removal, invited reads event 3's
 * participations from the server store while holding the store's lock, and the sorted user ids are
 * compared.
 */
package com.tordatix.clubapp.contract.invite_mem;

import static com.tordatix.clubapp.contract.event.Screens.dialogButton;
import static com.tordatix.clubapp.contract.event.Screens.dialogMessage;
import static com.tordatix.clubapp.contract.event.Screens.menu;
import static com.tordatix.clubapp.contract.event.Screens.open;
import static com.tordatix.clubapp.contract.event.Screens.row;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;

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

/** The member picker in its event modes (invite more, remove). */
@RunWith(RobolectricTestRunner.class)
public class InviteMemEventTest {

    @Test
    public void invitesMoreMembersAndRemovesOneThenSelf() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity detail = open(host, main, 0);
            menu(host, detail, R.id.invite_member);
            RecyclerView list = members(host);
            // The group row must be opened before its member rows can be found, and tapping memTv
            // on Tom Lee's row chooses him.
            row(host, list, "Demo Club (5)").performClick();
            row(host, list, "Tom Lee").findViewById(R.id.memTv).performClick();
            list.getRootView().findViewById(R.id.yesButton).performClick();
            host.await(EventDetailActivity.class);
            assertEquals(detail.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());

            menu(host, detail, R.id.invite_member);
            RecyclerView again = members(host);
            row(host, again, "Demo Club (5)").performClick();
            // The deleteIv icon on a member row asks for confirmation before that member is
            // removed.
            row(host, again, "Dan Peeters").findViewById(R.id.deleteIv).performClick();
            assertEquals(detail.getString(R.string.ays), dialogMessage(host));
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            // The list reloads after a removal, and its progress bar going away marks the new list
            // as loaded.
            host.until("reloaded", () -> again.getRootView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
            Store store = host.server.store();
            synchronized (store) {
                // Tom Lee's invite and Dan Peeters' removal leave users 1, 2, 3 and 5 invited.
                assertEquals(List.of(1L, 2L, 3L, 5L), invited(store));
            }

            // The group is opened again so that Ann Lee's row can be reached in the reloaded list.
            row(host, again, "Demo Club (5)").performClick();
            row(host, again, "Ann Lee").findViewById(R.id.deleteIv).performClick();
            // Removing oneself shows its own self_delete message instead of the usual question.
            assertEquals(detail.getString(R.string.self_delete), dialogMessage(host));
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            // Confirming returns the app to MainActivity, and user 1 is no longer among the
            // invited.
            host.await(MainActivity.class);
            synchronized (store) {
                assertEquals(List.of(2L, 3L, 5L), invited(store));
            }
        }
    }

    private static RecyclerView members(AppHost host) {
        RecyclerView list = host.await(InviteMemActivity.class).findViewById(R.id.recyclerView);
        // Waits until the adapter holds at least one row, so that row lookups never run on an
        // empty list.
        host.until("members", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Who is invited to the New year party (event 3). */
    private static List<Long> invited(Store store) {
        List<Long> out = new ArrayList<>();
        for (JSONObject p : store.where("participations", "idae", 3)) out.add(p.optLong("iduser"));
        // Sorting in natural order makes the comparison independent of the store's row order.
        out.sort(null);
        return out;
    }
}
