package com.tordatix.clubapp.contract.account_setting_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivityTest;
import com.tordatix.clubapp.contract.account_setting_location_detail.LocationDetailActivity;
import com.tordatix.clubapp.contract.account_setting_location_detail.LocationDetailActivityTest;
import com.tordatix.clubapp.contract.employee_detail.EmpDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe.TribeFragmentTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /** Opens the office locations from the settings and picks the tribe at the spinner's position. */
    public static LocationActivity openFromSettings(AppHost host, SettingActivity settings, int position) {
        LocationActivity locations = SettingActivityTest.open(host, settings, R.id.locationTv, LocationActivity.class);
        Spinner tribes = locations.findViewById(R.id.tribeSpinner);
        host.until("tribes", () -> tribes.getCount() > position);
        host.settle();
        assertTrue(tribes.isShown());
        tribes.setSelection(position);
        host.until("plans", () -> loaded(locations));
        return locations;
    }

    private static boolean loaded(LocationActivity locations) {
        RecyclerView list = locations.findViewById(R.id.recyclerView);
        return list.isShown() && (list.getChildCount() > 0 || locations.findViewById(R.id.noPlanTv).isShown());
    }

    public static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.locationTv)).getText().toString();
    }

    @Test
    public void aChosenTribeWithoutPlansSaysSoAndTheChoiceIsKept() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("bob@example.com", "bobpass1"));
            LocationActivity locations = openFromSettings(host, settings, 1);
            assertEquals(View.VISIBLE, locations.findViewById(R.id.noPlanTv).getVisibility());
            synchronized (host.server.store()) {
                host.server.store().insert("offlocs", new JSONObject().put("ident", 2).put("filename", "training-hall.png")
                        .put("path", host.server.baseUrl() + "media/evacuation-plan.png"));
            }
            locations.onBackPressed();
            LocationActivity again = SettingActivityTest.open(host, host.await(SettingActivity.class), R.id.locationTv, LocationActivity.class);
            host.until("plans", () -> loaded(again));
            assertEquals(1, ((Spinner) again.findViewById(R.id.tribeSpinner)).getSelectedItemPosition());
            assertEquals(View.GONE, again.findViewById(R.id.noPlanTv).getVisibility());
            assertEquals("training-hall", name(again.findViewById(R.id.recyclerView), 0));
        }
    }

    @Test
    public void opensFromTheTribeMenuAndShowsAMembersPositionFromTheirDetail() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView tribes = TribeFragmentTest.openTribes(host, main);
            TribeFragmentTest.row(tribes, "Demo Club").findViewById(R.id.moreIb).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.office_location, 0);
            LocationActivity fromTribe = host.await(LocationActivity.class);
            RecyclerView plans = fromTribe.findViewById(R.id.recyclerView);
            host.until("plans", () -> plans.isShown() && plans.getChildCount() == 1);
            assertEquals(View.GONE, fromTribe.findViewById(R.id.spinnerLayout).getVisibility());
            assertEquals("club-house", name(plans, 0));
            fromTribe.onBackPressed();

            host.await(MainActivity.class);
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_employee);
            host.until("who's who", () -> main.findViewById(R.id.tribeSpinner) != null
                    && ((Spinner) main.findViewById(R.id.tribeSpinner)).getCount() > 1);
            ((Spinner) main.findViewById(R.id.tribeSpinner)).setSelection(1);
            RecyclerView members = main.findViewById(R.id.recyclerView);
            host.until("Bob", () -> TribeFragmentTest.row(members, "Bob Coach") != null);
            TribeFragmentTest.row(members, "Bob Coach").performClick();
            EmpDetailActivity detail = host.await(EmpDetailActivity.class);
            host.until("office plan", () -> detail.findViewById(R.id.locationIv).getVisibility() == View.VISIBLE);
            detail.findViewById(R.id.locationIv).performClick();
            LocationActivity bobs = host.await(LocationActivity.class);
            assertEquals("club-house", name(bobs.findViewById(R.id.recyclerView), 0));

            LocationDetailActivity plan = LocationDetailActivityTest.openPlan(host, bobs);
            View marker = plan.findViewById(R.id.markerIv);
            float[] at = LocationDetailActivityTest.markerAt(plan, 42.5f, 10f);
            assertEquals(View.GONE, plan.findViewById(R.id.saveIv).getVisibility());
            assertEquals(View.VISIBLE, marker.getVisibility());
            assertEquals(at[0], marker.getX(), 0.5);
            assertEquals(at[1], marker.getY(), 0.5);
            LocationDetailActivityTest.tap(plan.findViewById(R.id.planIv), 5, 5);
            assertEquals(at[0], marker.getX(), 0.5);
        }
    }
}
