/*
 * Robolectric tests of the security screen under settings. openSecurity logs in, walks from the
 * main screen through settings to security and returns that screen; other tests reuse it. The test
 * taps the password row, backs out, then taps the billing row.
 */
package com.tordatix.clubapp.contract.account_setting_security;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivityTest;
import com.tordatix.clubapp.contract.account_setting_security_billing.BillingActivity;
import com.tordatix.clubapp.contract.account_setting_security_password.PasswordEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    /** From the main screen: account, settings, security. */
    public static SecurityActivity openSecurity(AppHost host, String email, String password) {
        // login returns the main screen, which is the start point that openSettings expects.
        SettingActivity settings = SettingActivityTest.openSettings(host, host.login(email, password));
        return SettingActivityTest.open(host, settings, R.id.securityTv, SecurityActivity.class);
    }

    @Test
    public void rowsOpenPasswordAndBilling() throws Exception {
        try (AppHost host = AppHost.start()) {
            SecurityActivity security = openSecurity(host, "ann@example.com", "annpass1");
            security.findViewById(R.id.passwordTv).performClick();
            // Back must land on the security screen again, so it is awaited fresh before the
            // billing row is tapped.
            host.await(PasswordEditActivity.class).onBackPressed();
            host.await(SecurityActivity.class).findViewById(R.id.billingTv).performClick();
            host.await(BillingActivity.class);
        }
    }
}
