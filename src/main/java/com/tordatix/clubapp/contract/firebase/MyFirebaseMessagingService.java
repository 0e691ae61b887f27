/*
 * Receives Firebase Cloud Messaging events and turns them into user-visible alerts or a server
 * registration. A new push token is stored under fbtok and posted to the REST API when a login
 * token is saved, and the fbreg preference records whether the server accepted it. Incoming
 * messages are routed by the shared MyState.appOnForeground flag. In the background, a system
 * notification that opens MainActivity is posted; in the foreground, a per-type flag is written to
 * the tordatix preferences and a toast may be shown. The data keys path, title, content, entity,
 * iditem and fullcontent drive both routes.
 */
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.MyRequestQueue;
import com.tordatix.clubapp.my_class.MyState;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyFirebaseMessagingService intercept the incoming messages
 */
public final class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "FCM Service";

    // Each notification gets the next id, starting from the epoch second the process started.
    private static int notificationId = (int)(new Date().getTime()/1000L%Integer.MAX_VALUE);






    /**
     * Send the token to Tordatix API
     * @param token token from FirebaseMessaging interface
     */
    private void sendRegistrationToServer(String token) {

        // Same preferences file the foreground handler writes. token holds the user's API token,
        // while fbtok and fbreg are written here; without a stored token nothing is saved or sent.
        SharedPreferences shared = getSharedPreferences("tordatix", MODE_PRIVATE);
        RequestQueue queue = MyRequestQueue.get(this);

        // If user already connected
        if (shared.contains("token")) {
            String tok = shared.getString("token", "");

            try {
                // The new token is saved before the request, so fbtok holds it even if
                // registration fails; fbreg tells the two cases apart.
                shared.edit().putString("fbtok", token).apply();
                String url = getResources().getString(R.string.rest_url) + "api/fbtok/register/t/" + tok;

                // Request body with the Firebase token
                JSONObject params = new JSONObject();
                params.put("fbtok", token);

                // Create JsonObjectRequest
                JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                        url,
                        params,
                        response -> {
                            try {
                                // Any RESP other than the string "0" counts as registered. A reply
                                // without RESP throws and is recorded as not registered, and so is
                                // any network error below.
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

                queue.add(stringRequest);

            } catch (JSONException ignored) { }
        }
    }




    /**
     * Override FirebaseMessagingService callback
     * @param remoteMessage the received message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // There are two types of messages data payload and notification payload.

        remoteMessage.getFrom();

        // Send notification
        if (!MyState.appOnForeground) {
            // Background case: build a system notification from the data payload.
            sendNotification(remoteMessage);
        }

        // Tordatix notification received
        else {
            // Foreground case: no system notification, only the in-app toast handling.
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
    public void onNotificationReceived(RemoteMessage remoteMessage) {

        SharedPreferences shared = getSharedPreferences("tordatix", MODE_PRIVATE);


        // Firebase calls onMessageReceived off the main thread, so the toast work is posted to a
        // handler on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {

            String strToDisplay;

            // A missing path becomes the string "null" and falls to default, which returns without
            // a toast, as does any unknown path.
            switch (String.valueOf(remoteMessage.getData().get("path"))) {

                case "part":
                    // The flag is written before the content check, so it stays set even when the
                    // content below matches no case and no toast is shown.
                    shared.edit().putInt("eventNotif", 1).apply();
                    String title = remoteMessage.getData().get("title");
                    String sTitle = remoteMessage.getData().get("content");

                    StringBuilder builder = new StringBuilder();

                    // Only three exact content strings produce a toast. The server text is
                    // replaced by the matching prefix from resources, followed by the title.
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
                    String com = remoteMessage.getData().get("title");
                    // For example, a title X gives the com_received string, then ":", a line break
                    // and X.
                    strToDisplay = getResources().getString(R.string.com_received) + ":\n" + com;
                    break;

                case "invite":
                    shared.edit().putInt("inviteNotif", 1).apply();
                    // Invitation toasts use the entity key rather than the title.
                    String inv = remoteMessage.getData().get("entity");
                    strToDisplay = getResources().getString(R.string.invite_received) + ":\n" + inv;
                    break;

                default:
                    return;

            }



            Toast.makeText(this, strToDisplay, Toast.LENGTH_LONG).show();

        });
    }






    /**
     * FCM notifications when the app is in background
     * @param remoteMessage contains the message
     */
    public void sendNotification(RemoteMessage remoteMessage) {

        // CLEAR_TOP reuses a MainActivity already in the task and removes activities above it; the
        // bundle tells it which path and item to open.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("path", remoteMessage.getData().get("path"));

        if (remoteMessage.getData().containsKey("iditem")) {
            // iditem must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException before any notification is shown.
            bundle.putInt("iditem", Integer.valueOf(remoteMessage.getData().get("iditem")));
        }

        intent.putExtras(bundle);

        // Extras do not count in intent matching, so each notification's id is also its request
        // code: every notification keeps its own PendingIntent, path and iditem.
        int id = ++notificationId;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Vibration timing in milliseconds: no delay, 600 on, 200 off, 600 on.
        long[] pattern = {0, 600, 200, 600};


        // Posted on the channel whose id is "default".
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("content"));

        if (remoteMessage.getData().containsKey("entity")) {
            notificationBuilder.setContentInfo(remoteMessage.getData().get("entity"));
        }

        else {
            // Without an entity key, the content info is set to an empty string.
            notificationBuilder.setContentInfo("");
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_icon)
                .setColor(ContextCompat.getColor(this, R.color.colorNotif))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(remoteMessage.getData().containsKey("fullcontent") ? remoteMessage.getData().get("fullcontent") : ""))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setVibrate(pattern);

        Notification notification = notificationBuilder.build();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Uses the same id as the request code, so each message shows as a separate notification
        // rather than replacing the previous one.
        notificationManager.notify(id, notification);
    }





    /**
     * Notify the REST API that a FCM notification has been received
     */
    public void setNotificationReceived() {
        // Sends a GET to the bare REST base URL; with null listeners, both the reply and any error
        // are dropped.
        RequestQueue queue = MyRequestQueue.get(this);
        String url = getResources().getString(R.string.rest_url);

        // No listeners
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                null,
                null);
        queue.add(stringRequest);
    }




}
