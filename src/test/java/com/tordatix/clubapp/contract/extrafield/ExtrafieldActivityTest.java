package com.tordatix.clubapp.contract.extrafield;

import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.dialogButton;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.menu;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.open;
import static com.tordatix.clubapp.contract.event_detail.EventDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.event_msg.EventMsgActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ExtrafieldActivityTest {

    @Test
    public void showsTheAnswersAndMessagesThoseWhoDidNotAnswer() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store store = host.server.store();
            synchronized (store) {
                Server.put(store.get("participations", 2), "reason", "Late by 10 min");
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            EventDetailActivity detail = open(host, main, 1);
            menu(host, detail, R.id.extrafield);
            ExtrafieldActivity stats = host.await(ExtrafieldActivity.class);
            host.until("statistics", () -> stats.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            List<String> shown = texts(stats.findViewById(R.id.efLayout));
            assertTrue(shown.toString(), shown.contains("Bob Coach : Late by 10 min"));
            int size = shown.indexOf("Shirt size?");
            // choices S M L, Ann's row, then the votes
            assertEquals(List.of("S", "M", "L", "A. Lee"), shown.subList(size + 1, size + 5));
            assertEquals(List.of("0", "1", "0"), shown.subList(size + 5, size + 8));

            TextView title = find(stats.findViewById(R.id.efLayout), "Shirt size?");
            ((ViewGroup) title.getParent()).getChildAt(0).performClick();
            dialogButton(host, DialogInterface.BUTTON_POSITIVE);
            EventMsgActivity msg = host.await(EventMsgActivity.class);
            host.until("Bob chosen", () -> text(msg, R.id.yesButton).contains("(1 "));
            assertEquals(msg.getString(R.string.ef_answer) + ": Shirt size?", text(msg, R.id.msgEt));
            msg.findViewById(R.id.yesButton).performClick();
            host.await(ExtrafieldActivity.class);
            synchronized (store) {
                assertEquals(msg.getString(R.string.ef_answer) + ": Shirt size?",
                        store.table("partmsgs").get(store.table("partmsgs").size() - 1).getString("msgcontent"));
                assertEquals(2, store.table("partmsgs").get(store.table("partmsgs").size() - 1).getInt("idup"));
            }
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        out.remove("");
        out.remove("-");
        return out;
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
