/*
 * Checks the stored login token with the server as soon as an instance is built. When preferences
 * hold a "token", it is POSTed with the environment slug from resources. A RESP of "0", or a
 * server error that produced a response, sends the user to login and clears preferences. Any other
 * RESP stores the DATA array, sorted by TribeSort, as "admjson" and may update the profile picture
 * URL in both MyEnv.picture and preferences. The context must be an Activity, because logout casts
 * it to finish the screen.
 */
package com.tordatix.clubapp.my_class;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckToken {

    // class
    private Context context;

    // vars
    private RequestQueue queue;
    private MyPreferences prefs;
    /**
     * Kept from the request so the response handler can compare it with the token stored by then.
     */
    private String token;

    public CheckToken(Context context) {
        this.context = context;
        queue = MyRequestQueue.get(this.context);
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(this.context.getApplicationContext());
        checkToken();
    }

// ======================================================= check token

    private void checkToken() {
        // With no stored token, no request is sent at all.
        if (prefs.contains("token")) {
            JSONObject jsonObject = new JSONObject();
            try {
                token = prefs.getString("token");
                jsonObject.put("token", token);
                jsonObject.put("env_slug", context.getString(R.string.slug));
            } catch (JSONException e) {
                // A failure while building the body sets it to null, so the request is skipped.
                jsonObject = null;
            }
            if (jsonObject != null) {
                checkTokenRequest(jsonObject);
            }
        }
    }

// ======================================================= check token request

    private void checkTokenRequest(final JSONObject jsonObject) {
        final String url = context.getResources().getString(R.string.rest_url) + "api/tok/check";
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, this::checkTokenResponse, error -> {
            if (error.networkResponse != null) {
                checkTokenResponse(null);
            }
        });
        // A failed request that got a server response is handled as null and leads to logout;
        // one that never reaches the server or times out changes nothing.
        queue.add(postRequest);
    }

    private void checkTokenResponse(JSONObject response) {
        // An answer about a token that is no longer the stored one (its user has logged out since)
        // changes nothing.
        if (!token.equals(prefs.getString("token"))) {
            return;
        }
        if (response != null) {
            try {
                String resp = response.getString("RESP");
                // Only "0" counts as invalid; any other RESP value is handled as a valid token.
                if (resp.equals("0")) {
                    // invalid token
                    intentLoginActivity();
                } else {
                    // valid token
                    TribeSort tribeSort = new TribeSort();
                    // getJSONArray throws when DATA is missing or is not an array, which sends
                    // control to the catch that blanks "admjson".
                    String sortedJson = tribeSort.sortJson(response.getJSONArray("DATA"));
                    prefs.putString("admjson", sortedJson);

                    // set profile picture url
                    if (response.has("user") && !response.isNull("user")) {
                        JSONObject obj = response.getJSONObject("user");
                        // An empty picture comes back as the text "[]". Calling getJSONObject on
                        // it would throw and blank "admjson", so it is skipped here.
                        if (obj.has("picture") && !obj.isNull("picture") && !obj.getString("picture").equals("[]")) {
                            JSONObject pictureObj = obj.getJSONObject("picture");
                            String picture_url;
                            // The sizes are tried in the order small, medium, large, and the first
                            // non-null one wins. Suppose MyEnv.picture is "a": a small of "a"
                            // returns without writing, while a small of "b" stores "b" in both
                            // places.
                            if (pictureObj.has("small") && !pictureObj.isNull("small")) {
                                picture_url = pictureObj.getString("small");
                                if (MyEnv.picture == null || (MyEnv.picture != null && !MyEnv.picture.equals(picture_url))) {
                                    MyEnv.picture = picture_url;
                                } else {
                                    return;
                                }
                            } else if (pictureObj.has("medium") && !pictureObj.isNull("medium")) {
                                picture_url = pictureObj.getString("medium");
                                if (MyEnv.picture == null || (MyEnv.picture != null && !MyEnv.picture.equals(picture_url))) {
                                    MyEnv.picture = picture_url;
                                } else {
                                    return;
                                }
                            } else if (pictureObj.has("large") && !pictureObj.isNull("large")) {
                                picture_url = pictureObj.getString("large");
                                if (MyEnv.picture == null || (MyEnv.picture != null && !MyEnv.picture.equals(picture_url))) {
                                    MyEnv.picture = picture_url;
                                } else {
                                    return;
                                }
                            } else {
                                // With no usable size, neither MyEnv nor preferences change.
                                return;
                            }
                            prefs.putString("profile_picture", picture_url);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error blanks only the stored admin data and keeps the user logged in,
                // unlike a RESP of "0".
                prefs.putString("admjson", "");
            }
        } else {
            intentLoginActivity();
        }
    }

    /**
     * Opens login in a new task (Back from it closes the app), finishes the current activity, then
     * clears all stored preferences including the token.
     */
    private void intentLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
        prefs.clear();
    }
}
