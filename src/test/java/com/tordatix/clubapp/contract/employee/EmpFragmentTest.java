/*
 * Covers the who's-who tab and the advanced member search against the app host's fake server.
 * Tests log in, pick a tribe in the tab's spinner through openTribe, then filter the list with the
 * toolbar search, open a member's detail and intro video, or open the office plan from a detail
 * reached through search. Two more check that a member with an empty first name is still listed
 * and found, and that searching twice lists each person once; searchCoach serves every search and
 * asserts a single result.
 */
package com.tordatix.clubapp.contract.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivity;
import com.tordatix.clubapp.contract.employee_detail.EmpDetailActivity;
import com.tordatix.clubapp.contract.employee_search.EmpSearchActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.viewer_video.ViewerVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmpFragmentTest {

    /** Logs in, opens the who's-who tab and picks the tribe at the spinner's position. */
    private static RecyclerView openTribe(AppHost host, MainActivity main, int position) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_employee);
        // The spinner is created and filled asynchronously, so the wait needs both the view and
        // more entries than the position to select.
        host.until("tribes", () -> main.findViewById(R.id.tribeSpinner) != null
                && ((Spinner) main.findViewById(R.id.tribeSpinner)).getCount() > position);
        ((Spinner) main.findViewById(R.id.tribeSpinner)).setSelection(position);
        // Lets the selected tribe's members load before the list is returned.
        host.settle();
        return main.findViewById(R.id.recyclerView);
    }

    /**
     * Reads a text from the row at an adapter position; the row must be laid out, otherwise
     * findViewHolderForAdapterPosition gives null and this throws.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void membersOfATribeFilterAndOpenTheirDetail() throws Exception {
        try (AppHost host = AppHost.start()) {
            // The profile is changed under the store's lock before login, so the app fetches the
            // changed profile.
            synchronized (host.server.store()) {
                host.server.store().find("profiles", "iduser", 2).put("video_url", host.server.baseUrl() + "media/intro.mp4");
            }
            MainActivity main = host.login("cara@example.com", "carapass1");
            RecyclerView list = openTribe(host, main, 2);
            assertEquals(4, list.getAdapter().getItemCount());
            assertEquals("Ann Lee", row(list, 0, R.id.nameTv));
            assertEquals("Head coach", row(list, 1, R.id.functionTv));

            SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.action_search).getActionView();
            // A query matching no one shows the empty-list text; a query matching one person's
            // function leaves one row and hides that text again.
            search.setQuery("zz", false);
            host.settle();
            assertEquals(View.VISIBLE, main.findViewById(R.id.emptyEmployeeListTv).getVisibility());
            search.setQuery("coach", false);
            host.settle();
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(View.GONE, main.findViewById(R.id.emptyEmployeeListTv).getVisibility());

            // The detail loads the profile asynchronously; the wait ends once the job text
            // arrives.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            EmpDetailActivity detail = host.await(EmpDetailActivity.class);
            host.until("profile", () -> "Head coach".equals(((TextView) detail.findViewById(R.id.jobTv)).getText().toString()));
            assertEquals("Coaching the club's teams since 2005.",
                    ((TextView) detail.findViewById(R.id.biographyTv)).getText().toString());
            // The video layout opens the player with the video_url the test put in the profile.
            detail.findViewById(R.id.videoLayout).performClick();
            ViewerVideoActivity video = host.await(ViewerVideoActivity.class);
            assertEquals(host.server.baseUrl() + "media/intro.mp4", video.getIntent().getStringExtra("url"));
        }
    }

    @Test
    public void searchFindsPeopleAndTheirOfficePlan() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("cara@example.com", "carapass1");
            // The tab is opened before searchCoach, which taps the advanced search item of the
            // toolbar.
            openTribe(host, main, 1);
            RecyclerView results = searchCoach(host, main, 1);
            assertEquals("Bob Coach", row(results, 0, R.id.nameTv));

            results.findViewHolderForAdapterPosition(0).itemView.performClick();
            EmpDetailActivity detail = host.await(EmpDetailActivity.class);
            // The detail's own tribe spinner fills asynchronously; choosing position 1 makes the
            // location icon appear once that tribe's office plan is loaded.
            Spinner tribes = detail.findViewById(R.id.tribeSpinner);
            host.until("tribes", () -> tribes.getCount() > 1);
            tribes.setSelection(1);
            host.until("office plan", () -> detail.findViewById(R.id.locationIv).getVisibility() == View.VISIBLE);
            detail.findViewById(R.id.locationIv).performClick();
            LocationActivity location = host.await(LocationActivity.class);
            // The location screen is started with the fromEmp flag and the plan's single location.
            assertTrue(location.getIntent().getBooleanExtra("fromEmp", false));
            assertEquals(1, location.getIntent().getParcelableArrayListExtra("locationList").size());
        }
    }

    @Test
    public void aMemberWithoutFirstNameIsListedAndFound() throws Exception {
        try (AppHost host = AppHost.start()) {
            synchronized (host.server.store()) {
                // With an empty first name the row's name is an empty string, a space and the last
                // name, and the logo text is empty, both in the tribe list and in the search
                // results.
                host.server.store().find("users", "iduser", 2).put("firstname", "");
            }
            MainActivity main = host.login("cara@example.com", "carapass1");
            RecyclerView list = openTribe(host, main, 2);
            assertEquals(4, list.getAdapter().getItemCount());
            assertEquals(" Coach", row(list, 1, R.id.nameTv));
            assertEquals("", row(list, 1, R.id.logoTv));

            RecyclerView results = searchCoach(host, main, 1);
            assertEquals("", row(results, 0, R.id.logoTv));
        }
    }

    @Test
    public void searchingTwiceListsEachPersonOnce() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("cara@example.com", "carapass1");
            openTribe(host, main, 1);
            // the helper finds one result after the second tap's answer too
            searchCoach(host, main, 2);
        }
    }

    /** Searches "coach" in the advanced search the toolbar opens, with the given number of taps; returns the results once listed, which must be one. */
    private static RecyclerView searchCoach(AppHost host, MainActivity main, int taps) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search_advanced, 0);
        EmpSearchActivity search = host.await(EmpSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEt)).setText("coach");
        // Each tap sends a search of its own, so with two taps two answers come back.
        for (int i = 0; i < taps; i++) {
            search.findViewById(R.id.searchButton).performClick();
        }
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // Waits for the first non-empty answer, then settles so any later answer, from a second
        // tap, is applied before counting.
        host.until("results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        host.settle();
        // Exactly one result, so a person listed twice fails here.
        assertEquals(1, results.getAdapter().getItemCount());
        return results;
    }
}
