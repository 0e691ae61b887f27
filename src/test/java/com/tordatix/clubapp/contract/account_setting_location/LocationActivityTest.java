/*
 * Tests the office-location list, which shows the floor plans of a chosen tribe, and provides
 * helpers that the plan screen tests reuse. openFromSettings opens the list from settings, waits
 * for the tribe spinner to fill and picks a position. It then waits, through loaded, until either
 * plan rows or the no-plan text is shown, and name reads a row's title. The tests cover a tribe
 * with no plans, a tribe the user becomes admin of while the screen is open, and reaching the list
 * from a tribe's menu and from a member's detail, where the plan can't be edited.
 */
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

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /** Opens the office locations from the settings and picks the tribe at the spinner's position. */
    public static LocationActivity openFromSettings(AppHost host, SettingActivity settings, int position) {
        LocationActivity locations = SettingActivityTest.open(host, settings, R.id.locationTv, LocationActivity.class);
        Spinner tribes = locations.findViewById(R.id.tribeSpinner);
        // Waits for more than position entries so the index chosen below exists in the spinner.
        host.until("tribes", () -> tribes.getCount() > position);
        host.settle();
        // The spinner must be shown, not just filled, before a tribe is picked from it.
        assertTrue(tribes.isShown());
        tribes.setSelection(position);
        // Selecting a tribe loads its plans, and the wait ends on rows or on the no-plan message,
        // so it also holds for a tribe without plans.
        host.until("plans", () -> loaded(locations));
        return locations;
    }

    private static boolean loaded(LocationActivity locations) {
        RecyclerView list = locations.findViewById(R.id.recyclerView);
        // Either outcome counts as loaded, but only once the list itself is shown.
        return list.isShown() && (list.getChildCount() > 0 || locations.findViewById(R.id.noPlanTv).isShown());
    }

    public static String name(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so position
        // must be a bound row or this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.locationTv)).getText().toString();
    }

    @Test
    public void aTribeWithoutPlansSaysSo() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("bob@example.com", "bobpass1"));
            // For this user the tribe at position 1 has no plans: the message shows and the
            // adapter holds zero items.
            LocationActivity locations = openFromSettings(host, settings, 1);
            assertTrue(locations.findViewById(R.id.noPlanTv).isShown());
            assertEquals(0, ((RecyclerView) locations.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }
    }

    @Test
    public void aTribeNewlyAdministeredShowsItsOwnPlans() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = SettingActivityTest.openSettings(host, host.login("ann@example.com", "annpass1"));
            LocationActivity locations = openFromSettings(host, settings, 1);
            Store db = host.server.store();
            synchronized (db) {
                // A new entity with parent 0 in environment 1, plus an admin membership of user 1
                // in it, makes the logged-in user admin of a tribe the open screen doesn't know
                // yet.
                JSONObject club = db.insert("entities", Server.obj("entname", "Riverside Club", "parent", 0, "env_id", 1));
                db.insert("memberships", Server.obj("iduser", 1, "ident", club.getLong("ident"), "idstatus", 3, "statuscode", "adm"));
            }
            // the stored admin tribes are refreshed while the app runs, and the spinner is built again on returning
            for (int i = 0; i < 2; i++) {
                // Each pass opens the first plan, backs out and waits until the list screen is
                // current and settled before the next pass.
                LocationDetailActivityTest.openPlan(host, locations).onBackPressed();
                host.await(LocationActivity.class);
                host.settle();
            }
            Spinner tribes = locations.findViewById(R.id.tribeSpinner);
            // The new tribe appears at index 2, after the two earlier entries, and its text is
            // compared trimmed.
            assertEquals("Riverside Club", tribes.getItemAtPosition(2).toString().trim());
            tribes.setSelection(2);
            host.settle();
            // The new tribe has no plans yet, so selecting it shows the empty state.
            assertTrue(locations.findViewById(R.id.noPlanTv).isShown());
            assertEquals(0, ((RecyclerView) locations.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }
    }

    @Test
    public void opensFromTheTribeMenuAndShowsAMembersPositionFromTheirDetail() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView tribes = TribeFragmentTest.openTribes(host, main);
            TribeFragmentTest.row(tribes, "Demo Club").findViewById(R.id.moreIb).performClick();
            // The popup is driven through Robolectric's latest-popup shadow, invoking the
            // office-location item as a tap would.
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.office_location, 0);
            LocationActivity fromTribe = host.await(LocationActivity.class);
            host.until("plans", () -> loaded(fromTribe));
            // Opened for one tribe, the screen hides its tribe spinner and lists that tribe's
            // plans directly.
            assertEquals(View.GONE, fromTribe.findViewById(R.id.spinnerLayout).getVisibility());
            assertEquals("club-house", name(fromTribe.findViewById(R.id.recyclerView), 0));
            fromTribe.onBackPressed();

            host.await(MainActivity.class);
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_employee);
            host.until("who's who", () -> main.findViewById(R.id.tribeSpinner) != null);
            Spinner whoswho = main.findViewById(R.id.tribeSpinner);
            // More than one entry is needed because index 1 is selected next.
            host.until("its tribes", () -> whoswho.getCount() > 1);
            whoswho.setSelection(1);
            RecyclerView members = main.findViewById(R.id.recyclerView);
            host.until("Bob", () -> TribeFragmentTest.row(members, "Bob Coach") != null);
            TribeFragmentTest.row(members, "Bob Coach").performClick();
            EmpDetailActivity detail = host.await(EmpDetailActivity.class);
            // The location icon becomes visible only once the member's plan position is known, so
            // the click waits for it.
            host.until("office plan", () -> detail.findViewById(R.id.locationIv).getVisibility() == View.VISIBLE);
            detail.findViewById(R.id.locationIv).performClick();
            LocationActivity bobs = host.await(LocationActivity.class);
            assertEquals("club-house", name(bobs.findViewById(R.id.recyclerView), 0));

            LocationDetailActivity plan = LocationDetailActivityTest.openPlan(host, bobs);
            // From a member's detail the plan has no save button, and a tap at 5,5 leaves the
            // marker at the member's stored 42.5% by 10%.
            assertEquals(View.GONE, plan.findViewById(R.id.saveIv).getVisibility());
            LocationDetailActivityTest.assertMarkerAt(plan, 42.5f, 10f);
            LocationDetailActivityTest.tap(plan.findViewById(R.id.planIv), 5, 5);
            LocationDetailActivityTest.assertMarkerAt(plan, 42.5f, 10f);
        }
    }
}
