package com.tordatix.clubapp.contract.event;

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
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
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
                for (int i = 0; i < 20; i++) {
                    long idae = store.insert("events", Server.obj("ident", 1, "author", 1, "aname", "Run " + i,
                            "adt", String.format("2028-02-%02d 09:00:00", i + 1), "is_deleted", 0)).getLong("idae");
                    store.insert("participations", Server.obj("idae", idae, "iduser", 1, "participate", 0, "seen", "0"));
                }
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView list = main.findViewById(R.id.recyclerView);
            host.until("first page", () -> list.getAdapter().getItemCount() > 15);
            assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
            // answer colours: Ann's yes, Tom's open invitation, Ann's no
            assertEquals(ContextCompat.getColor(main, R.color.event_part), subject(host, list, 0).getCurrentTextColor());
            assertEquals(Color.parseColor("#FF6F00"), subject(host, list, 2).getCurrentTextColor());
            assertEquals("B. Coach @Team A - Tom", ((TextView) row(host, list, 2).findViewById(R.id.fromTv)).getText().toString());
            assertEquals(ContextCompat.getColor(main, R.color.event_nopart), subject(host, list, 5).getCurrentTextColor());

            // the second page comes when the list is scrolled to its end
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            host.until("second page", () -> list.getAdapter().getItemCount() > 18);
            assertEquals("Run 19", subject(host, list, list.getAdapter().getItemCount() - 1).getText().toString());

            // pull to refresh shows what changed on the server
            synchronized (store) {
                Server.put(store.get("events", 3), "aname", "New year ball");
            }
            list.scrollToPosition(0);
            host.settle();
            pull(main.findViewById(R.id.refreshLayout));
            host.until("refreshed", () -> subjectOf(list, "New year ball"));

            row(host, list, 1).performClick();
            EventDetailActivity detail = host.await(EventDetailActivity.class);
            host.until("detail", () -> "Training".equals(((TextView) detail.findViewById(R.id.functionTv)).getText().toString()));
            synchronized (store) {
                assertEquals("1", store.get("participations", 1).getString("seen"));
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

    private static View row(AppHost host, RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView subject(AppHost host, RecyclerView list, int position) {
        return row(host, list, position).findViewById(R.id.subjectTv);
    }

    private static boolean subjectOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.subjectTv);
            if (t != null && text.equals(t.getText().toString())) return true;
        }
        return false;
    }

    /**
     * A finger pulling the list down from its top. Robolectric draws no frames, so the spinner's
     * animation, whose end calls the layout's listener, never ends: that call is made here.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(layout.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
