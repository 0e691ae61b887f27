/*
 * Tests the settings screen and provides two helpers that other screen tests use to reach it.
 * openSettings goes from the main screen to the account screen to settings, and open taps one
 * settings row and waits for the activity it starts. The test edits the environment's
 * comma-separated function list in the server store and restarts the app process to see rows
 * appear or vanish.
 */
package com.tordatix.clubapp.contract.account_setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account.AccountActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Taps the account icon, then its settings row; returns the settings screen. */
    public static SettingActivity openSettings(AppHost host, MainActivity main) {
        main.findViewById(R.id.accountTv).performClick();
        host.await(AccountActivity.class).findViewById(R.id.settingsTv).performClick();
        return host.await(SettingActivity.class);
    }

    /** Taps a row of the settings screen; returns the screen it opens. */
    public static <T extends Activity> T open(AppHost host, SettingActivity settings, int row, Class<T> screen) {
        // Generic over the target class so callers receive the opened screen typed without a cast.
        settings.findViewById(row).performClick();
        return host.await(screen);
    }

    /** The rows of the optional features show by the environment's functions (each row's screen: its own test). */
    @Test
    public void rowsFollowTheEnvironmentsFunctions() throws Exception {
        try (AppHost host = AppHost.start()) {
            SettingActivity settings = openSettings(host, host.login("ann@example.com", "annpass1"));
            // With the seeded environment all four optional rows are visible, the baseline the
            // later GONE checks are measured against.
            for (int row : new int[] {R.id.profileTv, R.id.advProfileTv, R.id.locationTv, R.id.securityTv}) {
                assertEquals(View.VISIBLE, settings.findViewById(row).getVisibility());
            }
            synchronized (host.server.store()) {
                // Keeping only the account and settings functions should hide the advanced profile
                // and location rows, while the profile row stays.
                host.server.store().get("envs", 1).put("func", "display_account,display_settings");
            }
            // A new process and relaunch make the app read the changed functions; the main screen
            // is then awaited without logging in again, so the session survives the restart.
            host.newProcess();
            host.launchApp();
            settings = openSettings(host, host.await(MainActivity.class));
            assertEquals(View.GONE, settings.findViewById(R.id.advProfileTv).getVisibility());
            assertEquals(View.GONE, settings.findViewById(R.id.locationTv).getVisibility());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.profileTv).getVisibility());

            synchronized (host.server.store()) {
                // Without display_settings the account screen hides its settings row, so settings
                // can't be reached at all.
                host.server.store().get("envs", 1).put("func", "display_account");
            }
            host.newProcess();
            host.launchApp();
            host.await(MainActivity.class).findViewById(R.id.accountTv).performClick();
            assertEquals(View.GONE, host.await(AccountActivity.class).findViewById(R.id.settingsTv).getVisibility());
        }
    }
}
