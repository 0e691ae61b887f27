/*
 * Maps each settings-menu click to the matching navigation call on the view and keeps the shared
 * MyState.appOnForeground flag in step with pause and resume. On every resume it also constructs a
 * CheckToken with the view's Context.
 */
package com.tordatix.clubapp.contract.account_setting;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyState;

public final class SettingPresenter implements SettingMvp.Presenter {
    private SettingMvp.View view;

    SettingPresenter(SettingMvp.View v){
        view=v;
    }


    @Override
    public void onAdvprofileClicked() { view.intentSettingAdvProfileActivity(); }

    @Override
    public void onLocationClicked() { view.intentSettingLocationActivity(); }

    @Override
    public void onProfileInfoClicked() { view.intentSettingProfileInfoActivity(); }

    @Override
    public void onSecurityClicked() { view.intentSettingSecurityActivity(); }

    @Override
    public void onPause() { MyState.appOnForeground=false; }

    @Override
    public void onResume() {
        MyState.appOnForeground=true;
        // The created object is not kept; only its constructor's work takes place, each time the
        // screen resumes.
        new CheckToken(view.getContext());
    }

}
