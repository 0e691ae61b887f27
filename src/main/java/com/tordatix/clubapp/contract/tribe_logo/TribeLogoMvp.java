/*
 * Contract tying together the logo screen's view, presenter and model. The presenter calls the
 * model's request methods, and the model answers through the presenter's matching response
 * methods, passing null on any failure. The presenter drives the view only through the View
 * methods.
 */
package com.tordatix.clubapp.contract.tribe_logo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public interface TribeLogoMvp {
    interface View {
        void disableYesButton();
        void enableYesButton();
        void finishActivity();
        void finishActivityWithSuccess();
        Context getContext();
        Bundle getBundle();
        void intentGallery();
        void hideProgress();
        void print(String text);
        void setLogo(Uri logoUri);
        void showProgress();
        void showSnackError();
        void showSnackNoRight();
    }

    /**
     * Methods named as responses are callbacks from the model; the rest are driven by the view or
     * called internally.
     */
    interface Presenter {
        void getLogo();
        void getLogoResponse(JSONObject objResp);
        void deleteLogo();
        void deleteLogoResponse(JSONObject objResp);
        void deleteThenUpload();
        void onAddClicked();
        void onCancelClicked();
        void onLogoSelected(Uri logoUri);
        void onPause();
        void onResume();
        void onUpdateClicked();
        void setFromGetContent(boolean isFromGetContent);
        void uploadLogo(String finalFilename);
        void uploadLogoResponse(JSONObject objResp);
    }

    interface Model {
        void deleteLogoRequest(String token, JSONObject objReq);
        void getLogoRequest(String token, int ident);
        void uploadLogoRequest(String logoUri, String newFilename, String ident);
    }
}
