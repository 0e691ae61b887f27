/*
 * Sends the employee screen's two network calls, one for the employee list and one for the tribe
 * list, as POST requests with JSON bodies through a shared Volley queue. Each result goes back to
 * the presenter: the parsed JSON on success, or null on any error, which the presenter treats as a
 * failure.
 */
package com.tordatix.clubapp.contract.employee;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class EmpModel implements EmpMvp.Model {

    private EmpMvp.Presenter presenter;
    private RequestQueue queue;
    private Context context;

    EmpModel(EmpMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // All models share one request queue, created once from the application context.
        this.queue = MyRequestQueue.get(context);
    }

    @Override
    public void getEmployeeRequest(String token, JSONObject params) {

        // The session token is appended as the last path segment, after the base URL taken from
        // the rest_url string resource.
        String url = context.getResources().getString(R.string.rest_url) + "api/entity/profiles/t/" + token;

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url, params,
                response -> presenter.getEmployeeResponse(response),
                error -> presenter.getEmployeeResponse(null)
        );

        queue.add(jsonObjectRequest);
    }

    @Override
    public void getTribeRequest(String token, JSONObject params) {

        String url = context.getResources().getString(R.string.rest_url) + "api/entity/profile/list/t/" + token;

        // Same shape as the employee request, sent to the profile list path.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url, params,
                response -> presenter.getTribeResponse(response),
                error -> presenter.getTribeResponse(null)
        );

        queue.add(jsonObjectRequest);
    }

}
