/*
 * Sends the logout request by posting the given JSON to the REST base URL plus a fixed path, on
 * the shared Volley queue. The JSON reply goes to the presenter, or null on any error, so
 * logoutResponse handles both outcomes.
 */
package com.tordatix.clubapp.contract.account;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class AccountModel implements AccountMvp.Model {

    private AccountMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;

    AccountModel(AccountMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void logoutRequest(JSONObject data) {
        // R.string.rest_url must end with a slash, because the path is appended directly.
        String url = context.getResources().getString(R.string.rest_url) + "api/tok/rtok";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                data,
                response-> presenter.logoutResponse(response),
                error-> presenter.logoutResponse(null));
        queue.add(jsonObjectRequest);
    }
}
