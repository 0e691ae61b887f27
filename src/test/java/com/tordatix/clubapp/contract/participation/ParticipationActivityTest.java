/*
 * Robolectric test of the participation screen for the first event. A ViewPager shows three pages:
 * those who come, those who do not, and those invited, and the action bar title follows the page.
 * Before login, participation row 10 is set to participating and waiting in the server store, and
 * the first page is expected to show Dan Peeters with the waiting suffix. names swipes to a page,
 * lets the host settle, and reads the nameTv of each row laid out in that page's list.
 */
package com.tordatix.clubapp.contract.participation;

import static com.tordatix.clubapp.contract.event.Screens.menu;
import static com.tordatix.clubapp.contract.event.Screens.open;
import static com.tordatix.clubapp.contract.event.Screens.text;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ParticipationActivityTest {

    @Test
    public void showsWhoComesWhoDoesNotAndWhoIsInvitedOnThreePages() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store store = host.server.store();
            synchronized (store) {
                // Both flags are set through Server.put while holding the store's lock, before the
                // app has loaded anything.
                Server.put(store.get("participations", 10), "participate", 1);
                Server.put(store.get("participations", 10), "participate_waiting", 1);
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            menu(host, open(host, main, 0), R.id.participation);
            ParticipationActivity lists = host.await(ParticipationActivity.class);
            ViewPager pager = lists.findViewById(R.id.viewPager);
            assertEquals(List.of("Ann Lee", "Dan Peeters (" + lists.getString(R.string.waiting) + ")"), names(host, pager, 0));
            // The title reads parti while the first page is shown, and invited once the third page
            // has been swiped to.
            assertEquals(lists.getString(R.string.parti), lists.getSupportActionBar().getTitle().toString());
            assertEquals(List.of("Bob Coach"), names(host, pager, 1));
            assertEquals(List.of("Cara Diaz"), names(host, pager, 2));
            assertEquals(lists.getString(R.string.invited), lists.getSupportActionBar().getTitle().toString());
        }
    }

    /** The names a page shows, once swiped to. */
    private static List<String> names(AppHost host, ViewPager pager, int page) {
        pager.setCurrentItem(page);
        // Settling lets the swiped-to page build its view and fill its list before the rows are
        // read.
        host.settle();
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i).findViewById(R.id.nameTv)));
        return out;
    }
}
