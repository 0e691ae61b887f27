/*
 * Robolectric test of the password reset reached through the mail link. Dan asks for a reset, and
 * the link from the mail stored by the server is opened as a VIEW intent. A mismatched
 * confirmation is refused, and a matching one returns to the login with a toast. After that, only
 * the new password logs in. type fills both password fields and taps the confirm button.
 */
package com.tordatix.clubapp.contract.password_reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

    private static void type(PasswordResetActivity reset, String newPw, String confirmPw) {
        ((EditText) reset.findViewById(R.id.newPwEt)).setText(newPw);
        ((EditText) reset.findViewById(R.id.confirmPwEt)).setText(confirmPw);
        reset.findViewById(R.id.yesButton).performClick();
    }

    @Test
    public void mailLinkSetsTheNewPassword() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.launchApp();
            LoginActivity login = host.await(LoginActivity.class);
            login.findViewById(R.id.forgotPwButton).performClick();
            AppHost.typeLogin(login, "dan@example.com", "");
            // The mail only appears in the store once the request has been handled, so the test
            // waits for it.
            host.until("mail", () -> !host.server.store().table("mails").isEmpty());
            String link = host.server.store().table("mails").get(0).getString("link");

            // The link from the mail must open, and the reset screen must come up for it.
            assertNotNull(host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
            PasswordResetActivity reset = host.await(PasswordResetActivity.class);
            type(reset, "newpass9", "newpass8");
            // A mismatch sets error_pw_match on the confirm field and keeps the reset screen open.
            assertEquals(reset.getString(R.string.error_pw_match),
                    ((EditText) reset.findViewById(R.id.confirmPwEt)).getError().toString());

            type(reset, "newpass9", "newpass9");
            LoginActivity again = host.await(LoginActivity.class);
            assertEquals(reset.getString(R.string.password_modified), ShadowToast.getTextOfLatestToast());

            // The old password is now refused with the wronglogin snackbar, while the new one
            // opens the main screen.
            AppHost.typeLogin(again, "dan@example.com", "danpass1");
            host.until("wrong login", () -> again.getString(R.string.wronglogin).equals(AppHost.snackbar(again)));
            AppHost.typeLogin(again, "dan@example.com", "newpass9");
            host.await(MainActivity.class);
        }
    }
}
