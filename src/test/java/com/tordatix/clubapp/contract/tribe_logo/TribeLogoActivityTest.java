/*
 * Drives the club-logo screen end to end under Robolectric, against the test server that AppHost
 * starts and whose store the test reads directly. A helper opens the screen from the club row's
 * option menu. The test then picks a PNG through a faked picker result and confirms it. It checks
 * that the server kept both the logo URL and the exact bytes, and that reopening the screen
 * displays the uploaded image without an error.
 */
package com.tordatix.clubapp.contract.tribe_logo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe.TribeFragmentTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TribeLogoActivityTest {

    /** Taps Demo Club's option icon and "Change logo"; returns the logo screen once loaded. */
    private static TribeLogoActivity openLogo(AppHost host, RecyclerView list) {
        // The tribe list fills asynchronously, so the row may not exist yet when the list is first
        // shown.
        host.until("Demo Club", () -> TribeFragmentTest.row(list, "Demo Club") != null);
        TribeFragmentTest.row(list, "Demo Club").findViewById(R.id.moreIb).performClick();
        // Robolectric records the popup that the click opened, and the item is then triggered as
        // if it had been tapped.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.modify_logo, 0);
        TribeLogoActivity logo = host.await(TribeLogoActivity.class);
        // The progress bar going GONE marks the end of the logo load, and settle drains the work
        // still queued so callers see a finished screen.
        host.until("loaded", () -> logo.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        host.settle();
        return logo;
    }

    @Test
    public void picksAnImageUploadsItAndShowsItOnReopening() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView list = TribeFragmentTest.openTribes(host, main);
            TribeLogoActivity logo = openLogo(host, list);
            // Before any upload, the screen reports the generic error snackbar and keeps the
            // confirm button disabled until an image is picked.
            assertEquals(logo.getString(R.string.error), AppHost.snackbar(logo));
            assertFalse(logo.findViewById(R.id.yesButton).isEnabled());

            logo.findViewById(R.id.editIv).performClick();
            host.settle();
            // host.external collects intents sent out of the app, so the last one is the picker
            // that the edit icon launched.
            Intent pick = host.external.get(host.external.size() - 1);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertTrue(java.util.Arrays.asList(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("image/png"));
            // The picked file keeps a name with a space in it, yet the server stores it as
            // club-logo.png, as the assertions below expect.
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Club Logo.png");
            Files.copy(Paths.get("stubs/server/media/club-house.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The file Uri is handed back as the picker's result, in the way the system picker
            // would return it.
            shadowOf(logo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            host.until("picked", () -> logo.findViewById(R.id.yesButton).isEnabled());
            logo.findViewById(R.id.yesButton).performClick();
            host.await(MainActivity.class);
            assertEquals(main.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
            // Locking the store keeps the server's thread from changing it while both checks read
            // it.
            synchronized (host.server.store()) {
                assertEquals(host.server.baseUrl() + "media/club-logo.png",
                        host.server.store().entity(1).getString("logo"));
                assertArrayEquals(Files.readAllBytes(png.toPath()), host.server.store().media.get("club-logo.png"));
            }

            TribeLogoActivity again = openLogo(host, list);
            // Picasso hands a finished image to the screen 200 ms later, by the clock, which moves
            // here only when told to.
            host.until("logo shown", () -> {
                // Each poll moves the clock 50 ms, so the 200 ms delay has passed after about four
                // polls.
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                return ((ImageView) again.findViewById(R.id.logoIv)).getDrawable() != null;
            });
            // Once a logo exists, the reopened screen loads it without the error snackbar.
            assertNull(AppHost.snackbar(again));
        }
    }
}
