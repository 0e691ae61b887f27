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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileAdvActivityTest {

    /** Opens the advanced profile from the settings and picks the tribe at the spinner's position. */
    private static ProfileAdvActivity open(AppHost host, SettingActivity settings, int position) {
        ProfileAdvActivity adv = SettingActivityTest.open(host, settings, R.id.advProfileTv, ProfileAdvActivity.class);
        Spinner tribes = adv.findViewById(R.id.tribeSpinner);
        host.until("tribes", () -> tribes.getCount() > position);
        tribes.setSelection(position);
        host.until("profile", () -> adv.findViewById(R.id.yesButton).isEnabled()
                && adv.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return adv;
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editsJobAndBiographyAndUploadsARecordedVideo() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            ProfileAdvActivity adv = open(host, settings, 1);
            assertEquals("Club secretary", text(adv, R.id.positionEt));
            assertEquals(View.VISIBLE, adv.findViewById(R.id.noVideoTv).getVisibility());
            ((EditText) adv.findViewById(R.id.positionEt)).setText("Treasurer");
            ((EditText) adv.findViewById(R.id.biographyEt)).setText("Keeps the books.");

            // the device has a camera app, and the user lets the app use it
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "com.example.camera.Record";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            adv.findViewById(R.id.recordButton).performClick();
            host.until("camera", () -> !host.external.isEmpty());
            Intent record = host.external.get(host.external.size() - 1);
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
            File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
            Files.write(clip.toPath(), "a recorded video".getBytes(StandardCharsets.UTF_8));
            shadowOf(adv).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
            host.until("recorded", () -> adv.findViewById(R.id.noVideoTv).getVisibility() == View.GONE);

            adv.findViewById(R.id.yesButton).performClick();
            host.await(SettingActivity.class);
            assertEquals(adv.getString(R.string.info_modified), ShadowToast.getTextOfLatestToast());
            String url = host.server.baseUrl() + "media/clip.mp4";
            host.until("video stored", () -> {
                synchronized (host.server.store()) {
                    return url.equals(host.server.store().get("profiles", 2).optString("video_url"));
                }
            });
            synchronized (host.server.store()) {
                JSONObject profile = host.server.store().get("profiles", 2);
                assertEquals("Treasurer / Keeps the books.", profile.getString("job") + " / " + profile.getString("biography"));
                assertArrayEquals(Files.readAllBytes(clip.toPath()), host.server.store().media.get("clip.mp4"));
            }

            ProfileAdvActivity again = open(host, settings, 1);
            assertEquals("Treasurer", text(again, R.id.positionEt));
            assertEquals("Keeps the books.", text(again, R.id.biographyEt));
            assertEquals(View.GONE, again.findViewById(R.id.noVideoTv).getVisibility());
            again.findViewById(R.id.videoLayout).performClick();
            assertEquals(url, host.await(ViewerVideoActivity.class).getIntent().getStringExtra("url"));
        }
    }

    @Test
    public void fromATribesMenuAFirstProfileIsCreatedWithoutTheVideoBlockWhenItIsOff() throws Exception {
        try (AppHost host = AppHost.start()) {
            synchronized (host.server.store()) {
                JSONObject env = host.server.store().get("envs", 1);
                env.put("func", env.getString("func").replace("video_profile,", ""));
            }
            RecyclerView list = TribeFragmentTest.openTribes(host, host.login("ann@example.com", "annpass1"));
            TribeFragmentTest.row(list, "Demo Club").performClick();
            host.settle();
            TribeFragmentTest.row(list, "Team A").findViewById(R.id.moreIb).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.advanced_profile, 0);
            ProfileAdvActivity adv = host.await(ProfileAdvActivity.class);
            host.until("profile", () -> adv.findViewById(R.id.yesButton).isEnabled()
                    && adv.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(View.GONE, adv.findViewById(R.id.spinnerLayout).getVisibility());
            assertEquals(View.GONE, adv.findViewById(R.id.recordButton).getVisibility());
            assertEquals("", text(adv, R.id.positionEt));
            ((EditText) adv.findViewById(R.id.positionEt)).setText("Team manager");
            adv.findViewById(R.id.yesButton).performClick();
            host.await(MainActivity.class);
            synchronized (host.server.store()) {
                JSONObject profile = null;
                for (JSONObject p : host.server.store().where("profiles", "iduser", 1)) {
                    if (p.getInt("ident") == 2) profile = p;
                }
                assertEquals("Team manager", profile.getString("job"));
                assertTrue(profile.isNull("video_url"));
            }
        }
    }
}
