/*
 * Tests the push messaging service, created the way Robolectric builds a real service, by calling
 * onNewToken and onMessageReceived directly. A new token must reach both the server and the shared
 * preferences. While the app is in front, a message becomes a toast; while it is in the
 * background, it becomes a notification whose content intent the host relaunches. The tests share
 * the "tordatix" preferences file and the shadow notification manager. They also check how an
 * opened notification behaves when its invitation has vanished and how many preference listeners
 * remain.
 */
package com.tordatix.clubapp.contract.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com.ComFragment;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the service and these tests read the same "tordatix" file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("tordatix", 0);
    }

    /** The messaging service as Google's service would start it. */
    private static MyFirebaseMessagingService service() {
        // create() runs the service's onCreate, so its methods are called on a fully created
        // instance.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage comMessage() {
        // The path data value "com" routes the message to communications; the title is what the
        // toast and notification show.
        return new RemoteMessage.Builder("club").addData("path", "com").addData("title", "Kit pickup")
                .addData("content", "New com").addData("entity", "Team A").build();
    }

    @Test
    public void newTokenRegistersWithTheServer() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("bob@example.com", "bobpass1");
            service().onNewToken("fcm-token-2");
            // Registration runs asynchronously, so the test polls the fbtokens rows of user 2
            // under the store lock until the new token appears.
            host.until("new token", () -> {
                synchronized (host.server.store()) {
                    for (JSONObject row : host.server.store().where("fbtokens", "iduser", 2)) {
                        if ("fcm-token-2".equals(row.optString("fbtok"))) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            assertEquals("fcm-token-2", prefs().getString("fbtok", null));
            // fbreg becomes true only after registration completes, so it is awaited separately
            // from the stored token.
            host.until("registered", () -> prefs().getBoolean("fbreg", false));
        }
    }

    @Test
    public void messageInFrontShowsAToastAndSetsTheFlag() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            service().onMessageReceived(comMessage());
            host.settle();
            // In front, a com message gives a toast made of com_received, a colon, a line break
            // and the title, and sets comNotif to 1.
            assertEquals(main.getString(R.string.com_received) + ":\nKit pickup", ShadowToast.getTextOfLatestToast());
            assertEquals(1, prefs().getInt("comNotif", 0));
        }
    }

    @Test
    public void messageInFrontWithoutAPathShowsNothing() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("ann@example.com", "annpass1");
            service().onMessageReceived(new RemoteMessage.Builder("club").addData("title", "Club news")
                    .addData("content", "Hello").build());
            host.settle();
            // Without a path key the message is ignored in front: no toast is made.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    private static RemoteMessage partMessage(String iditem) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("club").addData("path", "part")
                .addData("title", "Training").addData("content", "Nouveau message");
        // A null iditem leaves the key out, so the notification opens no particular event.
        return (iditem == null ? builder : builder.addData("iditem", iditem)).build();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messagesInBackgroundPostNotificationsThatOpenTheirOwnItem() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("dan@example.com", "danpass1");
            // Sending the app home puts it in the background, where messages are posted as
            // notifications instead of toasts.
            host.home();
            // two messages in the same second
            service().onMessageReceived(partMessage("1"));
            service().onMessageReceived(comMessage());
            List<Notification> all = notifications();
            // Two notifications prove the second message did not replace the first.
            assertEquals(2, all.size());
            // the shadow keeps notifications in a map, so their order is not the posting order
            Notification event = all.get(0), com = all.get(1);
            if (!shadowOf(com).getContentText().toString().contains("New com")) { event = all.get(1); com = all.get(0); }
            assertTrue(shadowOf(com).getContentText().toString().contains("New com"));

            // Relaunching the com notification's saved intent opens MainActivity on the com tab
            // with ComFragment shown.
            MainActivity main = (MainActivity) host.launch(shadowOf(com.contentIntent).getSavedIntent());
            host.settle();
            assertEquals(R.id.navigation_com,
                    ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ComFragment);

            host.home();
            host.launch(shadowOf(event.contentIntent).getSavedIntent());
            // The part notification carries its iditem of 1 as the id extra of the detail screen.
            assertEquals(1, host.await(EventDetailActivity.class).getIntent().getIntExtra("id", 0));
        }
    }

    @Test
    public void notificationOfAnInvitationWithdrawnSinceStopsLoadingAndCancels() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("ann@example.com", "annpass1");
            host.home();
            service().onMessageReceived(partMessage("6"));
            Store store = host.server.store();
            synchronized (store) {
                // Removing participation 6 after the notification is posted leaves it pointing at
                // an invitation that no longer exists.
                store.remove("participations", store.get("participations", 6));
            }
            host.launch(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
            EventDetailActivity detail = host.await(EventDetailActivity.class);
            // The detail screen must still finish loading; its no button then returns to
            // MainActivity.
            host.until("loaded", () -> detail.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            detail.findViewById(R.id.noButton).performClick();
            host.await(MainActivity.class);
        }
    }

    @Test
    public void messageInFrontAfterOpeningFromANotificationReachesTheShownListOnly() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("ann@example.com", "annpass1");
            host.home();
            service().onMessageReceived(partMessage(null));
            // Main loads its events list, then the notification's one replaces it before it showed
            host.launch(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
            host.settle();
            service().onMessageReceived(partMessage(null));
            host.settle();
            // Once the app is in front, the second message is shown as a toast that includes the
            // title.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Training"));
            Field listeners = prefs().getClass().getDeclaredField("mListeners");
            listeners.setAccessible(true);
            // Reads the platform preferences' private listener map by reflection. Exactly one
            // registered listener means only the shown list reacts to the message.
            assertEquals(1, ((Map<?, ?>) listeners.get(prefs())).size());
        }
    }
}
