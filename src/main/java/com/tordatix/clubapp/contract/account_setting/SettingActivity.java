/*
 * Shows the account settings menu, where each of four text entries opens its own settings screen;
 * the advanced profile and location entries are hidden when MyEnv reports their feature as
 * missing. A click goes to SettingPresenter, which calls back one of the intent methods here to
 * start the target activity. onPause and onResume are forwarded so the presenter can update shared
 * app state. initView has to run after setContentView because it looks up views in that layout,
 * and it also creates the presenter the click listeners use.
 */
package com.tordatix.clubapp.contract.account_setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivity;
import com.tordatix.clubapp.contract.account_setting_profileadvanced.ProfileAdvActivity;
import com.tordatix.clubapp.contract.account_setting_profileinfo.ProfileInfoActivity;
import com.tordatix.clubapp.contract.account_setting_security.SecurityActivity;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;

public final class SettingActivity extends AppCompatActivity implements SettingMvp.View {
    private SettingMvp.Presenter presenter;
    private TextView locationTv, profileTv, securityTv, advProfileTv;  // all layout tvs
    private Toolbar toolbar;

    private void initView() {
        locationTv=findViewById(R.id.locationTv);
        profileTv=findViewById(R.id.profileTv);
        securityTv=findViewById(R.id.securityTv);
        advProfileTv=findViewById(R.id.advProfileTv);
        toolbar=findViewById(R.id.toolbar);

        // GONE removes the entry from the layout entirely, so the remaining entries close up; its
        // click listener is still set in onCreate but can never fire.
        if(!MyEnv.hasFunc(MyAdditionalFunc.advanced_profile)) advProfileTv.setVisibility(View.GONE);
        if(!MyEnv.hasFunc(MyAdditionalFunc.office_location)) locationTv.setVisibility(View.GONE);

        setColor();
        setBackArrow();

        // Created after the views are found; the click lambdas in onCreate read this field only
        // when a click happens.
        presenter=new SettingPresenter(this);
    }

    private void setBackArrow(){
        // Clears the title so the toolbar shows only the back arrow and not the activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls must follow it.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(v->{
            onBackPressed();
        });
    }

    private void setColor(){
        try {
            // MyEnv.colorPrimary is parsed at runtime; if it is not a colour string parseColor
            // accepts, the exception sends the toolbar to the packaged colorPrimary resource
            // instead.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        }catch(Exception e){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public Context getContext() { return this; }

    @Override
    public void intentSettingAdvProfileActivity() { startActivity(new Intent(this, ProfileAdvActivity.class)); }

    @Override
    public void intentSettingLocationActivity() { startActivity(new Intent(this, LocationActivity.class)); }

    @Override
    public void intentSettingProfileInfoActivity() { startActivity(new Intent(this, ProfileInfoActivity.class)); }

    @Override
    public void intentSettingSecurityActivity() { startActivity(new Intent(this, SecurityActivity.class)); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();

        profileTv.setOnClickListener(v-> { presenter.onProfileInfoClicked(); });
        advProfileTv.setOnClickListener(v-> { presenter.onAdvprofileClicked(); });
        securityTv.setOnClickListener(v-> { presenter.onSecurityClicked(); });
        locationTv.setOnClickListener(v-> { presenter.onLocationClicked(); });
    }

    @Override
    public void onPause(){
        super.onPause();
        presenter.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
        presenter.onResume();
    }

}
