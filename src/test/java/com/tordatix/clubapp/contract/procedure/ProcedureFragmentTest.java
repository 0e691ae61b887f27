/*
 * Robolectric tests of the procedure tab, a tree of folders for the tribe chosen in a spinner.
 * They cover search filtering, adding sub-folders, a refused add, a tribe left without folders, a
 * spinner refreshed after memberships change, and choices not carried over to the next user.
 * openTree selects the tab and a tribe, loaded waits for the answer, and addFolder fills the add
 * dialog and waits again. Each case is set up by changing membership and folder rows directly in
 * the server store under its lock.
 */
package com.tordatix.clubapp.contract.procedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.tordatix.clubapp.contract.tribe.TribeFragmentTest.row;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account.AccountActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivityTest;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivity;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivityTest;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProcedureFragmentTest {

    /** Taps the procedure tab and picks the tribe at the spinner's position; returns the tree. */
    public static RecyclerView openTree(AppHost host, MainActivity main, int position) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_procedure);
        // The spinner exists only once the tab's view is built, and it must hold more than
        // position entries before it can be set.
        host.until("tribes", () -> main.findViewById(R.id.tribeSpinner) != null
                && ((Spinner) main.findViewById(R.id.tribeSpinner)).getCount() > position);
        ((Spinner) main.findViewById(R.id.tribeSpinner)).setSelection(position);
        loaded(host, main);
        return main.findViewById(R.id.recyclerView);
    }

    /** Runs the host until the tree's progress bar is gone (the server has answered). */
    private static void loaded(AppHost host, MainActivity main) {
        // Settling after the progress bar goes lets the new data reach the list's rows.
        host.until("answer", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        host.settle();
    }

    private static String size(RecyclerView list, String folder) {
        // Reads the sizeTv of the named folder's row, a text such as 2 files.
        return ((TextView) row(list, folder).findViewById(R.id.sizeTv)).getText().toString();
    }

    /** Taps the folder's "add" icon, types the name and taps OK. */
    private static void addFolder(AppHost host, MainActivity main, RecyclerView list, String parent, String name) {
        // The add icon sits on the parent folder's row, and the dialog it opens is taken as the
        // latest one shown.
        row(list, parent).findViewById(R.id.addFolderIv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded(host, main);
    }

    @Test
    public void treeOfATribeFiltersAndAddsASubFolder() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            RecyclerView list = openTree(host, main, 1);
            // For Ann, position 1 is Demo Club, whose tree has one top-level row, Safety, holding
            // two files.
            assertEquals("Demo Club", ((TextView) ((Spinner) main.findViewById(R.id.tribeSpinner)).getSelectedView()).getText().toString());
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("2 files", size(list, "Safety"));
            // Tapping Safety shows its sub-folder Fire drills, which holds no files.
            row(list, "Safety").performClick();
            host.settle();
            assertEquals("0 files", size(list, "Fire drills"));

            SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.action_search).getActionView();
            // The upper-case query still finds Fire drills and leaves one row in the filtered
            // list.
            search.setQuery("DRILL", false);
            host.settle();
            assertEquals(1, list.getAdapter().getItemCount());
            assertNotNull(row(list, "Fire drills"));
            search.setQuery("", false);
            host.settle();
            // Clearing the query brings the list back to one row.
            assertEquals(1, list.getAdapter().getItemCount());

            // Safety is opened again so that the Fire drills row is there for its add icon.
            row(list, "Safety").performClick();
            host.settle();
            addFolder(host, main, list, "Fire drills", "");
            // An empty name is refused with the dir_specify snackbar.
            assertEquals(main.getString(R.string.dir_specify), AppHost.snackbar(main));
            addFolder(host, main, list, "Fire drills", "Night drills");
            JSONObject added;
            synchronized (host.server.store()) {
                added = host.server.store().find("folders", "name", "Night drills");
                // Night drills is the single new row, which makes four folders in all, with parent
                // id 2 and ident 1.
                assertEquals(4, host.server.store().table("folders").size());
            }
            assertEquals(2, added.getInt("id_entity_folder_parent"));
            assertEquals(1, added.getInt("ident"));
            // After the reload, Safety and then Fire drills are opened again to show Night drills.
            row(list, "Safety").performClick();
            host.settle();
            row(list, "Fire drills").performClick();
            host.settle();
            assertEquals("0 files", size(list, "Night drills"));
        }
    }

    @Test
    public void aRefusedFolderShowsAnErrorAndATribeWithoutFoldersItsText() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("bob@example.com", "bobpass1");
            RecyclerView list = openTree(host, main, 1);
            assertEquals("0 files", size(list, "Coaching"));
            synchronized (host.server.store()) {
                // Changing membership 4 to the mem statuscode makes the add fail: the error
                // snackbar appears and no Drills folder is stored.
                host.server.store().get("memberships", 4).put("statuscode", "mem");
            }
            addFolder(host, main, list, "Coaching", "Drills");
            assertEquals(main.getString(R.string.error), AppHost.snackbar(main));
            synchronized (host.server.store()) {
                assertNull(host.server.store().find("folders", "name", "Drills"));
                // The adm statuscode is restored and folder row 3 is removed, so the tribe now has
                // no folders to show.
                host.server.store().get("memberships", 4).put("statuscode", "adm");
                host.server.store().remove("folders", host.server.store().get("folders", 3));
            }
            Spinner tribes = main.findViewById(R.id.tribeSpinner);
            // Another tribe is chosen first and position 1 again afterwards to force a reload,
            // because setting a Spinner to its current position does not fire a new selection.
            tribes.setSelection(0);
            host.settle();
            tribes.setSelection(1);
            loaded(host, main);
            // With no folders the list is empty and noProcedureTv is shown.
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, main.findViewById(R.id.noProcedureTv).getVisibility());
        }
    }

    @Test
    public void aTribeTheUserNowAdministersOpensItsOwnFolders() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            synchronized (host.server.store()) {
                // Ann's membership 1 becomes mem with status 1, and membership 2 becomes adm with
                // status 3.
                host.server.store().get("memberships", 1).put("idstatus", 1).put("statuscode", "mem");
                host.server.store().get("memberships", 2).put("idstatus", 3).put("statuscode", "adm");
            }
            ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_procedure);
            host.settle();
            // back on the procedures, the spinner lists the tribes the server now tells of
            main.findViewById(R.id.accountTv).performClick();
            host.await(AccountActivity.class).onBackPressed();
            host.await(MainActivity.class);
            host.settle();
            Spinner tribes = main.findViewById(R.id.tribeSpinner);
            // Position 1 is now Team A, whose tree holds only Coaching.
            assertEquals("Team A", tribes.getItemAtPosition(1));
            tribes.setSelection(1);
            loaded(host, main);
            RecyclerView list = main.findViewById(R.id.recyclerView);
            assertEquals(1, list.getAdapter().getItemCount());
            assertNotNull(row(list, "Coaching"));
        }
    }

    @Test
    public void theNextUserOpensProceduresAndOfficePlansAfterOneChoseATribe() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("bob@example.com", "bobpass1");
            // Bob picks tribe position 1 in the procedures and in the location settings, then
            // backs out and logs out from the account screen.
            openTree(host, main, 1);
            LocationActivityTest.openFromSettings(host, SettingActivityTest.openSettings(host, main), 1).onBackPressed();
            host.await(SettingActivity.class).onBackPressed();
            host.await(AccountActivity.class).findViewById(R.id.logoutTv).performClick();
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            AppHost.typeLogin(host.await(LoginActivity.class), "cara@example.com", "carapass1");
            MainActivity cara = host.await(MainActivity.class);
            ((BottomNavigationView) cara.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_procedure);
            host.settle();
            // Cara's procedure spinner and location spinner both start at position 0, so Bob's
            // choices are not kept for the next user.
            assertEquals(0, ((Spinner) cara.findViewById(R.id.tribeSpinner)).getSelectedItemPosition());
            LocationActivity locations = SettingActivityTest.open(host, SettingActivityTest.openSettings(host, cara), R.id.locationTv, LocationActivity.class);
            host.settle();
            assertEquals(0, ((Spinner) locations.findViewById(R.id.tribeSpinner)).getSelectedItemPosition());
        }
    }
}
