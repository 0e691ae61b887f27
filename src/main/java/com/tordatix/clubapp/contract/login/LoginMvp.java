/*
 * Declares the contract between the login screen's three layers: LoginActivity implements View,
 * LoginModel implements Model, and the presenter sits between them. Each Model request has a
 * Presenter counterpart named ...Response that receives the JSON reply or null on failure. A flow
 * runs from a View click through a Presenter method and a Model request, and then back to the
 * View.
 */
package com.tordatix.clubapp.contract.login;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public interface LoginMvp {

    interface View {
        void setEmailError(String msg);

        void setPasswordError(String msg);

        void intentMainActivity();

        void showForgotPwView();

        void showLoginView();

        void showSnackErrorLogin();

        void showSnackWrongLogin();

        void showSnackError();

        void showSnackErrorSending();

        void showSnackMajLink();

        void hideProgress();

        void showProgress();

        void showMainframe();

        void hideMainframe();

        void disableLogin();

        void enableLogin();

        void hideRegisterButton();

        void showRegisterButton();

        void intentRegisterToTordatix();

        void finishActivityWithError();

        void showDialogAppUpdate();

        /**
         * The version, build and device getters let the presenter obtain device data through the
         * view.
         */
        String getAppVersion();

        String getAndroidVersionCode();

        String getAndroidVersionName();

        int getBuildUuid();

        String getBuildDevice();

        int getSdkVersion();

        /**
         * Localized messages come through the view, which owns the resources.
         */
        String getStringValidEmail();

        String getStringValidField();

        String getStringWrongLogin();

        String getStringSlug();

        String getStringMajLink();

        String getStringErrorLogin();

        String getStringErrorSending();

        Context getAppContext();

        void print(String s);

        /**
         * May be null when the screen was started without extras.
         */
        Bundle getBundle();

        Context getContext();

    }

    interface Model {

        void loginRequest(JSONObject obj);

        /**
         * LoginModel places sessionToken and tribeId as path segments in the request URL.
         */
        void getTribeMembershipRequest(String sessionToken, int tribeId);

        void checkIfLoggedInRequest(JSONObject jsonObject);

        void registerTokenRequest(JSONObject obj, String tordatix_segment);

        void passwordRecoveryRequest(JSONObject jsonObject);

        void getSlugRequest (JSONObject jsonObject);

    }

    interface Presenter {

        void attachView(View view);

        boolean emailPatternMatcher(String email);

        boolean validateCredentials(String email, String passwd);

        void onLoginClicked(String email, String passwd);

        void onForgotPasswordClicked();

        void onRegisterClicked();

        void onPause();

        void onResume();

        void setLoginView(boolean isLoginView);

        void login(String email, String passwd);

        void loginResponse(JSONObject response);

        void getSlug ();

        void getSlugResponse(JSONObject jsonObject);

        void getTribeMembership();

        void getTribeMembershipResponse(JSONObject response);

        void checkIfLoggedIn();

        void checkIfLoggedInResponse(JSONObject response);

        /**
         * The presenter's registerToken takes a slug, while the model's registerTokenRequest takes
         * a JSON body plus a path segment.
         */
        void registerToken(String slug);

        void registerTokenResponse(JSONObject response);

        void passwordRecovery(String email);

        void passwordRecoveryResponse(JSONObject response);
    }

}
