/*
 * Robolectric tests of the com creation form. openForm logs in the first seeded user, opens the
 * com tab, taps the add button and picks a tribe by spinner index. addExtrafield switches answers
 * on and adds a field of the given kind through the dialog. The first test fills the form,
 * attaches two picked files and invites members, then checks the server's com, receiver,
 * extra-field and file rows and the uploaded contents. The second test checks each validation
 * snackbar and that a past expiry date is refused.
 */
package com.tordatix.clubapp.contract.com_add;

import static com.tordatix.clubapp.contract.com.ComSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hootsuite.nachos.NachoTextView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ComAddActivityTest {

    /** Ann opens the com tab, taps the add button and picks a tribe (1 Demo Club, 2 Team A...). */
    static ComAddActivity openForm(AppHost host, int tribe) {
        MainActivity main = host.login("ann@example.com", "annpass1");
        openComTab(host, main, 3);
        main.findViewById(R.id.fab).performClick();
        ComAddActivity add = host.await(ComAddActivity.class);
        ((Spinner) add.findViewById(R.id.tribeSpinner)).setSelection(tribe);
        // settle lets the form react to the tribe choice before callers read it.
        host.settle();
        return add;
    }

    /** Adds an extra field of a kind (0 text, 1 choice, 2 number, 3 check boxes) with the dialog. */
    static void addExtrafield(AppHost host, ComAddActivity add, int kind) {
        // The answer switch gets a pressed tap first. Then the list item at position kind is
        // clicked, with kind used as both position and id, and the positive button confirms.
        tap(add.findViewById(R.id.answerSw));
        add.findViewById(R.id.addEfLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, kind, kind);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.settle();
    }

    @Test
    public void createsAComWithAFieldAndFilesForTheChosenMembers() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComAddActivity add = openForm(host, 2);
            ((EditText) add.findViewById(R.id.subjectEt)).setText("Spring tournament");
            ((EditText) add.findViewById(R.id.msgEt)).setText("The tournament is on 3 April.");
            // The anonymous and priority switches get pressed taps, then the medium chip is
            // chosen.
            tap(add.findViewById(R.id.anonymousSw));
            tap(add.findViewById(R.id.prioritySw));
            add.findViewById(R.id.mediumChip).performClick();
            addExtrafield(host, add, 1);
            View field = add.findViewById(R.id.extrafieldLayout);
            // Inside the new field, the first EditText takes the question and the NachoTextView
            // takes semicolon-separated choices. The first check box is ticked, and the server
            // later stores this field with its values comma-joined and required as 1.
            all(field, EditText.class).get(0).setText("Which day?");
            all(field, NachoTextView.class).get(0).setText("Saturday;Sunday;");
            tap(all(field, CheckBox.class).get(0));

            // The storage permission is granted before add file is tapped. Each tap is settled so
            // that pickFile finds the GET_CONTENT intent and answers it with a cache file.
            shadowOf(add.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            for (String name : new String[] {"Schedule.txt", "Rules 2027.txt"}) {
                add.findViewById(R.id.addFileLayout).performClick();
                host.settle();
                pickFile(host, add, name, "Text of " + name);
            }
            host.until("two files listed", () -> all(add.findViewById(R.id.fileRecyclerView), TextView.class).size() == 2);

            // Submitting opens the invite screen. Team A's row is expanded and one member is
            // tapped, after which the button must read invite with a count of 2 members.
            add.findViewById(R.id.yesButton).performClick();
            InviteMemActivity invite = host.await(InviteMemActivity.class);
            View list = invite.findViewById(R.id.recyclerView);
            host.until("members", () -> all(list, TextView.class).size() >= 2);
            tapRow(list, "Team A (4)");
            host.until("Team A opened", () -> all(list, TextView.class).size() > 4);
            withText(list, TextView.class, "Cara Diaz").performClick();
            host.settle();
            assertEquals(invite.getString(R.string.invite) + " (2 " + invite.getString(R.string.member) + ")",
                    ((TextView) invite.findViewById(R.id.yesButton)).getText().toString());
            invite.findViewById(R.id.yesButton).performClick();

            MainActivity main = host.await(MainActivity.class);
            assertEquals(main.getString(R.string.createdcom), ShadowToast.getTextOfLatestToast());
            // The new com's id is found by its subject. Its joined ident, sender, importance,
            // anonymous and answer columns must match tribe 2, sender 1, the medium chip and both
            // switches on, and its receivers must be users 1 and 3.
            String id = column(host, "coms", "subject", "Spring tournament", "comId").get(0);
            assertEquals(List.of("2 1 2 1 1"), column(host, "coms", "comId", id, "ident", "senderId", "importanceId",
                    "anonymous_survey", "answer_possibility"));
            assertEquals(List.of("1", "3"), column(host, "usercoms", "comId", id, "receiverId"));
            assertEquals(List.of("2 Which day? Saturday,Sunday 1"), column(host, "extrafields", "id_model", id,
                    "id_typefield", "question", "values", "required"));
            // Uploads are awaited until two file rows exist. Each url must end in the lowercased,
            // hyphenated file name with a four-digit suffix, and must serve exactly the text that
            // was picked.
            host.until("files uploaded", () -> column(host, "files", "id_model", id, "url").size() == 2);
            for (String url : column(host, "files", "id_model", id, "url")) {
                assertTrue(url, url.matches(".*/media/(schedule|rules-2027)-\\d{4}\\.txt"));
                try (InputStream in = new URL(url).openStream()) {
                    assertEquals(url.contains("schedule") ? "Text of Schedule.txt" : "Text of Rules 2027.txt", new String(in.readAllBytes()));
                }
            }
            // The new com must come first in the list, unseen, with the sender's name at Team A.
            host.until("new com listed first", () -> !rows(main).isEmpty()
                    && rows(main).get(0).equals("A. Lee @Team A | Spring tournament | unseen"));
        }
    }

    @Test
    public void refusesAnIncompleteFormAndPastDates() throws Exception {
        try (AppHost host = AppHost.start()) {
            synchronized (host.server.store()) {
                // Env 1's func list is replaced, and with that list the anonymous switch is
                // expected to be gone.
                Server.put(host.server.store().get("envs", 1), "func", "display_tribes,emergency_sms");
            }
            ComAddActivity add = openForm(host, 1);
            assertEquals(View.GONE, add.findViewById(R.id.anonymousSw).getVisibility());
            addExtrafield(host, add, 3);
            // Each case holds a subject, a message and the string resource name of the expected
            // snackbar. The cases are: empty subject, a 151-character subject, empty message, and
            // a valid pair with the check-box field left unfilled.
            String[][] cases = {{"", "Hi", "specify_subject"}, {"x".repeat(151), "Hi", "error_subject_length"},
                    {"Hi", "", "specify_msg"}, {"Hi", "Hi", "fill_ef"}};
            for (String[] c : cases) {
                host.settle();
                ((EditText) add.findViewById(R.id.subjectEt)).setText(c[0]);
                ((EditText) add.findViewById(R.id.msgEt)).setText(c[1]);
                add.findViewById(R.id.yesButton).performClick();
                // getIdentifier turns the resource name into an id. After every refusal the
                // current screen must still be the form.
                String expected = add.getString(add.getResources().getIdentifier(c[2], "string", add.getPackageName()));
                host.until(c[2], () -> expected.equals(AppHost.snackbar(add)));
                assertTrue(host.current() instanceof ComAddActivity);
            }

            EditText expiry = add.findViewById(R.id.dateExpiryEt);
            // The expiry field's initial text is kept. Choosing yesterday in the date dialog must
            // show the earlier-date snackbar and leave that text unchanged.
            String tomorrow = expiry.getText().toString();
            expiry.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.until("past date refused", () -> add.getString(R.string.error_date_anterior).equals(AppHost.snackbar(add)));
            assertEquals(tomorrow, expiry.getText().toString());
            // Only two undeleted coms exist, so none of the refused submissions stored a com.
            assertEquals(2, column(host, "coms", "is_deleted", 0, "comId").size());
        }
    }
}
