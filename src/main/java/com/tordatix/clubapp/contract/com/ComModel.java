/*
 * Sends the communication screen's network calls through a shared Volley request queue and hands
 * each JSON reply back to the presenter. Each URL is the rest_url string resource plus an endpoint
 * path that ends with the token. When an ad or message request fails, the presenter gets null and
 * treats the result as empty.
 */
package com.tordatix.clubapp.contract.com;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class ComModel implements ComMvp.Model {
    private ComMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;


    ComModel(ComMvp.Presenter p, Context ctx) {
        context = ctx;
        presenter = p;
        queue = MyRequestQueue.get(ctx);
    }


    @Override
    public void getAdRequest(JSONObject jsonObj, String token) {
        final String url = context.getResources().getString(R.string.rest_url) + "api/advert/get/all/t/" + token;
        // Volley runs these listeners later, after queue.add has returned, so the presenter's
        // getAdResponse call happens asynchronously with either the reply or null.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObj, response -> presenter.getAdResponse(response), error -> presenter.getAdResponse(null));

        queue.add(request);
    }


    @Override
    public void getComRequest(JSONObject jsonObj, String token) {
        final String url = context.getResources().getString(R.string.rest_url) + "api/msg/getallcomuser/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObj, response -> presenter.getComResponse(response), error -> presenter.getComResponse(null));

        queue.add(request);
    }


    @Override
    public void setComSeenRequest(int ucomId, String token) {
        String url = context.getResources().getString(R.string.rest_url) + "api/msg/setseenbi/" + ucomId + "/t/" + token;
        // No listeners are passed, so the reply and any error of this seen-marking request are
        // ignored.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, null, null);
        queue.add(request);
    }
}
