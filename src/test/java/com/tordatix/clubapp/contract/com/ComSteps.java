package com.tordatix.clubapp.contract.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import server.Server;

/** Steps the com tests share: screens reached from the app's start, views found by text, server rows. */
public final class ComSteps {
    private ComSteps() {
    }

    /** Taps the com tab and waits for that many com rows; returns them. */
    public static List<View> openComTab(AppHost host, MainActivity main, int count) {
        main.findViewById(R.id.navigation_com).performClick();
        host.until(count + " com rows", () -> comRows(main).size() == count);
        return comRows(main);
    }

    static List<View> comRows(MainActivity main) {
        List<View> out = new ArrayList<>();
        ViewGroup list = main.findViewById(R.id.comRecyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.fromTv) != null) out.add(list.getChildAt(i));
        }
        return out;
    }

    /** "from | subject | unseen" (or seen, by the dot) per com row. */
    public static List<String> rows(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (View row : comRows(main)) {
            out.add(((TextView) row.findViewById(R.id.fromTv)).getText() + " | " + ((TextView) row.findViewById(R.id.subjectTv))
                    .getText() + " | " + (row.findViewById(R.id.notifLayout).getVisibility() == View.VISIBLE ? "unseen" : "seen"));
        }
        return out;
    }

    /** Sets a date-time of a com to some days from now (seen coms older than a week are not listed). */
    public static String comDate(AppHost host, int comId, String key, int days) {
        String date = LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00.000"));
        synchronized (host.server.store()) {
            Server.put(host.server.store().get("coms", comId), key, date);
        }
        return date;
    }

    /** Ann logs in, opens the com tab and taps her "Kit pickup" (open to answers 20 more days; its file: kit-list.pdf). */
    public static ComDetailActivity openKitPickup(AppHost host) {
        comDate(host, 1, "date_communication", -2);
        comDate(host, 2, "date_communication", -1);
        comDate(host, 1, "date_limit_answer", 20);
        openComTab(host, host.login("ann@example.com", "annpass1"), 3).get(1).performClick();
        ComDetailActivity detail = host.await(ComDetailActivity.class);
        int files = column(host, "files", "id_model", 1, "url").size();
        host.until("com and files", () -> detail.findViewById(R.id.progressLayout).getVisibility() == View.GONE
                && all(detail.findViewById(R.id.fileRecyclerView), TextView.class).size() == files);
        return detail;
    }

    /** Taps an item of the com detail's menu (shown to those who manage the com's tribe). */
    public static void menu(AppHost host, ComDetailActivity detail, int item) {
        host.until("menu", () -> detail.findViewById(R.id.menuIv).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.menuIv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** The views of the type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The first view of the type under root with that text. */
    public static <T extends TextView> T withText(View root, Class<T> type, String text) {
        for (T v : all(root, type)) if (text.equals(v.getText().toString())) return v;
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    /** Taps the row of a list that holds the text. */
    public static void tapRow(View list, String text) {
        View row = withText(list, TextView.class, text);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
    }

    /** A finger's tap (the app's switch listeners look at isPressed). */
    public static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    /** Answers the last file picker with a file written in the app's cache folder. */
    public static void pickFile(AppHost host, Activity screen, String name, String content) throws Exception {
        Intent pick = null;
        for (Intent i : host.external) if (Intent.ACTION_GET_CONTENT.equals(i.getAction())) pick = i;
        host.external.clear();
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        host.answerExternal(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Per server row where key = value (the com ones, in tables other models share): its columns, joined by spaces. */
    public static List<String> column(AppHost host, String table, String key, Object value, String... columns) {
        List<String> out = new ArrayList<>();
        synchronized (host.server.store()) {
            for (JSONObject row : host.server.store().where(table, key, value)) {
                List<String> values = new ArrayList<>();
                for (String c : columns) values.add(row.optString(c));
                if (row.optString("model", "com").equals("com")) out.add(String.join(" ", values));
            }
        }
        return out;
    }
}
