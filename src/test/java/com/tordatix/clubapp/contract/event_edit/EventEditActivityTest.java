package com.tordatix.clubapp.contract.event_edit;

import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.menu;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.open;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.snack;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class EventEditActivityTest {

    @Test
    public void savesTheEditKeepingItsDatesAndDropsAQuestion() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity detail = open(host, main, 1);
            menu(host, detail, R.id.edit_event);
            EventEditActivity edit = host.await(EventEditActivity.class);
            host.until("form", () -> edit.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
            assertEquals("Training", text(edit, R.id.nameEt));
            assertEquals("12-01-2027", text(edit, R.id.endDateEt));
            assertEquals("12:00", text(edit, R.id.limitTimeEt));

            EditText name = edit.findViewById(R.id.nameEt);
            name.setText("");
            edit.findViewById(R.id.yesButton).performClick();
            snack(host, edit, R.string.choosename);
            name.setText("Indoor training");
            deleteIcon(edit.findViewById(R.id.existingEfLayout), "Shirt size?").performClick();
            edit.findViewById(R.id.yesButton).performClick();
            host.await(EventDetailActivity.class);
            host.until("new name", () -> "Indoor training".equals(text(detail, R.id.functionTv)));

            Store store = host.server.store();
            synchronized (store) {
                JSONObject ev = store.get("events", 1);
                assertEquals("2027-01-12 18:00:00", ev.getString("adt"));
                assertEquals("2027-01-12 20:00:00", ev.getString("end_time"));
                assertEquals("2027-01-11 12:00:00", ev.getString("response_limit"));
                assertNull(store.get("extrafields", 1));
                assertNotNull(store.get("extrafields", 3));
            }
        }
    }

    /** The delete icon of the existing question with this title. */
    private static ImageView deleteIcon(ViewGroup existing, String question) {
        for (int i = 0; i < existing.getChildCount(); i++) {
            ViewGroup ef = (ViewGroup) existing.getChildAt(i);
            if (has(ef, question)) return first(ef);
        }
        return null;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static ImageView first(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = first(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
