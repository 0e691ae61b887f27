/*
 * Robolectric tests of the member picker opened from the Kit pickup com's menu. Each test runs on
 * its own AppHost, which is closed when the test ends. openPicker brings the picker up, then the
 * tests choose members by a single tap or by the select-all box, confirm, and read the receiverId
 * column of com 1's usercoms rows from the server store. Both tests expect the same receiver list,
 * so the select-all box adds no one beyond the member picked by hand.
 */
package com.tordatix.clubapp.contract.invite_mem;

import static com.tordatix.clubapp.contract.com.ComSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The member picker for coms: adding receivers; its com creation side is in ComAddActivityTest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class InviteMemComTest {

    @Test
    public void addsReceiversWhoDidNotHaveTheComYet() throws Exception {
        try (AppHost host = AppHost.start()) {
            InviteMemActivity invite = openPicker(host);
            View list = invite.findViewById(R.id.recyclerView);
            // Confirming with nothing chosen must keep the picker open, and the select_mem
            // snackbar shows that it refused.
            invite.findViewById(R.id.yesButton).performClick();
            host.until("none chosen", () -> invite.getString(R.string.select_mem).equals(AppHost.snackbar(invite)));

            tapRow(list, "Team A (4)");
            // Team A's member rows are in place once the list holds more than four TextViews.
            host.until("Team A opened", () -> all(list, TextView.class).size() > 4);
            List<String> invitable = new ArrayList<>();
            // Only rows whose memCb box is visible can still be chosen. The member's name is read
            // from the memTv in the box's own row, and only Bob Coach is expected.
            for (CheckBox box : all(list, CheckBox.class)) {
                if (box.getId() == R.id.memCb && box.getVisibility() == View.VISIBLE) {
                    invitable.add(((TextView) ((View) box.getParent()).findViewById(R.id.memTv)).getText().toString());
                }
            }
            assertEquals(List.of("Bob Coach"), invitable);
            // Tapping the name selects the member before the confirm button is pressed.
            withText(list, TextView.class, "Bob Coach").performClick();
            invite.findViewById(R.id.yesButton).performClick();

            host.await(ComDetailActivity.class);
            assertEquals(invite.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());
            // After the confirmed invite, com 1 has these receivers, in the order column returns
            // them.
            assertEquals(List.of("1", "3", "5", "2"), column(host, "usercoms", "comId", 1, "receiverId"));
        }
    }

    @Test
    public void theSelectAllBoxChoosesEveryMemberNotYetReached() throws Exception {
        try (AppHost host = AppHost.start()) {
            InviteMemActivity invite = openPicker(host);
            invite.findViewById(R.id.selectAllCb).performClick();
            invite.findViewById(R.id.yesButton).performClick();

            host.await(ComDetailActivity.class);
            assertEquals(List.of("1", "3", "5", "2"), column(host, "usercoms", "comId", 1, "receiverId"));
        }
    }

    /** Opens the picker on the Kit pickup com, once its members are listed. */
    private static InviteMemActivity openPicker(AppHost host) throws Exception {
        menu(host, openKitPickup(host), R.id.invite_member);
        InviteMemActivity invite = host.await(InviteMemActivity.class);
        // Two or more TextViews in the list mean its rows have been filled.
        host.until("members", () -> all(invite.findViewById(R.id.recyclerView), TextView.class).size() >= 2);
        return invite;
    }
}
