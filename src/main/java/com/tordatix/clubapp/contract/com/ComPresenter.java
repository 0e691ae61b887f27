/*
 * Loads the user's messages and ads for the communication screen and keeps them in lists that the
 * view's adapter reads. It tracks both loads so the progress indicator hides only when each one
 * has finished. onResume and onRefreshSwiped reset the load flags and send both requests, and the
 * model's replies land in getComResponse and getAdResponse, which set their flag and call
 * onLoadFinished. Messages are ordered unseen first, and seen ones with no expiry and a date more
 * than seven days from today are dropped. A flag lets a reload driven by a preference change show
 * and hide its own progress.
 */
package com.tordatix.clubapp.contract.com;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.CheckFileTypes;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Ad;
import com.tordatix.clubapp.my_model.Com;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ComPresenter implements ComMvp.Presenter {
    private ComMvp.Model model;
    private ComMvp.View view;
    private List<Com> comList;
    private List<Ad> adList;
    private MyPreferences prefs;
    /**
     * Set when a comNotif preference change triggers a reload. getCom then shows progress, and the
     * response path hides it and clears the flag.
     */
    private boolean onPreferencesChanged;
    /**
     * Each load flag is cleared by resetLoad and set once its response or fallback path runs;
     * onLoadFinished needs both set.
     */
    private boolean comLoaded;
    private boolean adLoaded;
    private int adEvery;
    private int numberOfAd;


    public ComPresenter () {
    }


    ComPresenter(ComMvp.View v) {
        view = v;
        model = new ComModel(this, view.getContext());
        // Reuses the existing preferences instance when one has been created, and otherwise
        // creates it from the application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
        comList = new ArrayList<>();
        adList = new ArrayList<>();
        // Spacing value exposed through getAdEvery and used in the ad-count formula in
        // onLoadFinished.
        adEvery = 5;
    }


    private void getAllData() {
        // Clears both flags and shows progress before any request goes out, so the indicator stays
        // until both loads of this refresh report back.
        resetLoad();
        ((MainActivity)view.getContext()).checkIfHasUnseen();
        checkIfAdm();
        getCom();
        getAd();
    }


    private void onLoadFinished() {
        if(comLoaded && adLoaded) {
            if(adList.isEmpty()) {
                numberOfAd = 0;
            } else {
                // Example: with 12 messages and adEvery 5, 12 < 5 is false, so numberOfAd is 12 /
                // 4 = 3. With 3 messages it is 1, even though there are fewer than adEvery rows.
                numberOfAd = (comList.size() < adEvery) ? 1 : comList.size() / (adEvery-1);
            }
            view.hideProgress();
        } else {
            // Reached while a load is pending, including every call from resetLoad, which has just
            // cleared both flags.
            view.showProgress();
        }
    }


    private void resetLoad() {
        comLoaded = false;
        adLoaded = false;
        numberOfAd = 0;
        onLoadFinished();
    }


    @Override
    public void attachView(ComMvp.View v) {
        view = v;
    }


    @Override
    public void checkIfAdm() {
        // Shows the add button only when admjson holds a non-empty JSON array. A missing or empty
        // key leaves the button as it was, while JSON that fails to parse hides it.
        if(prefs.contains("admjson") && !prefs.getString("admjson").equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(prefs.getString("admjson"));
                if(jsonArray.length()>0) view.showFab();
                else view.hideFab();
            } catch (JSONException ignored) {
                view.hideFab();
            }
        }
    }


    @Override
    public void getAd() {
        if(prefs.contains("token")) {
            // Clears and redraws before the request so old ads are not shown while the reply is
            // pending.
            adList.clear();
            view.notifyDataSetChanged();
            /**
             *
             * Get array of ad for my iduser.
             */
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("model", "user");
                jsonObj.put("id_model", prefs.getInt("iduser"));
            } catch (Exception ignored) {
                // A null body sends control to the else branch, which marks the ad load done so
                // progress can still hide.
                jsonObj = null;
            }
            if(jsonObj != null) {
                model.getAdRequest(jsonObj, prefs.getString("token"));
            } else {
                adLoaded = true;
                onLoadFinished();
            }
        } else {
            // Without a token no request is sent, but the ad load still counts as finished.
            adLoaded = true;
            onLoadFinished();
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
    public void getAdResponse(JSONObject res) {
        if(res!=null) {
            try {
                // A RESP other than "1" keeps the current list and still ends the load. A missing
                // RESP or DATA throws and falls through to the reset below.
                if(res.getString("RESP").equals("1")) {
                    JSONArray jsonArr = res.getJSONArray("DATA");
                    GsonBuilder gson = new GsonBuilder();
                    gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                    List<Ad> result = (List<Ad>) gson.create().fromJson(jsonArr.toString(), new TypeToken<List<Ad>>() {}.getType());
                    adList.clear();
                    adList.addAll(result);
                    view.notifyDataSetChanged();
                }
                adLoaded = true;
                onLoadFinished();
                return;
            } catch (JSONException ignored) {}
        }
        // Reached for a null reply, which the model sends on a request error, or after a JSON
        // exception.
        adList.clear();
        view.notifyDataSetChanged();
        adLoaded = true;
        onLoadFinished();
    }


    @Override
    public void getCom() {
        if(prefs.contains("token")) {
            // A reload triggered by a preference change skips resetLoad, so it shows progress
            // itself here.
            if(onPreferencesChanged) view.showProgress();
            comList.clear();
            view.notifyDataSetChanged();
            /**
             *
             * Get array of com for my iduser.
             */
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("iduser", prefs.getIduser());
                jsonObj.put("type_model", "com_entity");
            } catch (Exception ignored) {
                jsonObj = null;
            }
            if(jsonObj != null) {
                model.getComRequest(jsonObj, prefs.getString("token"));
            } else {
                comLoaded = true;
                onLoadFinished();
                if(onPreferencesChanged) {
                    view.hideProgress();
                    onPreferencesChanged = false;
                }
            }
        } else {
            comLoaded = true;
            onLoadFinished();
        }
    }


    @Override
    public List<Com> getComList() {
        return comList;
    }


    @Override
    public void getComResponse(JSONObject res) {
        if(res!=null) {
            try {
                comList.clear();
                view.notifyDataSetChanged();
                // A DATA value of an empty array means there are no messages. Otherwise DATA must
                // be an object that holds optional unseen and seen maps of message objects.
                if(res.getString("RESP").equals("1") && !res.getString("DATA").equals("[]")) {
                    JSONObject jsonObj = !res.isNull("DATA") ? res.getJSONObject("DATA") : null;
                    if(jsonObj != null) {
                        JSONObject unseen = !jsonObj.isNull("unseen") ? jsonObj.getJSONObject("unseen") : null;
                        JSONObject seen = !jsonObj.isNull("seen") ? jsonObj.getJSONObject("seen") : null;
                        /**
                         *
                         * add unseen first
                         */
                        if(unseen != null) {
                            Iterator<String> iterator = unseen.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                // Reuses jsonObj for each entry, since the outer DATA object is
                                // not needed once unseen and seen have been read.
                                jsonObj = unseen.getJSONObject(key);
                                GsonBuilder gson = new GsonBuilder();
                                gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                                Com result = (Com) gson.create().fromJson(jsonObj.toString(), new TypeToken<Com>() {}.getType());
                                // The seen flag is set by which map held the entry, not read from
                                // the entry itself.
                                result.setSeen(false);
                                comList.add(result);
                            }
                        }
                        /**
                         *
                         * add seen last
                         */
                        if(seen != null) {
                            Iterator<String> iterator = seen.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                jsonObj = seen.getJSONObject(key);
                                GsonBuilder gson = new GsonBuilder();
                                gson.setDateFormat("yyyy-MM-dd HH:mm:ss");
                                Com result = (Com) gson.create().fromJson(jsonObj.toString(), new TypeToken<Com>() {}.getType());
                                result.setSeen(true);
                                /**
                                 *
                                 * without expiry date, skip it if its date is more than one week away
                                 */
                                if (result.getDate_expiry() == null) {
                                    if (isExpiryOld(result.getDate_communication())) {
                                        continue;
                                    }
                                }
                                comList.add(result);
                            }
                        }
                        view.notifyDataSetChanged();
                    }
                }
                // The empty-list label follows the final list, so it also shows when every seen
                // entry was filtered out.
                if(comList.isEmpty()) view.showEmptyComListTv();
                else view.hideEmptyComListTv();
                comLoaded = true;
                onLoadFinished();
                // getCom showed progress for this preference-driven reload, so it is hidden here.
                // Clearing the flag keeps a later ordinary reload from hiding progress early.
                if(onPreferencesChanged) {
                    view.hideProgress();
                    onPreferencesChanged = false;
                }
                return;
            } catch (JSONException ignored) {}
        }
        // Null reply or JSON error: the list stays empty, but the load is still marked done so
        // progress can end.
        comList.clear();
        view.notifyDataSetChanged();
        comLoaded = true;
        onLoadFinished();
        if(onPreferencesChanged) {
            view.hideProgress();
            onPreferencesChanged = false;
        }
    }


    @Override
    public int getIduser() {
        return prefs.getInt("iduser");
    }


    @Override
    public boolean isExpiryOld(String expiry) {
        // Each date is formatted to dd-MM-yyyy and parsed back, which drops the time of day so the
        // comparison counts whole calendar days.
        SimpleDateFormat datesForComparisonFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The pattern requires a fractional-seconds part. A string without it fails to parse,
        // mysqlDate stays null and the method returns false.
        SimpleDateFormat mysqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        Date today = null;
        boolean result = false;
        Date mysqlDate = null;
        try {
            mysqlDate = mysqlDateFormat.parse(expiry);
            mysqlDate = datesForComparisonFormat.parse(datesForComparisonFormat.format(mysqlDate));
            today = Calendar.getInstance().getTime();
            today = datesForComparisonFormat.parse(datesForComparisonFormat.format(today));
        } catch (ParseException ignored) {}
        if(today != null && mysqlDate != null) {
            // Uses the absolute difference, so a date more than seven days in the future also
            // counts as old. Example: dates 8 days apart give 691200000 ms, which converts to 8
            // days; 8 > 7, so the result is true. Dates exactly 7 days apart return false.
            long diff = Math.abs(mysqlDate.getTime() - today.getTime());
            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > 7) result = true;
        }
        return result;
    }


    @Override
    public void onComClicked(Com com) {
        // Marks an unseen message on the server before opening it; the local seen flag of com is
        // not changed here.
        if(!com.isSeen()) setComSeen(com.getUcomId());
        view.intentComDetailActivity(com);
    }


    @Override
    public void onFabClicked() {
        view.intentComAddActivity();
    }


    @Override
    public int onNumberOfAdListened() {
        // Zero until both loads finish, since resetLoad clears it and only onLoadFinished sets it.
        return numberOfAd;
    }


    @Override
    public void onPause() {
        // onPreferencesChanged reads onComView, so a comNotif that arrives while the screen is
        // paused does not trigger a reload.
        MyState.onComView = false;
        MyState.appOnForeground = false;
    }


    @Override
    public void onPreferencesChanged(String str) {
        /**
         * If comNotif is 1 while the com view is shown,
         * the com messages must be updated.
         */
        if(str.equals("comNotif")) {
            // Only messages are reloaded here, not ads, and the key is removed before getCom runs.
            if (prefs.getInt("comNotif") == 1 && MyState.onComView) {
                prefs.remove("comNotif");
                onPreferencesChanged = true;
                getCom();
                // also refresh the unseen indicator
                ((MainActivity)view.getContext()).checkIfHasUnseen();
            }
        }
        // ensure that in every case comNotif is set as 0
        prefs.putInt("comNotif", 0);
    }


    @Override
    public void onRefreshSwiped() {
        // Constructs CheckToken with the screen context before reloading; the instance itself is
        // not kept.
        new CheckToken(view.getContext());
        getAllData();
    }


    @Override
    public void onResume() {
        new CheckToken(view.getContext());
        new CheckFileTypes(view.getContext());
        // Set before getAllData so that reloads driven by notifications are accepted from this
        // point on.
        MyState.onComView = true;
        MyState.appOnForeground = true;
        view.setColor();
        view.setRefreshingColor();
        // The adapter is attached before getAllData clears and refills the lists it reads.
        view.setRecyclerAdapter();
        getAllData();
    }


    @Override
    public void setComSeen(int ucomId) {
        // Without a stored token, the seen request is skipped and nothing is reported.
        if(prefs.contains("token"))
        model.setComSeenRequest(ucomId, prefs.getString("token"));
    }
}
