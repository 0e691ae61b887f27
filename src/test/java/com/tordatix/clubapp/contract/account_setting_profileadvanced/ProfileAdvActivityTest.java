/*
 * Tests the advanced profile screen, which edits a user's job, biography and profile video per
 * tribe. open reaches it from settings and picks a tribe on its spinner, loaded waits until the
 * form is ready, and field fetches an edit text. The first test edits text and records a video
 * through a faked camera result. It saves, waits for the upload to reach the server store, then
 * reopens to check the values and play the video. The second test opens the screen from a tribe's
 * menu with the video function removed and saves a new profile.
 */
package com.tordatix.clubapp.contract.account_setting_profileadvanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivityTest;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe.TribeFragmentTest;
import com.tordatix.clubapp.contract.viewer_video.ViewerVideoActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileAdvActivityTest {

    /** Opens the advanced profile from the settings and picks the tribe at the spinner's position. */
    private static ProfileAdvActivity open(AppHost host, SettingActivity settings, int position) {
        ProfileAdvActivity adv = SettingActivityTest.open(host, settings, R.id.advProfileTv, ProfileAdvActivity.class);
        Spinner tribes = adv.findViewById(R.id.tribeSpinner);
        host.until("tribes", () -> tribes.getCount() > position);
        tribes.setSelection(position);
        return loaded(host, adv);
    }

    private static ProfileAdvActivity loaded(AppHost host, ProfileAdvActivity adv) {
        // Both an enabled save button and a hidden progress bar are required before fields are
        // read or edited.
        host.until("profile", () -> adv.findViewById(R.id.yesButton).isEnabled() && !adv.findViewById(R.id.progressBar).isShown());
        return adv;
    }

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void editsJobAndBiographyAndUploadsARecordedVideo() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            ProfileAdvActivity adv = open(host, settings, 1);
            // The tribe at position 1 holds a stored profile with a job and no video.
            assertEquals("Club secretary", field(adv, R.id.positionEt).getText().toString());
            assertTrue(adv.findViewById(R.id.noVideoTv).isShown());
            field(adv, R.id.positionEt).setText("Treasurer");
            field(adv, R.id.biographyEt).setText("Keeps the books.");

            // the device has a camera app, and the user lets the app use it
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = camera.activityInfo.name = "com.example.camera";
            // Registering an activity for ACTION_VIDEO_CAPTURE makes that intent resolvable, and
            // the camera and storage permissions are granted before the record button is tapped.
            shadowOf(adv.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
            shadowOf(adv.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            adv.findViewById(R.id.recordButton).performClick();
            // The first intent gathered in host.external must be the capture request.
            host.until("camera", () -> !host.external.isEmpty());
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, host.external.get(0).getAction());
            File clip = new File(adv.getCacheDir(), "clip.mp4");
            // A small file is written so the upload has bytes to compare with the store's copy.
            Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            // The camera's reply to that request is delivered with RESULT_OK and the file's URI as
            // data, as if recording had finished.
            shadowOf(adv).receiveResult(host.external.get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
            host.until("recorded", () -> !adv.findViewById(R.id.noVideoTv).isShown());

            adv.findViewById(R.id.yesButton).performClick();
            host.await(SettingActivity.class);
            assertEquals(adv.getString(R.string.info_modified), ShadowToast.getTextOfLatestToast());
            String url = host.server.baseUrl() + "media/clip.mp4";
            Store db = host.server.store();
            // The video URL reaches profile 2 after the screen has already returned, so it is
            // waited for rather than asserted at once.
            host.until("video stored", () -> {
                synchronized (db) {
                    return url.equals(db.get("profiles", 2).optString("video_url"));
                }
            });
            synchronized (db) {
                assertEquals("Treasurer / Keeps the books.", db.get("profiles", 2).getString("job") + " / " + db.get("profiles", 2).getString("biography"));
                // The stored media, named after the local file, must match the recorded bytes.
                assertArrayEquals(Files.readAllBytes(clip.toPath()), db.media.get("clip.mp4"));
            }

            // Reopening shows the saved text and the video block, and tapping the block passes the
            // stored URL to the viewer as the url extra.
            ProfileAdvActivity again = open(host, settings, 1);
            assertEquals("Treasurer / Keeps the books.", field(again, R.id.positionEt).getText() + " / " + field(again, R.id.biographyEt).getText());
            assertTrue(!again.findViewById(R.id.noVideoTv).isShown());
            again.findViewById(R.id.videoLayout).performClick();
            assertEquals(url, host.await(ViewerVideoActivity.class).getIntent().getStringExtra("url"));
        }
    }

    @Test
    public void fromATribesMenuAFirstProfileIsCreatedWithoutTheVideoBlockWhenItIsOff() throws Exception {
        try (AppHost host = AppHost.start()) {
            Store db = host.server.store();
            synchronized (db) {
                // Removing video_profile from the function list turns video off; the replace
                // matches only where the entry is followed by a comma.
                db.get("envs", 1).put("func", db.get("envs", 1).getString("func").replace("video_profile,", ""));
            }
            RecyclerView list = TribeFragmentTest.openTribes(host, host.login("ann@example.com", "annpass1"));
            // Tapping the club row and then settling makes the Team A row available in the same
            // list.
            TribeFragmentTest.row(list, "Demo Club").performClick();
            host.settle();
            TribeFragmentTest.row(list, "Team A").findViewById(R.id.moreIb).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.advanced_profile, 0);
            ProfileAdvActivity adv = loaded(host, host.await(ProfileAdvActivity.class));
            // Opened for one tribe, the screen hides the spinner; with video off the record button
            // is gone, and the empty job shows no profile existed yet.
            assertEquals(View.GONE, adv.findViewById(R.id.spinnerLayout).getVisibility());
            assertEquals(View.GONE, adv.findViewById(R.id.recordButton).getVisibility());
            assertEquals("", field(adv, R.id.positionEt).getText().toString());
            field(adv, R.id.positionEt).setText("Team manager");
            adv.findViewById(R.id.yesButton).performClick();
            host.await(MainActivity.class);
            synchronized (db) {
                JSONObject added = db.get("profiles", 3);
                // The new profile 3 ties user 1 to entity 2 with the typed job and a null
                // video_url.
                assertEquals("1 2 Team manager", added.getInt("iduser") + " " + added.getInt("ident") + " " + added.getString("job"));
                assertTrue(added.isNull("video_url"));
            }
        }
    }
}
