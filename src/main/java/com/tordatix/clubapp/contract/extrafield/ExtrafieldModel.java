/*
 * Builds Volley JSON requests against the REST base URL from resources and hands each reply back
 * to the presenter. Each request method appends the token to the end of the path and queues the
 * request on the queue from MyRequestQueue. It then calls the matching presenter response method,
 * passing the JSON body on success or null on any error, so the presenter must treat null as
 * failure.
 */
package com.tordatix.clubapp.contract.extrafield;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

/**
 * Provide data for the Extrafield MVP pattern
 */

public final class ExtrafieldModel implements ExtrafieldMvp.Model {

    private Context context;
    private RequestQueue queue;
    private ExtrafieldMvp.Presenter presenter;



    /**
     * Called by the presenter, which passes itself in; the queue is fetched once here and reused
     * for every request.
     */
    ExtrafieldModel(ExtrafieldMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }



    @Override
    public void getComEfRequest(JSONObject params, int idev, int idcom, String tok) {
        // POST with params as the JSON body; for example, a token abc gives
        // <rest_url>api/msg/getmodelcom/t/abc.
        String url = context.getResources().getString(R.string.rest_url) + "api/msg/getmodelcom/t/" + tok;

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                params,
                response -> presenter.getComEfResponse(response),
                error -> presenter.getComEfResponse(null));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }



    @Override
    public void getEventCommentRequest(String tok, int idev, JSONObject params) {
        // The event id goes into the path, so idev 12 gives <rest_url>api/event/12/coms/t/<tok>,
        // and params go as the POST body.
        String url = context.getResources().getString(R.string.rest_url) + "api/event/" + idev + "/coms/t/" + tok;

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                params,
                response -> presenter.getEventCommentResponse(response),
                error -> presenter.getEventCommentResponse(null));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }



    @Override
    public void getEventEfRequest(int idev, String tok) {
        // GET with no body; the reply, or null on error, is routed to getEventEfResponse.
        String url = context.getResources().getString(R.string.rest_url) + "api/nef/get/event/" + idev + "/t/" + tok;

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                response -> presenter.getEventEfResponse(response),
                error -> presenter.getEventEfResponse(null));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }



    @Override
    public void getParticipation(int idev, String tok) {
        // Same GET shape as the event-field request, but the reply goes to
        // getParticipationResponse.
        String url = context.getResources().getString(R.string.rest_url) + "api/event/participations/" + idev + "/t/" + tok;

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                response -> presenter.getParticipationResponse(response),
                error -> presenter.getParticipationResponse(null));

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }




}
