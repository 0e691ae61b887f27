/*
 * Contract for the password reset screen. The activity implements View, and PasswordResetPresenter
 * implements Presenter and owns a PasswordResetModel that implements Model.
 */
package com.tordatix.clubapp.contract.password_reset;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public interface PasswordResetMvp {
    interface Model {
        void resetPasswordRequest(JSONObject jsonObject);
    }

    interface Presenter {
        void onCancelClicked();

        void onPause();

        void onResetClicked(String newPw, String confirmPw);

        void onResume();

        void resetPassword(String newPw);

        /**
         * Called by the model with the server reply, or with null when the request failed.
         */
        void resetPasswordResponse(JSONObject response);
    }

    interface View {
        void finishActivity();

        Context getAppContext();

        Context getContext();

        Uri getUri();

        void hideProgress();

        void intentLoginActivityWithSuccess();

        void print(String msg);

        void setConfirmPwError();

        void showProgress();

        void showSnackError();

        void showSnackFillField();
    }
}
