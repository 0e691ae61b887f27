/*
 * Sends the event detail screen's REST calls through Volley and hands each reply back to the
 * presenter. Every method builds a URL from the rest_url resource plus a fixed path, ids and the
 * token, queues one JsonObjectRequest, and returns at once. The result arrives later in the
 * matching presenter Response method. A failed request hands that method null instead of a
 * JSONObject, so each Response method has to treat null as failure. Calls only queue work, so
 * several requests can be in flight together and their replies may come back in any order.
 */
package com.tordatix.clubapp.contract.event_detail;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class EventDetailModel implements EventDetailMvp.Model {
    /**
     * Receives every reply. It is set once in the constructor and called only from the Volley
     * listeners below.
     */
    private EventDetailMvp.Presenter presenter;
    private RequestQueue queue;
    private Context context;

    /**
     * The queue is shared by all models and built once from the application context of the
     * context given here. The same context is kept to read the base URL on every call.
     */
    EventDetailModel(EventDetailMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        queue = MyRequestQueue.get(context);
        this.context = context;
    }

    @Override
    public void getEventDetailRequest(JSONObject jsonObject, String token){
        // Paths are appended straight onto the rest_url resource, so it has to end with a slash.
        // The token always goes last, after "/t/".
        String url = context.getResources().getString(R.string.rest_url) + "api/part/getpartbyid/t/" + token;
        // The body goes out as JSON. Volley's JsonObjectRequest also routes a success reply whose
        // body is not a JSON object to the error listener. The presenter then sees null here too,
        // and it never gets a status code either way.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> presenter.getEventDetailResponse(response),
                error -> presenter.getEventDetailResponse(null));
        queue.add(request);
    }

    @Override
    public void getMsgRequest(JSONObject jsonObject, String token){
        String url = context.getResources().getString(R.string.rest_url) + "api/part/getmsgbypart/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> presenter.getMsgResponse(response),
                error -> presenter.getMsgResponse(null));
        queue.add(request);
    }

    @Override
    public void getTribeRighRequest(int iduser, int idae, String token){
        // MyEnv.id and MyEnv.overall are read at call time, not stored. For example, iduser 5 and
        // idae 9 give rest_url + "api/user/5/entity/9/getRoles/env/", followed by those two
        // values, "/ov/" between them, and then "/t/" and the token.
        String url = context.getResources().getString(R.string.rest_url) + "api/user/" + iduser + "/entity/" + idae + "/getRoles/env/" + MyEnv.id + "/ov/" + MyEnv.overall + "/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> presenter.getTribeRightResponse(response),
                error -> presenter.getTribeRightResponse(null));
        queue.add(request);
    }

    @Override
    public void saveEventRequest(JSONObject jsonObject, String token) {
        String url = context.getResources().getString(R.string.rest_url) + "api/part/setparticipationfromlogin/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, jsonObject,
                response -> presenter.saveEventResponse(response),
                error -> presenter.saveEventResponse(null));
        queue.add(request);
    }

    @Override
    public void getEventEfRequest(int idevent, String token){
        String url = context.getResources().getString(R.string.rest_url) + "api/nef/get/event/" + idevent + "/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> presenter.getEventEfResponse(response),
                error -> presenter.getEventEfResponse(null));
        queue.add(request);
    }

    @Override
    public void getInvitedMemRequest(int idevent, String token){
        String url = context.getResources().getString(R.string.rest_url) + "api/event/participations/" + idevent + "/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> presenter.getInvitedMemResponse(response),
                error -> presenter.getInvitedMemResponse(null));
        queue.add(request);
    }

    @Override
    public void deleteEventRequest(int idevent, String token){
        String url = context.getResources().getString(R.string.rest_url) + "api/event/" + idevent + "/delete/t/" + token;
        // DELETE sends no body. An empty reply body would fail JSON parsing and reach
        // deleteEventResponse as null, the same as a network error.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, null,
                response -> presenter.deleteEventResponse(response),
                error -> presenter.deleteEventResponse(null));
        queue.add(request);
    }
}
