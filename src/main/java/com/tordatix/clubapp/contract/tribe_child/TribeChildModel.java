package com.tordatix.clubapp.contract.tribe_child;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;

import org.json.JSONObject;

public final class TribeChildModel implements TribeChildMvp.Model {

    private static RequestQueue sharedQueue;

    private TribeChildMvp.Presenter presenter;
    private RequestQueue queue;
    private Context context;

    TribeChildModel(TribeChildMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = getSharedQueue(context);
    }

    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    @Override
    public void inviteChildRequest(JSONObject object) {
        // rest_url must end with a slash because the path is appended directly.
        String url = context.getResources().getString(R.string.rest_url) + "api/invitation/addandaccept";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, response -> {
            presenter.inviteChildResponse(response);
        }, error -> {
            presenter.inviteChildResponse(null);
        });

        queue.add(request);
    }
}
