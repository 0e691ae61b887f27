package com.tordatix.clubapp.contract.main;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

/**
 * Model side of MainMvp. It uses one request queue shared by all models, built from the application context.
 */
public final class MainModel implements MainMvp.Model {
    private Context context;
    private RequestQueue queue;
    private MainMvp.Presenter presenter;

    // constructor
    MainModel(MainPresenter presenter, Context context) {
        this.context = context;
        this.presenter = presenter;
        this.queue = MyRequestQueue.get(context);
    }

    // volley get slug info (POST)
    @Override
    public void getSlugRequest(JSONObject body) {
        // rest_url must end with "/" for these paths to join correctly.
        String url = context.getResources().getString(R.string.rest_url) + "api/env/getslug";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                response -> presenter.getSlugResponse(response),
                error -> presenter.getSlugResponse(null));
        queue.add(request);
    }

    // volley get unseen content (GET)
    @Override
    public void hasUnseenRequest(String token) {
        // MyEnv.id, MyEnv.overall and token go into the path as plain text, without escaping.
        String url = context.getResources().getString(R.string.rest_url) + "api/user/unseen/env/" + MyEnv.id + "/ov/" + MyEnv.overall + "/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> presenter.hasUnseenResponse(response),
                error -> presenter.hasUnseenResponse(null));
        queue.add(request);
    }

    // volley logout request (POST)
    @Override
    public void logoutRequest(JSONObject body) {
        String url = context.getResources().getString(R.string.rest_url) + "api/tok/rtok";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                response -> presenter.logoutResponse(response),
                error -> presenter.logoutResponse(null));
        queue.add(request);
    }
}
