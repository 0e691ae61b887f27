/*
 * Sends the password change to the REST backend with Volley and reports the outcome to the
 * presenter. The token goes in the URL path and the JSON params form the PUT body. The presenter
 * receives the parsed response on success, or null on any error.
 */
package com.tordatix.clubapp.contract.account_setting_security_password;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public class PasswordEditModel implements PasswordEditMvp.Model{

    private Context context;
    private PasswordEditMvp.Presenter presenter;
    private RequestQueue queue;

    PasswordEditModel(PasswordEditMvp.Presenter presenter, Context context){
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void updatePasswordRequest(String token, JSONObject params) {
        // The base comes from the rest_url resource and no slash is added before the fixed path,
        // so the base must end with one; the token is appended directly after the path.
        String url = context.getString(R.string.rest_url) + "api/user/pwupdate/t/" + token;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT, url, params, response -> {
            presenter.updatePasswordResponse(response);
        }, error -> {
            // Every Volley error, including non-2xx HTTP statuses and timeouts, collapses to null,
            // so the presenter shows one generic error for all of them.
            presenter.updatePasswordResponse(null);
        });

        queue.add(jsonObjectRequest);
    }
}
