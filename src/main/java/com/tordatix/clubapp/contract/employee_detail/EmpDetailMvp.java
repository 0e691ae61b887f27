/*
 * Declares the three roles of the employee detail screen. The Model performs the detail request,
 * the Presenter receives view events, lifecycle calls and the response, and the View exposes
 * rendering, navigation, strings and contexts to the presenter. Data flows from view to presenter
 * to model and comes back through getDetailResponse.
 */
package com.tordatix.clubapp.contract.employee_detail;

import android.content.Context;
import android.os.Bundle;

import com.tordatix.clubapp.my_model.Employee;
import com.tordatix.clubapp.my_model.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface EmpDetailMvp {

    /**
     * Fire-and-forget: the result arrives later through Presenter.getDetailResponse.
     */
    interface Model {
        void getDetailRequest(String token,
                              JSONObject objectSend);
    }

    interface Presenter {
        void onVideoClicked();
        void onTribeSpinnerItemSelected(int position);
        /**
         * The user id and the selected entity ident become the request body.
         */
        void getDetail(int iduserSelected, int identSelected);
        /**
         * Receives the JSON reply, or null when the request failed.
         */
        void getDetailResponse(JSONObject response);
        void setDetail();
        void onResume();
        void onPause();
        void onRefreshSwiped();
        void onLocationClicked();
    }

    interface View {
        void intentEmployeeVideoActivity(String videoUri);
        void intentLocationActivity(Employee employee,
                              int identSelected,
                              ArrayList<Location> locationList);
        void showSpinnerLayout();
        void hideSpinnerLayout();
        void resetViews();
        void showMainframe();
        void hideMainframe();
        void setToolbarTitleTv(String job);
        void setSpinnerAdapter(List<String> tribeList);
        void setSpinnerSelection(int position);
        void showProgress();
        void hideProgress();
        void setJob(String job);
        void setBiography(String biography);
        void setVideoUri(String videoUri);
        void showNoVideoTv();
        void hideNoVideoTv();
        void showLocationIv();
        void hideLocationIv();
        void print(String string);
        void showSnackError();
        /**
         * May return null, so callers check it before reading extras.
         */
        Bundle getBundle();
        String getStringTribe();
        String getStringNoTribe();
        /**
         * The slug text is sent as env_slug in the request body.
         */
        String getStringSlug();
        Context getContext();
        Context getAppContext();
    }
}
