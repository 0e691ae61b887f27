/*
 * Checks the two typed passwords, takes the reset code out of the launch URI and sends both
 * through the model. It then acts on the server reply by returning to login or showing an error.
 * The view must supply its context at construction, because the model is built there. Progress is
 * shown before the request and hidden again on every failure path.
 */
package com.tordatix.clubapp.contract.password_reset;

import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetPresenter implements PasswordResetMvp.Presenter {
    private PasswordResetMvp.View view;
    private PasswordResetMvp.Model model;

    PasswordResetPresenter(PasswordResetMvp.View view) {
        this.view = view;
        this.model = new PasswordResetModel(this, view.getContext());
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    /*Mark app as not in foreground*/
    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onResetClicked(String newPw, String confirmPw) {
        // The empty checks come first, so an empty field gives the fill-in message and never the
        // mismatch error. Text is not trimmed, so a single space counts as filled.
        if (!newPw.isEmpty() && !confirmPw.isEmpty()) {
            if (newPw.equals(confirmPw)) {
                resetPassword(newPw);
            } else {
                view.setConfirmPwError();
            }
        } else {
            view.showSnackFillField();
        }
    }

    /*Reset foreground flag on resume*/
    @Override
    public void onResume() {
        MyState.appOnForeground = true;
    }

    @Override
    public void resetPassword(String newPw) {
        view.showProgress();

        JSONObject jsonObject = new JSONObject();

        String code;
        String uri = String.valueOf(view.getUri());
        // Expects resetpassword/ followed by the code and a trailing slash. For
        // x/resetpassword/abc/, start is 16 and lastSlash is 19, which gives abc.
        int lastSlash = uri.lastIndexOf("/");//take url contains code only

        //method to find code in /resetpassword
        int start = uri.indexOf("/", uri.indexOf("resetpassword/")) + 1;
        code = uri.substring(start, lastSlash);

        try {
            jsonObject.put("new-pwd", newPw);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            jsonObject = null;
        }

        if (jsonObject != null) {
            model.resetPasswordRequest(jsonObject);
        } else {
            view.showSnackError();
            view.hideProgress();
        }
    }

    /*Handle reset password response*/
    @Override
    public void resetPasswordResponse(JSONObject response) {
        if (response != null) {
            try {
                // Success requires RESP to equal the string 1. A missing RESP key throws and falls
                // through to the shared error handling below.
                if (response.getString("RESP").equals("1")) {
                    view.intentLoginActivityWithSuccess();

                    //clear locally stored preferences
                    if (MyPreferences.noOfInstance > 0) {
                        MyPreferences.getInstance().clear();
                    }
                } else {
                    view.showSnackError();
                    view.hideProgress();
                }
                return;
            } catch (JSONException ex) {
                // falls through to the error handling below
            }
        }
        view.hideProgress();
        view.showSnackError();
    }
}
