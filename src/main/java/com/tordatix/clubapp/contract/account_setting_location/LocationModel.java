/*
 * Sends the office-location request as a POST with a JSON body to the REST URL from resources,
 * with the token appended to the path, through the shared queue from MyRequestQueue. A success
 * passes the JSON reply to the presenter, and any Volley error passes null instead, so the
 * presenter treats null as failure.
 */
package com.tordatix.clubapp.contract.account_setting_location;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public class LocationModel implements LocationMvp.Model {
    private LocationMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;

    LocationModel(LocationMvp.Presenter p, Context con){
        presenter=p;
        context=con;

        queue = MyRequestQueue.get(context);
    }

    @Override
    public void getLocationRequest(String token, JSONObject request){
        // token is concatenated into the path without encoding. For example, token "abc" gives
        // ".../offloc/get/t/abc".
        String url= context.getResources().getString(R.string.rest_url)+"api/entity/offloc/get/t/"+token;
        // Volley delivers both callbacks on the main thread, so the presenter may update views
        // directly.
        JsonObjectRequest jsonRequest = new JsonObjectRequest (Request.Method.POST, url, request,
                response -> {
                    presenter.getLocationResponse(response);
                }, error -> {
                    presenter.getLocationResponse(null);
                });
        queue.add(jsonRequest);
    }
}
