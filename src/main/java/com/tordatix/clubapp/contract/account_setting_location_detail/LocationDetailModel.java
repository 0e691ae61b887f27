/*
 * Sends an updated marker position for one office location to the REST API through a Volley queue.
 * The token is placed in the URL path and the presenter's JSON is sent as the POST body. Success
 * and failure both return to the presenter's updateLocationResponse, failure as null, so the
 * presenter handles every outcome in one place.
 */
package com.tordatix.clubapp.contract.account_setting_location_detail;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class LocationDetailModel implements LocationDetailMvp.Model {

    private LocationDetailMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;

    LocationDetailModel(LocationDetailMvp.Presenter presenter, Context context){
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void updateLocationRequest(String token, JSONObject jsonBody) {
        String url = context.getResources().getString(R.string.rest_url)+"api/entity/offloc/user/up/t/"+token;

        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                response -> presenter.updateLocationResponse(response),
                error -> presenter.updateLocationResponse(null));

        // The request only starts once it is queued; the reply arrives later through the callbacks
        // above.
        queue.add(jsonObjectReq);
    }
}
