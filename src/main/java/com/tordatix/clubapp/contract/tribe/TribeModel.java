/*
 * Sends the tribe screen's REST calls through the shared Volley queue from MyRequestQueue,
 * building each URL from the rest_url string resource. Every reply goes to the matching presenter
 * callback. On any Volley error that callback gets null instead, so the presenter must read null
 * as failure. The results arrive on Volley's delivery thread, which is the main thread by default.
 */
package com.tordatix.clubapp.contract.tribe;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class TribeModel implements TribeMvp.Model {
    private Context context;
    private RequestQueue queue;
    private TribeMvp.Presenter presenter;

    /**
     * The constructor takes the concrete TribePresenter but keeps it only as the
     * TribeMvp.Presenter interface.
     */
    TribeModel(TribePresenter presenter, Context context) {
        this.context = context;
        this.presenter = presenter;
        this.queue = MyRequestQueue.get(context);
    }

    @Override
    public void acceptInviteRequest(JSONObject params) {
        String url = context.getResources().getString(R.string.rest_url) + "api/invitation/accept";
        // params is sent as the JSON body of the POST.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, response -> {
            presenter.acceptInviteResponse(response);
        }, error -> {
            presenter.acceptInviteResponse(null);
        });
        queue.add(request);
    }

    @Override
    public void getChildRequest(int iduser, String token) {
        // token is appended unescaped; for example, iduser 42 and token "ab" give rest_url +
        // "api/user/42/child/t/ab".
        String url = context.getResources().getString(R.string.rest_url) + "api/user/" + iduser + "/child/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            presenter.getChildResponse(response);

        }, error -> {
            presenter.getChildResponse(null);
        });
        queue.add(request);
    }

    @Override
    public void getInviteRequest(String token) {
        // MyEnv.id and MyEnv.overall are read from global state when the request is built, not
        // when it is answered.
        String url = context.getResources().getString(R.string.rest_url) + "api/invitation/getbyuser/env/" + MyEnv.id + "/ov/" + MyEnv.overall + "/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            presenter.getInviteResponse(response);

        }, error -> {
            presenter.getInviteResponse(null);
        });
        queue.add(request);
    }
}
