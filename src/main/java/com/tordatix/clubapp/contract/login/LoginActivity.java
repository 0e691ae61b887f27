/*
 * Serves as the login screen and the view of an MVP trio. It wires its buttons to a LoginPresenter
 * created in initView and forwards pause and resume to it. It carries out the presenter's calls to
 * switch modes, show progress, errors and snackbars, or start other screens. It also hands the
 * presenter device, version and localized string data, because the presenter reaches Android
 * through this view.
 */
package com.tordatix.clubapp.contract.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.signup.SignupActivity;
import com.tordatix.clubapp.my_class.AndroidVersion;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

public final class LoginActivity extends AppCompatActivity implements LoginMvp.View {

    private RelativeLayout mainframe;
    private LinearLayout loginLayout;
    private ProgressBar progressBar;
    private EditText emailEt;
    private EditText passwordEt;
    private TextInputLayout passwordTil;
    private Button loginButton;
    private Button forgotPwButton;
    /**
     * Errors show on the field itself through EditText.setError, which also displays an error
     * icon.
     */
    private Button registerButton;

    private LoginMvp.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        // The field text is read at click time, so the presenter gets the input as it stands then;
        // presenter is assigned in initView, before any click can happen.
        loginButton.setOnClickListener((View view) -> presenter.onLoginClicked(emailEt.getText().toString(), passwordEt.getText().toString()));

        forgotPwButton.setOnClickListener((View view) -> presenter.onForgotPasswordClicked());

        registerButton.setOnClickListener((View view) -> presenter.onRegisterClicked());
    }

    private void initView() {

        // Called with the application context before the no-argument getInstance calls below and
        // in the update dialog.
        MyPreferences.getInstance(getApplicationContext());

        loginButton = findViewById(R.id.loginButton);
        forgotPwButton = findViewById(R.id.forgotPwButton);
        registerButton = findViewById(R.id.registerButton);
        emailEt = findViewById(R.id.emailEt);
        passwordEt = findViewById(R.id.passwordEt);
        passwordTil = findViewById(R.id.passwordTil);
        mainframe = findViewById(R.id.mainframe);
        loginLayout = findViewById(R.id.loginLayout);
        progressBar = findViewById(R.id.progressBar);

        setColors();

        // Prefills the email with the value saved under lastlogin, if one exists.
        if(MyPreferences.getInstance().contains("lastlogin"))
            emailEt.setText(MyPreferences.getInstance().getString("lastlogin"));

        // Created last, after every view field is assigned, so any view call the presenter makes
        // from its constructor finds the widgets set.
        presenter = new LoginPresenter(this);
    }

    private void setColors() {
        try {
            // Falls back to the colorPrimary resource when the environment color string fails to
            // parse.
            loginButton.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        }
        catch (Exception e) {
            loginButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }


    //---------------------------------------------------------------
    // Methods from MVP view
    //---------------------------------------------------------------

    public void setEmailError(String msg) {
        emailEt.setError(msg);
    }

    public void setPasswordError(String msg) {
        passwordEt.setError(msg);
    }

    public void intentMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    @Override
    public void showForgotPwView() {
        // Forgot-password mode reuses the two buttons: the login button is relabelled for the
        // reset request and the forgot button offers the way back; showLoginView restores both
        // labels.
        passwordTil.setVisibility(View.GONE);
        loginButton.setText(R.string.getbackpw);
        forgotPwButton.setText(R.string.backtologin);
    }

    @Override
    public void showLoginView() {
        passwordTil.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login);
        forgotPwButton.setText(R.string.forgetpw);
    }

    @Override
    public void hideRegisterButton() {
        registerButton.setVisibility(View.GONE);
    }

    @Override
    public void showRegisterButton() {
        registerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMainframe() {
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMainframe() {
        mainframe.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        // Only one of the progress bar and the login form is shown at a time; hideProgress
        // reverses this swap.
        progressBar.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableLogin() {
        loginButton.setEnabled(false);
    }

    @Override
    public void enableLogin() {
        loginButton.setEnabled(true);
    }

    @Override
    public void intentRegisterToTordatix() {
        Intent intent = new Intent(this, SignupActivity.class);
        // Unlike intentMainActivity, this leaves the login screen on the back stack under the
        // sign-up screen.
        startActivity(intent);
    }

    @Override
    public void showDialogAppUpdate() {

        // The inflated checkbox lets the user opt out of this prompt; each toggle writes to
        // preferences at once, whichever button later closes the dialog.
        View view = View.inflate(this, R.layout.view_do_not_ask_again_cb, null);
        CheckBox checkBox = view.findViewById(R.id.checkbox);

        checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // Checking the box stores the current app version under "update_naa"; unchecking it
            // clears that value.
            MyPreferences.getInstance().putString("update_naa", isChecked ? getAppVersion() : "");
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_new));
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.update), (DialogInterface dialog, int which) -> {
            String appPackageName = getPackageName();
            try {
                // Tries the store app through the market scheme first; if no activity handles it,
                // ActivityNotFoundException leads to the store's web page for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.cancel), (DialogInterface dialog, int which) -> {
            dialog.dismiss();
        });

        builder.show();
    }

    @Override
    public String getAppVersion() {
        // Fixed version string, passed to the presenter and stored when the update prompt's box is
        // checked.
        return "5.4.2";
    }

    @Override
    public int getBuildUuid() {
        // Sums each of 13 Build fields' lengths modulo 10, giving a value from 0 to 117; BRAND
        // "abcdef" adds 6 and a 12-character MODEL adds 2. Devices whose field lengths match give
        // the same result.
        return Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
    }

    @Override
    public String getAndroidVersionCode() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getBuildDevice() {
        // MODEL "X1", release "13" and SDK 33 give "X1(Android - 13-33)".
        return Build.MODEL + "(Android - " + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT + ")";
    }

    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getAndroidVersionName() {
        return AndroidVersion.name(Build.VERSION.RELEASE);
    }

    @Override
    public String getStringValidEmail() {
        return getString(R.string.validemail);
    }

    @Override
    public String getStringWrongLogin() {
        return getString(R.string.wronglogin);
    }

    @Override
    public String getStringValidField() {return getString(R.string.validfield);}

    @Override
    public Context getAppContext() {
        // Application context for long-lived use; getContext returns the activity itself for UI
        // work such as dialogs.
        return getApplicationContext();
    }

    @Override
    public void showSnackMajLink() {
        // Every snackbar here anchors on mainframe and uses LENGTH_SHORT.
        Snackbar.make(mainframe, getString(R.string.majlink), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorSending() {
        Snackbar.make(mainframe, getString(R.string.errorsending), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorLogin() {
        Snackbar.make(mainframe, getString(R.string.errorlogin), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackWrongLogin() {
        Snackbar.make(mainframe, getString(R.string.wronglogin), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void finishActivityWithError() {
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        // The toast is created before finish and still appears after the screen closes.
        finish();
    }

    @Override
    public void print(String msg) {
        // The log tag is read from the print string resource.
        Log.d(getString(R.string.print), msg);
    }

    @Override
    public Context getContext() {
        return LoginActivity.this;
    }

    @Override
    public Bundle getBundle() {
        // Returns null when the launching intent carries no extras.
        return this.getIntent().getExtras();
    }

    @Override
    public String getStringMajLink() {
        return getString(R.string.majlink);
    }

    @Override
    public String getStringErrorSending() {
        return getString(R.string.errorsending);
    }

    @Override
    public String getStringErrorLogin() {
        return getString(R.string.errorlogin);
    }

    @Override
    public String getStringSlug (){
        return getString(R.string.slug);
    }
}
