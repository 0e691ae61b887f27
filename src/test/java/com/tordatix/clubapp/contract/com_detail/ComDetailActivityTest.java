/*
 * Drives the com detail screen through a running app host and its fake server, then checks both
 * the screen and the server's stored rows. One test answers the kit pickup com: first a save that
 * is refused while a required question is blank, then choices capped at two, a text answer and a
 * comment, read back from the efanswers and usercoms tables. Another opens the attached PDF in a
 * viewer and downloads it only after storage permission is granted. The last logs in as a plain
 * member, who sees an earlier answer filled in and no menu.
 */
package com.tordatix.clubapp.contract.com_detail;

import static com.tordatix.clubapp.contract.com.ComSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** On a phone-sized screen (the file list gets the height left below the message). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ComDetailActivityTest {

    /**
     * Reads the text of the TextView with that id under the given root; a missing id or a view of
     * another type throws, which fails the test.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readsAndAnswersACom() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComDetailActivity detail = openKitPickup(host);
            View screen = detail.getWindow().getDecorView();
            assertEquals("Team A", text(screen, R.id.nameTv));
            assertEquals("New kits can be picked up at the club house on Saturday.", text(screen, R.id.msgTv));
            // The substrings assume date_limit_answer is stored as year-month-day then
            // hour:minute, and the screen must show day-month-year hour:minute; for example
            // 2027-05-20 18:30:00 is expected as 20-05-2027 18:30.
            String limit = column(host, "coms", "comId", 1, "date_limit_answer").get(0);
            assertEquals(limit.substring(8, 10) + "-" + limit.substring(5, 7) + "-" + limit.substring(0, 4) + " "
                    + limit.substring(11, 16), text(screen, R.id.limitTv));
            assertEquals("kit-list.pdf", all(detail.findViewById(R.id.fileRecyclerView), TextView.class).get(0).getText());
            View form = detail.findViewById(R.id.extrafieldLayout);
            // The question's label joins the question, the required marker and the choice cap,
            // here 2.
            withText(form, TextView.class, "Which items? (" + detail.getString(R.string.required) + ") ("
                    + detail.getString(R.string.choicesmax) + " : 2)");

            // Saving before any choice is made must be refused with the required-field snackbar,
            // and nothing is written: idef 2 still holds its single earlier answer.
            detail.findViewById(R.id.yesButton).performClick();
            host.until("refused", () -> detail.getString(R.string.answer_requiredef).equals(AppHost.snackbar(detail)));
            assertEquals(1, column(host, "efanswers", "idef", 2, "answer").size());

            // Three choices are tapped but the cap is two, so the third tap must leave Socks
            // unchecked.
            for (String choice : new String[] {"Shirt", "Shorts", "Socks"}) tap(withText(form, CompoundButton.class, choice));
            assertEquals(false, withText(form, CompoundButton.class, "Socks").isChecked());
            all(form, EditText.class).get(0).setText("Blue ones");
            // The comment switch is turned on before the comment field is filled.
            tap(detail.findViewById(R.id.commentSw));
            ((EditText) detail.findViewById(R.id.commentEt)).setText("I'll come on Saturday");
            // A valid save returns to the main screen with a toast; the choice answer is stored as
            // JSON with a val array, the text answer comes after the one already stored for idef
            // 11, and the comment lands on usercoms row 1.
            detail.findViewById(R.id.yesButton).performClick();
            host.await(MainActivity.class);
            assertEquals(detail.getString(R.string.com_saved), ShadowToast.getTextOfLatestToast());
            assertEquals("{\"val\":[\"Shirt\",\"Shorts\"]}", column(host, "efanswers", "idef", 2, "answer").get(1));
            assertEquals(List.of("Size S please", "Blue ones"), column(host, "efanswers", "idef", 11, "answer"));
            assertEquals(List.of("I'll come on Saturday"), column(host, "usercoms", "ucomId", 1, "comment"));
        }
    }

    @Test
    public void opensAPdfAndDownloadsAFileOnceStorageIsAllowed() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComDetailActivity detail = openKitPickup(host);
            String url = host.server.baseUrl() + "media/kit-list.pdf";
            TextView pdf = withText(detail.findViewById(R.id.fileRecyclerView), TextView.class, "kit-list.pdf");
            pdf.performClick();
            host.settle();
            // The viewer is the last intent sent outside the app, and it must carry the file's
            // media URL and the PDF type.
            Intent viewer = host.external.get(host.external.size() - 1);
            assertEquals(Intent.ACTION_VIEW + " " + url + " application/pdf",
                    viewer.getAction() + " " + viewer.getDataString() + " " + viewer.getType());

            ((View) pdf.getParent()).findViewById(R.id.downloadIv).performClick();
            DownloadManager downloads = detail.getSystemService(DownloadManager.class);
            // Tapping download only asks for storage permission; no download is queued yet.
            assertEquals(0, shadowOf(downloads).getRequestCount());
            String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            assertArrayEquals(storage, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
            shadowOf(detail.getApplication()).grantPermissions(storage);
            // Answers the permission request as granted (0 is PERMISSION_GRANTED); only then is
            // the download queued, with a progress toast and a destination in the Download folder.
            detail.onRequestPermissionsResult(9000, storage, new int[] {0});
            assertEquals(detail.getString(R.string.dl_progress), ShadowToast.getTextOfLatestToast());
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
            assertEquals(url, request.getUri().toString());
            assertTrue(request.getDestination().toString().endsWith("/Download/kit-list.pdf"));
            // A completion broadcast for download id 0 must produce the completion toast.
            detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
            host.settle();
            assertEquals(detail.getString(R.string.dl_complete), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aMemberSeesTheirEarlierAnswerAndNoManagersMenu() throws Exception {
        try (AppHost host = AppHost.start()) {
            // The two coms get different date_communication offsets so their order in the opened
            // tab does not rest on equal dates.
            comDate(host, 1, "date_communication", -1);
            comDate(host, 2, "date_communication", -2);
            openComTab(host, host.login("cara@example.com", "carapass1"), 2).get(0).performClick();
            ComDetailActivity detail = host.await(ComDetailActivity.class);
            View form = detail.findViewById(R.id.extrafieldLayout);
            // The form is filled asynchronously from the member's earlier answer; the wait ends
            // once its single text field exists.
            host.until("answer shown", () -> all(form, EditText.class).size() == 1);
            host.settle();
            assertTrue(withText(form, CompoundButton.class, "Shirt").isChecked());
            assertEquals(false, withText(form, CompoundButton.class, "Shorts").isChecked());
            assertEquals("Size S please", all(form, EditText.class).get(0).getText().toString());
            assertTrue(((CompoundButton) detail.findViewById(R.id.commentSw)).isChecked());
            assertEquals("I will come on Sunday", text(detail.getWindow().getDecorView(), R.id.commentEt));
            // A plain member gets no menu icon on the detail.
            assertEquals(View.GONE, detail.findViewById(R.id.menuIv).getVisibility());
        }
    }
}
