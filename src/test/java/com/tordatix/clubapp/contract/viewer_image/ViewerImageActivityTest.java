/*
 * Checks that tapping an image attachment in a com's detail opens the image viewer, which loads
 * the picture from the test server and then shows it with no error snackbar.
 */
package com.tordatix.clubapp.contract.viewer_image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com.ComSteps;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ViewerImageActivityTest {

    @Test
    public void showsTheImageOfAComTappedInItsDetail() throws Exception {
        try (AppHost host = AppHost.start()) {
            // The files row links a PNG to com 1 before the detail is opened, so that the detail's
            // file list shows it. It is inserted under the store lock because the server thread
            // uses the same store.
            synchronized (host.server.store()) {
                host.server.store().insert("files", Server.obj("model", "com", "id_model", 1, "type", "image",
                        "filename", "club-house.png", "url", host.server.baseUrl() + "media/club-house.png"));
            }
            ComDetailActivity detail = ComSteps.openKitPickup(host);
            ComSteps.withText(detail.findViewById(R.id.fileRecyclerView), TextView.class, "club-house.png")
                    .performClick();
            ViewerImageActivity viewer = host.await(ViewerImageActivity.class);
            // The viewer hides its progress bar once loading ends, whether it succeeded or failed,
            // so the drawable check below is what proves success.
            host.until("image loaded", () -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertNotNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
            assertNull(AppHost.snackbar(viewer));
        }
    }
}
