package com.tordatix.clubapp.contract.com;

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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ComFragmentTest {

    /** Opens the com tab and waits for the given number of com rows. */
    public static List<View> openComTab(AppHost host, MainActivity main, int count) {
        main.findViewById(R.id.navigation_com).performClick();
        host.until(count + " com rows", () -> comRows(main).size() == count);
        return comRows(main);
    }

    static List<View> comRows(MainActivity main) {
        List<View> out = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.comRecyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.fromTv) != null) out.add(list.getChildAt(i));
        }
        return out;
    }

    /** From | subject | unseen dot shown, per com row. */
    public static List<String> rows(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (View row : comRows(main)) {
            out.add(((TextView) row.findViewById(R.id.fromTv)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.subjectTv)).getText() + " | "
                    + (row.findViewById(R.id.notifLayout).getVisibility() == View.VISIBLE ? "unseen" : "seen"));
        }
        return out;
    }

    /**
     * Sets a date-time of a com (date_communication, date_limit_answer...) to some days from now,
     * as "yyyy-MM-dd HH:mm:00.000", and returns it (the list drops seen coms older than a week).
     */
    public static String comDate(AppHost host, int comId, String key, int days) {
        String date = LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00.000"));
        synchronized (host.server.store()) {
            Server.put(host.server.store().get("coms", comId), key, date);
        }
        return date;
    }

    private static int priorityColour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.priorityLayout).getBackground()).getColor();
    }

    /** A pull to refresh: what the layout does once the finger is lifted far enough down. */
    private static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void listsUnseenFirstAndMarksATappedComSeen() throws Exception {
        try (AppHost host = AppHost.start()) {
            comDate(host, 1, "date_communication", -1);
            MainActivity main = host.login("ann@example.com", "annpass1");
            List<View> rows = openComTab(host, main, 3);
            assertEquals(Arrays.asList("A. Lee @Demo Club - Tom | Season dinner | unseen",
                    "B. Coach @Team A | Kit pickup | unseen", "B. Coach @Team A - Tom | Kit pickup | unseen"), rows(main));
            String sent = host.server.store().get("coms", 1).getString("date_communication");
            assertEquals(main.getString(R.string.receivedat) + " " + sent.substring(8, 10) + "-" + sent.substring(5, 7)
                    + "-" + sent.substring(0, 4) + ", " + sent.substring(11, 16),
                    ((TextView) rows.get(1).findViewById(R.id.dateTimeTv)).getText().toString());
            assertEquals(main.getColor(R.color.priority_low), priorityColour(rows.get(0)));
            assertEquals(main.getColor(R.color.priority_medium), priorityColour(rows.get(1)));
            assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

            rows.get(1).performClick();
            host.await(ComDetailActivity.class);
            host.until("seen on the server", () -> {
                synchronized (host.server.store()) {
                    return "1".equals(Store.str(host.server.store().get("usercoms", 1), "seen"));
                }
            });
            host.current().onBackPressed();
            host.await(MainActivity.class);
            host.until("list reloaded", () -> rows(main).equals(Arrays.asList(
                    "A. Lee @Demo Club - Tom | Season dinner | unseen", "B. Coach @Team A - Tom | Kit pickup | unseen",
                    "B. Coach @Team A | Kit pickup | seen")));
        }
    }

    @Test
    public void seenComsOlderThanAWeekAreLeftOutAndPullingReloads() throws Exception {
        try (AppHost host = AppHost.start()) {
            comDate(host, 1, "date_communication", -1);
            comDate(host, 2, "date_communication", -10);
            MainActivity main = host.login("cara@example.com", "carapass1");
            openComTab(host, main, 1);
            assertEquals(Arrays.asList("B. Coach @Team A | Kit pickup | seen"), rows(main));
            host.settle();
            assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());

            synchronized (host.server.store()) {
                Server.put(host.server.store().get("usercoms", 5), "seen", "0");
            }
            pullDown(main.findViewById(R.id.refreshLayout));
            host.until("reloaded", () -> rows(main).equals(Arrays.asList(
                    "A. Lee @Demo Club | Season dinner | unseen", "B. Coach @Team A | Kit pickup | seen")));
        }
    }
}
