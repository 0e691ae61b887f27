package com.tordatix.clubapp.contract.tribe_child;

import android.content.Context;

import c.a.a.o;
import c.a.a.w.l;

import com.tordatix.clubapp.R;

import org.json.JSONObject;

public final class TribeChildModel implements TribeChildMvp.Model {

    private TribeChildMvp.Presenter presenter;
    private o queue;
    private Context context;

    TribeChildModel(TribeChildMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = c.a.a.w.o.a(context);
    }

    @Override
    public void inviteChildRequest(JSONObject object) {
        // rest_url must end with a slash because the path is appended directly.
        String url = context.getResources().getString(R.string.rest_url) + "api/invitation/addandaccept";

        // method 1 is POST
        l request = new l(1, url, object, response -> {
            presenter.inviteChildResponse(response);
        }, error -> {
            presenter.inviteChildResponse(null);
        });

        queue.a(request);
    }
}
