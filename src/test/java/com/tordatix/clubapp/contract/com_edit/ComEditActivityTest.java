/*
 * Edits the kit pickup com from its detail screen and checks that the form's typed text survives
 * picking a file. The test opens the edit screen through the detail menu, changes subject and
 * message, removes the Remarks? question and the existing attachment, picks a new text file and
 * saves with the notification box tapped. Back on the detail screen it checks the stored message,
 * the remaining question, the removed answers, the reset seen flags and the uploaded file's name.
 */
package com.tordatix.clubapp.contract.com_edit;

import static com.tordatix.clubapp.contract.com.ComSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ComEditActivityTest {

    @Test
    public void editsAComKeepingWhatWasTypedWhileAFileIsPicked() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComDetailActivity detail = openKitPickup(host);
            menu(host, detail, R.id.edit_com);
            // The form opens filled from the com, with the medium chip and the limit switch
            // checked.
            ComEditActivity edit = host.await(ComEditActivity.class);
            EditText subject = edit.findViewById(R.id.subjectEt);
            assertEquals("Kit pickup", subject.getText().toString());
            assertTrue(((CompoundButton) edit.findViewById(R.id.mediumChip)).isChecked());
            assertTrue(((CompoundButton) edit.findViewById(R.id.limitSw)).isChecked());
            View fields = edit.findViewById(R.id.existingEfLayout);
            withText(fields, TextView.class, "Which items?");

            subject.setText("Kit pickup moved");
            ((EditText) edit.findViewById(R.id.msgEt)).setText("New kits can be picked up on Sunday.");
            // Climbs from the label to the direct child of the existing-questions layout, that
            // question's row, so its first ImageView can be clicked to remove it.
            View remarks = withText(fields, TextView.class, "Remarks?");
            while (remarks.getParent() != fields) remarks = (View) remarks.getParent();
            all(remarks, ImageView.class).get(0).performClick();
            View files = edit.findViewById(R.id.existingFileRecyclerView);
            host.until("file listed", () -> all(files, TextView.class).size() == 1);
            ((View) withText(files, TextView.class, "kit-list.pdf").getParent()).findViewById(R.id.deleteIv).performClick();

            // Storage permission is granted before the add-file tap, so the test never has to
            // answer a permission request.
            shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            edit.findViewById(R.id.addFileLayout).performClick();
            host.settle();
            pickFile(host, edit, "Sizes.txt", "S M L XL");
            host.until("picked file listed", () -> all(edit.findViewById(R.id.fileRecyclerView), TextView.class).size() == 1);
            // Picking a file must not reset the form: the new subject is still there and only one
            // question row still has its ImageView, so the removed question stayed removed.
            assertEquals("Kit pickup moved", subject.getText().toString());
            assertEquals(1, all(fields, ImageView.class).size());
            tap(edit.findViewById(R.id.notifCb));
            edit.findViewById(R.id.yesButton).performClick();

            // Saving returns to the existing detail screen, which reloads to show the new subject.
            host.await(ComDetailActivity.class);
            assertEquals(edit.getString(R.string.editedcom), ShadowToast.getTextOfLatestToast());
            host.until("new subject shown", () -> "Kit pickup moved".equals(
                    ((TextView) detail.findViewById(R.id.functionTv)).getText().toString()));
            assertEquals(List.of("New kits can be picked up on Sunday."), column(host, "coms", "comId", 1, "message"));
            assertEquals(List.of("Which items?"), column(host, "extrafields", "id_model", 1, "question"));
            // Removing the question removed its answers too, and each of the com's three usercoms
            // rows has seen set back to 0.
            assertEquals(List.of(), column(host, "efanswers", "idef", 11, "answer"));
            assertEquals(List.of("0", "0", "0"), column(host, "usercoms", "comId", 1, "seen"));
            // The upload finishes after the save, so the test waits until the old PDF is gone and
            // exactly one file remains.
            host.until("file uploaded", () -> !column(host, "files", "id_model", 1, "filename").contains("kit-list.pdf")
                    && column(host, "files", "id_model", 1, "filename").size() == 1);
            String name = column(host, "files", "id_model", 1, "filename").get(0);
            // The stored name is the picked name in lower case with a four-digit suffix, such as
            // sizes-0421.txt; the name is also the assertion message.
            assertTrue(name, name.matches("sizes-\\d{4}\\.txt"));
        }
    }
}
