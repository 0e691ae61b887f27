/*
 * Checks the video viewer's start-up. A member's profile gets a video URL, the test opens that
 * member's detail from the employee tab, and it taps the video. The viewer must point its
 * VideoView at the URL and show only the progress bar until the player is prepared. After
 * preparation it shows the video loop with the controller. Preparation is driven by hand, because
 * Robolectric's VideoView never opens the stream.
 */
package com.tordatix.clubapp.contract.viewer_video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.employee_detail.EmpDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ViewerVideoActivityTest {

    @Test
    public void playsAMembersVideoOnceThePlayerIsReady() throws Exception {
        try (AppHost host = AppHost.start()) {
            String url = host.server.baseUrl() + "media/coach-intro.mp4";
            synchronized (host.server.store()) {
                // The URL is set before login so that the profile fetched later already carries
                // it.
                host.server.store().find("profiles", "iduser", 2).put("video_url", url);
            }
            MainActivity main = host.login("cara@example.com", "carapass1");
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_employee);
            // The spinner loads its tribes asynchronously, and index 2 must exist before
            // setSelection(2) can pick it.
            host.until("tribes", () -> main.findViewById(R.id.tribeSpinner) != null
                    && ((Spinner) main.findViewById(R.id.tribeSpinner)).getCount() > 2);
            ((Spinner) main.findViewById(R.id.tribeSpinner)).setSelection(2);
            RecyclerView members = main.findViewById(R.id.recyclerView);
            // The row at position 1 is expected to be the member whose profile got the URL; the
            // job title checked below confirms it.
            host.until("members", () -> members.findViewHolderForAdapterPosition(1) != null);
            members.findViewHolderForAdapterPosition(1).itemView.performClick();
            EmpDetailActivity detail = host.await(EmpDetailActivity.class);
            // Waiting for the job title proves that the profile, and with it the video URL, has
            // loaded before the video area is tapped.
            host.until("profile", () -> "Head coach".equals(((TextView) detail.findViewById(R.id.jobTv)).getText().toString()));
            detail.findViewById(R.id.videoLayout).performClick();

            ViewerVideoActivity viewer = host.await(ViewerVideoActivity.class);
            ShadowVideoView video = shadowOf((VideoView) viewer.findViewById(R.id.videoView));
            assertEquals(url, video.getVideoURIString());
            // Before preparation the video area is INVISIBLE rather than GONE, so it keeps its
            // layout space.
            assertEquals(View.VISIBLE, viewer.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.INVISIBLE, viewer.findViewById(R.id.videoLayout).getVisibility());
            // what VideoView does once it has opened the stream (Robolectric's VideoView opens none):
            // its controller is tied to it, then the player reports it is prepared
            viewer.mediaController.setMediaPlayer((VideoView) viewer.findViewById(R.id.videoView));
            // A fresh player stands in for the one VideoView would create; the looping check below
            // shows the viewer sets looping on whatever player it is given.
            MediaPlayer player = new MediaPlayer();
            video.getOnPreparedListener().onPrepared(player);
            host.settle();
            // START shows that the prepared listener called start on the VideoView.
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            assertEquals(true, player.isLooping());
            assertEquals(View.VISIBLE, viewer.findViewById(R.id.videoLayout).getVisibility());
            assertEquals(View.INVISIBLE, viewer.findViewById(R.id.progressBar).getVisibility());
            assertEquals(true, viewer.mediaController.isShowing());
        }
    }
}
