/*
 * Tests the invite screen opened from a tribe's add icon. Rows are added through a chooser dialog,
 * one for e-mail and one for phone. Each row has an input, a status spinner, a language spinner
 * and a multi-select of extra sub-tribes. The first test submits one row of each kind and reads
 * the resulting invitations back from the store by tag. It then logs in as the invited person to
 * see the inviter shown on both tribes. The second test shows that an empty form and malformed
 * entries are refused and that no invitation is stored.
 */
package com.tordatix.clubapp.contract.tribe_invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lamudi.phonefield.PhoneEditText;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe.TribeFragmentTest;
import com.tordatix.clubapp.my_class.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class TribeInviteActivityTest {

    /** Ann opens Demo Club in the tribe tab and taps the add icon of Team A. */
    private static TribeInviteActivity openInvite(AppHost host) {
        MainActivity main = host.login("ann@example.com", "annpass1");
        RecyclerView list = TribeFragmentTest.openTribes(host, main);
        // Tapping the club row expands it so the Team A row and its add icon can be found.
        TribeFragmentTest.row(list, "Demo Club").performClick();
        host.settle();
        TribeFragmentTest.row(list, "Team A").findViewById(R.id.addIb).performClick();
        TribeInviteActivity invite = host.await(TribeInviteActivity.class);
        // The screen fills its spinners from a request; interacting before the progress layout is
        // gone would find them empty.
        host.until("loaded", () -> invite.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        return invite;
    }

    /** Adds an e-mail (choice 0) or phone (1) row with the add button and its dialog; returns the row. */
    private static View addRow(AppHost host, TribeInviteActivity invite, int choice) {
        // choice is the item's position in the chooser; the new row is appended as the last child
        // of the matching grid.
        invite.findViewById(R.id.addLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        GridLayout grid = invite.findViewById(choice == 0 ? R.id.mailGridLayout : R.id.phoneGridLayout);
        return grid.getChildAt(grid.getChildCount() - 1);
    }

    private static void type(View row, String text) {
        // Row fields are found by fixed numeric ids; 100 is the input, either a plain EditText or
        // a PhoneEditText whose inner EditText takes the text.
        View field = row.findViewById(100);
        (field instanceof PhoneEditText ? ((PhoneEditText) field).getEditText() : (EditText) field).setText(text);
    }

    private static List<JSONObject> invitations(AppHost host, String tag) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (host.server.store()) {
            // Invitations are collected while holding the store's monitor, matching every other
            // store access in these tests.
            for (JSONObject inv : host.server.store().where("invitations", "tag", tag)) out.add(Server.copy(inv));
        }
        return out;
    }

    @Test
    public void invitesByMailAndPhoneWithStatusLanguageAndSubTribes() throws Exception {
        try (AppHost host = AppHost.start()) {
            TribeInviteActivity invite = openInvite(host);
            assertEquals("Team A", ((TextView) invite.findViewById(R.id.toolbarTitleTv)).getText().toString());

            View mail = addRow(host, invite, 0);
            type(mail, "dan@example.com");
            ((Spinner) mail.findViewById(102)).setSelection(1);
            Spinner lang = mail.findViewById(103);
            // The language spinner lists EN first, and its second entry ends up stored as "fr".
            assertEquals("EN", lang.getItemAtPosition(0));
            lang.setSelection(1);
            MultiSelectionSpinner tribes = mail.findViewById(101);
            tribes.performClick();
            AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
            // The row's own tribe is already selected, so picking the second entry makes the
            // summary list both tribes.
            assertEquals("Team A-U12", pick.getListView().getItemAtPosition(1).toString());
            pick.getListView().performItemClick(null, 1, 1);
            pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("Team A, Team A-U12", tribes.getSelectedItem().toString());

            // The phone is typed in local form with spaces; the store tags its invitation in the
            // international form read back below.
            type(addRow(host, invite, 1), "0475 12 34 56");
            invite.findViewById(R.id.yesButton).performClick();
            MainActivity main = host.await(MainActivity.class);
            assertEquals(main.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());

            List<JSONObject> dan = invitations(host, "dan@example.com");
            // One e-mail row with two tribes gives two invitations under the same tag, sharing
            // status, language and inviter, with the second for the sub-tribe. The phone row keeps
            // its default status and only the row's own tribe.
            assertEquals(2, dan.size());
            for (JSONObject inv : dan) {
                assertEquals(2, inv.getInt("idstatus"));
                assertEquals("fr", inv.getString("language"));
                assertEquals(1, inv.getInt("inviter"));
            }
            assertEquals(3, dan.get(1).getInt("ident"));
            List<JSONObject> phone = invitations(host, "+32475123456");
            assertEquals(1, phone.size());
            assertEquals(2, phone.get(0).getInt("ident"));
            assertEquals(1, phone.get(0).getInt("idstatus"));

            ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.logout, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.typeLogin(host.await(LoginActivity.class), "dan@example.com", "danpass1");
            RecyclerView list = TribeFragmentTest.openTribes(host, host.await(MainActivity.class));
            for (String tribe : new String[] {"Team A", "Team A-U12"}) {
                assertEquals("Ann Lee", ((TextView) TribeFragmentTest.row(list, tribe).findViewById(R.id.invitedByTv)).getText().toString());
            }
        }
    }

    @Test
    public void refusesAMalformedMailOrPhoneAndAnEmptyForm() throws Exception {
        try (AppHost host = AppHost.start()) {
            TribeInviteActivity invite = openInvite(host);
            // The invitation count is read first so the test can show nothing is added by any
            // refused submit.
            int before = host.server.store().table("invitations").size();
            invite.findViewById(R.id.yesButton).performClick();
            // An empty form is refused with a snackbar asking for an e-mail or phone.
            host.until("message", () -> invite.getString(R.string.specify_mailphone).equals(AppHost.snackbar(invite)));

            View mail = addRow(host, invite, 0), phone = addRow(host, invite, 1);
            type(mail, "dan@example");
            type(phone, "0470 12");
            // Malformed values are refused per field, with the error set on each input, not shown
            // as a snackbar.
            invite.findViewById(R.id.yesButton).performClick();
            host.settle();
            assertEquals(invite.getString(R.string.format_mail), ((EditText) mail.findViewById(100)).getError().toString());
            assertEquals(invite.getString(R.string.format_phone),
                    ((PhoneEditText) phone.findViewById(100)).getEditText().getError().toString());

            // With only the e-mail fixed, the bad phone still blocks submission; the screen stays
            // and not even the valid e-mail's invitation is stored.
            type(mail, "dan@example.com");
            invite.findViewById(R.id.yesButton).performClick();
            host.settle();
            assertNotNull(host.current(TribeInviteActivity.class));
            assertEquals(before, host.server.store().table("invitations").size());
        }
    }
}
