/*
 * Lists the office-location plans of a tribe and lets the user open one for editing. The
 * constructor reads the launch bundle, which does one of three things: it fixes the tribe
 * (fromTribe), it supplies an employee whose locations are already known (fromEmp), or it leaves
 * the choice to a spinner filled from stored admin tribe JSON. A tribe ident from any of these
 * paths goes to getLocation. getLocationResponse parses the reply into locationList, the same list
 * the view's adapter reads through getLocationList. The field ident holds the tribe currently
 * shown, and swipe-to-refresh reuses it.
 */
package com.tordatix.clubapp.contract.account_setting_location;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.TribeSort;
import com.tordatix.clubapp.my_model.Employee;
import com.tordatix.clubapp.my_model.Location;
import com.tordatix.clubapp.my_model.Tribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPresenter implements LocationMvp.Presenter {

    private LocationMvp.Model model;
    private LocationMvp.View view;
    private boolean fromTribe, fromEmp;
    private MyPreferences prefs;
    /**
     * Ident of the tribe whose plans are shown; 0 means none is chosen, and then a refresh sends
     * no request.
     */
    private int ident;
    private List<Tribe> admTribeList;
    /**
     * tribeList holds the spinner labels with a header at index 0, while tribeIdentList holds only
     * tribe idents, so the label at spinner position p belongs to the ident at index p - 1.
     */
    private List<String> tribeList;
    private List<Integer> tribeIdentList;
    private List<Location> locationList;
    private Employee employee;


    LocationPresenter(LocationMvp.View view){
        this.view = view;
        model = new LocationModel(this, view.getContext());
        // Reuses the MyPreferences instance if one already exists, otherwise creates it from the
        // application context rather than from the activity.
        prefs = (MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getContext().getApplicationContext()));

        admTribeList = new ArrayList<>();
        tribeList = new ArrayList<>();
        tribeIdentList = new ArrayList<>();
        locationList = new ArrayList<>();

        // Runs after the lists are created, because an employee launch replaces locationList with
        // the list carried in the bundle.
        getFromBundle();
    }

    private void getFromBundle() {
        if(view.getBundle() != null){
            if(view.getBundle().containsKey("fromEmp")){
                fromEmp = view.getBundle().getBoolean("fromEmp");
                employee = view.getBundle().getParcelable("employee");
                ident = view.getBundle().getInt("ident");
                locationList = view.getBundle().getParcelableArrayList("locationList");
            }
            if(view.getBundle().containsKey("fromTribe")){
                fromTribe = view.getBundle().getBoolean("fromTribe");
                ident = view.getBundle().getInt("ident");
            }
        }
    }

    @Override
    public void getLocation(int ident) {
        if(prefs.contains("token")) {
            view.showProgress();

            locationList.clear();

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("ident", ident);
                jsonBody.put("environment_id", MyEnv.id);
                jsonBody.put("all", 0);
            } catch (JSONException e) {
                // A failed put leaves a null body, which reports an error and ends the progress
                // instead of sending a partial request.
                jsonBody = null;
            }

            if (jsonBody != null) {
                model.getLocationRequest(prefs.getToken(), jsonBody);

            }else{
                view.showSnackError();
                view.hideProgress();
            }
        }
    }

    @Override
    public List<Location> getLocationList() {
        return locationList;
    }

    /**
     * DATA is an object of entries under arbitrary keys, each with an officeLocation object and a
     * users array. A null reply or any JSONException falls through to the tail, which clears the
     * list, so entries added before a parse failure are dropped. An RESP other than "1" shows an
     * error but still runs the empty check below, so the no-plan text appears.
     */
    @Override
    public void getLocationResponse(JSONObject response) {
        if(response != null){
            try {
                if(response.getString("RESP").equals("1")){
                    // getJSONObject throws on an array, so an empty result sent as "[]" is caught
                    // here by its text before DATA is read as an object.
                    if(!response.getString("DATA").equals("[]")){
                        JSONObject dataArray = response.getJSONObject("DATA");

                        Iterator<String> keys = dataArray.keys();
                        while(keys.hasNext()){
                            String key = keys.next();
                            JSONObject jsonObject = dataArray.getJSONObject(key);
                            JSONObject officeLocationObject = jsonObject.getJSONObject("officeLocation");
                            JSONArray userArray = jsonObject.getJSONArray("users");

                            Location location = new Location();
                            // In employee mode the match is against iduser 0, otherwise against
                            // the logged-in user's id. oluId and the coordinates come only from
                            // the first user entry with that id and are left unset on the Location
                            // when none matches.
                            int idUser = (fromEmp ? 0 : prefs.getIduser());

                            for(int j = 0; j < userArray.length(); j++){
                                if(userArray.getJSONObject(j).getInt("iduser") == idUser){
                                    JSONObject userObject = userArray.getJSONObject(j);
                                    location.setOluId(userObject.getInt("oluId"));
                                    location.setCoordX(Float.parseFloat(userObject.getString("coordX")));
                                    location.setCoordY(Float.parseFloat(userObject.getString("coordY")));
                                    break;
                                }
                            }
                            // Plan fields come from officeLocation, while the image path sits on
                            // the entry itself.
                            location.setOlId(officeLocationObject.getInt("olId"));
                            location.setIdent(officeLocationObject.getInt("ident"));
                            location.setFilename(officeLocationObject.getString("filename"));
                            location.setPath(jsonObject.getString("path"));

                            locationList.add(location);
                        }
                    }
                } else {
                    view.showSnackError();
                }

                if(locationList.isEmpty()){
                    view.showNoPlanTv();
                } else {
                    view.hideNoPlanTv();
                }
                view.notifyDataSetChanged();
                view.hideProgress();
                // Only the parsed path returns here; the code after the catch is the failure path.
                return;

            } catch (JSONException e) {
                // do nothing
            }
        }
        locationList.clear();
        view.notifyDataSetChanged();
        view.showSnackError();
        view.hideProgress();
    }

    @Override
    public void getTribe() {
        if(prefs.contains("admjson") && !prefs.getString("admjson").equals("")) {
            try {
                tribeList.clear();
                tribeIdentList.clear();
                admTribeList = new TribeSort().jsonToList(new JSONArray(prefs.getString("admjson")), true);
                if(admTribeList != null){
                    for(int i = 0; i < admTribeList.size(); i++){
                        if(admTribeList.get(i).getIdent().equals(admTribeList.get(i).getIda()) || admTribeList.get(i).getIdparent().equals("0")) {
                            tribeList.add(admTribeList.get(i).getEntname());
                            tribeIdentList.add(Integer.valueOf(admTribeList.get(i).getIdent()));
                            admTribeList.get(i).setAdded(true);
                        }
                    }
                    // The header goes in after the loop, so it is the only label without a
                    // matching ident.
                    tribeList.add(0, view.getStringTribe());
                    view.setSpinnerAdapter(tribeList);
                } else {
                    tribeList.clear();
                    tribeList.add(view.getStringNoTribe());
                    view.setSpinnerAdapter(tribeList);
                }
            } catch (JSONException e) {
                tribeList.clear();
                tribeList.add(view.getStringNoTribe());
                view.setSpinnerAdapter(tribeList);
            }
        }
    }

    @Override
    public List<String> getTribeList() {
        return tribeList;
    }

    @Override
    public void onLocationClicked(int position) {
        // position indexes locationList directly, so the adapter must be showing this same list.
        view.intentLocationEditActivity(locationList.get(position), fromEmp);
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onRefreshSwiped() {
        // With ident 0 only the refresh indicator is stopped.
        if(ident != 0){
            getLocation(ident);
        } else {
            view.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        new CheckToken(view.getContext());

        view.setRecyclerAdapter();

        // A fixed-tribe launch loads that tribe directly. An employee launch shows the employee's
        // own location list with no request, but only when the employee's ident is non-zero; an
        // employee with ident 0 falls through to the spinner path, as does a launch with neither
        // flag.
        if(fromEmp || fromTribe) {
            if (!fromEmp) {
                view.hideSpinnerLayout();
                getLocation(ident);
                return;
            } else {
                if (employee.getIdent() != 0) {
                    view.hideSpinnerLayout();
                    locationList = employee.getLocationList();
                    view.notifyDataSetChanged();
                    if(locationList.isEmpty()){
                        view.showNoPlanTv();
                    } else{
                        view.hideNoPlanTv();
                    }
                    return;
                }
            }
        }
        // no fixed tribe or employee: let the user pick a tribe
        getTribe();
        view.showSpinnerLayout();
        // Restores the last choice saved in MyState for the free-choice screen.
        view.setSpinnerSelection(MyState.locationSpinnerPosition);
    }

    @Override
    public void onTribeSpinnerItemSelected(int position) {
        // The position is saved only in free-choice mode, so a fixed-tribe or employee screen does
        // not overwrite the choice kept for the plain screen.
        if(!fromEmp && !fromTribe) {
            MyState.locationSpinnerPosition = position;
        }
        // Position 0 is the header label, so the plans are hidden and ident is cleared. Any other
        // position maps back by one: position 2 picks tribeIdentList index 1.
        if(position == 0){
            view.hideMainframe();
            ident = 0;
        } else {
            ident = tribeIdentList.get(position - 1);
            getLocation(ident);
        }
    }
}
