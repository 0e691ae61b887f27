/*
 * Checks the splash screen. With the backend up, it loads the environment, fills MyEnv with its
 * id, functions, primary colour and server host, and opens login with a true "splash" extra. With
 * the server stopped, it shows the error toast and finishes.
 */
package com.tordatix.clubapp.contract.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.my_class.MyEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loadsEnvironmentBySlugThenOpensLogin() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.launchApp();
            LoginActivity login = host.await(LoginActivity.class);
            assertTrue(login.getIntent().getBooleanExtra("splash", false));
            assertEquals(1, MyEnv.id);
            assertTrue(MyEnv.hasFunc("register_user"));
            assertEquals("#1565C0", MyEnv.colorPrimary);
            assertEquals(host.server.baseUrl().replaceAll("^http://|/$", ""), MyEnv.url);
        }
    }

    @Test
    public void withoutBackendShowsErrorAndFinishes() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.server.stop();
            SplashActivity activity = (SplashActivity) host.launchApp();
            // The failure arrives asynchronously, so the test waits on isFinishing instead of
            // checking right after launch.
            host.until("closed", activity::isFinishing);
            assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
    }
}
