/*
 * Issues the login screen's network calls with Volley, each a JSON request against the base URL in
 * the rest_url string plus an endpoint path. Every success hands the response object to the
 * presenter's matching ...Response method, and every failure calls that same method with null, so
 * null is the only failure signal the presenter receives. Requests share one queue, and Volley's
 * default delivery runs their callbacks on the main thread.
 */
package com.tordatix.clubapp.contract.login;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class LoginModel implements LoginMvp.Model {

    /**
     * Used to obtain the queue and to read rest_url when building each URL.
     */
    private Context context;
    private LoginMvp.Presenter presenter;
    private RequestQueue queue;

    LoginModel(LoginMvp.Presenter presenter, Context context) {
        this.context = context;
        this.presenter = presenter;
        // One queue per process, created from the application context.
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void getSlugRequest (JSONObject jsonObject){
        // A network error or timeout also reaches getSlugResponse, with null.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                context.getResources().getString(R.string.rest_url) + "api/env/getslug",
                jsonObject,
                response -> presenter.getSlugResponse(response),
                error -> presenter.getSlugResponse(null) );
        queue.add(request);
    }

    @Override
    public void loginRequest(JSONObject obj) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                context.getResources().getString(R.string.rest_url) + "api/login",
                obj,
                response -> presenter.loginResponse(response),
                error -> presenter.loginResponse(null) );
        queue.add(request);
    }

    @Override
    public void checkIfLoggedInRequest(JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                context.getResources().getString(R.string.rest_url) + "api/tok/check",
                jsonObject,
                response -> presenter.checkIfLoggedInResponse(response),
                error -> presenter.checkIfLoggedInResponse(null) );
        queue.add(request);
    }

    @Override
    public void getTribeMembershipRequest(String tok, int tribe_id) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                context.getResources().getString(R.string.rest_url) + "api/user/getmemberships/" + tribe_id + "/t/" + tok,
                null,
                response -> presenter.getTribeMembershipResponse(response),
                error -> presenter.getTribeMembershipResponse(null) );
        queue.add(request);
    }

    @Override
    public void registerTokenRequest(JSONObject obj, String tordatix_segment) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                context.getResources().getString(R.string.rest_url) + "api/fbtok/register/t/" + tordatix_segment,
                obj,
                response -> presenter.registerTokenResponse(response),
                error -> presenter.registerTokenResponse(null) );
        queue.add(request);
    }

    @Override
    public void passwordRecoveryRequest(JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                context.getResources().getString(R.string.rest_url) + "api/user/resetpassword/request",
                jsonObject,
                response -> presenter.passwordRecoveryResponse(response),
                error -> presenter.passwordRecoveryResponse(null) );
        queue.add(request);
    }
}
