/*
 * Declares the three roles of the event list screen and how they talk. The Presenter sends event,
 * load-more and ad requests through the Model, and it takes the JSON replies in its Response
 * methods. The View shows progress, the empty-list label, the add button and list changes. On the
 * Presenter's command it also opens the add screen or an event's details.
 */
package com.tordatix.clubapp.contract.event;

import android.content.Context;
import android.os.Bundle;

import com.tordatix.clubapp.my_model.Ad;
import com.tordatix.clubapp.my_model.Event;

import java.util.List;

import org.json.JSONObject;

public interface EventMvp {
    interface Model {
        /**
         * EventPresenter passes the user id from preferences as position and the stored session
         * token as token.
         */
        void getEventRequest(JSONObject data, int position, String token);
        /**
         * offset is the page number. The presenter raises it with incrementOffset and lowers it
         * again when a page comes back empty or fails.
         */
        void getMoreEventRequest(JSONObject data, int position, int offset, String token);
        void getAdRequest(JSONObject data, String token);
    }

    interface View {
        Context getContext();
        Context getAppContext();
        Bundle getBundle();

        void intentEventAddActivity();
        /**
         * Opens details from a bare event id, as used for a notification. The Event overload below
         * opens an event that is already in the list.
         */
        void intentEventDetailActivity(int idae);
        void intentEventDetailActivity(Event event);

        void showProgress();
        void hideProgress();
        void showFab();
        void hideFab();
        void showEmptyEventListTv();
        void hideEmptyEventListTv();

        void setColor();
        void setRefreshingColor();
        void setRecyclerAdapter();

        void notifyDataSetChanged();
        void notifyDataSetChangedPost();
        /**
         * EventPresenter passes the list size after it drops the trailing null placeholder, which
         * is the removed row's index.
         */
        void notifyItemRemoved(int size);
        void stopRefresh();

        void print(String text);

    }

    interface Presenter {
        void checkIfAdm();

        void onFabClicked();

        void onResume();

        void getEvent();

        List<Event> getEventList();

        void getEventResponse(JSONObject response);

        void getAd();

        int getAdEvery();

        List<Ad> getAdList();

        void getAdResponse(JSONObject response);

        void onEventClicked(Event event);

        void onPause();

        void onPreferencesChanged(String key);

        void onRefreshSwiped();

        int onNumberOfAdListened();

        boolean isMoreEventLoading();

        void incrementOffset();

        void getMoreEvent();

        void getMoreEventResponse(JSONObject response);
    }
}
