/*
 * Checks the events tab of the main screen against the fake server: answer colours of rows,
 * paging, pull-to-refresh, marking a participation seen when its detail opens, and that the add
 * button shows for an admin but not for a member. The first test seeds twenty extra events under
 * the store's lock, then walks the list with the Screens helpers. pull fakes the finger gesture
 * and then calls the refresh listener itself.
 */
package com.tordatix.clubapp.contract.event;

import static com.tordatix.clubapp.contract.event.Screens.open;
import static com.tordatix.clubapp.contract.event.Screens.row;
import static com.tordatix.clubapp.contract.event.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventFragmentTest {

    @Test
    public void listsTheParticipationsByPagesAndOpensOne() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store store = host.server.store();
            synchronized (store) {
                // Twenty events dated 1 to 20 February 2028 (i = 0 gives 2028-02-01 09:00:00),
                // each with a participation of user 1 at participate 0 and seen "0", enough to
                // need a second page.
                for (int i = 0; i < 20; i++) {
                    long idae = store.insert("events", Server.obj("ident", 1, "author", 1, "aname", "Run " + i,
                            "adt", String.format("2028-02-%02d 09:00:00", i + 1), "is_deleted", 0)).getLong("idae");
                    store.insert("participations", Server.obj("idae", idae, "iduser", 1, "participate", 0, "seen", "0"));
                }
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView list = main.findViewById(R.id.recyclerView);
            // The first page must be past 15 rows before the colours are read.
            host.until("first page", () -> list.getAdapter().getItemCount() > 15);
            assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
            // answer colours: Ann's yes, her linked person Tom's open invitation, Ann's no
            assertEquals(ContextCompat.getColor(main, R.color.event_part), colour(row(host, list, "New year party")));
            View tom = row(host, list, "B. Coach @Team A - Tom");
            assertEquals(Color.parseColor("#FF6F00"), colour(tom));
            assertEquals(ContextCompat.getColor(main, R.color.event_nopart), colour(row(host, list, "A. Lee @Team A-U12")));

            // Scrolling to the last row asks for the next page; more than 19 rows means it
            // arrived, and the last seeded event must be among them.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // the first page fills 15 rows, 3 adverts and the loading row at most
            host.until("second page", () -> list.getAdapter().getItemCount() > 19);
            assertTrue(row(host, list, "Run 19") != null);

            synchronized (store) {
                // Renames event 3 on the server only; the list shows the new name only after a
                // refresh.
                Server.put(store.get("events", 3), "aname", "New year ball");
            }
            // The list is put back at its top before the pull.
            list.scrollToPosition(0);
            host.settle();
            pull(main.findViewById(R.id.refreshLayout));
            host.until("refreshed", () -> row(host, list, "New year ball") != null);

            // Opening row 2 shows a Training event and marks participation 4 seen in the store.
            assertEquals("Training", text(open(host, main, 2), R.id.functionTv));
            synchronized (store) {
                assertEquals("1", store.get("participations", 4).getString("seen"));
            }
        }
    }

    @Test
    public void theAddButtonIsForAdminsOnly() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("cara@example.com", "carapass1");
            host.settle();
            assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        }
    }

    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.subjectTv)).getCurrentTextColor();
    }

    /**
     * A finger pulling the list down from its top. Robolectric draws no frames, so the spinner's
     * animation, whose end calls the layout's listener, never ends: that call is made here.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // All events share one down time t; the moves go from y 30 to 600 in 30-pixel steps and
        // the up is at 600, a long drag down from near the top.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // The gesture alone must have put the layout into refreshing.
        assertTrue(layout.isRefreshing());
        // mListener is a private field of the library class; under another name this throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
