/*
 * Sends each of the security screen's two taps straight back to the view's navigation methods. On
 * pause and resume it sets the shared MyState.appOnForeground flag.
 */
package com.tordatix.clubapp.contract.account_setting_security;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyState;

public class SecurityPresenter implements SecurityMvp.Presenter {

    private SecurityMvp.View view;

    SecurityPresenter(SecurityMvp.View view) {
        this.view = view;
    }

    @Override
    public void onPasswordClicked() {
        view.intentSecurityPassword();
    }

    @Override
    public void onBillingClicked() {
        view.intentBilling();
    }

    @Override
    public void onPause() {
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;
        // The token check runs on every resume, after the foreground flag is set.
        new CheckToken(view.getContext()); // revalidate token
    }
}
