package com.tordatix.clubapp.contract.com_edit;

import static com.tordatix.clubapp.contract.com_detail.ComDetailActivityTest.all;
import static com.tordatix.clubapp.contract.com_detail.ComDetailActivityTest.tap;
import static com.tordatix.clubapp.contract.com_detail.ComDetailActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com_add.ComAddActivityTest;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivityTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ComEditActivityTest {

    /** Taps an item of the com detail's menu (shown to managers of the com's tribe). */
    public static void menu(AppHost host, ComDetailActivity detail, int item) {
        host.until("menu shown", () -> detail.findViewById(R.id.menuIv).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.menuIv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** A column of the server's rows where key = value (of coms, for tables shared with other models). */
    static List<String> column(AppHost host, String table, String key, Object value, String column) {
        List<String> out = new ArrayList<>();
        synchronized (host.server.store()) {
            for (JSONObject row : host.server.store().where(table, key, value)) {
                if (row.optString("model", "com").equals("com")) out.add(row.optString(column));
            }
        }
        return out;
    }

    @Test
    public void editsAComKeepingWhatWasTypedWhileAFileIsPicked() throws Exception {
        try (AppHost host = AppHost.start()) {
            ComDetailActivity detail = ComDetailActivityTest.openKitPickup(host);
            menu(host, detail, R.id.edit_com);
            ComEditActivity edit = host.await(ComEditActivity.class);
            EditText subject = edit.findViewById(R.id.subjectEt);
            assertEquals("Kit pickup", subject.getText().toString());
            assertTrue(((CompoundButton) edit.findViewById(R.id.mediumChip)).isChecked());
            assertTrue(((CompoundButton) edit.findViewById(R.id.limitSw)).isChecked());
            View existingFields = edit.findViewById(R.id.existingEfLayout);
            withText(existingFields, TextView.class, "Which items?");

            subject.setText("Kit pickup moved");
            ((EditText) edit.findViewById(R.id.msgEt)).setText("New kits can be picked up on Sunday.");
            View remarks = withText(existingFields, TextView.class, "Remarks?");
            while (remarks.getParent() != existingFields) remarks = (View) remarks.getParent();
            all(remarks, ImageView.class).get(0).performClick();
            host.until("files listed", () -> all(edit.findViewById(R.id.existingFileRecyclerView), TextView.class).size() == 2);
            View pdf = withText(edit.findViewById(R.id.existingFileRecyclerView), TextView.class, "kit-list.pdf");
            ((View) pdf.getParent()).findViewById(R.id.deleteIv).performClick();

            shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            edit.findViewById(R.id.addFileLayout).performClick();
            host.settle();
            ComAddActivityTest.pickFile(host, edit, "Sizes.txt", "S M L XL");
            host.until("picked file listed", () -> all(edit.findViewById(R.id.fileRecyclerView), TextView.class).size() == 1);
            assertEquals("Kit pickup moved", subject.getText().toString());
            assertEquals(1, all(existingFields, ImageView.class).size());
            tap(edit.findViewById(R.id.notifCb));
            edit.findViewById(R.id.yesButton).performClick();

            host.await(ComDetailActivity.class);
            assertEquals(edit.getString(R.string.editedcom), ShadowToast.getTextOfLatestToast());
            host.until("new subject shown", () -> "Kit pickup moved".equals(
                    ((TextView) detail.findViewById(R.id.functionTv)).getText().toString()));
            synchronized (host.server.store()) {
                assertEquals("New kits can be picked up on Sunday.", host.server.store().get("coms", 1).getString("message"));
            }
            assertEquals(List.of("Which items?"), column(host, "extrafields", "id_model", 1, "question"));
            assertEquals(List.of(), column(host, "efanswers", "idef", 11, "answer"));
            assertEquals(List.of("0", "0", "0"), column(host, "usercoms", "comId", 1, "seen"));
            host.until("file uploaded", () -> column(host, "files", "id_model", 1, "filename").size() == 2);
            List<String> files = column(host, "files", "id_model", 1, "filename");
            assertTrue(files.toString(), files.get(1).matches("sizes-\\d{4}\\.txt") && !files.contains("kit-list.pdf"));
        }
    }
}
