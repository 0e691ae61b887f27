/*
 * Sends the add-child request. It posts the JSON body to the server's addandaccept endpoint
 * through the queue from MyRequestQueue and passes the result back to the presenter.
 */
package com.tordatix.clubapp.contract.tribe_child;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class TribeChildModel implements TribeChildMvp.Model {

    private TribeChildMvp.Presenter presenter;
    private RequestQueue queue;
    private Context context;

    TribeChildModel(TribeChildMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void inviteChildRequest(JSONObject object) {
        // The URL is the rest_url string with the path appended, so rest_url must end with a
        // slash.
        String url = context.getResources().getString(R.string.rest_url) + "api/invitation/addandaccept";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, response -> {
            presenter.inviteChildResponse(response);
        }, error -> {
            // Every Volley error reaches the presenter as null, which it treats like any failed
            // send.
            presenter.inviteChildResponse(null);
        });

        queue.add(request);
    }
}
