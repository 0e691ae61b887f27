/*
 * Shows the security settings screen: a password entry, a billing entry and a toolbar with a back
 * arrow. Taps go to SecurityPresenter, which calls back intentSecurityPassword or intentBilling to
 * start the matching activity. Pause and resume are passed on to the presenter so it can update
 * the shared foreground state.
 */
package com.tordatix.clubapp.contract.account_setting_security;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting_security_billing.BillingActivity;
import com.tordatix.clubapp.contract.account_setting_security_password.PasswordEditActivity;
import com.tordatix.clubapp.my_class.MyEnv;

public class SecurityActivity extends AppCompatActivity implements SecurityMvp.View {

    private SecurityMvp.Presenter presenter;
    private Toolbar toolbar;

    private TextView passwordTv, billingTv;

    /**
     * This must run after setContentView, because the findViewById lookups need the inflated
     * layout. It also creates the presenter before onResume first forwards to it.
     */
    private void initView() {
        passwordTv = findViewById(R.id.passwordTv);
        billingTv = findViewById(R.id.billingTv);
        toolbar = findViewById(R.id.toolbar);

        setBackArrow();
        setColor();

        presenter = new SecurityPresenter(this);
    }

    private void setBackArrow() {
        toolbar = findViewById(R.id.toolbar);
        // The title is cleared so the toolbar shows only the back arrow.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Drawable icon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar returns the toolbar that was just installed, so it is not null here.
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> {
            // Tapping the arrow acts like the system back button and closes this screen.
            onBackPressed();
        });
    }

    private void setColor() {
        // for styling the toolbar
        try {
            // If the configured color can't be parsed, for example a malformed hex string, the
            // catch falls back to the colorPrimary resource.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        initView();

        passwordTv.setOnClickListener(v -> presenter.onPasswordClicked());
        billingTv.setOnClickListener(v -> presenter.onBillingClicked());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void intentBilling() {
        Intent intent = new Intent(this, BillingActivity.class);
        startActivity(intent);
    }

    @Override
    public void intentSecurityPassword() {
        Intent intent = new Intent(this, PasswordEditActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // super runs first, as Android lifecycle overrides require, and then the presenter is
        // told.
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
