/*
 * Contract for the location detail screen: the view shows the plan and marker, the presenter holds
 * the coordinates and the plan bounds, and the model sends the update request.
 */
package com.tordatix.clubapp.contract.account_setting_location_detail;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import org.json.JSONObject;

public interface LocationDetailMvp {

    interface View {

        void finishActivityWithSuccess();
        Bundle getBundle();
        Context getContext();
        ImageView getPlanIv();
        void hideProgress();
        void hideSaveIv();
        void print(String text);
        void setImageView(Uri imageUrl);
        /**
         * Pixel position within the plan view, as received from a touch.
         */
        void setMarkerPositionFromPx(float coordX, float coordY);
        /**
         * Position as percentages of the usable plan size, the form stored on a location.
         */
        void setMarkerPositionFromCoord(float coordX, float coordY);
        void setToolbarTitle(String title);
        void showProgress();
        void showSnackCoord();
        void showSnackError();
    }

    interface Presenter {

        void onPause();
        void onResume();
        void onSaveClicked();
        /**
         * Coordinates in the plan view's pixels; only points inside the bounds from
         * setPlanDelimitation are kept.
         */
        void onScreenTouched(float x, float y);
        void setCoordinates(float coordX, float coordY);
        void setPlanDelimitation();
        void updateLocation();
        /**
         * Receives null when the request failed.
         */
        void updateLocationResponse(JSONObject response);

    }

    interface Model {

        void updateLocationRequest(String token, JSONObject jsonBody);

    }
}
