/*
 * Drives the profile edit screen. On the first resume it loads the user's profile, fills the form
 * and shows or hides the avatar. On save it validates the form, sends the edited fields and, if a
 * new picture was chosen, also starts an avatar upload. The two requests report back
 * independently, and each sets its own done flag. onLoadFinished closes the screen once both are
 * done without error, or shows an error snackbar. Each request method does nothing unless the
 * preferences hold a "token" entry.
 */
package com.tordatix.clubapp.contract.account_setting_profileinfo;

import android.net.Uri;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyDate;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MySlug;
import com.tordatix.clubapp.my_class.MyState;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoPresenter implements ProfileInfoMvp.Presenter {

    private ProfileInfoMvp.View view;
    private ProfileInfoMvp.Model model;
    private MyPreferences prefs;

    /**
     * Stays false until the first onPause, so only the resume that follows creation loads the
     * profile.
     */
    private boolean pauseAfterCreate;

    /**
     * uuid comes from the profile response and is sent with upload and delete requests. logoUri is
     * the local path of the picked image and stays null until one is chosen; setAllData uses it to
     * decide whether to upload.
     */
    private String uuid, logoUri;

    /**
     * Each flag marks one half of a save as finished. error stays set once either half fails,
     * until resetLoad clears it.
     */
    private boolean editLoaded, uploadLoaded;
    private boolean error;

    ProfileInfoPresenter(ProfileInfoMvp.View view) {
        this.view = view;
        model = new ProfileInfoModel(this, view.getContext());
        // Reuses the existing preferences instance when one has already been created, and
        // otherwise creates it with the application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance()
                : MyPreferences.getInstance(view.getAppContext());
        pauseAfterCreate = false;
    }

    // functions

    private void onLoadFinished() {
        // Example: the edit returns RESP "1" while the upload is pending, so progress stays shown.
        // The upload then returns RESP "0", which sets error with both halves done, so the
        // snackbar appears and progress hides.
        if (editLoaded && uploadLoaded) {
            if (!error) {
                view.finishActivityWithSuccess();
            } else {
                view.showSnackError();
                view.hideProgress();
            }
        } else {
            view.showProgress();
        }
    }

    private void resetLoad() {
        editLoaded = false;
        uploadLoaded = false;
        error = false;

        // With both flags just cleared, this call always takes the showProgress branch, so the
        // spinner appears as the save starts.
        onLoadFinished();
    }

    private void setAllData() {
        resetLoad();

        if (logoUri != null) {
            editInfo();
            // The upload folder is the picked file's name, without its extension, run through
            // slugify.
            String folderName = MySlug.slugify(MyFileUtils.getNameWithoutExtension(logoUri));
            uploadLogo(folderName);
        } else {
            editInfo();
            // No picture to send, so the upload half counts as done and only the edit response is
            // awaited.
            uploadLoaded = true;
        }
    }

    // http request functions

    @Override
    public void getInfo() {
        if (prefs.contains("token")) {
            view.showProgress();
            model.getInfoRequest(prefs.getIduser(), prefs.getToken());
        }
    }

    @Override
    public void getInfoResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.has("firstname") && !response.isNull("firstname"))
                    view.setFirstname(response.getString("firstname"));
                if (response.has("lastname") && !response.isNull("lastname"))
                    view.setLastname(response.getString("lastname"));
                if (response.has("birthdate") && !response.isNull("birthdate"))
                    view.setBirthdayEt(MyDate.fromSqlStringToLocaleString(response.getString("birthdate")));
                if (response.has("mobilephone") && !response.isNull("mobilephone"))
                    view.setPhoneEt(response.getString("mobilephone"));
                // The server value is treated as 1-based, so idmsgmethod 2 selects position 1.
                if (response.has("idmsgmethod")) {
                    if (!response.isNull("idmsgmethod")) {
                        view.setNotificationMethod(response.getInt("idmsgmethod") - 1);
                    } else {
                        view.setNotificationMethod(3);
                    }
                }

                if (response.has("uuid") && !response.isNull("uuid"))
                    uuid = response.getString("uuid");
                // an empty avatar may come as "[]" or an empty string
                if (response.has("avatar") && !response.isNull("avatar")
                        && !response.getString("avatar").equals("[]") && !response.getString("avatar").isEmpty()) {
                    // The avatar must be a JSON object with a "large" URL. Any other shape throws
                    // here and falls to the error path below.
                    JSONObject avatar = response.getJSONObject("avatar");
                    view.setProfilePicture(Uri.parse(avatar.getString("large")));
                    view.showLogoLayout();
                } else {
                    view.hideLogoLayout();
                }
                view.hideProgress();
                // Returning here means the error path below runs only for a null response or a
                // JSON exception.
                return;
            } catch (JSONException e) {
                // do nothing
            }
        }
        // Setting error here has no effect on a later save, because resetLoad clears it first.
        error = true;
        view.showSnackError();
        view.hideProgress();
    }

    @Override
    public void editInfo() {
        if (prefs.contains("token")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("iduser", prefs.getIduser());
                jsonObject.put("firstname", view.getFirstnameEt());
                jsonObject.put("lastname", view.getLastnameEt());
                // An empty birthday is sent as an empty string and skips the locale-to-SQL
                // conversion.
                jsonObject.put("birthdate", (!view.getBirthdayEt().equals("")) ? MyDate.fromLocaleStringtoSqlString(view.getBirthdayEt()) : "");
                jsonObject.put("idmsgmethod", view.getNotificationMethodSelection());
                jsonObject.put("mobilephone", view.getPhoneEt().getPhoneNumber());
            } catch (JSONException e) {
                // A null object marks the build as failed, so the edit half is completed with an
                // error and the save round can still finish.
                jsonObject = null;
            }

            if (jsonObject != null) {
                model.editInfoRequest(prefs.getToken(), jsonObject);
            } else {
                error = true;
                editLoaded = true;
                onLoadFinished();
            }
        }
    }

    @Override
    public void editInfoResponse(JSONObject response) {
        if (response != null) {
            try {
                // Only RESP "0" counts as failure. A missing RESP throws and is handled as failure
                // below.
                if (response.getString("RESP").equals("0"))
                    error = true;
                editLoaded = true;
                onLoadFinished();
                return;
            } catch (JSONException e) {
                // do nothing
            }
        }
        error = true;
        editLoaded = true;
        onLoadFinished();
    }

    @Override
    public void uploadLogo(String folderName) {
        if (prefs.contains("token")) {
            model.uploadLogoRequest(logoUri, folderName, uuid);
        }
    }

    @Override
    public void uploadLogoResponse(JSONObject response) {
        if (response != null) {
            try {
                // This uses the same RESP rule as editInfoResponse: "0" or a missing RESP is an
                // error.
                if (response.getString("RESP").equals("0"))
                    error = true;
                uploadLoaded = true;
                onLoadFinished();
                return;
            } catch (JSONException e) {
                // do nothing
            }
        }
        error = true;
        uploadLoaded = true;
        onLoadFinished();
    }

    @Override
    public void deleteLogo() {
        if (prefs.contains("token")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("upType", "avatar");
                // uuid is left out when no profile load has supplied one.
                if (uuid != null)
                    jsonObject.put("uuid", uuid);
            } catch (JSONException e) {
                jsonObject = null;
            }

            if (jsonObject != null) {
                model.deleteLogoRequest(prefs.getToken(), jsonObject);
            } else {
                error = true;
                uploadLoaded = true;
                onLoadFinished();
            }
        }
    }

    @Override
    public void deleteLogoResponse(JSONObject response) {
        if (response != null) {
            try {
                // On success with non-empty DATA, the upload goes to the folder "<uuid>-<DATA>".
                // For example, uuid "ab" and DATA "x" give "ab-x", and the upload response then
                // completes the upload half.
                if (response.getString("RESP").equals("1")) {
                    if (!response.isNull("DATA") && !response.getString("DATA").isEmpty()) {
                        String newName = response.getString("DATA");
                        uploadLogo(uuid+"-"+newName);
                    }
                    return;
                }
                // Any RESP other than "1" is treated as a failed delete and ends the upload half.
                error = true;
                uploadLoaded = true;
                onLoadFinished();
                return;
            } catch (JSONException e) {
                // do nothing
            }
        }
        error = true;
        uploadLoaded = true;
        onLoadFinished();
    }

    @Override
    public void deleteThenUpload() {
        if (prefs.contains("token")) {
            deleteLogo();
        }
    }

    // user interface functions

    @Override
    public void onAddLogoClicked() {
        // The gallery opens at once when storage permission is already held. Otherwise permission
        // is requested, and onPermissionGranted opens the gallery later.
        if (MyPermission.checkStorage(view.getContext())) {
            view.intentGallery();
        } else {
            MyPermission.requestStorage(view.getContext());
        }
    }

    @Override
    public void onPermissionGranted() {
        view.intentGallery();
    }

    @Override
    public void onBirthdaySelected(String date) {
        view.setBirthdayEt(date);
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onEditClicked() {
        // Each field is checked on its own, so every invalid field shows its error at once, not
        // just the first one.
        boolean ok1 = true, ok2 = true, ok3 = true;

        if (view.getFirstnameEt().isEmpty()) {
            view.setFirstnameError();
            ok1 = false;
        }

        if (view.getLastnameEt().isEmpty()) {
            view.setLastnameError();
            ok2 = false;
        }

        if (!view.getPhoneEt().isValid()) {
            view.setPhoneError();
            ok3 = false;
        }

        if (ok1 && ok2 && ok3) {
            setAllData();
        }
    }

    @Override
    public void onProfilePictureSelected(Uri uri) {
        // The local path is kept for the upload, while the preview is shown from the original Uri.
        logoUri = MyFileUtils.getLocalPath(view.getContext(), uri);
        view.setProfilePicture(uri);
    }

    // system functions

    @Override
    public void onPause() {
        // MyState.appOnForeground is a shared static flag that is also set by the other settings
        // screens.
        MyState.appOnForeground = false;
        pauseAfterCreate = true;
    }

    @Override
    public void onResume() {
        new CheckToken(view.getContext());
        MyState.appOnForeground = true;

        // Every later resume follows a pause, so it only clears the flag. Coming back from the
        // gallery therefore keeps unsaved edits instead of overwriting them with server data.
        if (!pauseAfterCreate) {
            getInfo();
        } else {
            pauseAfterCreate = false;
        }
    }
}
