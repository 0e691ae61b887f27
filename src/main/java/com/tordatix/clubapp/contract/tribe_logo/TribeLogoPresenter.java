/*
 * Coordinates loading and replacing an entity's logo between the activity and TribeLogoModel. It
 * holds the entity ident from the bundle, a flag marking a return from the picker, and logoUri,
 * which holds the server URL after a fetch and a local file path after a pick. Confirming uploads
 * the picked file under a slugified name, and the upload response either finishes the screen or
 * shows an error. A second path, deleteThenUpload, asks the server to remove the previous file and
 * then uploads under "ident-DATA". No request is sent without a "token" entry in prefs.
 */
package com.tordatix.clubapp.contract.tribe_logo;

import android.net.Uri;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MySlug;
import com.tordatix.clubapp.my_class.MyState;

import org.json.JSONException;
import org.json.JSONObject;

public final class TribeLogoPresenter implements TribeLogoMvp.Presenter {
    private TribeLogoMvp.View view;
    private MyPreferences prefs;
    private String logoUri;
    private boolean fromGetContent;
    private int ident;
    private TribeLogoMvp.Model model;

    TribeLogoPresenter(TribeLogoMvp.View view) {
        this.view = view;
        model = new TribeLogoModel(this, view.getContext());
        // An existing MyPreferences singleton is reused; otherwise it is initialised with the
        // application context.
        prefs = MyPreferences.noOfInstance > 0 ?
                MyPreferences.getInstance() :
                MyPreferences.getInstance(view.getContext().getApplicationContext());
        getFromBundle();
    }

    private void getFromBundle() {
        // When the bundle or the "ident" key is missing, ident keeps its default of 0.
        if (view.getBundle() != null && view.getBundle().containsKey("ident"))
            ident = view.getBundle().getInt("ident");
    }

    @Override
    public void deleteLogo() {
        // Without a token nothing is sent and no feedback is shown.
        if (prefs.contains("token")) {
            view.showProgress();

            JSONObject objReq = new JSONObject();
            try {
                objReq.put("upType", "entity");
                objReq.put("ident", ident);
            } catch(JSONException ex) {
                // A null body marks the build as failed, which leads to the error branch below.
                objReq = null;
            }

            if (objReq != null)
                model.deleteLogoRequest(prefs.getToken(), objReq);
            else {
                view.hideProgress();
                view.showSnackError();
            }
        }
    }

    @Override
    public void deleteLogoResponse(JSONObject objResp) {
        if (objResp == null) {
            view.showSnackError();
            view.hideProgress();
            return;
        }
        try {
            if (objResp.getString("RESP").equals("1")) {
                if (!objResp.isNull("DATA") && !objResp.getString("DATA").isEmpty()) {
                    String filename = objResp.getString("DATA");
                    // For example, with ident 12 and DATA "logo.png", the upload name becomes
                    // "12-logo.png".
                    uploadLogo(ident + "-" + filename);
                }
            } else {
                view.showSnackError();
                view.hideProgress();
            }
        } catch(JSONException ez) {
            view.showSnackError();
            view.hideProgress();
        }
    }

    @Override
    public void deleteThenUpload() {
        if (prefs.contains("token"))
            deleteLogo();
    }

    @Override
    public void getLogo() {
        // The fetch is skipped after a picker result, so the picked image shown by onLogoSelected
        // is not replaced by the server logo.
        if (prefs.contains("token") && !fromGetContent) {
            view.showProgress();
            model.getLogoRequest(prefs.getToken(), ident);
        }
    }

    @Override
    public void getLogoResponse(JSONObject objResp) {
        if (objResp == null) {
            view.showSnackError();
            view.hideProgress();
            return;
        }
        try {
            if (objResp.getString("RESP").equals("1")) {
                JSONObject msg = objResp.getJSONObject("MSG");
                // logoUri holds the server URL here, and onLogoSelected replaces it with a local
                // path before any upload.
                logoUri = msg.getString("logo");

                view.setLogo(Uri.parse(logoUri));
            } else {
                view.showSnackError();
            }

            view.hideProgress();

        } catch(JSONException ez) {
            view.showSnackError();
            view.hideProgress();
        }
    }

    @Override
    public void onAddClicked() {
        view.intentGallery();
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onLogoSelected(Uri incomingLogoUri) {
        // The local path is kept for the upload, which opens it as a File, while the view is given
        // the original URI for display.
        logoUri = MyFileUtils.getLocalPath(view.getContext(), incomingLogoUri);

        try {
            view.setLogo(incomingLogoUri);
            view.enableYesButton();
        } catch (Exception e) {
            // If setLogo throws, confirming is switched off, so onUpdateClicked cannot upload a
            // selection that failed to display.
            view.disableYesButton();
        }
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;

        new CheckToken(view.getContext());

        getLogo();
    }

    @Override
    public void onUpdateClicked() {
        if (logoUri != null) {
            // The uploaded name is the picked file's name without its extension, passed through
            // MySlug.slugify.
            String logoFileName = MyFileUtils.getNameWithoutExtension(logoUri);
            String finalFileName = MySlug.slugify(logoFileName);
            uploadLogo(finalFileName);
        }
    }

    @Override
    public void setFromGetContent(boolean isFromGetContent) {
        fromGetContent = isFromGetContent;
    }

    @Override
    public void uploadLogo(String finalFilename) {
        if (prefs.contains("token")) {
            model.uploadLogoRequest(logoUri, finalFilename, String.valueOf(ident));
        }
    }

    @Override
    public void uploadLogoResponse(JSONObject objResp) {
        if (objResp == null) {
            view.hideProgress();
            view.showSnackError();
            return;
        }
        try {
            if (objResp.getString("RESP").equals("1")) {
                view.finishActivityWithSuccess();
            } else {
                // A response without an "ERR" key throws here and falls into the generic error
                // handling in the catch.
                if (objResp.getString("ERR").equals("WRONG_UPTYPE_RIGHT"))
                    view.showSnackNoRight();
                else
                    view.showSnackError();

                view.hideProgress();
            }
        } catch(JSONException e) {
            view.hideProgress();
            view.showSnackError();
        }
    }
}
