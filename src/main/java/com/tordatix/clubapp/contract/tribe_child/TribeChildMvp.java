/*
 * Contract that ties the add-child screen's three parts together. The View passes taps to the
 * Presenter, and the Presenter checks the input and asks the Model to send. The Model reports back
 * through inviteChildResponse, after which the Presenter drives the View.
 */
package com.tordatix.clubapp.contract.tribe_child;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public interface TribeChildMvp {
    /**
     * Model
     */
    interface Model{
        void inviteChildRequest(JSONObject object);
    }

    /**
     * Presenter
     */
    interface Presenter{
        /**
         * inviteChild does the work; onInviteChildClicked is the entry the View calls, and it
         * passes the values on to inviteChild.
         */
        void inviteChild(String firstname, String lastname, String date);
        void inviteChildResponse(JSONObject object);
        void onCancelClicked();
        void onInviteChildClicked(String firstname, String lastname, String date);
        void onPause();
        void onResume();
    }

    /**
     * View
     */
    interface View{
        void finishActivity();
        void finishActivityWithSuccess();
        Context getAppContext();
        Bundle getBundle();
        Context getContext();
        String getStringInviteTribe();
        void hideProgress();
        void print(String s);
        void setTitle(String title);
        void showProgress();
        void showSnackErrorAdd();
        void showSnackFillField();
        void showToastInvited();
    }
}
