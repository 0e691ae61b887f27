/*
 * Robolectric tests of the main screen. They check which bottom tabs, drawer lock and account icon
 * follow from an environment's func value, the unseen-count badges, the contact and logout drawer
 * items, how an ended or unreachable session is handled, and the file types and adverts the server
 * sends. setFunc changes the first envs row under the store's lock before login. badge reads a
 * tab's count view. unseen fetches the same counts over HTTP with the saved token, so the badges
 * are checked against live server values rather than fixed numbers.
 */
package com.tordatix.clubapp.contract.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account.AccountActivity;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.my_model.Extension;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This preferences file holds the session token found after login.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tordatix", 0);
    }

    /** The badge count shown on a bottom tab, or null when it has none. */
    private static String badge(MainActivity main, int tabId) {
        // A missing tab view and a tab with no notifTv both give null, so null stands for no
        // badge.
        View tab = main.findViewById(tabId);
        TextView count = tab == null ? null : tab.findViewById(R.id.notifTv);
        return count == null ? null : count.getText().toString();
    }

    /** The unseen counts the server gives the logged-in user. */
    private static JSONObject unseen(AppHost host) throws Exception {
        // Builds the unseen URL with env 1, ov 1 and the token from preferences. With no token
        // saved, the last path segment is empty.
        java.net.URL url = new java.net.URL(host.server.baseUrl() + "api/user/unseen/env/1/ov/1/t/"
                + prefs().getString("token", ""));
        // The try block closes the stream. The whole body is decoded as UTF-8, and its MSG object
        // holds counts such as nbpart, nbcom and nbinv.
        try (java.io.InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                    .getJSONObject("MSG");
        }
    }

    private static void setFunc(AppHost host, String func) {
        // The store is changed while holding its lock, as the other tests here do when they touch
        // it.
        synchronized (host.server.store()) {
            JSONObject env = host.server.store().table("envs").get(0);
            try {
                env.put("func", func);
            } catch (org.json.JSONException e) {
                // JSONException is a checked exception, so it is rethrown unchecked and the helper
                // needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void tabsAccountIconAndUnseenBadgesFollowTheEnvironment() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            // Waits for the tribe badge to appear, then settles so that the remaining badges are
            // drawn before the checks.
            host.until("badges", () -> badge(main, R.id.navigation_tribe) != null);
            host.settle();
            BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
            // With the default func, five tabs are present, the account icon shows the letter A
            // and the drawer stays locked closed.
            assertEquals(5, nav.getMenu().size());
            assertEquals(View.VISIBLE, main.findViewById(R.id.accountTv).getVisibility());
            assertEquals("A", ((TextView) main.findViewById(R.id.accountTv)).getText().toString());
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START));
            // Each badge must equal the server's count for its tab, and the employee tab shows no
            // badge at all.
            JSONObject unseen = unseen(host);
            assertEquals(unseen.getString("nbpart"), badge(main, R.id.navigation_event));
            assertEquals(unseen.getString("nbcom"), badge(main, R.id.navigation_com));
            assertEquals(unseen.getString("nbinv"), badge(main, R.id.navigation_tribe));
            assertNull(badge(main, R.id.navigation_employee));
        }
        // The second part runs on its own host, with func set to whoswho,display_more before
        // login.
        try (AppHost host = AppHost.start()) {
            setFunc(host, "whoswho,display_more");
            MainActivity main = host.login("ann@example.com", "annpass1");
            // With no tribe tab in this setup, the com badge is waited for instead.
            host.until("badges", () -> badge(main, R.id.navigation_com) != null);
            host.settle();
            BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
            // This func leaves three tabs without the tribe tab, unlocks the drawer and hides the
            // account icon.
            assertEquals(3, nav.getMenu().size());
            assertNull(nav.getMenu().findItem(R.id.navigation_tribe));
            assertEquals(unseen(host).getString("nbpart"), badge(main, R.id.navigation_event));
            assertNull(badge(main, R.id.navigation_employee));
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                    ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START));
            assertEquals(View.GONE, main.findViewById(R.id.accountTv).getVisibility());
        }
    }

    @Test
    public void drawerContactsSupportAndLogsOut() throws Exception {
        try (AppHost host = AppHost.start()) {
            // func is set to display_more before login. The contact and logout items are then
            // fired directly through the drawer's menu.
            setFunc(host, "display_more");
            MainActivity main = host.login("ann@example.com", "annpass1");
            host.settle();
            NavigationView drawer = main.findViewById(R.id.navigationView);

            drawer.getMenu().performIdentifierAction(R.id.contact, 0);
            // The contact item asks first, and its positive button goes on to the mail.
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            host.settle();
            // The last intent sent outside the app carries the mail in its EXTRA_INTENT extra. The
            // mail goes to the mail string, with the support_request subject.
            Intent mail = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals(main.getString(R.string.mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals(main.getString(R.string.support_request), mail.getStringExtra(Intent.EXTRA_SUBJECT));

            // The token is read before logout because logging out removes it from preferences.
            // Afterwards the server must no longer know it.
            String token = prefs().getString("token", null);
            drawer.getMenu().performIdentifierAction(R.id.logout, 0);
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            host.await(LoginActivity.class);
            assertNull(host.server.store().userByToken(token));
            assertFalse(prefs().contains("token"));
        }
    }

    @Test
    public void anEndedSessionOpensALoginThatBackCloses() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            host.settle();
            synchronized (host.server.store()) {
                // Clearing the server's tokens ends the session while the app still holds its
                // token.
                host.server.store().table("tokens").clear();
            }
            // Opening the account leads to the login screen, because the session has ended.
            main.findViewById(R.id.accountTv).performClick();
            host.await(LoginActivity.class).onBackPressed();
            host.settle();
            // Pressing back on that login leaves no current activity, so it closes the app instead
            // of returning to the main screen.
            assertNull(host.current());
        }
    }

    @Test
    public void aSessionCheckThatCannotReachTheServerKeepsTheLogin() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            host.settle();
            // With the server stopped, the session check gets no answer. The account screen must
            // still open, and the token must stay saved.
            host.server.stop();
            main.findViewById(R.id.accountTv).performClick();
            host.await(AccountActivity.class);
            host.settle();
            assertTrue(host.current() instanceof AccountActivity);
            assertTrue(prefs().contains("token"));
        }
    }

    @Test
    public void fileTypesAndAdvertsComeFromTheServer() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            // Extension's static lists are filled after login, and mimeTypesImage becoming
            // non-null shows they have arrived.
            host.until("file types", () -> Extension.mimeTypesImage != null);
            assertTrue(Extension.imageExtList.contains("png"));
            assertTrue(java.util.Arrays.asList(Extension.mimeTypesImage).contains("image/png"));
            // An upper-case PDF extension at the end of a URL still maps to Extension.PDF.
            assertEquals(Extension.PDF, Extension.getExtensionType("http://h/kit-list.PDF"));

            RecyclerView list = main.findViewById(R.id.recyclerView);
            // The adapter must hold more than four rows and report view type 2 at index 4 before
            // the advert is searched for.
            host.until("the fifth row is an advert", () -> list.getAdapter() != null
                    && list.getAdapter().getItemCount() > 4 && list.getAdapter().getItemViewType(4) == 2);
            // Scrolling brings the fifth row on screen so that its view exists as a child of the
            // list, which is where findAd looks.
            list.scrollToPosition(4);
            host.until("advert row", () -> findAd(list) != null);
            findAd(list).performClick();
            host.settle();
            Intent open = host.external.get(host.external.size() - 1);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // Tapping the advert opens its link with an ACTION_VIEW intent.
            assertEquals("http://www.example.com", open.getDataString());
        }
    }

    /**
     * Returns the first child row that holds an adIv view, or null when no current child has one.
     */
    private static View findAd(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View ad = group.getChildAt(i).findViewById(R.id.adIv);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }
}
