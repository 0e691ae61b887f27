/*
 * Declares the contract for the password screen: the activity implements View,
 * PasswordEditPresenter implements Presenter and owns a Model, and the Model answers through
 * Presenter.updatePasswordResponse.
 */
package com.tordatix.clubapp.contract.account_setting_security_password;

import android.content.Context;

import org.json.JSONObject;

public interface PasswordEditMvp {

    interface View{

        Context getContext();

        Context getAppContext();

        void print(String message);

        void finishActivity();

        void finishActivityWithSuccess();

        void showProgress();

        void hideProgress();

        void setOldpwError();

        void setConfirmPwError();

        void showSnackError();

        void showSnackFillField();
    }

    interface Presenter{

        void onResume();

        void onPause();

        void onCancelClicked();

        /**
         * Takes the raw field text; validation is left to the implementation.
         */
        void onUpdateClicked(String oldPw, String newPw, String confirmPw);

        void updatePassword(String oldPw, String newPw);

        /**
         * Receives the server JSON; PasswordEditModel passes null when the request fails.
         */
        void updatePasswordResponse(JSONObject obj);

    }

    interface Model{

        void updatePasswordRequest(String token, JSONObject params);

    }
}
