/*
 * Drives the advanced profile screen. It picks which tribe profile to edit, loads that profile's
 * job, biography and video through the model, and sends edits back. The activity forwards
 * lifecycle and click events here. On the first resume the screen either fills a tribe spinner
 * from the admjson preference or, when the bundle says it was opened from a tribe, loads that
 * tribe's profile at once. A spinner selection sets ident and calls getInfo, whose response fills
 * the fields through setInfo and stores profileId. editInfo later sends either that id or ident,
 * and starts a video upload when a recording is pending.
 */
package com.tordatix.clubapp.contract.account_setting_profileadvanced;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.TribeSort;
import com.tordatix.clubapp.my_model.Tribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAdvPresenter implements ProfileAdvMvp.Presenter {

    private MyPreferences prefs;
    private ProfileAdvMvp.View view;
    private ProfileAdvMvp.Model model;

    private String videoUri;
    private String filename;
    private boolean fromTribe;

    private int ident;
    private int profileId;
    private List<String> tribeIdentList;
    private List<String> tribeNameList;
    private List<Tribe> admTribeList;
    private JSONArray admTribeJson;
    private TribeSort tribeSort;
    /**
     * Set by onPause so that the resume which follows skips reloading the screen; only the resume
     * right after creation runs the setup.
     */
    private boolean pauseAfterCreate;

    /* constructor */
    ProfileAdvPresenter(ProfileAdvMvp.View view) {
        this.view = view;
        model = new ProfileAdvModel(this, view.getContext());
        prefs = (MyPreferences.noOfInstance > 0)
                ? MyPreferences.getInstance()
                : MyPreferences.getInstance(view.getContext().getApplicationContext());
        tribeIdentList = new ArrayList<>();
        tribeNameList = new ArrayList<>();
        admTribeList = new ArrayList<>();
        admTribeJson = new JSONArray();
        tribeSort = new TribeSort();
        pauseAfterCreate = false;
        // Reads fromTribe and ident once here; with no bundle they keep false and 0, so the
        // spinner path is used.
        getFromBundle();
    }


    /* ****************************************************************************
     * ************************** FUNCTIONS *****************************************
     * **************************************************************************** */

    private void getFromBundle() {
        if (view.getBundle() != null) {
            fromTribe = view.getBundle().getBoolean("fromTribe");
            ident = view.getBundle().getInt("ident");
        }
    }

    /* ****************************************************************************
     * ************************** OVERRIDDEN FUNC ***********************************
     * **************************************************************************** */

    @Override
    public void editInfo() {
        // Without a stored token nothing happens, with no error shown and no change to the
        // progress display.
        if (prefs.contains("token")) {
            view.showProgress();
            JSONObject object = new JSONObject();
            // A pending recording is uploaded first, and the info request is sent right after
            // without waiting for the upload result.
            if (videoUri != null) {
                view.hideVideoView();
                uploadVideo();
            }
            try {
                object.put("env_slug", view.getStringSlug());
                object.put("biography", view.getBiographyEt());
                object.put("job", view.getPositionEt());
                // A loaded profile is addressed by its id, otherwise by the tribe ident; e.g.
                // profileId 0 and ident 12 gives {"ident":12}, while profileId 5 gives {"id":5}.
                object.put((profileId != 0) ? "id" : "ident", (profileId != 0) ? profileId : ident);
            } catch (JSONException e) {
                // A null object marks a build failure and routes to the error branch below.
                object = null;
            }
            if (object != null) {
                model.editInfoRequest(prefs.getToken(), object);
            } else {
                view.hideProgress();
                view.showSnackError();
            }
        }
    }

    @Override
    public void editInfoResponse(JSONObject response) {
        if (response != null) {
            try {
                // Success means RESP equals the string "1"; a missing RESP throws and is handled
                // like any other failure.
                if (response.getString("RESP").equals("1")) {
                    view.finishActivityWithSuccess();
                } else {
                    // On failure the video view, hidden while saving, comes back if a recording
                    // exists.
                    view.showSnackError();
                    view.hideProgress();
                    if (videoUri != null) {
                        view.showVideoView();
                    }
                }
            } catch (JSONException e) {
                view.showSnackError();
                view.hideProgress();
                if (videoUri != null) {
                    view.showVideoView();
                }
            }
        } else {
            view.showSnackError();
            view.hideProgress();
            if (videoUri != null) {
                view.showVideoView();
            }
        }
    }

    @Override
    public void getInfo(int ident) {
        if (prefs.contains("token")) {
            view.showProgress();
            JSONObject object = new JSONObject();
            try {
                object.put("ident", ident);
                object.put("env_slug", view.getStringSlug());
            } catch (JSONException e) {
                object = null;
            }
            if (object != null) {
                model.getInfoRequest(prefs.getToken(), object);
            } else {
                view.showSnackError();
                view.hideProgress();
                // Errors put the tribe spinner back on its first entry, the placeholder.
                view.setSpinnerPosition(0);
            }
        }
    }

    @Override
    public void getInfoResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("RESP").equals("1")) {
                    // A "no_profile" message still counts as success: the fields stay as they are
                    // and editing is enabled so a new profile can be filled in.
                    if (!response.getString("MSG").equals("no_profile")) {
                        setInfo(response.getJSONObject("DATA"));
                    }
                    view.hideProgress();
                    view.enableEditButton();
                    view.showInfoLayout();
                } else {
                    view.showSnackError();
                    view.hideProgress();
                    view.setSpinnerPosition(0);
                }
            } catch (JSONException e) {
                view.showSnackError();
                view.hideProgress();
                view.setSpinnerPosition(0);
            }
        } else {
            view.showSnackError();
            view.hideProgress();
            view.setSpinnerPosition(0);
        }
    }

    @Override
    public void getTribe() {
        // Runs only when admjson holds a non-empty string; otherwise no spinner adapter is set.
        if (prefs.contains("admjson") && !prefs.getString("admjson").equals("")) {
            try {
                tribeNameList.clear();
                admTribeJson = new JSONArray(prefs.getString("admjson"));
                admTribeList = tribeSort.jsonToList(admTribeJson, true);
                if (admTribeList != null) {
                    for (int i = 0; i < admTribeList.size(); i ++) {
                        // Keeps tribes whose ident equals their ida or whose parent id is "0", and
                        // marks each kept tribe as added.
                        if (admTribeList.get(i).getIdent().equals(admTribeList.get(i).getIda()) || admTribeList.get(i).getIdparent().equals("0")) {
                            tribeNameList.add(admTribeList.get(i).getEntname());
                            tribeIdentList.add(admTribeList.get(i).getIdent());
                            admTribeList.get(i).setAdded(true);
                        }
                    }
                    // The placeholder goes into index 0 of the name list only, so spinner position
                    // p maps to tribeIdentList index p - 1.
                    tribeNameList.add(0, view.getStringTribe());
                    view.setTribeSpinnerAdapter(tribeNameList);
                } else {
                    tribeNameList.clear();
                    tribeNameList.add(view.getStringNoTribe());
                    view.setTribeSpinnerAdapter(tribeNameList);
                }
            } catch (JSONException e) {
                tribeNameList.clear();
                tribeNameList.add(view.getStringNoTribe());
                view.setTribeSpinnerAdapter(tribeNameList);
            }
        }
    }

    @Override
    public void initTribeSpinner() {
        getTribe();
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onEditClicked() {
        editInfo();
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
        pauseAfterCreate = true;
    }

    @Override
    public void onPermissionGranted() {
        view.intentVideoCamera();
    }

    @Override
    public void onRecordClicked() {
        // Launches the camera when every permission is held; otherwise it requests them, and
        // onPermissionGranted launches the camera after a grant.
        if (MyPermission.checkAll(view.getContext())) {
            view.intentVideoCamera();
        } else {
            MyPermission.requestAll(view.getContext());
        }
    }

    @Override
    public void onRecordResult(String uri, String filename) {
        // Keeps the recording so that editInfo uploads it on the next save.
        videoUri = uri;
        this.filename = filename;
        view.setVideoUri(uri);
        view.hideNoVideoTv();
    }

    @Override
    public void onResume() {
        new CheckToken(view.getContext());
        MyState.appOnForeground = true;
        // Only the first resume after creation sets up the screen; a resume after a pause, such as
        // returning from the camera, just clears the flag, so entered data is not reloaded over.
        if (!pauseAfterCreate) {
            // The video section appears only when the environment enables the video_profile
            // function.
            if (MyEnv.hasFunc(MyAdditionalFunc.video_profile)) {
                view.showVideoLayout();
            } else {
                view.hideVideoLayout();
            }
            if (!fromTribe) {
                view.showSpinnerLayout();
                initTribeSpinner();
            } else {
                view.hideSpinnerLayout();
                getInfo(ident);
            }
        } else {
            pauseAfterCreate = false;
        }
    }

    @Override
    public void onTribeSpinnerItemSelected(int position) {
        // Each selection drops the previous profile's id and any pending video, so they are not
        // sent for the newly chosen tribe.
        view.resetViews();
        profileId = 0;
        videoUri = null;
        filename = null;
        if (position == 0) {
            view.hideInfoLayout();
            view.disableEditButton();
        } else {
            view.showInfoLayout();
            // Example: position 2 reads tribeIdentList index 1, the second kept tribe, parsed as
            // an int.
            ident = Integer.parseInt(tribeIdentList.get(position - 1));
            getInfo(ident);
        }
    }

    @Override
    public void onVideoClicked() {
        if (videoUri != null) {
            view.intentVideoViewerActivity(videoUri);
            return;
        }
    }

    @Override
    public void setInfo(JSONObject data) {
        try {
            // profileId is stored before anything else, so a later parsing failure still leaves
            // editInfo addressing this profile by its id.
            profileId = data.getInt("id");
            if (data.has("video")) {
                JSONObject video = data.getJSONObject("video");
                // hasVideo is compared as the string "true"; any other value clears videoUri and
                // shows the no-video text.
                if (video.getString("hasVideo").equals("true")) {
                    videoUri = video.getString("url");
                    view.setVideoUri(video.getString("url"));
                    view.hideNoVideoTv();
                } else {
                    view.showNoVideoTv();
                    videoUri = null;
                }
            }
            // Job and biography are set only when present, non-null and non-empty; otherwise the
            // field is left unchanged.
            if (data.has("job") && !data.isNull("job") && !data.getString("job").isEmpty()) {
                view.setPosition(data.getString("job"));
            }
            if (data.has("biography") && !data.isNull("biography") && !data.getString("biography").isEmpty()) {
                view.setBiography(data.getString("biography"));
            }
        } catch (JSONException e) {
            view.resetViews();
        }
    }

    @Override
    public void uploadVideo() {
        if (prefs.contains("token")) {
            // Sends the pending recording with the current ident as a string; without a token
            // nothing is uploaded.
            model.uploadVideoRequest(videoUri, filename, String.valueOf(ident));
        }
    }

    @Override
    public void uploadVideoResponse(JSONObject response) {
    }
}
