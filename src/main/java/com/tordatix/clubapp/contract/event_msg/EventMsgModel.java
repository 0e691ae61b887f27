/*
 * Sends the screen's two REST calls through Volley: fetching an event's members and posting a
 * message. Each URL is built from the rest_url string resource with the token as a path segment.
 * Both requests are asynchronous, and their results come back only through presenter callbacks. On
 * any Volley error the callback receives null instead of a JSON object.
 */
package com.tordatix.clubapp.contract.event_msg;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class EventMsgModel implements EventMsgMvp.Model {

    /**
     * Kept so resource strings can be read when URLs are built.
     */
    private Context context;
    private RequestQueue queue;
    private EventMsgMvp.Presenter presenter;

    EventMsgModel(EventMsgMvp.Presenter presenter, Context context) {
        super();
        this.presenter = presenter;
        // All model instances share one Volley request queue.
        queue = MyRequestQueue.get(context);
        this.context = context;
    }

    public void getMemRequest(int eventId, String token) {
        // For eventId 12 the URL is "<rest_url>api/event/12/getparts/t/<token>"; paths are
        // appended directly, so rest_url must end with a slash.
        String url =
                context.getResources().getString(R.string.rest_url)
                        + "api/event/"
                        + eventId
                        + "/getparts/t/" + token;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> presenter.getMemResponse(response),
                error -> presenter.getMemResponse(null));
        queue.add(jsonRequest);
    }

    public void sendMsgRequest(JSONObject jsonObject, String token) {
        String url =
                context.getResources().getString(R.string.rest_url)
                        + "api/msg/sendmsg/t/" + token;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                response -> presenter.sendMsgResponse(response),
                error -> presenter.sendMsgResponse(null));
        queue.add(jsonRequest);
    }
}
