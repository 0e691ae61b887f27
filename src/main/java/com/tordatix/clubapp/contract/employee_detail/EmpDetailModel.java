/*
 * Sends the employee detail request for the presenter and hands back the result. The body built by
 * the presenter is POSTed as JSON through the shared request queue. Both the success and the error
 * callback call the presenter's getDetailResponse, and the error path passes null so the presenter
 * can tell a failed request from a reply.
 */
package com.tordatix.clubapp.contract.employee_detail;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class EmpDetailModel implements EmpDetailMvp.Model {

    private EmpDetailMvp.Presenter presenter;
    private RequestQueue queue;
    private Context context;

    EmpDetailModel(EmpDetailMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(this.context);
    }

    @Override
    public void getDetailRequest(String token, JSONObject objectSend) {
        // URL is the rest_url resource plus the profiles path with the token as the last segment,
        // so token abc gives rest_url followed by api/user/entities/profiles/t/abc.
        String url = context
                .getResources()
                .getString(R.string.rest_url) + "api/user/entities/profiles/t/" + token;
        JsonObjectRequest request =
                new JsonObjectRequest(Request.Method.POST,
                        url, objectSend,
                        response ->
                        presenter
                                .getDetailResponse(response),
                        error ->
                        presenter
                                .getDetailResponse(null));
        queue
                .add(request);
    }
}
