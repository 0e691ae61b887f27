/*
 * Sends the password reset request to the server with Volley and reports the outcome to the
 * presenter through one callback. The callback gets the parsed JSON reply on success, or null for
 * any network, HTTP or parse error, so the presenter treats null as failure.
 */
package com.tordatix.clubapp.contract.password_reset;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public class PasswordResetModel implements PasswordResetMvp.Model {
    private PasswordResetMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;

    PasswordResetModel(PasswordResetMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void resetPasswordRequest(JSONObject jsonObject) {
        // The endpoint is the rest_url resource with a fixed path appended, read again on each
        // call.
        String url = context.getString(R.string.rest_url) + "api/user/resetpassword";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> presenter.resetPasswordResponse(response),
                error -> presenter.resetPasswordResponse(null));

        queue.add(jsObjRequest);
    }
}
