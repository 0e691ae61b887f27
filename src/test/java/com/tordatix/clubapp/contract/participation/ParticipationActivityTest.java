package com.tordatix.clubapp.contract.participation;

import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.menu;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ParticipationActivityTest {

    @Test
    public void showsWhoComesWhoDoesNotAndWhoIsInvitedOnThreePages() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store store = host.server.store();
            synchronized (store) {
                Server.put(store.get("participations", 10), "participate", 1);
                Server.put(store.get("participations", 10), "participate_waiting", 1);
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity detail = open(host, main, 0);
            menu(host, detail, R.id.participation);
            ParticipationActivity lists = host.await(ParticipationActivity.class);
            ViewPager pager = lists.findViewById(R.id.viewPager);
            assertEquals(List.of("Ann Lee", "Dan Peeters (" + lists.getString(R.string.waiting) + ")"), names(host, pager, 0));
            assertEquals(lists.getString(R.string.parti), lists.getSupportActionBar().getTitle().toString());
            assertEquals(List.of("Bob Coach"), names(host, pager, 1));
            assertEquals(lists.getString(R.string.noparti), lists.getSupportActionBar().getTitle().toString());
            assertEquals(List.of("Cara Diaz"), names(host, pager, 2));
            assertEquals(lists.getString(R.string.invited), lists.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void splitsTheReceiversOfAComIntoSeenAndNotSeen() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("cara@example.com", "carapass1");
            // what the com detail hands on: its receivers keyed by their usercom
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticipationActivity.class)
                    .putExtra("com", true).putExtra("comInvitedMemberJson",
                            "{\"5\":{\"receiverFirstname\":\"Cara\",\"receiverLastname\":\"Diaz\",\"seen\":\"1\"},"
                            + "\"4\":{\"receiverFirstname\":\"Bob\",\"receiverLastname\":\"Coach\",\"seen\":\"0\"},"
                            + "\"7\":{\"receiverFirstname\":\"Tom\",\"receiverLastname\":\"Lee\",\"seen\":null}}");
            host.launch(intent);
            ParticipationActivity lists = host.await(ParticipationActivity.class);
            ViewPager pager = lists.findViewById(R.id.viewPager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(List.of("Cara Diaz"), names(host, pager, 0));
            assertEquals(List.of("Bob Coach", "Tom Lee"), names(host, pager, 1));
        }
    }

    /** The names a page shows, once swiped to. */
    private static List<String> names(AppHost host, ViewPager pager, int page) {
        pager.setCurrentItem(page);
        host.settle();
        View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        RecyclerView list = shown.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.nameTv)).getText().toString());
        }
        return out;
    }
}
