package com.tordatix.clubapp.contract.password_reset;

import android.content.Context;

import c.a.a.o;
import c.a.a.w.l;

import com.tordatix.clubapp.R;

import org.json.JSONObject;

/**
 * Posts the new password and reset code through a request queue built from the given context.
 */
public class PasswordResetModel implements PasswordResetMvp.Model {
    private PasswordResetMvp.Presenter presenter;
    private Context context;
    private o queue;

    PasswordResetModel(PasswordResetMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = c.a.a.w.o.a(context);
    }

    @Override
    public void resetPasswordRequest(JSONObject jsonObject) {
        // rest_url must end with a slash, because the path is appended directly.
        String url = context.getString(R.string.rest_url) + "api/user/resetpassword";
        // method 1 = POST
        l jsObjRequest = new l(1, url, jsonObject,
                response -> presenter.resetPasswordResponse(response),
                error -> presenter.resetPasswordResponse(null));

        queue.a(jsObjRequest);
    }
}
