/*
 * Robolectric tests of the password editor opened from the security screen. open logs in the third
 * seeded user and taps the password row. type fills the old, new and confirm fields and submits.
 * password reads user 3's stored password under the store lock, so each test checks both the
 * screen's feedback and what the server kept.
 */
package com.tordatix.clubapp.contract.account_setting_security_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account.AccountActivity;
import com.tordatix.clubapp.contract.account_setting_security.SecurityActivity;
import com.tordatix.clubapp.contract.account_setting_security.SecurityActivityTest;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordEditActivityTest {

    private static PasswordEditActivity open(AppHost host) {
        SecurityActivity security = SecurityActivityTest.openSecurity(host, "cara@example.com", "carapass1");
        security.findViewById(R.id.passwordTv).performClick();
        return host.await(PasswordEditActivity.class);
    }

    private static EditText field(PasswordEditActivity screen, int id) {
        return screen.findViewById(id);
    }

    private static void type(PasswordEditActivity screen, String old, String neu, String confirm) {
        field(screen, R.id.oldPwEt).setText(old);
        field(screen, R.id.newPwEt).setText(neu);
        field(screen, R.id.confirmPwEt).setText(confirm);
        screen.findViewById(R.id.yesButton).performClick();
    }

    private static String password(AppHost host) {
        synchronized (host.server.store()) {
            // optString gives an empty string instead of throwing when the row has no password
            // key.
            return host.server.store().user(3).optString("password");
        }
    }

    @Test
    public void changesThePasswordWhichThenLogsIn() throws Exception {
        try (AppHost host = AppHost.start()) {
            PasswordEditActivity screen = open(host);
            // A valid change returns to the security screen with the password-modified toast, and
            // the store then holds the new password.
            type(screen, "carapass1", "caranew22", "caranew22");
            host.await(SecurityActivity.class);
            assertEquals(screen.getString(R.string.password_modified), ShadowToast.getTextOfLatestToast());
            assertEquals("caranew22", password(host));

            // Two backs lead to the account screen. settle returns the activity then on top, and
            // the second back is sent to it.
            host.current().onBackPressed();
            host.settle().onBackPressed();
            host.await(AccountActivity.class).findViewById(R.id.logoutTv).performClick();
            // Logout needs the dialog's positive button. Logging in again with the new password
            // and reaching the main screen shows the server accepts it.
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            AppHost.typeLogin(host.await(LoginActivity.class), "cara@example.com", "caranew22");
            host.await(MainActivity.class);
        }
    }

    @Test
    public void emptyFieldsAMismatchAndAWrongOldPasswordAreRefused() throws Exception {
        try (AppHost host = AppHost.start()) {
            PasswordEditActivity screen = open(host);
            // An empty new password gives the specify-fields snackbar.
            type(screen, "carapass1", "", "caranew22");
            host.settle();
            assertEquals(screen.getString(R.string.specify_fields), AppHost.snackbar(screen));

            // When the new and confirm values differ, the error goes on the confirm field and the
            // old-password field has none.
            type(screen, "carapass1", "caranew22", "caranew23");
            host.settle();
            assertEquals(screen.getString(R.string.error_pw_match), String.valueOf(field(screen, R.id.confirmPwEt).getError()));
            assertNull(field(screen, R.id.oldPwEt).getError());

            // A wrong old password is only reported after an answer arrives, so the test waits for
            // the error. The stored password must still be the original.
            type(screen, "wrongpass", "caranew22", "caranew22");
            host.until("answer", () -> field(screen, R.id.oldPwEt).getError() != null);
            assertEquals(screen.getString(R.string.error_pw_wrong), field(screen, R.id.oldPwEt).getError().toString());
            assertEquals("carapass1", password(host));
        }
    }
}
