/*
 * Robolectric tests of the com tab on the main screen. Tests first move com dates in the store
 * with comDate, log a user in, open the tab and compare rows rendered as from, subject and seen
 * state. They check row order, the date label, priority colours and the add button's visibility.
 * They also check that opening a com marks it seen, that seen coms older than a week drop out,
 * that an advert with an empty link is still listed, and that two refreshes don't duplicate rows.
 */
package com.tordatix.clubapp.contract.com;

import static com.tordatix.clubapp.contract.com.ComSteps.*;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ComFragmentTest {

    private static int priority(View row) {
        // Priority is the colour of the row's priority layout background, which must be a
        // ColorDrawable or the cast throws.
        return ((ColorDrawable) row.findViewById(R.id.priorityLayout).getBackground()).getColor();
    }

    @Test
    public void listsUnseenFirstAndMarksATappedComSeen() throws Exception {
        try (AppHost host = AppHost.start()) {
            // Com 1 is dated two days back and com 2 one day back. The returned text for com 1 has
            // the form yyyy-MM-dd HH:mm:00.000.
            String sent = comDate(host, 1, "date_communication", -2);
            comDate(host, 2, "date_communication", -1);
            MainActivity main = host.login("ann@example.com", "annpass1");
            List<View> rows = openComTab(host, main, 3);
            assertEquals(List.of("A. Lee @Demo Club - Tom | Season dinner | unseen", "B. Coach @Team A | Kit pickup | unseen",
                    "B. Coach @Team A - Tom | Kit pickup | unseen"), rows(main));
            // The expected label reorders that text's day, month and year substrings to dd-MM-yyyy
            // and cuts the time to HH:mm. Row 1 must show com 1's sending time.
            assertEquals(main.getString(R.string.receivedat) + " " + sent.substring(8, 10) + "-" + sent.substring(5, 7) + "-"
                    + sent.substring(0, 4) + ", " + sent.substring(11, 16),
                    ((TextView) rows.get(1).findViewById(R.id.dateTimeTv)).getText().toString());
            // The first row carries the low priority colour and the second the medium one.
            assertEquals(main.getColor(R.color.priority_low), priority(rows.get(0)));
            assertEquals(main.getColor(R.color.priority_medium), priority(rows.get(1)));
            // The add button is visible for this user, while in the next test it is gone for
            // another user.
            assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

            // Tapping row 1 opens its detail. The server must then mark receiver 1's usercom seen,
            // and after going back the reloaded list moves that row last as seen.
            rows.get(1).performClick();
            host.await(ComDetailActivity.class);
            host.until("seen on the server", () -> column(host, "usercoms", "receiverId", 1, "seen").equals(List.of("1")));
            host.current().onBackPressed();
            host.await(MainActivity.class);
            host.until("list reloaded", () -> rows(main).equals(List.of("A. Lee @Demo Club - Tom | Season dinner | unseen",
                    "B. Coach @Team A - Tom | Kit pickup | unseen", "B. Coach @Team A | Kit pickup | seen")));
        }
    }

    @Test
    public void seenComsOlderThanAWeekAreLeftOutAndPullingReloads() throws Exception {
        try (AppHost host = AppHost.start()) {
            comDate(host, 1, "date_communication", -1);
            // Com 2 is pushed ten days back, past the one-week window, so only one seen row is
            // listed at first.
            comDate(host, 2, "date_communication", -10);
            MainActivity main = host.login("cara@example.com", "carapass1");
            openComTab(host, main, 1);
            assertEquals(List.of("B. Coach @Team A | Kit pickup | seen"), rows(main));
            host.settle();
            // settle lets the tab finish its setup before the add button's visibility is read.
            assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());

            synchronized (host.server.store()) {
                // Usercom 5 is set back to unseen, so after reload the old com reappears as unseen
                // despite its age.
                Server.put(host.server.store().get("usercoms", 5), "seen", "0");
            }
            // a pull to refresh: what the layout does once the finger is lifted far enough down
            SwipeRefreshLayout layout = main.findViewById(R.id.refreshLayout);
            // mListener is a private SwipeRefreshLayout field, so it is read by reflection.
            // setRefreshing(true) puts the layout in the state it has when it fires the listener.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            host.until("reloaded", () -> rows(main).equals(List.of("A. Lee @Demo Club | Season dinner | unseen",
                    "B. Coach @Team A | Kit pickup | seen")));
        }
    }

    @Test
    public void anAdvertWithAnEmptyLinkIsListed() throws Exception {
        try (AppHost host = AppHost.start()) {
            synchronized (host.server.store()) {
                // Advert 1 gets an empty url. The adapter must still count four items, three coms
                // plus the advert, and bind the advert image once position 3 is scrolled into
                // view.
                Server.put(host.server.store().get("adverts", 1), "url", "");
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            openComTab(host, main, 3);
            RecyclerView list = main.findViewById(R.id.comRecyclerView);
            host.until("advert counted", () -> list.getAdapter().getItemCount() == 4);
            list.scrollToPosition(3);
            host.until("advert shown", () -> list.findViewById(R.id.adIv) != null);
        }
    }

    @Test
    public void pullingTwiceListsEachComOnce() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            openComTab(host, main, 3);
            host.settle();
            SwipeRefreshLayout layout = main.findViewById(R.id.refreshLayout);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // onRefresh is called twice back to back with no settle between, so the two reloads
            // overlap. The final count must still be three coms and one advert.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            host.settle();
            // three coms and one advert
            assertEquals(4, ((RecyclerView) main.findViewById(R.id.comRecyclerView)).getAdapter().getItemCount());
        }
    }
}
