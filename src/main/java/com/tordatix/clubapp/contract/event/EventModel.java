/*
 * Sends the event screen's three POST requests to the REST server and hands each JSON reply to the
 * presenter. URLs are built from the rest_url resource, the caller's token and, for events, the
 * MyEnv id and overall values. A failed request passes null to the same presenter callback, so a
 * null response means failure.
 */
package com.tordatix.clubapp.contract.event;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class EventModel implements EventMvp.Model {

    private EventMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;

    EventModel(EventMvp.Presenter presenter, Context context) {
        this.context = context;
        this.presenter = presenter;
        // One request queue, shared by all models, serves all three requests.
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void getAdRequest(JSONObject inputs, String token) {
        String url = context.getResources().getString(R.string.rest_url) + "api/advert/get/all/t/" + token;

        // inputs is sent as the JSON body, while the token travels in the URL path.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, inputs, response -> presenter.getAdResponse(response), error -> presenter.getAdResponse(null));
        queue.add(jsObjRequest);
    }

    @Override
    public void getEventRequest(JSONObject inputs, int idup, String token) {
        // First page: the offset segment is fixed at 0, whereas getMoreEventRequest puts the
        // caller's offset into the same path.
        String url = context.getString(R.string.rest_url) + "api/part/getpart/" + idup + "/o/" + 0 + "/env/" + MyEnv.id + "/ov/" + MyEnv.overall + "/t/" + token;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, inputs, response -> presenter.getEventResponse(response), error -> presenter.getEventResponse(null));
        queue.add(jsObjRequest);
    }

    @Override
    public void getMoreEventRequest(JSONObject inputs, int idup, int offset, String token) {
        String url = context.getString(R.string.rest_url) + "api/part/getpart/" + idup + "/o/" + offset + "/env/" + MyEnv.id + "/ov/" + MyEnv.overall + "/t/" + token;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, inputs, response -> presenter.getMoreEventResponse(response), error -> presenter.getMoreEventResponse(null));
        queue.add(jsObjRequest);
    }
}
