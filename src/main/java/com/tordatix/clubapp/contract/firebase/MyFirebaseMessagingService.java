package com.tordatix.clubapp.contract.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.h_2;
import androidx.core.app.k;

import b.g.e.a_2;

import c.a.a.o;
import c.a.a.w.l;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.MyState;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c_2;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyFirebaseMessagingService intercept the incoming messages
 */
public final class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "FCM Service";






    /**
     * Send the token to Tordatix API
     * @param token token from FirebaseMessaging interface
     */
    private void sendRegistrationToServer(String token) {

        SharedPreferences shared = getSharedPreferences("tordatix", MODE_PRIVATE);
        o queue = c.a.a.w.o.a(this);

        // If user already connected
        if (shared.contains("token")) {
            String tok = shared.getString("token", "");

            // The catch covers only params.put; if it throws, nothing is sent and fbreg keeps its
            // previous value.
            try {
                // The new token is saved before the request, so it is kept locally even when
                // registration fails.
                shared.edit().putString("fbtok", token).apply();
                String url = getResources().getString(R.string.rest_url) + "api/fbtok/register/t/" + tok;

                // Request body with the Firebase token
                JSONObject params = new JSONObject();
                params.put("fbtok", token);

                // Create JsonObjectRequest (method 1: POST)
                l stringRequest = new l(1,
                        url,
                        params,
                        response -> {
                            try {
                                // fbreg becomes true for any RESP other than "0"; a missing RESP
                                // or a network error leaves it false.
                                if (response.getString("RESP").equals("0")) {
                                    shared.edit().putBoolean("fbreg", false).apply();
                                } else {
                                    shared.edit().putBoolean("fbreg", true).apply();
                                }
                            } catch (JSONException j) {
                                shared.edit().putBoolean("fbreg", false).apply();
                            }
                        },
                        error -> shared.edit().putBoolean("fbreg", false).apply());

                queue.a(stringRequest);

            } catch (JSONException ignored) { }
        }
    }




    /**
     * Override FirebaseMessagingService callback
     * @param remoteMessage the received message
     */
    @Override
    public void onMessageReceived(c_2 remoteMessage) {

        // There are two types of messages data payload and notification payload.

        remoteMessage.q();

        // Send notification
        if (!MyState.appOnForeground) {
            // MyState.appOnForeground picks the route: a system notification in background, a
            // toast in foreground.
            sendNotification(remoteMessage);
        }

        // Tordatix notification received
        else {
            onNotificationReceived(remoteMessage);
        }
    }





    /**
     * Override FirebaseMessagingService callback
     * FirebaseMessagingService interface callback inform that there is a new token
     * @param refreshedToken the firebase token
     */
    @Override
    public void onNewToken(String refreshedToken) {


        // Update the Firebase token
        sendRegistrationToServer(refreshedToken);
    }





    /**
     * FCM notifications when we are in front of the app
     * @param remoteMessage the received message
     */
    public void onNotificationReceived(c_2 remoteMessage) {

        SharedPreferences shared = getSharedPreferences("tordatix", MODE_PRIVATE);


        // A Toast needs a thread with a Looper, so posting to the main looper lets this method be
        // called from a worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {

            String strToDisplay;

            switch (remoteMessage.p().get("path")) {

                case "part":
                    // The flag is written before the content check, so an unrecognised content
                    // still sets eventNotif even though no toast is shown.
                    shared.edit().putInt("eventNotif", 1).apply();
                    String title = remoteMessage.p().get("title");
                    String sTitle = remoteMessage.p().get("content");

                    StringBuilder builder = new StringBuilder();

                    // content must match one of these French phrases exactly; any other text ends
                    // the runnable with no toast.
                    switch (sTitle) {
                        case "Nouveau message":
                            builder.append(getResources().getString(R.string.msg_received)).append(":\n");
                            break;
                        case "Vous venez d'être invité":
                            builder.append(getResources().getString(R.string.part_received)).append(":\n");
                            break;
                        case "L'évènement a été modifié":
                            builder.append(getResources().getString(R.string.event_modified)).append(":\n ");
                            break;
                        default:
                            return;
                    }

                    builder.append(title);
                    strToDisplay = builder.toString();
                    break;

                case "com":
                    shared.edit().putInt("comNotif", 1).apply();
                    String com = remoteMessage.p().get("title");
                    strToDisplay = getResources().getString(R.string.com_received) + ":\n" + com;
                    break;

                case "invite":
                    shared.edit().putInt("inviteNotif", 1).apply();
                    String inv = remoteMessage.p().get("entity");
                    strToDisplay = getResources().getString(R.string.invite_received) + ":\n" + inv;
                    break;

                default:
                    // An unknown path writes no flag and shows nothing; return leaves only the
                    // posted runnable.
                    return;

            }



            Toast.makeText(this, strToDisplay, Toast.LENGTH_LONG).show();

        });
    }






    /**
     * FCM notifications when the app is in background
     * @param remoteMessage contains the message
     */
    public void sendNotification(c_2 remoteMessage) {

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("path", remoteMessage.p().get("path"));

        if (remoteMessage.p().containsKey("iditem")) {
            // iditem is added only when the message has one, so the receiver must handle a bundle
            // holding only path.
            bundle.putInt("iditem", Integer.valueOf(remoteMessage.p().get("iditem")));
        }

        intent.putExtras(bundle);

        // All notifications share request code 0 and the same target, and extras do not count in
        // intent matching. FLAG_UPDATE_CURRENT therefore rewrites the extras of one shared
        // PendingIntent, and tapping an older notification delivers the latest path and iditem.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long[] pattern = {0, 600, 200, 600};


        h_2.d_2 notificationBuilder = new h_2.d_2(this, "default")
                .c(remoteMessage.p().get("title"))
                .b(remoteMessage.p().get("content"));

        if (remoteMessage.p().containsKey("entity")) {
            notificationBuilder.a(remoteMessage.p().get("entity"));
        }

        else {
            notificationBuilder.a("");
        }

        notificationBuilder.e(R.drawable.ic_stat_notify_icon)
                .a(a_2.a(this, R.color.colorNotif))
                .a(new h_2.c_2()
                        .a(remoteMessage.p().containsKey("fullcontent") ? remoteMessage.p().get("fullcontent") : ""))
                .a(pendingIntent)
                .d(1)
                .a(defaultSoundUri)
                .a(pattern);

        Notification notification = notificationBuilder.a();
        // Set on the built notification so it is dismissed when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        k notificationManager = k.a(getApplicationContext());
        // The id is epoch seconds modulo Integer.MAX_VALUE, so it fits an int; for example,
        // 3,000,000,000 s gives 852,516,353. Messages in the same second get the same id.
        notificationManager.a((int)(new Date().getTime()/1000L%Integer.MAX_VALUE), notification);
    }





    /**
     * Notify the REST API that a FCM notification has been received
     */
    public void setNotificationReceived() {
        o queue = c.a.a.w.o.a(this);
        String url = getResources().getString(R.string.rest_url);

        // Method 0: GET, no listeners
        l stringRequest = new l(0,
                url,
                null,
                null,
                null);
        queue.a(stringRequest);
    }




}
