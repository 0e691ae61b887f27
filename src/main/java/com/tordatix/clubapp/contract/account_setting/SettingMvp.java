/*
 * Contract for the settings menu: the View exposes a Context and navigation to four screens, and
 * the Presenter receives clicks and lifecycle events.
 */
package com.tordatix.clubapp.contract.account_setting;

import android.content.Context;

public interface SettingMvp {
    interface View{
        /**
         * Lets the presenter get a Context without holding the activity type.
         */
        Context getContext();
        void intentSettingAdvProfileActivity();
        void intentSettingLocationActivity();
        void intentSettingProfileInfoActivity();
        void intentSettingSecurityActivity();
    }

    interface Presenter{
        void onAdvprofileClicked();
        void onLocationClicked();
        void onProfileInfoClicked();
        void onSecurityClicked();
        void onPause();
        void onResume();
    }
}
