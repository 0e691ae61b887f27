/*
 * Holds the marker position for one office-location plan and sends it to the server. The
 * constructor reads the location from the intent bundle and shows its title, image and saved
 * marker. It also records employee mode, which makes the screen read-only. Touches inside the
 * bounds set by setPlanDelimitation become percentage coordinates; updateLocation posts them, and
 * updateLocationResponse closes the screen on success.
 */
package com.tordatix.clubapp.contract.account_setting_location_detail;

import android.net.Uri;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyDimension;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_model.Location;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationDetailPresenter implements LocationDetailMvp.Presenter {

    private LocationDetailMvp.Model model;
    private LocationDetailMvp.View view;
    private MyPreferences prefs;
    /**
     * Marker position in percent of the usable plan size, plus the plan's pixel bounds; the bounds
     * stay 0 until the first layout.
     */
    private float coordX, coordY, beginH, beginW, endH, endW;
    private Location location;
    private boolean fromEmp;

    LocationDetailPresenter(LocationDetailMvp.View view){
        this.view = view;
        model = new LocationDetailModel(this, view.getContext());
        prefs = (MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getContext().getApplicationContext()));

        getFromBundle();
    }

    private void getFromBundle() {
        if(view.getBundle() != null && view.getBundle().containsKey("location")){
            if(view.getBundle().getParcelable("location") != null) {
                location = view.getBundle().getParcelable("location");
                int posDot = location.getFilename().lastIndexOf(".");
                // The title drops the text after the last dot: "hall.plan.png" shows "hall.plan",
                // and a name without a dot is shown whole.
                view.setToolbarTitle(posDot >= 0 ? location.getFilename().substring(0,posDot) : location.getFilename());
                coordX = location.getCoordX();
                coordY = location.getCoordY();
                view.setImageView(Uri.parse(location.getPath()));
                // -1 on either axis means no saved position; the marker stays hidden and a
                // snackbar says so.
                if (coordX != -1 && coordY != -1) {
                    view.setMarkerPositionFromCoord(coordX, coordY);
                } else {
                    view.showSnackCoord();
                }
                // Read only when a location is present; otherwise fromEmp stays false.
                fromEmp = view.getBundle().getBoolean("fromEmp");
            }
        }
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        new CheckToken(view.getContext());
        MyState.appOnForeground = true;
        // Employee mode hides save, and onScreenTouched ignores touches, so the plan is view-only.
        if(fromEmp){
            view.hideSaveIv();
        }
    }

    @Override
    public void onSaveClicked() {
        updateLocation();
    }

    @Override
    public void onScreenTouched(float x, float y) {
        if(!fromEmp){
            // Before the first layout the bounds are 0, so any touch away from the origin is
            // rejected.
            if((y < beginH) || (y > endH) || (x < beginW) || (x > endW)) {
                return;
            }
            // Percent of the usable size: with endW 900 and endH 600, a touch at (450, 150) gives
            // (50, 25).
            setCoordinates(x/endW*100, y/endH*100);
            view.setMarkerPositionFromPx(x, y);
        }
    }

    @Override
    public void setCoordinates(float coordX, float coordY) {
        this.coordX = coordX;
        this.coordY = coordY;
    }

    @Override
    public void setPlanDelimitation() {
        this.beginH = 0;
        // 15dp is taken off each size, matching the activity's conversion back to pixels.
        this.endH = beginH + view.getPlanIv().getHeight() - MyDimension.dpToPx(15);
        this.beginW = 0;
        this.endW = beginW + view.getPlanIv().getWidth() - MyDimension.dpToPx(15);
    }

    @Override
    public void updateLocation() {
        // Without a token nothing is sent. The coordinates sent are the last touch, or the bundle
        // values (possibly -1) if the plan was never touched.
        if (prefs.contains("token")) {
            view.showProgress();

            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("olId", location.getOlId());
                jsonBody.put("environment_id", MyEnv.id);
                jsonBody.put("ident", location.getIdent());
                jsonBody.put("coordX", coordX);
                jsonBody.put("coordY", coordY);
            } catch (JSONException e) {
                jsonBody = null;
            }
            if (jsonBody != null) {
                model.updateLocationRequest(prefs.getToken(), jsonBody);
            }else{
                view.showSnackError();
                view.hideProgress();
            }
        }
    }

    @Override
    public void updateLocationResponse(JSONObject response) {
        if(response != null){
            try {
                if(response.getString("RESP").equals("1")){
                    // On success the progress stays visible, because the activity finishes.
                    view.finishActivityWithSuccess();
                } else {
                    view.showSnackError();
                    view.hideProgress();
                }
                return;
            } catch (JSONException e) {
                //Do nothing
            }
        }
        view.showSnackError();
        view.hideProgress();
    }
}
