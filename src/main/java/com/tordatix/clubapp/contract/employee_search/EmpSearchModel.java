/*
 * Sends the employee search to the REST backend as a JSON POST through Volley and hands the
 * outcome back to the presenter. Success and failure both reach getEmployeeResponse, with a
 * failure arriving as null.
 */
package com.tordatix.clubapp.contract.employee_search;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public class EmpSearchModel implements EmpSearchMvp.Model {
    private Context context;
    private EmpSearchMvp.Presenter presenter;
    private RequestQueue queue;

    EmpSearchModel(EmpSearchMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // The presenter builds this model once; every screen instance reuses one application-wide Volley queue.
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void getEmployeeRequest(String token, JSONObject params){
        // The session token is appended as the last path segment, after the configured base URL
        // and the fixed search path.
        String url = context.getResources().getString(R.string.rest_url) + "api/misc/search/t/" + token;

        JsonObjectRequest jsReq = new JsonObjectRequest(Request.Method.POST, url, params,
                response -> presenter.getEmployeeResponse(response),
                error -> presenter.getEmployeeResponse(null)
        );
        queue.add(jsReq);
    }
}
