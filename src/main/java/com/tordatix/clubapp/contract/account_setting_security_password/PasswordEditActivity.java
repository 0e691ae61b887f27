/*
 * Shows a form for changing the account password and acts as the View side of the PasswordEditMvp
 * contract. onCreate inflates the layout and calls initView, which binds the widgets, styles the
 * toolbar and creates the presenter. The two buttons then forward their clicks to that presenter.
 * The presenter checks the input and drives this screen back through the View methods below: it
 * toggles progress, sets field errors, shows snackbars and finishes the activity.
 */
package com.tordatix.clubapp.contract.account_setting_security_password;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import androidx.core.content.ContextCompat;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;

public class PasswordEditActivity extends AppCompatActivity implements PasswordEditMvp.View {

    /**
     * While a request runs, progressBar takes the place of passwordLayout and ynLayout;
     * showProgress and hideProgress swap their visibility.
     */
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ConstraintLayout mainframe;
    private LinearLayout passwordLayout, ynLayout;
    private EditText oldPwEt, newPwEt, confirmPwEt;
    private Button yesButton, noButton;

    /**
     * Assigned in initView. onPause and onResume dereference it, so initView must run in onCreate
     * before those lifecycle calls.
     */
    private PasswordEditMvp.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_edit);

        // Must run first, because the listeners below are attached to buttons that initView looks
        // up.
        initView();

        noButton.setOnClickListener(v->presenter.onCancelClicked());
        // Reads all three fields at click time and passes the raw strings to the presenter, which
        // does the empty and match checks; nothing is trimmed here.
        yesButton.setOnClickListener(v->presenter.onUpdateClicked(
                oldPwEt.getText().toString(), newPwEt.getText().toString(), confirmPwEt.getText().toString()));

    }

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        mainframe = findViewById(R.id.mainframe);

        passwordLayout = findViewById(R.id.passwordLayout);
        ynLayout = findViewById(R.id.ynLayout);

        oldPwEt = findViewById(R.id.oldPwEt);
        newPwEt = findViewById(R.id.newPwEt);
        confirmPwEt = findViewById(R.id.confirmPwEt);

        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);

        progressBar = findViewById(R.id.progressBar);

        // setBackArrow installs the toolbar and setColor styles it, so both run after the lookups
        // above.
        setBackArrow();
        setColor();

        // Built last because the presenter's constructor calls back into getContext and
        // getAppContext on this activity.
        presenter = new PasswordEditPresenter(this);
    }

    private void setBackArrow(){
        toolbar = findViewById(R.id.toolbar);
        // An empty title set before setSupportActionBar leaves the toolbar with no title text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable arrowDrawable = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar returns non-null only after setSupportActionBar above.
        getSupportActionBar().setHomeAsUpIndicator(arrowDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow behaves like the system back button rather than navigating to a parent
        // screen.
        toolbar.setNavigationOnClickListener(view->{
            onBackPressed();
        });
    }

    private void setColor() {
        try {
            // MyEnv.colorPrimary is parsed at runtime. Any failure to parse it, such as a
            // malformed or null value, falls back to the colorPrimary resource.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        }catch (Exception e){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded after super so the presenter can clear the shared foreground flag.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself. The presenter hands it to the model, which builds its
        // request queue and URL from it.
        return this;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void print(String s) {
        // Debug log under a tag taken from a string resource.
        Log.d(getString(R.string.print), s);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        // finish only schedules teardown, so the activity is still a valid context for the toast
        // shown right after it.
        finish();
        Toast.makeText(this, getString(R.string.password_modified), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        // Hiding ynLayout along with the form removes the yes button while a request is pending,
        // so it cannot be tapped again until hideProgress.
        progressBar.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        ynLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);
        ynLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOldpwError() {
        // Used when the server answers with a RESP other than "1"; the old password itself is only
        // checked on the server.
        oldPwEt.setError(getString(R.string.error_pw_wrong));
    }

    @Override
    public void setConfirmPwError() {
        // Shown when the new and confirmation fields differ; the presenter compares them exactly,
        // case and whitespace included.
        confirmPwEt.setError(getString(R.string.error_pw_match));
    }

    @Override
    public void showSnackError() {
        // Generic failure message for network errors, unreadable responses or a failure to build
        // the JSON body.
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillField() {
        // Long-duration message shown when any of the three fields is empty.
        Snackbar.make(mainframe, getString(R.string.specify_fields), Snackbar.LENGTH_LONG).show();
    }
}
