/*
 * Declares the contracts of the account screen. The View shows dialogs, progress and errors and
 * opens screens, the Presenter takes user events, lifecycle calls and the logout reply, and the
 * Model sends the logout request.
 */
package com.tordatix.clubapp.contract.account;

import android.content.Context;

import org.json.JSONObject;

public interface AccountMvp {

    interface View {

        void showSnackError();
        void intentLoginActivity();
        void intentSettingActivity();
        void hideProgress();
        void showContactDialog();
        void showLogoutDialog();
        void showProgress();
        Context getContext();
    }

    interface Presenter {

        void onSettingsClicked();
        void onContactClicked();
        void onLogoutClicked();
        void logout();
        void logoutResponse(JSONObject response);
        void onPause();
        void onResume();
    }

    interface Model {

        void logoutRequest(JSONObject data);
    }
}
