/*
 * Contract for the location screen, split into three roles. The View shows and hides widgets and
 * opens the detail screen. The Presenter holds the location and tribe lists and handles user and
 * lifecycle events. The Model makes the network request and reports back through
 * Presenter.getLocationResponse.
 */
package com.tordatix.clubapp.contract.account_setting_location;

import android.content.Context;
import android.os.Bundle;

import com.tordatix.clubapp.my_model.Location;

import java.util.List;

import org.json.JSONObject;

public interface LocationMvp {
    interface View {
        Bundle getBundle();
        Context getContext();
        String getStringNoTribe();
        String getStringTribe();
        void hideMainframe();
        void hideNoPlanTv();
        void hideProgress();
        void hideRecyclerView();
        void hideSpinnerLayout();
        /**
         * fromEmployee travels to the detail screen as the "fromEmp" extra.
         */
        void intentLocationEditActivity(Location l, boolean fromEmployee);
        void notifyDataSetChanged();
        void print(String msg);
        void setRecyclerAdapter();
        /**
         * The argument is the on/off state of the swipe indicator, not a layout.
         */
        void setRefreshing(boolean refreshLayout);
        void setSpinnerAdapter(List<String> tribeList);
        void setSpinnerSelection(int position);
        void showMainframe();
        void showNoPlanTv();
        void showProgress();
        void showRecyclerView();
        void showSnackError();
        void showSpinnerLayout();
    }

    interface Presenter {
        void getLocation(int locationId);
        /**
         * The returned list is the one the adapter displays, so it should be changed in place and
         * followed by notifyDataSetChanged.
         */
        List<Location> getLocationList();
        /**
         * The Model calls this with null when the request fails.
         */
        void getLocationResponse(JSONObject response);
        void getTribe();
        List<String> getTribeList();
        void onLocationClicked(int pos);
        void onRefreshSwiped();
        void onTribeSpinnerItemSelected(int pos);
        void onPause();
        void onResume();
    }

    interface Model {
        void getLocationRequest(String token, JSONObject request);
    }
}
