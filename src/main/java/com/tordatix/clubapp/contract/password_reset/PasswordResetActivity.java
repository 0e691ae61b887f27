/*
 * Hosts the password reset form, which is opened with a link URI in the intent data. onCreate
 * inflates the layout, binds the views and creates the presenter. The yes and no buttons then hand
 * the typed passwords, or a cancel, to the presenter. The presenter calls back through the View
 * methods here to toggle the progress bar, show errors or move to the login screen. Pause and
 * resume are forwarded to the presenter.
 */
package com.tordatix.clubapp.contract.password_reset;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;

public class PasswordResetActivity extends AppCompatActivity implements PasswordResetMvp.View {
    private ConstraintLayout mainframe;
    private LinearLayout passwordLayout, ynLayout;
    private ProgressBar progressBar;
    private EditText newPwEt, confirmPwEt;
    private Button yesButton, noButton;
    private PasswordResetMvp.Presenter presenter;
    private Toolbar toolbar;

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. The presenter
     * is built last, after the views exist, and gets this activity both as its view and as the
     * context for its model.
     */
    private void initView() {
        toolbar = findViewById(com.tordatix.clubapp.R.id.toolbar);

        mainframe = findViewById(R.id.mainframe);
        passwordLayout = findViewById(R.id.passwordLayout);
        ynLayout = findViewById(R.id.ynLayout);
        newPwEt = findViewById(R.id.newPwEt);
        confirmPwEt = findViewById(R.id.confirmPwEt);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        progressBar = findViewById(R.id.progressBar);

        setColor();

        presenter = new PasswordResetPresenter(this);
    }

    /*show "X" on toolbar*/
    private void setBackArrow(){
        toolbar = findViewById(com.tordatix.clubapp.R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, com.tordatix.clubapp.R.drawable.baseline_close_white_24);

        /*show back arrow*/
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());//set for x native menu back
    }

    /*Color toolbar*/
    private void setColor() {
        // MyEnv.colorPrimary is parsed as a colour string. Any exception, such as an unparsable or
        // missing value, falls back to the colorPrimary resource.
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Uri getUri() {
        // This is the URI the activity was launched with, and the presenter pulls the reset code
        // out of it. It is null when the intent carries no data.
        return getIntent().getData();
    }

    @Override
    public void hideProgress() {
        // Reverses showProgress and brings the form and buttons back, so the user can try again
        // after a failure.
        progressBar.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        ynLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void intentLoginActivityWithSuccess() {
        Intent intent = new Intent(this, LoginActivity.class);
        // With CLEAR_TOP, a LoginActivity already in the task is brought forward and the
        // activities above it are dropped, so no second login screen is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//clear activities above login
        startActivity(intent);
        finish();
        Toast.makeText(this, getString(R.string.password_modified), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        initView();

        // Both field texts are read at click time and passed on unchecked. The empty and mismatch
        // checks happen in the presenter.
        yesButton.setOnClickListener(view -> presenter.onResetClicked(newPwEt.getText().toString(), confirmPwEt.getText().toString()));

        noButton.setOnClickListener(view -> presenter.onCancelClicked());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter uses pause and resume to clear and set the app-wide foreground flag.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void print(String msg) {
        Log.d(getString(R.string.print), msg);
    }

    @Override
    public void setConfirmPwError() {
        // Shown only on the confirmation field, for two non-empty passwords that differ.
        confirmPwEt.setError(getString(R.string.error_pw_match));
    }

    @Override
    public void showProgress() {
        // Swaps the form for the spinner while a request runs, so hidden buttons cannot be pressed
        // again meanwhile.
        progressBar.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        ynLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillField() {
        Snackbar.make(mainframe, getString(R.string.specify_fields), Snackbar.LENGTH_LONG).show();
    }
}
