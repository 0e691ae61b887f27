/*
 * Turns account screen taps into view calls. It runs logout by reading the stored token, sending
 * it through AccountModel and interpreting the reply, and it updates shared MyState flags on pause
 * and resume.
 */
package com.tordatix.clubapp.contract.account;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountPresenter implements AccountMvp.Presenter {

    private AccountMvp.Model model;
    private AccountMvp.View view;

    AccountPresenter(AccountMvp.View view) {
        this.view = view;
        model = new AccountModel(this, this.view.getContext());
    }

    @Override
    public void onSettingsClicked() {
        view.intentSettingActivity();
    }

    @Override
    public void onContactClicked() {
        view.showContactDialog();
    }

    @Override
    public void onLogoutClicked() {
        view.showLogoutDialog();
    }

    @Override
    public void logout() {
        // Without a stored token nothing happens: no progress is shown and no request is sent.
        if (MyPreferences.getInstance().contains("token")) {
            view.showProgress();

            JSONObject data = new JSONObject();
            try {
                data.put("token", MyPreferences.getInstance().getString("token"));
            }
            catch (JSONException e) {
                // A failed put leaves data null, which hides the progress and shows an error
                // instead of sending.
                data = null;
            }
            if (data != null ) {
                model.logoutRequest(data);
            }
            else {
                view.hideProgress();
                view.showSnackError();
            }

        }
    }

    @Override
    public void logoutResponse(JSONObject respons) {
        if (respons != null) {
            try {
                // A RESP of "0" is shown as an error, and any other value clears all stored
                // preferences and opens login. A reply without RESP throws and falls through to
                // the error path below.
                if (respons.getString("RESP").equals("0")) {
                    view.showSnackError();
                }
                else {
                    MyPreferences.getInstance().clear();
                    view.intentLoginActivity();
                }
                view.hideProgress();
                return;
            }
            catch (JSONException ignored) {
            }
        }
        // Reached for a null reply, which comes from a network error, or for a reply that cannot
        // be parsed.
        view.showSnackError();
        view.hideProgress();
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        MyState.onEventView = false;
        MyState.onComView = false;
        MyState.onTribeView = false;
        MyState.appOnForeground = true;
        // The new CheckToken is not kept, so any work it does starts in its constructor.
        new CheckToken(view.getContext());
    }

}
