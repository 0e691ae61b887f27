package com.tordatix.clubapp.contract.event;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the event jobs' tests do on the screens: open a row or a menu item, tap, read. */
public final class Screens {
    private Screens() {
    }

    /** Taps a row of the events list; the detail, once loaded. */
    public static EventDetailActivity open(AppHost host, MainActivity main, int row) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        host.until("events", () -> list.getAdapter().getItemCount() > row);
        list.scrollToPosition(row);
        host.until("row", () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        EventDetailActivity detail = host.await(EventDetailActivity.class);
        host.until("detail", () -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return detail;
    }

    /** Opens the detail's menu and taps the item, which must be shown. */
    public static void menu(AppHost host, EventDetailActivity detail, int item) {
        host.until("menu", () -> detail.findViewById(R.id.menuIv).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.menuIv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    public static String dialogMessage(AppHost host) {
        host.until("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    public static void dialogButton(AppHost host, int which) {
        host.until("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    public static void snack(AppHost host, Activity a, int text) {
        host.until(a.getString(text), () -> a.getString(text).equals(AppHost.snackbar(a)));
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A finger's tap: the view is pressed while it handles the click. */
    public static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    /** The views of a type under a view, in order. */
    public static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    /** The first text view (or button) under a view that shows the text, or null. */
    public static TextView find(View v, String text) {
        for (TextView t : all(v, TextView.class)) if (text(t).equals(text)) return t;
        return null;
    }

    /** The row of a list that shows the text (scrolled to), or null. */
    public static View row(AppHost host, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            list.scrollToPosition(at);
            host.until("row " + at, () -> list.findViewHolderForAdapterPosition(at) != null);
            if (find(list.findViewHolderForAdapterPosition(at).itemView, text) != null) {
                return list.findViewHolderForAdapterPosition(at).itemView;
            }
        }
        return null;
    }
}
