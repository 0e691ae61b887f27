/*
 * Exercises the procedure-folder detail screen end to end against the test host and its backend.
 * It covers listing a folder's files, opening an image in the in-app viewer, handing a PDF to an
 * outside viewer, queuing a download and seeing it finish, and uploading a picked file after a
 * storage-permission prompt. Both tests reach the screen through the open helper, which taps a
 * folder's icon in the procedure tree and waits for loading to end. The second test covers an
 * empty folder, an upload the server refuses, and a folder opened after a membership status is
 * changed in the server store. Every store read or write is done while holding the store's own
 * monitor.
 */
package com.tordatix.clubapp.contract.procedure_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tordatix.clubapp.contract.tribe.TribeFragmentTest.row;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.procedure.ProcedureFragmentTest;
import com.tordatix.clubapp.contract.viewer_image.ViewerImageActivity;
import com.tordatix.clubapp.contract.viewer_video.ViewerVideoActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcedureDetailActivityTest {

    /** Taps the folder's "open" icon in the tree; returns its screen once the files are loaded. */
    private static ProcedureDetailActivity open(AppHost host, RecyclerView tree, String folder) {
        // Only the detailIv icon opens the screen; the second test taps the row body before a
        // sub-folder row can be found.
        row(tree, folder).findViewById(R.id.detailIv).performClick();
        ProcedureDetailActivity detail = host.await(ProcedureDetailActivity.class);
        // The hidden progress bar is taken as the end of the file request; settle then drains
        // pending UI work so adapter counts and rows are current when the caller reads them.
        host.until("files", () -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        host.settle();
        return detail;
    }

    @Test
    public void listsOpensDownloadsAndUploadsFiles() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            ProcedureDetailActivity detail = open(host, ProcedureFragmentTest.openTree(host, main, 1), "Safety");
            String media = host.server.baseUrl() + "media/";
            assertEquals("Safety", ((TextView) detail.findViewById(R.id.toolbarTitleTv)).getText().toString());
            RecyclerView files = detail.findViewById(R.id.recyclerView);
            // The folder starts with two files; the upload later raises this to three.
            assertEquals(2, files.getAdapter().getItemCount());

            // An image name opens the in-app image viewer, with a URL made of the server base URL,
            // "media/" and the file name.
            row(files, "evacuation-plan.png").findViewById(R.id.nameTv).performClick();
            ViewerImageActivity image = host.await(ViewerImageActivity.class);
            assertEquals(media + "evacuation-plan.png", image.getIntent().getStringExtra("url"));
            // Waiting for the detail screen again before settling makes sure the next tap lands on
            // the resumed screen, not on the closing viewer.
            image.finish();
            host.await(ProcedureDetailActivity.class);
            host.settle();
            // A PDF is not shown in the app; host.external records intents sent outside it, so the
            // last entry is the one this tap produced.
            row(files, "safety-rules.pdf").findViewById(R.id.nameTv).performClick();
            host.settle();
            Intent pdf = host.external.get(host.external.size() - 1);
            assertEquals(Intent.ACTION_VIEW, pdf.getAction());
            assertEquals(Uri.parse(media + "safety-rules.pdf"), pdf.getData());
            assertEquals("application/pdf", pdf.getType());

            // The download icon queues a DownloadManager request and toasts at once; the shadow
            // download service lets the queue be read back as exactly one entry, with the file URL
            // and the bare file name as its title.
            row(files, "safety-rules.pdf").findViewById(R.id.downloadIv).performClick();
            assertEquals(detail.getString(R.string.dl_progress), ShadowToast.getTextOfLatestToast());
            DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor queued = downloads.query(new DownloadManager.Query());
            assertEquals(1, queued.getCount());
            queued.moveToFirst();
            assertEquals(media + "safety-rules.pdf", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
            assertEquals("safety-rules.pdf", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            // the system tells of the finished download
            detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
            // The completion toast only appears after the broadcast carrying the queued entry's id
            // has been handled, so settle must run before the toast is read.
            host.settle();
            assertEquals(detail.getString(R.string.dl_complete), ShadowToast.getTextOfLatestToast());

            // With no storage permission granted yet, the add icon first asks for it instead of
            // opening the picker.
            detail.findViewById(R.id.addFileIv).performClick();
            host.settle();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
            // No system permission dialog is shown, so the test grants the permission and answers
            // the screen's callback itself; only after this does the picker intent appear.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            detail.onRequestPermissionsResult(9000, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            host.settle();
            Intent pick = host.external.get(host.external.size() - 1);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // A name with a capital, a space and an extension shows how the stored name is
            // rewritten: lower case, hyphen for the space, four digits before the extension, as
            // the pattern below checks.
            File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Drill Video.mp4");
            Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            host.settle();
            // The confirmation dialog shows the picked file's display name before anything is
            // sent.
            assertEquals("Drill Video.mp4", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The list only reaches three rows once the upload has finished and the folder has
            // been reloaded.
            host.until("listed", () -> files.getAdapter().getItemCount() == 3);
            JSONObject added;
            synchronized (host.server.store()) {
                // Looks up the first store record whose type is "video"; the model and id_model
                // fields tie it to the folder.
                added = host.server.store().find("files", "type", "video");
            }
            assertEquals("folder", added.getString("model"));
            assertEquals(1, added.getInt("id_model"));
            assertTrue(added.getString("filename").matches("drill-video-\\d{4}\\.mp4"));
            // The new row opens the video player with the URL the server stored for it.
            row(files, added.getString("filename")).findViewById(R.id.nameTv).performClick();
            ViewerVideoActivity player = host.await(ViewerVideoActivity.class);
            assertEquals(added.getString("url"), player.getIntent().getStringExtra("url"));
            // No snackbar means no error was reported anywhere in the flow.
            assertNull(AppHost.snackbar(detail));
        }
    }

    /** Taps the add icon and answers the picker with the given file. */
    private static void pick(AppHost host, ProcedureDetailActivity detail, Uri file) {
        // The caller must already hold the storage permission, so this tap goes straight to the
        // picker and the last external intent is that picker.
        detail.findViewById(R.id.addFileIv).performClick();
        host.settle();
        shadowOf(detail).receiveResult(host.external.get(host.external.size() - 1), Activity.RESULT_OK, new Intent().setData(file));
        host.settle();
    }

    @Test
    public void anEmptyFolderAFileNotTakenAndAFolderWithoutRight() throws Exception {
        try (AppHost host = AppHost.start()) {
            // Granting up front lets the pick helper skip the permission prompt.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView tree = ProcedureFragmentTest.openTree(host, main, 1);
            // Tapping the row body, not its icon, is what makes the sub-folder row reachable.
            row(tree, "Safety").performClick();
            host.settle();
            ProcedureDetailActivity detail = open(host, tree, "Fire drills");
            // An empty folder gives zero rows plus the no-procedure text and no snackbar, so it is
            // not treated as an error.
            assertEquals(0, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.noProcedureTv).getVisibility());
            assertNull(AppHost.snackbar(detail));

            File exe = new File(RuntimeEnvironment.getApplication().getCacheDir(), "setup.exe");
            Files.write(exe.toPath(), new byte[] {'M', 'Z'});
            // The confirmation is accepted, but the server refuses this file; the screen reports
            // the generic error and the files table keeps its three rows.
            pick(host, detail, Uri.fromFile(exe));
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            host.until("refused", () -> detail.getString(R.string.error).equals(AppHost.snackbar(detail)));
            synchronized (host.server.store()) {
                assertEquals(3, host.server.store().table("files").size());
            }

            // Returning to the main screen first means the next open loads the folder afresh,
            // after the status change below.
            detail.finish();
            host.await(MainActivity.class);
            host.settle();
            synchronized (host.server.store()) {
                // With this membership status, opening the folder yields the no-permission
                // snackbar and the empty-list text instead of files.
                host.server.store().get("memberships", 1).put("statuscode", "mem");
            }
            ProcedureDetailActivity safety = open(host, tree, "Safety");
            assertEquals(safety.getString(R.string.no_permission), AppHost.snackbar(safety));
            assertEquals(View.VISIBLE, safety.findViewById(R.id.noProcedureTv).getVisibility());
        }
    }
}
