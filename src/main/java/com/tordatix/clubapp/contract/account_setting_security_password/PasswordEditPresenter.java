/*
 * Validates the password form, builds the update payload and reads the server reply, moving the
 * screen between its form, progress and error states. A click flows from onUpdateClicked to
 * updatePassword to the model's request, and the model's callback lands in updatePasswordResponse.
 * Stored preferences supply the user id and token, and the lifecycle hooks keep the shared MyState
 * foreground flag up to date.
 */
package com.tordatix.clubapp.contract.account_setting_security_password;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEditPresenter implements PasswordEditMvp.Presenter {

    private PasswordEditMvp.View view;
    private PasswordEditMvp.Model model;

    private MyPreferences prefs;

    PasswordEditPresenter(PasswordEditMvp.View view){
        this.view = view;
        model = new PasswordEditModel(this, view.getContext());
        // Reuses the preferences singleton if one already exists; otherwise creates it with the
        // application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        // Each resume starts a new token check.
        new CheckToken(view.getContext());
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onUpdateClicked(String oldPw, String newPw, String confirmPw) {
        // Emptiness is checked before matching, so the mismatch error only appears once all three
        // fields are filled.
        if (!oldPw.isEmpty() && !newPw.isEmpty() && !confirmPw.isEmpty()){
            if (newPw.equals(confirmPw)){
                updatePassword(oldPw, newPw);
            }else{
                view.setConfirmPwError();
            }
        }else{
            view.showSnackFillField();
        }
    }

    @Override
    public void updatePassword(String oldPw, String newPw) {
        // With no stored token, the method returns without showing progress or any message.
        if (prefs.contains("token")){
            view.showProgress();

            JSONObject data = null;
            try{
                data = new JSONObject();
                // Body keys are iduser, password for the new value and opassword for the old one.
                data.put("iduser", prefs.getIduser());
                data.put("password", newPw);
                data.put("opassword", oldPw);
            }catch (JSONException e){
                data = null;
            }

            // data is null only after a JSONException, in which case the progress shown above is
            // undone.
            if (data != null){
                model.updatePasswordRequest(prefs.getToken(), data);
            }else{
                view.showSnackError();
                view.hideProgress();
            }
        }
    }

    @Override
    public void updatePasswordResponse(JSONObject object) {
        if (object != null){
            try{
                String resp = object.getString("RESP");
                // Only the string "1" counts as success. Any other RESP is reported as a wrong old
                // password, while a missing RESP throws and ends in the generic error.
                if (resp.equals("1")){
                    view.finishActivityWithSuccess();
                }else {
                    view.setOldpwError();
                    view.hideProgress();
                }
            }catch (JSONException e){
                view.hideProgress();
                view.showSnackError();
            }
        }else{
            view.hideProgress();
            view.showSnackError();
        }
    }
}
