package com.tordatix.clubapp.contract.com_detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com.ComFragmentTest;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** On a phone-sized screen (the file list gets the height left below the message). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ComDetailActivityTest {

    /** From the app's start: Ann logs in, opens the com tab and taps her "Kit pickup" (answers open 20 days more). */
    public static ComDetailActivity openKitPickup(AppHost host) {
        ComFragmentTest.comDate(host, 1, "date_communication", -1);
        ComFragmentTest.comDate(host, 1, "date_limit_answer", 20);
        MainActivity main = host.login("ann@example.com", "annpass1");
        ComFragmentTest.openComTab(host, main, 3).get(1).performClick();
        ComDetailActivity detail = host.await(ComDetailActivity.class);
        host.until("com and files shown", () -> detail.findViewById(R.id.progressLayout).getVisibility() == View.GONE
                && all(detail.findViewById(R.id.fileRecyclerView), TextView.class).size() == 2);
        return detail;
    }

    /** The views under root of the given type, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The first view of the type under root whose text (or hint) is the given one. */
    public static <T extends TextView> T withText(View root, Class<T> type, String text) {
        for (T v : all(root, type)) {
            if (text.equals(v.getText().toString()) || (v.getHint() != null && text.equals(v.getHint().toString()))) return v;
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    /** A tap on a switch or check box (a finger presses it, which the app's listeners look at). */
    public static void tap(CompoundButton b) {
        b.setPressed(true);
        b.performClick();
        b.setPressed(false);
    }

    static JSONObject answer(AppHost host, long idef, long iduser) {
        synchronized (host.server.store()) {
            for (JSONObject a : host.server.store().where("efanswers", "idef", idef)) {
                if (a.optLong("iduser") == iduser) return a;
            }
            return null;
        }
    }

    @Test
    public void readsAndAnswersACom() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComDetailActivity detail = openKitPickup(host);
            assertEquals("Team A", ((TextView) detail.findViewById(R.id.nameTv)).getText().toString());
            assertEquals("New kits can be picked up at the club house on Saturday.",
                    ((TextView) detail.findViewById(R.id.msgTv)).getText().toString());
            String limit = host.server.store().get("coms", 1).getString("date_limit_answer");
            assertEquals(limit.substring(8, 10) + "-" + limit.substring(5, 7) + "-" + limit.substring(0, 4) + " "
                    + limit.substring(11, 16), ((TextView) detail.findViewById(R.id.limitTv)).getText().toString());
            View files = detail.findViewById(R.id.fileRecyclerView);
            assertEquals("club-house.png", all(files, TextView.class).get(0).getText().toString());
            assertEquals("kit-list.pdf", all(files, TextView.class).get(1).getText().toString());
            View form = detail.findViewById(R.id.extrafieldLayout);
            withText(form, TextView.class, "Which items? (" + detail.getString(R.string.required) + ") ("
                    + detail.getString(R.string.choicesmax) + " : 2)");

            detail.findViewById(R.id.yesButton).performClick();
            host.until("refused", () -> detail.getString(R.string.answer_requiredef).equals(AppHost.snackbar(detail)));
            assertNull(answer(host, 2, 1));

            tap(withText(form, CompoundButton.class, "Shirt"));
            tap(withText(form, CompoundButton.class, "Shorts"));
            tap(withText(form, CompoundButton.class, "Socks"));
            assertEquals(false, withText(form, CompoundButton.class, "Socks").isChecked());
            withText(form, EditText.class, "Remarks?").setText("Blue ones");
            tap(detail.findViewById(R.id.commentSw));
            ((EditText) detail.findViewById(R.id.commentEt)).setText("I'll come on Saturday");
            detail.findViewById(R.id.yesButton).performClick();
            host.await(MainActivity.class);
            assertEquals(detail.getString(R.string.com_saved), ShadowToast.getTextOfLatestToast());
            assertEquals("{\"val\":[\"Shirt\",\"Shorts\"]}", answer(host, 2, 1).getString("answer"));
            assertEquals("Blue ones", answer(host, 11, 1).getString("answer"));
            synchronized (host.server.store()) {
                assertEquals("I'll come on Saturday", Store.str(host.server.store().get("usercoms", 1), "comment"));
            }
        }
    }

    @Test
    public void opensAPdfAndDownloadsAFileOnceStorageIsAllowed() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComDetailActivity detail = openKitPickup(host);
            String url = host.server.baseUrl() + "media/kit-list.pdf";
            View files = detail.findViewById(R.id.fileRecyclerView);
            withText(files, TextView.class, "kit-list.pdf").performClick();
            host.settle();
            Intent viewer = host.external.get(host.external.size() - 1);
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(url, viewer.getDataString());
            assertEquals("application/pdf", viewer.getType());

            ((View) withText(files, TextView.class, "kit-list.pdf").getParent()).findViewById(R.id.downloadIv).performClick();
            DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(0, shadowOf(downloads).getRequestCount());
            String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            assertArrayEquals(storage, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
            shadowOf(detail.getApplication()).grantPermissions(storage);
            detail.onRequestPermissionsResult(9000, storage, new int[] {PackageManager.PERMISSION_GRANTED});
            assertEquals(detail.getString(R.string.dl_progress), ShadowToast.getTextOfLatestToast());
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
            assertEquals(url, request.getUri().toString());
            assertTrue(request.getDestination().toString().endsWith("/Download/kit-list.pdf"));
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/kit-list.pdf")), in.readAllBytes());
            }
            detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            host.settle();
            assertEquals(detail.getString(R.string.dl_complete), ShadowToast.getTextOfLatestToast());
        }
    }
}
