/*
 * Defines the three contracts of the profile-info screen. The View exposes the form fields, error
 * markers, progress indicator and snackbars. The Model issues the four network requests. The
 * Presenter takes UI and lifecycle events and gets each request's JSON result through the matching
 * ...Response method. Form data goes from the View getters into the Presenter, out through a Model
 * request, and back through a Presenter response that updates the View.
 */
package com.tordatix.clubapp.contract.account_setting_profileinfo;

import android.content.Context;
import android.net.Uri;

import com.lamudi.phonefield.PhoneEditText;

import org.json.JSONObject;

public interface ProfileInfoMvp {

    interface View {
        void finishActivity();
        void finishActivityWithSuccess();

        void intentGallery();

        Context getContext();
        Context getAppContext();

        String getFirstnameEt();
        String getLastnameEt();
        String getBirthdayEt();
        PhoneEditText getPhoneEt();
        /**
         * The presenter fills this selector with the server's idmsgmethod minus one, and uses
         * position 3 when that value is null.
         */
        int getNotificationMethodSelection();

        void setProfilePicture(Uri uri);
        void setFirstname(String s);
        void setLastname(String s);
        void setBirthdayEt(String s);
        void setPhoneEt(String s);
        void setNotificationMethod(int position);

        void hideLogoLayout();
        void showLogoLayout();

        void setFirstnameError();
        void setLastnameError();
        void setPhoneError();

        void print(String text);

        void showProgress();
        void hideProgress();

        void showSnackFormat();
        void showSnackError();
    }

    interface Model {
        void getInfoRequest(int iduser, String token);
        void editInfoRequest(String token, JSONObject object);
        /**
         * The presenter passes logoUri as the local file path it resolved from the picked image,
         * not the content Uri.
         */
        void uploadLogoRequest(String logoUri, String folderName, String uuid);
        void deleteLogoRequest(String token, JSONObject object);
    }

    interface Presenter {
        void onAddLogoClicked();
        void onPermissionGranted();

        void onBirthdaySelected(String date);

        void getInfo();
        void getInfoResponse(JSONObject response);

        void editInfo();
        void editInfoResponse(JSONObject response);

        void uploadLogo(String folderName);
        void uploadLogoResponse(JSONObject response);

        void deleteLogo();
        void deleteLogoResponse(JSONObject response);

        void deleteThenUpload();

        void onCancelClicked();
        void onEditClicked();

        void onProfilePictureSelected(Uri uri);

        void onPause();
        void onResume();
    }
}
