/*
 * Declares the contract that ties the advanced profile screen's activity, presenter and model
 * together, so each talks to the others only through these methods.
 */
package com.tordatix.clubapp.contract.account_setting_profileadvanced;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import org.json.JSONObject;

public interface ProfileAdvMvp {

    /**
     * The activity implements this: visibility switches, field setters and getters, launches of
     * the camera and the video viewer, and the localized strings the presenter needs.
     */
    interface View {
        void print(String s);
        void finishActivity();
        void finishActivityWithSuccess();
        void setTribeSpinnerAdapter(List<String> list);
        void setSpinnerPosition(int pos);
        void intentVideoCamera();
        void intentVideoViewerActivity(String url);
        void setPosition(String position);
        void setBiography(String bio);
        void setVideoUri(String url);

        void showProgress();
        void hideProgress();
        void showSpinnerLayout();
        void hideSpinnerLayout();
        void showInfoLayout();
        void hideInfoLayout();
        void showNoVideoTv();
        void hideNoVideoTv();
        void showVideoLayout();
        void hideVideoLayout();
        void showVideoView();
        void hideVideoView();
        void resetViews();
        void showSnackError();

        void enableEditButton();
        void disableEditButton();

        String getStringTribe();
        String getStringNoTribe();
        String getStringSlug();
        String getPositionEt();
        String getBiographyEt();

        Context getContext();
        Bundle getBundle();
    }

    /**
     * Takes user events and lifecycle calls from the view, and the *Response callbacks from the
     * model, where a null argument means the request failed.
     */
    interface Presenter {
        void editInfo();
        void editInfoResponse(JSONObject res);
        void getInfo(int index);
        void getInfoResponse(JSONObject res);
        void getTribe();
        void setInfo(JSONObject info);
        void initTribeSpinner();
        void uploadVideo();
        void uploadVideoResponse(JSONObject res);
        void onResume();
        void onPause();
        void onTribeSpinnerItemSelected(int pos);
        void onVideoClicked();
        void onRecordClicked();
        void onRecordResult(String path, String fName);
        void onPermissionGranted();
        void onEditClicked();
        void onCancelClicked();
    }

    /**
     * No request returns a value; each result arrives later through the matching Presenter
     * response method.
     */
    interface Model {
        void editInfoRequest(String token, JSONObject json);
        void getInfoRequest(String token, JSONObject json);
        void uploadVideoRequest(String path, String fName, String ident);
    }
}
