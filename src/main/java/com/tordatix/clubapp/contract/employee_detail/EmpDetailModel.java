package com.tordatix.clubapp.contract.employee_detail;

import android.content.Context;

import c.a.a.o;
import c.a.a.w.l;

import com.tordatix.clubapp.R;

import org.json.JSONObject;

/**
 * Sends the profile detail request. The answer always goes to presenter.getDetailResponse.
 */
public final class EmpDetailModel implements EmpDetailMvp.Model {

    private EmpDetailMvp.Presenter presenter;
    private o queue;
    private Context context;

    EmpDetailModel(EmpDetailMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = c.a.a.w.o
                .a(this.context);
    }

    /**
     * A network or server error is passed on as null, so the presenter handles failure in one
     * branch.
     */
    @Override
    public void getDetailRequest(String token, JSONObject objectSend) {
        String url = context
                .getResources()
                .getString(R.string.rest_url) + "api/user/entities/profiles/t/" + token;
        // 1: POST
        l request =
                new l(1,
                        url, objectSend,
                        response ->
                        presenter
                                .getDetailResponse(response),
                        error ->
                        presenter
                                .getDetailResponse(null));
        queue
                .a(request);
    }
}
