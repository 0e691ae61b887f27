package com.tordatix.clubapp.contract.invite_mem;

import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.dialogButton;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.dialogMessage;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.menu;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.open;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class InviteMemEventTest {

    @Test
    public void invitesMoreMembersAndRemovesOneThenSelf() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity detail = open(host, main, 0);
            menu(host, detail, R.id.invite_member);
            InviteMemActivity invite = members(host);
            RecyclerView list = invite.findViewById(R.id.recyclerView);
            row(host, list, "Demo Club (").performClick();
            row(host, list, "Tom Lee").findViewById(R.id.memTv).performClick();
            invite.findViewById(R.id.yesButton).performClick();
            host.await(EventDetailActivity.class);
            assertEquals(detail.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());

            menu(host, detail, R.id.invite_member);
            InviteMemActivity again = members(host);
            RecyclerView list2 = again.findViewById(R.id.recyclerView);
            row(host, list2, "Demo Club (").performClick();
            row(host, list2, "Dan Peeters").findViewById(R.id.deleteIv).performClick();
            assertEquals(again.getString(R.string.ays), dialogMessage(host));
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            host.until("Dan can be invited again", () -> list2.getAdapter().getItemCount() > 0
                    && again.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            Store store = host.server.store();
            synchronized (store) {
                assertEquals(List.of(1L, 2L, 3L, 5L), invited(store, 3));
            }

            row(host, list2, "Demo Club (").performClick();
            row(host, list2, "Ann Lee").findViewById(R.id.deleteIv).performClick();
            assertEquals(again.getString(R.string.self_delete), dialogMessage(host));
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            host.await(MainActivity.class);
            synchronized (store) {
                assertEquals(List.of(2L, 3L, 5L), invited(store, 3));
            }
        }
    }

    private static InviteMemActivity members(AppHost host) {
        InviteMemActivity invite = host.await(InviteMemActivity.class);
        RecyclerView list = invite.findViewById(R.id.recyclerView);
        host.until("members", () -> list.getAdapter().getItemCount() > 0);
        return invite;
    }

    private static List<Long> invited(Store store, long idae) {
        List<Long> out = new ArrayList<>();
        for (JSONObject p : store.where("participations", "idae", idae)) out.add(p.optLong("iduser"));
        out.sort(null);
        return out;
    }

    /** The row of the list that shows a text starting with the given one (scrolled to), or null. */
    public static View row(AppHost host, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && shows(holder.itemView, text)) return holder.itemView;
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
