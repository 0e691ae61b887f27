/*
 * Drives the add-child form. On yes it checks for a stored token and the three fields, builds a
 * JSON body with the code from the intent extras and the user id from preferences, and sends it
 * through TribeChildModel. The answer comes back to inviteChildResponse, which finishes the screen
 * on success or restores the form. code is set only when onResume reads the extras.
 */
package com.tordatix.clubapp.contract.tribe_child;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.MyString;

import org.json.JSONException;
import org.json.JSONObject;

public final class TribeChildPresenter implements TribeChildMvp.Presenter {

    private TribeChildMvp.View view;
    private TribeChildMvp.Model model;
    private MyPreferences prefs;
    private int idi;
    private String code;
    private String entity;

    TribeChildPresenter(TribeChildMvp.View view) {
        this.view = view;
        model = new TribeChildModel(this, view.getContext());
        // Reuses the MyPreferences instance once one exists; otherwise it creates one from the
        // application context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getAppContext());
    }

    private void getFromBundle(){
        if(view.getBundle() != null) {
            // Missing keys give idi -1 and a null code and entity; with no extras at all, the
            // fields keep their earlier values.
            idi = view.getBundle().containsKey("idi") ? view.getBundle().getInt("idi") : -1;
            code = view.getBundle().containsKey("code") ? view.getBundle().getString("code") : null;
            entity = view.getBundle().containsKey("entity") ? view.getBundle().getString("entity") : null;
        }
        view.setTitle(view.getStringInviteTribe() + " " + entity);
    }

    @Override
    public void inviteChild(String firstname, String lastname, String date) {
        // Without a stored token the call does nothing: no message and no progress.
        if(prefs.contains("token")) {
            // The fill-field message shows when any of the three fields is empty.
            if(firstname.isEmpty() || lastname.isEmpty() || date.isEmpty()){
                view.showSnackFillField();
            } else {
                view.showProgress();
                JSONObject tmpc = new JSONObject();
                try {
                    tmpc.put("code", code);
                    tmpc.put("firstname", firstname);
                    tmpc.put("lastname", lastname);
                    // The picker's dd-MM-yyyy text is converted by MyString.dateToSqlDate before
                    // it is sent.
                    tmpc.put("birthdate", MyString.dateToSqlDate(date));
                    tmpc.put("isKid", true);
                    tmpc.put("preregister", false);
                    tmpc.put("activated", 1);
                    tmpc.put("iduser", prefs.getInt("iduser"));
                } catch (JSONException e) {
                    // A JSON failure nulls the body, so the branch below shows the error instead
                    // of sending.
                    tmpc = null;
                }
                if (tmpc != null) {
                    //make request to return message
                    model.inviteChildRequest(tmpc);
                } else {
                    view.hideProgress();
                    view.showSnackErrorAdd();
                }
            }
        }

    }

    @Override
    public void inviteChildResponse(JSONObject object) {
        if(object != null) {
            try {
                // getString coerces, so a numeric 1 also counts as success. Any other value only
                // restores the form, with no error message.
                if (object.getString("RESP").equals("1")) {
                    view.finishActivityWithSuccess();
                } else {
                    view.hideProgress();
                }
            } catch (JSONException e) {
                // A response without RESP ends up here.
                view.hideProgress();
                view.showSnackErrorAdd();
            }
        } else {
            view.hideProgress();
            view.showSnackErrorAdd();
        }

    }


    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onInviteChildClicked(String firstname, String lastname, String date) {
        inviteChild(firstname,lastname,date);
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        MyState.onTribeView = false;
        MyState.appOnForeground = true;
        new CheckToken(view.getContext());
        getFromBundle();
    }
}
