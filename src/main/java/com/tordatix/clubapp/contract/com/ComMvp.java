/*
 * Declares the contract between the communication screen's model, view and presenter. The
 * presenter asks the model for ads and messages, and the model answers through the presenter's
 * response methods. The presenter then drives the view's progress, list, button and navigation
 * calls.
 */
package com.tordatix.clubapp.contract.com;

import android.content.Context;

import com.tordatix.clubapp.my_model.Ad;
import com.tordatix.clubapp.my_model.Com;

import java.util.List;

import org.json.JSONObject;

public interface ComMvp {

    /**
     * Each request takes the token that ends its URL, and the replies come back through
     * getAdResponse and getComResponse.
     */
    interface Model {
        void getAdRequest(JSONObject jsonObj, String token);
        void getComRequest(JSONObject jsonObj, String token);
        void setComSeenRequest(int ucomId, String token);
    }

    interface View {
        void setColor();
        void setRefreshingColor();
        void setRecyclerAdapter();
        void showProgress();
        void hideProgress();
        void notifyDataSetChanged();
        void intentComDetailActivity(Com com);
        void intentComAddActivity();
        void showFab();
        void hideFab();
        void showEmptyComListTv();
        void hideEmptyComListTv();
        Context getContext();
        Context getAppContext();
        void print(String s);
    }

    interface Presenter {
        void checkIfAdm();
        void getAd();
        void getAdResponse(JSONObject res);
        void getCom();
        void getComResponse(JSONObject res);
        void attachView(View view);
        int getIduser();
        int getAdEvery();
        List<Com> getComList();
        List<Ad> getAdList();
        boolean isExpiryOld(String expiry);
        void onComClicked(Com com);
        void onFabClicked();
        void onPause();
        void onPreferencesChanged(String str);
        void onRefreshSwiped();
        void onResume();
        void setComSeen(int ucomId);
        /**
         * Returns how many ads the list should mix in among the messages, a count set once both
         * loads have finished.
         */
        int onNumberOfAdListened();
    }
}
