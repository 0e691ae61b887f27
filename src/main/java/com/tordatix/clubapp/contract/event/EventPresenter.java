/*
 * Drives the event list screen. onResume and a refresh swipe call getAllData, which resets the two
 * load flags, updates the add button from the admin data and sends an event request and an ad
 * request through the model. Each response handler fills its list, notifies the view and sets its
 * flag. onLoadFinished hides progress, sizes the ad count and may open a notified event only once
 * both flags are set. Paging adds a null placeholder row, requests the next offset and removes the
 * placeholder when the reply arrives. Requests go out only while preferences hold a token.
 */
package com.tordatix.clubapp.contract.event;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.CheckFileTypes;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Ad;
import com.tordatix.clubapp.my_model.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventPresenter implements EventMvp.Presenter {
    private MyPreferences prefs;
    private EventMvp.Model model;
    private EventMvp.View view;

    private boolean isLoadingEvent;
    private boolean eventLoaded;
    private boolean adLoaded;
    private boolean onPreferencesChanged;

    /**
     * This is the number of ads the view interleaves. It is recomputed when both loads finish and
     * after each load-more page.
     */
    private int numberOfAd;
    /**
     * The ad formulas divide by adEvery - 1, so this value must stay above 1.
     */
    private int adEvery;
    private int offset;

    /**
     * This flag is true from getMoreEvent until its response. While it is set, refresh swipes and
     * notification reloads are ignored.
     */
    private boolean moreEventLoading;
    /**
     * The view reads this same list through getEventList. During paging its last element is null.
     */
    private List<Event> eventList;
    private List<Ad> adList;

    EventPresenter(EventMvp.View view) {
        this.view = view;
        this.model = new EventModel(this, view.getContext());

        // Reuses the MyPreferences instance if one was already created. Otherwise it builds one
        // from the application context.
        this.prefs = MyPreferences.noOfInstance > 0 ?
                MyPreferences.getInstance() :
                MyPreferences.getInstance(view.getAppContext());

        this.moreEventLoading = false;
        this.isLoadingEvent = false;
        this.offset = 0;
        this.adEvery = 5;
        this.eventList = new ArrayList<>();
        this.adList = new ArrayList<>();
    }


    @Override
    public void onFabClicked() {
        view.intentEventAddActivity();
    }

    @Override
    public void onResume() {
        moreEventLoading = false;
        MyState.onEventView = true;
        MyState.appOnForeground = true;
        new CheckToken(view.getContext());
        new CheckFileTypes(view.getContext());

        view.setColor();
        view.setRefreshingColor();
        view.setRecyclerAdapter();

        // getAllData does nothing while an event request is still in flight.
        getAllData();
    }

    @Override
    public void getEvent() {
        if (prefs.contains("token")) {
            if (onPreferencesChanged) {
                view.showProgress();
            }
            // A reload restarts paging at offset 0 and empties the list before the request, so no
            // stale rows stay visible.
            offset = 0;
            eventList.clear();
            view.notifyDataSetChanged();
            JSONObject json = new JSONObject();
            try {
                json.put("iduser", prefs.getInt("iduser"));
            } catch (Exception ex) {
                // A body that cannot be built counts as a finished event load, so onLoadFinished
                // can still complete the pair.
                json = null;
            }
            if (json != null) {
                // Set before the request and cleared only in getEventResponse. While it is set,
                // getAllData will not start again.
                isLoadingEvent = true;
                model.getEventRequest(json, prefs.getInt("iduser"), prefs.getString("token"));
            } else {
                eventLoaded = true;
                onLoadFinished();

                if (onPreferencesChanged) {
                    view.hideProgress();
                    onPreferencesChanged = false;
                }
            }
        }
    }

    @Override
    public List<Event> getEventList() {
        return eventList;
    }

    @Override
    public void getEventResponse(JSONObject response) {
        try {
            if (response != null) {
                // Only RESP "1" adds events. Any other value leaves the list as getEvent cleared
                // it, and the code goes on to the empty-label check.
                if (response.getString("RESP").equals("1")) {
                    JSONArray jsonArray = response.getJSONArray("participations");
                    GsonBuilder gson = new GsonBuilder();
                    gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    List<Event> eventList = gson.create().fromJson(jsonArray.toString(), new TypeToken<List<Event>>() {
                    }.getType());
                    this.eventList.addAll(eventList);
                    view.notifyDataSetChanged();
                    // If MainActivity holds a pending event id, the first loaded event with that
                    // idae opens its details. The pending id is reset first, so it opens only
                    // once.
                    if (((MainActivity) view.getContext()).getIdCurEvent() != 0 && !this.eventList.isEmpty()) {
                        for (int i = 0; i < this.eventList.size(); ++i) {
                            if (this.eventList.get(i).getIdae() == ((MainActivity) view.getContext()).getIdCurEvent()) {
                                ((MainActivity) view.getContext()).resetIdCurEvent();
                                view.intentEventDetailActivity(this.eventList.get(i));
                                break;
                            }
                        }
                    }
                }

                // This checks the field list, because the parsed local list ended with the block
                // above.
                if (eventList.isEmpty()) {
                    view.showEmptyEventListTv();
                } else {
                    view.hideEmptyEventListTv();
                }
            } else {
                // A null response is treated as no events.
                eventList.clear();
                view.notifyDataSetChanged();
            }

            // The success path and the JSONException path both mark events as loaded and clear
            // isLoadingEvent, so the pair can finish either way.
            eventLoaded = true;
            isLoadingEvent = false;
            onLoadFinished();

            if (onPreferencesChanged) {
                view.hideProgress();
                onPreferencesChanged = false;
            }
        } catch (JSONException e) {
            eventList.clear();
            view.notifyDataSetChanged();

            eventLoaded = true;
            isLoadingEvent = false;
            onLoadFinished();

            if (onPreferencesChanged) {
                view.hideProgress();
                onPreferencesChanged = false;
            }
        }
    }

    @Override
    public void getAd() {
        if (prefs.contains("token")) {
            // The ad count stays at 0 until onLoadFinished sees both loads done.
            numberOfAd = 0;
            adList.clear();
            view.notifyDataSetChanged();
            JSONObject json = new JSONObject();
            try {
                // The ad body names the user model and sends the current user id as id_model.
                json.put("model", "user");
                json.put("id_model", prefs.getInt("iduser"));
            } catch (JSONException ex) {
                json = null;
            }
            if (json != null) {
                model.getAdRequest(json, prefs.getString("token"));
            } else {
                adLoaded = true;
                onLoadFinished();
            }
        }
    }

    @Override
    public int getAdEvery() {
        return adEvery;
    }

    @Override
    public List<Ad> getAdList() {
        return adList;
    }

    @Override
    public void getAdResponse(JSONObject response) {
        try {
            if (response != null) {
                // Only RESP "1" appends ads, which are read from the DATA array rather than
                // participations.
                if (response.getString("RESP").equals("1")) {
                    JSONArray jsonArray = response.getJSONArray("DATA");
                    GsonBuilder gson = new GsonBuilder();
                    gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    List<Ad> adList = gson.create().fromJson(jsonArray.toString(), new TypeToken<List<Ad>>() {
                    }.getType());
                    this.adList.addAll(adList);
                    view.notifyDataSetChanged();
                }
            } else {
                adList.clear();
                view.notifyDataSetChanged();
            }
            // As with events, any non-exception outcome marks ads as loaded.
            adLoaded = true;
            onLoadFinished();
        } catch (JSONException e) {
            adList.clear();
            view.notifyDataSetChanged();
            adLoaded = true;
            onLoadFinished();
        }
    }

    @Override
    public void onEventClicked(Event event) {
        view.intentEventDetailActivity(event);
    }

    @Override
    public void onPause() {
        MyState.onEventView = false;
        MyState.appOnForeground = false;
    }

    @Override
    public void onPreferencesChanged(String key) {
        // Reloads only when eventNotif turns to 1 while the event view is visible and no load-more
        // is pending. The flag makes that reload show and hide progress.
        if (key.equals("eventNotif") && prefs.getInt("eventNotif") == 1 && MyState.onEventView && !moreEventLoading) {
            prefs.remove("eventNotif");
            onPreferencesChanged = true;
            getEvent();
            ((MainActivity) view.getContext()).checkIfHasUnseen();
        }
        // This runs after every change, whatever the key. A later call sees 1 only if eventNotif
        // is written again.
        prefs.putInt("eventNotif", 0);
    }

    @Override
    public void onRefreshSwiped() {
        // A swipe during paging only stops the refresh spinner, so the placeholder row stays
        // consistent.
        if (!moreEventLoading) {
            new CheckToken(view.getContext());
            view.setRecyclerAdapter();
            getAllData();
        } else {
            view.stopRefresh();
        }
    }

    @Override
    public int onNumberOfAdListened() {
        return numberOfAd;
    }

    @Override
    public boolean isMoreEventLoading() {
        return moreEventLoading;
    }

    @Override
    public void incrementOffset() {
        // Sets the page that the next getMoreEvent requests.
        offset++;
    }

    @Override
    public void getMoreEvent() {
        if (prefs.contains("token")) {
            // A null row at the end stands for the loading item. Each outcome in
            // getMoreEventResponse removes it.
            eventList.add(null);
            view.notifyDataSetChangedPost();
            moreEventLoading = true;
            JSONObject json = new JSONObject();
            try {
                json.put("iduser", prefs.getInt("iduser"));
            } catch (JSONException ex) {
                json = null;
            }
            if (json != null) {
                model.getMoreEventRequest(json, prefs.getInt("iduser"), offset, prefs.getString("token"));
            }
        }
    }

    @Override
    public void getMoreEventResponse(JSONObject response) {
        try {
            if (response != null) {
                if (response.getString("RESP").equals("1")) {
                    // An empty page undoes the offset increment, so the same page is asked for
                    // again next time.
                    if (response.getJSONArray("participations").length() > 0) {
                        JSONArray jsonArray = response.getJSONArray("participations");
                        GsonBuilder gson = new GsonBuilder();
                        gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        List<Event> eventList = gson.create().fromJson(jsonArray.toString(), new TypeToken<List<Event>>() {
                        }.getType());
                        // The placeholder is removed before the new page is appended, so the null
                        // never sits between events.
                        this.eventList.remove(this.eventList.size() - 1);
                        view.notifyItemRemoved(this.eventList.size());
                        this.eventList.addAll(eventList);
                        view.notifyDataSetChanged();
                        moreEventLoading = false;

                        // Same sizing as onLoadFinished but without the empty-adList check. For
                        // example, 12 events give 12 / (5 - 1) = 3 ads, and 3 events give 1.
                        if (this.eventList.size() < adEvery) {
                            numberOfAd = 1;
                        } else {
                            numberOfAd = this.eventList.size() / (adEvery - 1);
                        }

                    } else {
                        // Each failure path does the same three things: it restores offset,
                        // removes the placeholder and clears moreEventLoading.
                        offset--;
                        this.eventList.remove(this.eventList.size() - 1);
                        view.notifyItemRemoved(this.eventList.size());
                        moreEventLoading = false;
                    }
                } else {
                    offset--;
                    this.eventList.remove(this.eventList.size() - 1);
                    view.notifyItemRemoved(this.eventList.size());
                    moreEventLoading = false;
                }
            } else {
                offset--;
                this.eventList.remove(this.eventList.size() - 1);
                view.notifyItemRemoved(this.eventList.size());
                moreEventLoading = false;
            }
        } catch (JSONException e) {
            // A JSONException, such as a missing RESP or participations key, is handled like an
            // empty page.
            offset--;
            this.eventList.remove(this.eventList.size() - 1);
            view.notifyItemRemoved(this.eventList.size());
            moreEventLoading = false;
        }
    }

    /**
     * Reloads admin state, events and ads, unless events are
     * already loading. Resets eventLoaded and adLoaded first.
     */
    private void getAllData() {
        if (!isLoadingEvent) {
            resetLoad();
            ((MainActivity) view.getContext()).checkIfHasUnseen();
            // checkIfAdm only reads preferences, so the add button updates before any reply comes
            // back.
            checkIfAdm();
            getEvent();
            getAd();
        }
    }

    /**
     * Check if the current user is an administrator.
     */
    @Override
    public void checkIfAdm() {
        // If admjson is missing or an empty string, the add button keeps its current visibility.
        if (prefs.contains("admjson")) {
            if (!prefs.getString("admjson").equals("")) {
                try {
                    JSONArray json = new JSONArray(prefs.getString("admjson"));
                    // A non-empty admin array shows the add button. An empty array or text that
                    // does not parse hides it.
                    if (json.length() > 0) {
                        view.showFab();
                    } else {
                        view.hideFab();
                    }
                } catch (JSONException ex) {
                    view.hideFab();
                }
            }
        }
    }

    /**
     * Call this method at the end of getEventResponse
     * and getAdResponse to check if both are finished
     * loading.
     */
    private void onLoadFinished() {
        // Worked example with adEvery 5: no ads gives 0; 4 events with ads give 1; 20 events give
        // 20 / 4 = 5.
        if (eventLoaded && adLoaded) {
            if (adList.isEmpty()) {
                numberOfAd = 0;
            } else if (eventList.size() < adEvery) {
                numberOfAd = 1;
            } else {
                numberOfAd = eventList.size() / (adEvery - 1);
            }

            view.hideProgress();

            // A notification flag plus a non-zero id in the screen's bundle opens that event once.
            // The flag is removed so later loads do not reopen it.
            if (prefs.contains("goFromNotifToEvent") &&
                    prefs.getBoolean("goFromNotifToEvent") &&
                    view.getBundle() != null &&
                    view.getBundle().containsKey("id") &&
                    view.getBundle().getInt("id") != 0) {
                prefs.remove("goFromNotifToEvent");
                view.intentEventDetailActivity(view.getBundle().getInt("id"));
            }
        } else {
            // While either load is pending, progress stays shown.
            view.showProgress();
        }
    }

    /**
     * Call this method at the start of getAllData method
     * to reset the eventLoaded and adLoaded flags.
     */
    private void resetLoad() {
        eventLoaded = false;
        adLoaded = false;
        numberOfAd = 0;
        // Both flags are false here, so this call just shows progress.
        onLoadFinished();
    }

}
