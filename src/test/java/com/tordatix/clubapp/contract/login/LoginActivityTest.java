/*
 * Robolectric tests of the login screen against the test server. They cover the e-mail format
 * check, wrong and right passwords, a stored token that skips the login, the forgot-password mail
 * and the signup page. After login the tests read the shared preferences file named tordatix to
 * check what the app saved. They read the server store to check tokens and sent mails.
 */
package com.tordatix.clubapp.contract.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.signup.SignupActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * This is the preferences file where the token, user id and membership lists are found after
     * login.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tordatix", 0);
    }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.launchApp();
            LoginActivity login = host.await(LoginActivity.class);

            // An address with no dotted domain is refused on the email field itself, and the error
            // is checked at once without waiting on the host.
            AppHost.typeLogin(login, "ann@example", "annpass1");
            assertEquals(login.getString(R.string.validemail),
                    ((EditText) login.findViewById(R.id.emailEt)).getError().toString());

            AppHost.typeLogin(login, "ann@example.com", "wrong");
            host.until("wrong login", () -> login.getString(R.string.wronglogin).equals(AppHost.snackbar(login)));
            // A failed login must leave the server's tokens table empty.
            assertTrue(host.server.store().table("tokens").isEmpty());

            AppHost.typeLogin(login, "ann@example.com", "annpass1");
            host.await(MainActivity.class);
            // memjson is written after MainActivity opens, so the test waits until it starts with
            // a JSON array bracket. The empty default keeps the check false until then.
            host.until("memberships", () -> prefs().getString("memjson", "").startsWith("["));
            String token = prefs().getString("token", null);
            // On the server, the saved token must resolve to user id 1, the same id stored under
            // iduser.
            assertEquals(1, host.server.store().userByToken(token).getInt("iduser"));
            assertEquals(1, prefs().getInt("iduser", 0));
            // After Ann's login the stored arrays hold four admjson entries and two memjson
            // entries.
            assertEquals(4, new JSONArray(prefs().getString("admjson", "")).length());
            assertEquals(2, new JSONArray(prefs().getString("memjson", "")).length());
        }
    }

    @Test
    public void storedTokenOpensMainStraightAway() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("bob@example.com", "bobpass1");
            // A new process keeps the preferences, so launching the app with Bob's saved token
            // goes straight to MainActivity.
            host.newProcess();
            host.launchApp();
            host.await(MainActivity.class);
        }
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.launchApp();
            LoginActivity login = host.await(LoginActivity.class);
            login.findViewById(R.id.forgotPwButton).performClick();
            // Forgot-password mode hides the password field, so the login is typed with an empty
            // password.
            assertEquals(View.GONE, login.findViewById(R.id.passwordTil).getVisibility());
            AppHost.typeLogin(login, "cara@example.com", "");
            host.until("link sent", () -> login.getString(R.string.majlink).equals(AppHost.snackbar(login)));
            // The first mail in the store must be addressed to the typed e-mail.
            assertEquals("cara@example.com", host.server.store().table("mails").get(0).getString("to"));
        }
    }

    @Test
    public void signupOpensTheEnvironmentPageWhenLoginStartsTheProcess() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.launch(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            LoginActivity login = host.await(LoginActivity.class);
            // The register button only becomes visible later, so the test waits for it before
            // clicking.
            host.until("register button", () -> login.findViewById(R.id.registerButton).getVisibility() == View.VISIBLE);
            login.findViewById(R.id.registerButton).performClick();
            SignupActivity signup = host.await(SignupActivity.class);
            WebView web = signup.findViewById(R.id.webView);
            String host127 = host.server.baseUrl().replaceAll("^http://|/$", "");
            assertEquals("https://" + host127 + "/signup/l/en_GB", shadowOf(web).getLastLoadedUrl());
        }
    }
}
