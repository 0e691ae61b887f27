package com.tordatix.clubapp.contract.com_add;

import static com.tordatix.clubapp.contract.com_detail.ComDetailActivityTest.all;
import static com.tordatix.clubapp.contract.com_detail.ComDetailActivityTest.tap;
import static com.tordatix.clubapp.contract.com_detail.ComDetailActivityTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hootsuite.nachos.NachoTextView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com.ComFragmentTest;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ComAddActivityTest {

    /** From the app's start: Ann opens the com tab and taps the add button. */
    static ComAddActivity openForm(AppHost host) {
        MainActivity main = host.login("ann@example.com", "annpass1");
        ComFragmentTest.openComTab(host, main, 3);
        main.findViewById(R.id.fab).performClick();
        return host.await(ComAddActivity.class);
    }

    /** Picks a file the test wrote in the app's cache folder, as a file picker would hand it back. */
    public static void pickFile(AppHost host, Activity screen, String name, String content) throws Exception {
        Intent pick = null;
        for (Intent i : host.external) if (Intent.ACTION_GET_CONTENT.equals(i.getAction())) pick = i;
        host.external.clear();
        File file = new File(screen.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        host.answerExternal(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Chooses a kind of extra field (0 text, 1 choice, 2 number, 3 check boxes) in the add dialog. */
    static void addExtrafield(AppHost host, Activity screen, int kind) {
        screen.findViewById(R.id.addEfLayout).performClick();
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        kinds.performItemClick(null, kind, kind);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.settle();
    }

    static List<JSONObject> rows(AppHost host, String table, String key, Object value) {
        synchronized (host.server.store()) {
            return new ArrayList<>(host.server.store().where(table, key, value));
        }
    }

    @Test
    public void createsAComWithAFieldAndFilesForTheChosenMembers() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComAddActivity add = openForm(host);
            ((Spinner) add.findViewById(R.id.tribeSpinner)).setSelection(2);
            host.settle();
            ((EditText) add.findViewById(R.id.subjectEt)).setText("Spring tournament");
            ((EditText) add.findViewById(R.id.msgEt)).setText("The tournament is on 3 April.");
            tap(add.findViewById(R.id.anonymousSw));
            tap(add.findViewById(R.id.prioritySw));
            add.findViewById(R.id.mediumChip).performClick();
            tap(add.findViewById(R.id.answerSw));
            addExtrafield(host, add, 1);
            EditText question = all(add.findViewById(R.id.extrafieldLayout), EditText.class).get(0);
            question.setText("Which day?");
            all(add.findViewById(R.id.extrafieldLayout), NachoTextView.class).get(0).setText("Saturday;Sunday;");
            tap(all(add.findViewById(R.id.extrafieldLayout), android.widget.CheckBox.class).get(0));

            add.findViewById(R.id.addFileLayout).performClick();
            String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            assertArrayEquals(storage, shadowOf(add).getLastRequestedPermission().requestedPermissions);
            shadowOf(add.getApplication()).grantPermissions(storage);
            add.onRequestPermissionsResult(9000, storage, new int[] {PackageManager.PERMISSION_GRANTED});
            host.settle();
            pickFile(host, add, "Schedule.txt", "10:00 first match");
            add.findViewById(R.id.addFileLayout).performClick();
            host.settle();
            pickFile(host, add, "Rules 2027.txt", "Seven players a side");
            host.until("two files listed", () -> all(add.findViewById(R.id.fileRecyclerView), TextView.class).size() == 2);

            add.findViewById(R.id.yesButton).performClick();
            InviteMemActivity invite = host.await(InviteMemActivity.class);
            host.until("members", () -> all(invite.findViewById(R.id.recyclerView), TextView.class).size() >= 2);
            View section = withText(invite.findViewById(R.id.recyclerView), TextView.class, "Team A (4)");
            while (section.getParent() != invite.findViewById(R.id.recyclerView)) section = (View) section.getParent();
            section.performClick();
            host.until("Team A opened", () -> all(invite.findViewById(R.id.recyclerView), TextView.class).size() > 4);
            withText(invite.findViewById(R.id.recyclerView), TextView.class, "Cara Diaz").performClick();
            host.settle();
            assertEquals(invite.getString(R.string.invite) + " (2 " + invite.getString(R.string.member) + ")",
                    ((TextView) invite.findViewById(R.id.yesButton)).getText().toString());
            invite.findViewById(R.id.yesButton).performClick();

            MainActivity main = host.await(MainActivity.class);
            assertEquals(main.getString(R.string.createdcom), ShadowToast.getTextOfLatestToast());
            JSONObject com = rows(host, "coms", "subject", "Spring tournament").get(0);
            long comId = com.getLong("comId");
            assertEquals(2, com.getLong("ident"));
            assertEquals(1, com.getLong("senderId"));
            assertEquals(2, com.getInt("importanceId"));
            assertEquals(1, com.getInt("anonymous_survey"));
            assertEquals(1, com.getInt("answer_possibility"));
            List<Long> receivers = new ArrayList<>();
            for (JSONObject uc : rows(host, "usercoms", "comId", comId)) receivers.add(uc.getLong("receiverId"));
            assertEquals(Arrays.asList(1L, 3L), receivers);
            JSONObject field = rows(host, "extrafields", "question", "Which day?").get(0);
            assertEquals(comId, field.getLong("id_model"));
            assertEquals("Saturday,Sunday", field.getString("values"));
            assertEquals("1", field.getString("required"));
            host.until("files uploaded", () -> rows(host, "files", "id_model", comId).size() == 2);
            for (JSONObject f : rows(host, "files", "id_model", comId)) {
                assertEquals("text", f.getString("type"));
                assertTrue(f.toString(), f.getString("filename").matches("(schedule|rules-2027)-\\d{4}\\.txt"));
                try (InputStream in = new URL(f.getString("url")).openStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    assertEquals(f.getString("filename").startsWith("schedule") ? "10:00 first match" : "Seven players a side", text);
                }
            }
            host.until("new com listed first", () -> !ComFragmentTest.rows(main).isEmpty()
                    && ComFragmentTest.rows(main).get(0).equals("A. Lee @Team A | Spring tournament | unseen"));
        }
    }

    @Test
    public void refusesAnIncompleteFormAndPastDates() throws Exception {
        try (AppHost host = AppHost.start()) {
            synchronized (host.server.store()) {
                Server.put(host.server.store().get("envs", 1), "func", "display_tribes,emergency_sms");
            }
            ComAddActivity add = openForm(host);
            assertEquals(View.GONE, add.findViewById(R.id.anonymousSw).getVisibility());
            ((Spinner) add.findViewById(R.id.tribeSpinner)).setSelection(1);
            host.settle();
            EditText subject = add.findViewById(R.id.subjectEt);
            EditText message = add.findViewById(R.id.msgEt);
            String[][] cases = {{"", "Hello", "specify_subject"}, {new String(new char[151]).replace('\0', 'x'), "Hello",
                    "error_subject_length"}, {"Hello", "", "specify_msg"}, {"Hello", "Hello", "fill_ef"}};
            tap(add.findViewById(R.id.answerSw));
            addExtrafield(host, add, 3);
            for (String[] c : cases) {
                subject.setText(c[0]);
                message.setText(c[1]);
                add.findViewById(R.id.yesButton).performClick();
                String expected = add.getString(add.getResources().getIdentifier(c[2], "string", add.getPackageName()));
                host.until(c[2], () -> expected.equals(AppHost.snackbar(add)));
                assertTrue(host.current() instanceof ComAddActivity);
            }

            String tomorrow = ((EditText) add.findViewById(R.id.dateExpiryEt)).getText().toString();
            add.findViewById(R.id.dateExpiryEt).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.until("past date refused", () -> add.getString(R.string.error_date_anterior).equals(AppHost.snackbar(add)));
            assertEquals(tomorrow, ((EditText) add.findViewById(R.id.dateExpiryEt)).getText().toString());
            assertEquals(2, rows(host, "coms", "is_deleted", 0).size());
        }
    }
}
