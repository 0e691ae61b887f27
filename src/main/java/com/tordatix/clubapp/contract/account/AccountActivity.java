/*
 * Shows the account screen with the stored login name, the app name and version, and settings,
 * contact and logout entries. Taps on these entries go to AccountPresenter, which calls back into
 * this activity to show dialogs, progress or errors, or to open other screens. initView must run
 * before any tap and before onResume, because it creates the presenter they call. The toolbar
 * takes its colour from MyEnv.colorPrimary and shows a close icon that goes back with a slide-down
 * animation.
 */
package com.tordatix.clubapp.contract.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.BuildConfig;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.google.android.material.snackbar.Snackbar;

public final class AccountActivity extends AppCompatActivity implements AccountMvp.View {

    private TextView nameTv;
    private TextView versionTv;
    private TextView settingsTv, contactTv;
    private TextView logoutTv;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RelativeLayout mainframe;

    private AccountMvp.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        initView();

        // The lambdas read presenter only when tapped, and initView has already set it by then.
        settingsTv.setOnClickListener(v-> presenter.onSettingsClicked());

        contactTv.setOnClickListener(v-> presenter.onContactClicked());

        logoutTv.setOnClickListener(v-> presenter.onLogoutClicked());
    }

    private void initView() {
        nameTv = findViewById(R.id.nameTv);
        versionTv = findViewById(R.id.versionTv);
        settingsTv = findViewById(R.id.settingsTv);
        contactTv = findViewById(R.id.contactTv);
        logoutTv = findViewById(R.id.logoutTv);
        mainframe = findViewById(R.id.mainframe);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);

        nameTv.setText(MyPreferences.getInstance().getCurrentLogin());
        // Joins the app name string, " v" and BuildConfig.VERSION_NAME.
        versionTv.setText(getResources().getString(R.string.app_name) + " v"+BuildConfig.VERSION_NAME);

        // The settings entry is hidden unless MyEnv reports the display_settings function.
        if(!MyEnv.hasFunc(MyAdditionalFunc.display_settings)){
            settingsTv.setVisibility(View.GONE);
        }

        setColor();
        setBackArrow();

        // Created last, so the presenter exists before onCreate returns and therefore before
        // onResume and any tap. Its model reads getContext.
        presenter = new AccountPresenter(this);
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void intentLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The logged-out screens below are closed, so Back from login does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void intentSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContactDialog() {
        // The message and the recipient both come from R.string.mail. Send opens a chooser for an
        // ACTION_SEND with a support subject, and Cancel only dismisses.
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.contact));
        builder.setMessage(getString(R.string.mail));
        builder.setPositiveButton(getString(R.string.send_message), (dialog, which) -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{ getString(R.string.mail) });
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_request));
            startActivity(Intent.createChooser(i, null));

            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void showLogoutDialog() {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.logout_confirm));
        // Confirming starts the logout request through the presenter and closes the dialog at
        // once. The result arrives later through logoutResponse.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            presenter.logout();

            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter tracks foreground state here, and its onResume also starts a token check.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    private void setColor() {
        try {
            // If parsing MyEnv.colorPrimary throws, the colorPrimary resource is used instead.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void setBackArrow() {
        toolbar.setTitle("");
        // The toolbar is installed as the action bar first so the getSupportActionBar calls below
        // act on it. The empty title leaves only the icon.
        setSupportActionBar(toolbar);
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_close_white_24);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tapping the close icon goes back and replaces the exit animation with a downward slide.
        toolbar.setNavigationOnClickListener(v-> {
            onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        });
    }

    @Override
    public Context getContext() {
        return this;
    }
}
