/*
 * Checks the PDF fallback: when no installed app can open a PDF, tapping a com's PDF attachment
 * opens the in-app viewer, whose WebView loads the file through the Google Docs viewer.
 */
package com.tordatix.clubapp.contract.viewer_pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com.ComSteps;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ViewerPdfActivityTest {

    @Test
    public void showsAComPdfThroughTheDocsViewerWhenNoPdfAppIsInstalled() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComDetailActivity detail = ComSteps.openKitPickup(host);
            // A device without a PDF app: an intent no activity handles fails to start.
            shadowOf(detail.getApplication()).checkActivities(true);
            ComSteps.withText(detail.findViewById(R.id.fileRecyclerView), TextView.class, "kit-list.pdf")
                    .performClick();
            ViewerPdfActivity viewer = host.await(ViewerPdfActivity.class);
            assertEquals("https://docs.google.com/gview?embedded=true&url=" + host.server.baseUrl() + "media/kit-list.pdf",
                    shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
