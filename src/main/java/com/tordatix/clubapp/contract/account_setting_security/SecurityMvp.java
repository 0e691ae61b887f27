/*
 * The security screen's contract: the presenter handles taps and lifecycle, and the view starts
 * the target activities.
 */
package com.tordatix.clubapp.contract.account_setting_security;

import android.content.Context;

public interface SecurityMvp {

    interface View {
        Context getContext();

        void intentSecurityPassword();
        void intentBilling();
    }

    interface Presenter {
        void onPasswordClicked();
        void onBillingClicked();

        void onPause();
        void onResume();
    }
}
