/*
 * Robolectric contract tests for the account screen, each run inside an AppHost that starts the
 * app beside a local server whose store the tests read and change while holding its lock. Each
 * test logs in and opens the account screen from the main screen's account icon. It then checks
 * one of three things: logout, the session check that runs on opening, or the shown login, version
 * and settings link. The "tordatix" shared preferences are read directly to see what the app keeps
 * between screens.
 */
package com.tordatix.clubapp.contract.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import android.widget.TextView;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.BuildConfig;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * Opens the preferences file the app keeps its token, rights and picture in; mode 0 is private
     * mode.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tordatix", 0);
    }

    @Test
    public void logoutClosesTheAppScreensAndForgetsTheToken() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("cara@example.com", "carapass1");
            main.findViewById(R.id.accountTv).performClick();
            AccountActivity account = host.await(AccountActivity.class);
            // The token is read before logout so the server store can be asked afterwards whether
            // it still knows it.
            String token = prefs().getString("token", null);
            account.findViewById(R.id.logoutTv).performClick();
            // Logout asks for confirmation first, and the positive button of that dialog confirms
            // it.
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            LoginActivity login = host.await(LoginActivity.class);
            // Both sides must forget the session: the store no longer maps the old token to a
            // user, and the preference key is removed, not just emptied.
            assertNull(host.server.store().userByToken(token));
            assertFalse(prefs().contains("token"));
            // Backing out of login leaves no current activity, which shows logout closed the main
            // and account screens beneath it instead of returning to them.
            login.onBackPressed();
            host.settle();
            assertNull(host.current());
        }
    }

    @Test
    public void sessionCheckRefreshesRightsAndLogsOutAForgottenToken() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            String avatar = host.server.baseUrl() + "media/club-house.png";
            // Like every store change in these tests, this is done while holding the store's lock;
            // user 1 is the logged-in user.
            synchronized (host.server.store()) {
                host.server.store().user(1).put("avatar", avatar);
                for (JSONObject m : host.server.store().where("memberships", "iduser", 1)) {
                    // With every membership of user 1 set to plain member status, the refreshed
                    // admin rights should come back empty.
                    m.put("statuscode", "mem");
                }
            }
            main.findViewById(R.id.accountTv).performClick();
            host.await(AccountActivity.class);
            // Opening the account screen refreshes the rights into admjson, so "[]" proves they
            // were fetched after the change, and the avatar set above is copied into
            // profile_picture.
            host.until("refreshed rights", () -> "[]".equals(prefs().getString("admjson", null)));
            assertEquals(avatar, prefs().getString("profile_picture", null));

            synchronized (host.server.store()) {
                // With all tokens cleared the saved token is unknown to the server, so returning
                // to the main screen runs the check again, lands on login and drops the local
                // token.
                host.server.store().table("tokens").clear();
            }
            host.current().onBackPressed();
            host.await(LoginActivity.class);
            assertFalse(prefs().contains("token"));
        }
    }

    @Test
    public void showsTheLoginAndVersionAndOpensSettings() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            main.findViewById(R.id.accountTv).performClick();
            AccountActivity account = host.await(AccountActivity.class);
            assertEquals("ann@example.com", ((TextView) account.findViewById(R.id.nameTv)).getText().toString());
            // The version line is "Club v" followed by the build's VERSION_NAME.
            assertEquals("Club v" + BuildConfig.VERSION_NAME, ((TextView) account.findViewById(R.id.versionTv)).getText().toString());
            account.findViewById(R.id.settingsTv).performClick();
            // Back from settings must return to an account screen.
            host.await(SettingActivity.class).onBackPressed();
            host.await(AccountActivity.class);
        }
    }
}
