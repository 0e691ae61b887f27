/*
 * Runs at launch to fetch this app's environment settings from the REST API, sending the slug
 * string resource. On a response with RESP "1", the MSG object's values are copied into the static
 * MyEnv fields. The app then opens LoginActivity and closes the splash. A failed request, a
 * malformed reply or any other RESP value shows an error toast and finishes the activity. The
 * request queue is created lazily and is cancelled and stopped in onDestroy.
 */
package com.tordatix.clubapp.contract.splash_screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.my_class.MyEnv;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashActivity extends AppCompatActivity{
    private RequestQueue requestQueue;

    private void finishActivityWithError() {
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        finish();
    }
    //------------------------------------------------------
    //  Methods
    //------------------------------------------------------

    private void getSlug() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("slug", getString(R.string.slug));
        } catch (Exception e) {
            // A failed put leaves the body null, which routes to the error path below.
            jsonObject = null;
        }
        if (jsonObject != null) {
            getSlugRequest(jsonObject);
        } else {
            finishActivityWithError();
        }
    }

    private void getSlugRequest(JSONObject jsonObject) {
        // Getting API url
        String url = getResources().getString(R.string.rest_url);
        // The path is appended with no separator, so the resource value must end with a slash.
        url += "api/env/getslug";
        // Creating the request
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                this::getSlugResponse,
                error -> getSlugResponse(null));
        // Volley request
        if (requestQueue == null) {
            // Built from the application context so the queue does not hold a reference to the
            // activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    private void getSlugResponse(JSONObject jsonObject) {
        if(jsonObject != null){
            try {
                boolean resp = jsonObject.getString("RESP").equals("1");
                if(resp){
                    JSONObject msgObject = jsonObject.getJSONObject("MSG");
                    // Absent keys default to 0 or null instead of throwing, but a MSG that is not
                    // an object throws JSONException and ends in the error toast.
                    MyEnv.id = msgObject.has("id") ? msgObject.getInt("id") : 0;
                    MyEnv.overall = msgObject.has("overall") ? msgObject.getInt("overall") : 0;
                    MyEnv.func = msgObject.has("func") ? msgObject.getString("func") : null;
                    MyEnv.url = msgObject.has("default_url") ? msgObject.getString("default_url") : null;
                    MyEnv.colorPrimary = msgObject.has("app_primary") ? msgObject.getString("app_primary") : null;
                    MyEnv.colorPrimaryDark = msgObject.has("app_primary_dark") ? msgObject.getString("app_primary_dark") : null;
                    MyEnv.colorAccent = msgObject.has("app_accent") ? msgObject.getString("app_accent") : null;
                    // intenting LoginActivity
                    intentLoginActivity();
                    // Breaking
                    return;
                }
            } catch (JSONException e) {}
        }
        // Error request
        finishActivityWithError();
    }

    private void intentLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra flag lets LoginActivity know it was started from the splash screen.
        intent.putExtra("splash", true);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back from login does not
        // return to it.
        finish();
    }

    //------------------------------------------------------
    //  Activity methods
    //------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the request chain; the activity sets no layout of its own.
        getSlug();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // A predicate that is always true cancels every pending request, so no response
            // callback arrives after the activity is gone.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
