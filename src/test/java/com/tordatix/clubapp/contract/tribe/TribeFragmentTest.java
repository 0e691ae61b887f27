/*
 * Tests the tribe tab: the list of tribes the user runs or belongs to, the admin popup menu and
 * the screens it opens, menu items that follow the environment's functions, and accepting
 * invitations for oneself or for a linked person. It also provides helpers that other screen tests
 * reuse. openTribes waits for the tab to load. row finds a row by its visible text, scrolling so
 * rows outside the screen get bound. accept answers an invitation's person dialog.
 */
package com.tordatix.clubapp.contract.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivity;
import com.tordatix.clubapp.contract.account_setting_profileadvanced.ProfileAdvActivity;
import com.tordatix.clubapp.contract.account_setting_security_billing.BillingActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe_invite.TribeInviteActivity;
import com.tordatix.clubapp.contract.tribe_logo.TribeLogoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TribeFragmentTest {

    /** Taps the tribe tab and waits for its list to be loaded. */
    public static RecyclerView openTribes(AppHost host, MainActivity main) {
        // The tab's list is built asynchronously, so the test waits until the view exists and the
        // "Your tribes" section row has been bound, then settles.
        main.findViewById(R.id.navigation_tribe).performClick();
        host.until("tribes", () -> main.findViewById(R.id.inviteRecyclerView) != null
                && row(main.findViewById(R.id.inviteRecyclerView), "Your tribes") != null);
        host.settle();
        return main.findViewById(R.id.inviteRecyclerView);
    }

    /** The row whose name, section title or empty-list text is the text (scrolled to), or null. */
    public static View row(RecyclerView list, String text) {
        // p starts at -1, so the rows already on screen are checked once before any scrolling;
        // after that each position is scrolled into view and the main looper idled so it gets
        // bound. With 5 items this is at most 6 passes. A null adapter returns null at once, and
        // an empty list still gets its single pass.
        for (int p = -1; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            if (p >= 0) {
                list.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                for (int id : new int[] {R.id.nameTv, R.id.sectionTv, R.id.emptyListTv}) {
                    TextView tv = r.findViewById(id);
                    // isShown excludes a text view hidden on itself or on an ancestor; the first
                    // match in scan order wins.
                    if (tv != null && tv.isShown() && text.equals(tv.getText().toString())) return r;
                }
            }
        }
        return null;
    }

    private static boolean shown(View row, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as false.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the invitation's accept button, picks a person in the dialog and taps OK. */
    public static void accept(AppHost host, RecyclerView list, String tribe, String person) {
        row(list, tribe).findViewById(R.id.acceptButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int which = -1;
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Matches on each entry's trimmed text; when several entries match, the last one is
            // picked.
            if (person.equals(dialog.getListView().getItemAtPosition(i).toString().trim())) which = i;
        }
        // The item click only selects the person; the positive button sends the choice, and settle
        // lets the request and the list refresh run.
        dialog.getListView().performItemClick(null, which, which);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private static PopupMenu more(AppHost host, RecyclerView list, String tribe) {
        // The list can still be reloading after a screen has returned, so the row is awaited
        // before its more button is tapped.
        host.until(tribe, () -> row(list, tribe) != null);
        row(list, tribe).findViewById(R.id.moreIb).performClick();
        host.settle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void showsAdminAndMemberTribesWithTheAdminMenu() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("bob@example.com", "bobpass1");
            RecyclerView list = openTribes(host, main);
            // This user has no pending invitations, so the empty-list text takes the invitation
            // section's place.
            assertNotNull(row(list, "No pending invitation"));
            View teamA = row(list, "Team A"), club = row(list, "Demo Club");
            // The user runs Team A, so it gets the more button but no add icon; Demo Club shows
            // neither.
            assertTrue(shown(teamA, R.id.moreIb));
            assertFalse(shown(teamA, R.id.addIb));
            assertFalse(shown(club, R.id.moreIb) || shown(club, R.id.addIb));
            // The sub-tribe stays hidden until its parent row is tapped, and once shown it carries
            // the add icon.
            assertNull(row(list, "Team A-U12"));
            teamA.performClick();
            host.settle();
            assertTrue(shown(row(list, "Team A-U12"), R.id.addIb));

            // Menu items and the screens they open are paired by index. Each round reopens the
            // popup, because performing an item starts a new screen. The tribe's name and ident
            // arrive as extras, and ident is compared as text so its extra type does not matter.
            int[] items = {R.id.invite_member, R.id.modify_logo, R.id.billing_info, R.id.office_location, R.id.advanced_profile};
            Class<?>[] screens = {TribeInviteActivity.class, TribeLogoActivity.class, BillingActivity.class,
                    LocationActivity.class, ProfileAdvActivity.class};
            for (int i = 0; i < items.length; i++) {
                PopupMenu popup = more(host, list, "Team A");
                assertTrue(popup.getMenu().findItem(items[i]).isVisible());
                popup.getMenu().performIdentifierAction(items[i], 0);
                Activity screen = host.await(screens[i].asSubclass(Activity.class));
                assertEquals("Team A", screen.getIntent().getStringExtra("entname"));
                assertEquals("2", String.valueOf(screen.getIntent().getExtras().get("ident")));
                screen.finish();
                host.await(MainActivity.class);
            }
        }
    }

    @Test
    public void officeAndProfileItemsFollowTheEnvironmentFunctions() throws Exception {
        try (AppHost host = AppHost.start()) {
            synchronized (host.server.store()) {
                // Replacing the environment's functions with display_tribes alone hides the
                // office-location and advanced-profile items, while the other three stay visible.
                Server.put(host.server.store().find("envs", "slug", "demo"), "func", "display_tribes");
            }
            MainActivity main = host.login("ann@example.com", "annpass1");
            Menu menu = more(host, openTribes(host, main), "Demo Club").getMenu();
            for (int id : new int[] {R.id.invite_member, R.id.modify_logo, R.id.billing_info}) {
                assertTrue(menu.findItem(id).isVisible());
            }
            assertFalse(menu.findItem(R.id.office_location).isVisible());
            assertFalse(menu.findItem(R.id.advanced_profile).isVisible());
        }
    }

    @Test
    public void acceptsInvitationsForMeOrALinkedPerson() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView list = openTribes(host, main);
            // The invitation row shows who sent it.
            assertEquals("Dan Peeters", ((TextView) row(list, "Team B").findViewById(R.id.invitedByTv)).getText().toString());

            // Accepting for a linked person who already belongs to that tribe gives the
            // already-member toast, and the invitation row stays.
            accept(host, list, "Team A-U12", "Tom Lee");
            assertEquals(main.getString(R.string.alreadymember), ShadowToast.getTextOfLatestToast());
            assertNotNull(row(list, "Team A-U12"));

            // A successful acceptance toasts and removes the row; the remaining invitation is then
            // accepted for the user themself, which empties the list.
            accept(host, list, "Team B", "Tom Lee");
            assertEquals(main.getString(R.string.inviteaccepted), ShadowToast.getTextOfLatestToast());
            assertNull(row(list, "Team B"));
            accept(host, list, "Team A-U12", "Me");
            host.until("no invitation left", () -> row(list, "No pending invitation") != null);
            Store store = host.server.store();
            synchronized (store) {
                // Both user/tribe pairs involved now carry the "mem" status in the store.
                assertEquals("mem", store.status(5, 4));
                assertEquals("mem", store.status(1, 3));
                for (JSONObject inv : store.table("invitations")) {
                    // After the flow, every invitation except the one with id 2 is marked
                    // accepted, and that one stays open.
                    assertEquals(inv.getLong("id") != 2, inv.getBoolean("accepted"));
                }
            }
        }
    }
}
