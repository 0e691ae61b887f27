/*
 * Contract for the main screen's MVP split: MainActivity implements View, MainPresenter serves as
 * the Presenter, and MainModel implements Model. The presenter calls a Model request method, and
 * MainModel reports back through the matching Presenter method: getSlugResponse, hasUnseenResponse
 * or logoutResponse.
 */
package com.tordatix.clubapp.contract.main;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public interface MainMvp {
    interface View {

        void hideProgress();

        void showProgress();

        void setNavHeadTv(String msg);

        void showSnackError();

        void showContactDialog();

        void intentStore();

        void intentSettings();

        boolean areNotificationsEnabled();

        void showDialogNotification();

        void print(String msg);

        void loadFragmentEvent(int id);

        void loadFragmentCom();

        void loadFragmentTribe();

        Bundle getBundle();

        void showLogoutDialog();

        void intentLoginActivity();

        void intentEventDetailActivity(int id);

        Context getContext();

        Context getAppContext();

        String getStringSlug();

        void initViewWithSlugInfo();

        void showUnseenBadge(int position, boolean isShow, int amount);

        void setAccountTv(String initials);

        void setAccountIv(String profilePicture);

    }

    interface Presenter {

        void attachView(View view);

        void getSlug();

        /**
         * jsonRes is the parsed reply, or null when the request failed; the same holds for
         * logoutResponse and hasUnseenResponse.
         */
        void getSlugResponse(JSONObject jsonRes);

        void onContactClicked();

        /**
         * MainActivity passes type 0 from the drawer's logout item and 1 from the logout dialog's
         * confirm button.
         */
        void onLogoutClicked(int type);

        void onPause();

        void onResume();

        void logout();

        void logoutResponse(JSONObject jsonRes);

        void hasUnseen();

        void hasUnseenResponse(JSONObject jsonRes);
    }

    interface Model {

        void getSlugRequest(JSONObject object);

        void logoutRequest(JSONObject object);

        void hasUnseenRequest(String token);
    }
}
