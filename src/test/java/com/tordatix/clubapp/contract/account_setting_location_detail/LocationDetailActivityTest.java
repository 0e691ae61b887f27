/*
 * Tests the plan screen where a user marks their spot on an office floor plan, and provides
 * helpers used by the location tests. openPlan opens the first plan once its picture is loaded and
 * laid out, and tap sends a down and an up touch at view coordinates. assertMarkerAt checks the
 * marker against a stored position. Positions are stored as percentages of the plan's size less
 * the marker's 15 dp, so the tests convert between pixels and percent in both directions.
 */
package com.tordatix.clubapp.contract.account_setting_location_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivityTest;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivity;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivityTest;
import com.tordatix.clubapp.my_class.MyDimension;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationDetailActivityTest {

    /** Taps the list's first plan once its picture is shown; returns the plan screen, laid out. */
    public static LocationDetailActivity openPlan(AppHost host, LocationActivity locations) {
        RecyclerView list = locations.findViewById(R.id.recyclerView);
        // Waits for the first row's picture drawable, not just the row, so the tap opens a plan
        // whose image exists.
        host.until("plan picture", () -> list.isShown() && list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.planIv)).getDrawable() != null);
        list.getChildAt(0).performClick();
        LocationDetailActivity plan = host.await(LocationDetailActivity.class);
        // A non-zero height shows the plan view is laid out; the conversions in these tests use
        // its width and height, which are zero before layout.
        host.until("plan", () -> plan.findViewById(R.id.planIv).getHeight() > 0);
        host.settle();
        return plan;
    }

    /** The marker is shown where a stored position (percent of the plan, less the marker's size) puts it. */
    public static void assertMarkerAt(LocationDetailActivity plan, float coordX, float coordY) {
        View p = plan.findViewById(R.id.planIv), marker = plan.findViewById(R.id.markerIv);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // Example: coordX 42.5 on a plan 1000 px wide, with the 15 dp marker taking 40 px, gives
        // 0.425 × 960 = 408 px; the 0.5 delta absorbs rounding.
        assertEquals(coordX / 100 * (p.getWidth() - MyDimension.dpToPx(15)), marker.getX(), 0.5);
        assertEquals(coordY / 100 * (p.getHeight() - MyDimension.dpToPx(15)), marker.getY(), 0.5);
    }

    public static void tap(View view, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down then up at the same point and time gives the view's touch handling a complete
            // tap.
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        }
    }

    @Test
    public void aTapPlacesTheMarkerAndSaveStoresIt() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            LocationActivity locations = LocationActivityTest.openFromSettings(host, settings, 1);
            LocationDetailActivity plan = openPlan(host, locations);
            View planIv = plan.findViewById(R.id.planIv), marker = plan.findViewById(R.id.markerIv);
            // Before any position is saved the screen shows the no_coord snackbar and keeps the
            // marker hidden.
            assertEquals(plan.getString(R.string.no_coord), AppHost.snackbar(plan));
            assertNotEquals(View.VISIBLE, marker.getVisibility());

            // Half the height and a quarter of the width; the marker's x,y must then equal the tap
            // point exactly, compared as a string.
            float x = planIv.getWidth() / 4f, y = planIv.getHeight() / 2f;
            tap(planIv, x, y);
            assertEquals(View.VISIBLE, marker.getVisibility());
            assertEquals(x + "," + y, marker.getX() + "," + marker.getY());
            plan.findViewById(R.id.saveIv).performClick();
            host.await(LocationActivity.class);
            // Saving returns to the list screen and toasts update_success.
            assertEquals(plan.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
            // Pixels back to percent, e.g. x 250 on a 1000 px plan with a 40 px marker gives 250 /
            // 960 × 100 ≈ 26.04.
            float coordX = x / (planIv.getWidth() - MyDimension.dpToPx(15)) * 100;
            float coordY = y / (planIv.getHeight() - MyDimension.dpToPx(15)) * 100;
            synchronized (host.server.store()) {
                JSONObject at = host.server.store().find("offloc_users", "iduser", 1);
                // The saved row ties user 1 to plan 1, with the coordinates stored as strings.
                assertEquals(1, at.getInt("olId"));
                assertEquals(coordX, Float.parseFloat(at.getString("coordX")), 0.01);
                assertEquals(coordY, Float.parseFloat(at.getString("coordY")), 0.01);
            }
            // Reopening the plan must put the marker back from the stored percentages.
            assertMarkerAt(openPlan(host, locations), coordX, coordY);
        }
    }

    @Test
    public void aTapOnAPlanShownAfterTheFirstLayoutIsSaved() throws Exception {
        try (AppHost host = AppHost.start()) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank 1600 by 1200 PNG is added to the server media and set as plan 1's path, so
            // the plan picture is a large image fetched from the server.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", png);
            synchronized (host.server.store()) {
                host.server.store().media.put("big-plan.png", png.toByteArray());
                host.server.store().get("offlocs", 1).put("path", host.server.baseUrl() + "media/big-plan.png");
            }
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            LocationDetailActivity plan = openPlan(host, LocationActivityTest.openFromSettings(host, settings, 1));
            View planIv = plan.findViewById(R.id.planIv);
            tap(planIv, planIv.getWidth() / 2f, planIv.getHeight() / 2f);
            assertEquals(View.VISIBLE, plan.findViewById(R.id.markerIv).getVisibility());
            plan.findViewById(R.id.saveIv).performClick();
            host.await(LocationActivity.class);
            synchronized (host.server.store()) {
                JSONObject at = host.server.store().find("offloc_users", "iduser", 1);
                // A centre tap saves coordX as 50 × width / (width − marker), e.g. 50 × 1000 / 960
                // ≈ 52.08 for a 1000 px plan, which holds only if the laid-out width is used.
                assertEquals(50f * planIv.getWidth() / (planIv.getWidth() - MyDimension.dpToPx(15)), Float.parseFloat(at.getString("coordX")), 0.01);
            }
        }
    }

    /** A view is drawn while it is visible or has an animation: the marker blinks only once placed. */
    @Test
    public void noMarkerIsDrawnBeforeThereIsAPosition() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            LocationDetailActivity plan = openPlan(host, LocationActivityTest.openFromSettings(host, settings, 1));
            View marker = plan.findViewById(R.id.markerIv);
            assertEquals(plan.getString(R.string.no_coord), AppHost.snackbar(plan));
            assertNotEquals(View.VISIBLE, marker.getVisibility());
            // A null animation shows no blink was started while the marker had no position.
            assertNull(marker.getAnimation());
            tap(plan.findViewById(R.id.planIv), 5, 5);
            assertEquals(View.VISIBLE, marker.getVisibility());
            // The tap both shows the marker and starts its animation.
            assertNotNull(marker.getAnimation());
        }
    }
}
