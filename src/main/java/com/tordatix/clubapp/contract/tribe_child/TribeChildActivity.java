/*
 * Screen with a form for a first name, a last name and a picked date, plus yes and no buttons. It
 * holds the views and passes taps and lifecycle calls to TribeChildPresenter. The presenter calls
 * back through the TribeChildMvp.View methods to set the title, swap the form for a spinner, show
 * messages and finish. The presenter is created in initView, before the button listeners are set,
 * so it exists before any tap.
 */
package com.tordatix.clubapp.contract.tribe_child;

import android.app.DatePickerDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TribeChildActivity extends AppCompatActivity implements TribeChildMvp.View {

    private RelativeLayout mainframe;
    private ProgressBar progressBar;
    private LinearLayout fieldLayout;
    private RelativeLayout ynLayout;
    private TextView toolbarTitleTv;
    private TextView titleTv;
    private EditText firstnameEt;
    private EditText lastnameEt;
    private EditText dateEt;
    private Button yesButton;
    private Button noButton;
    private Toolbar toolbar;

    private TribeChildMvp.Presenter presenter;

    /**
     * Order matters: setColor reads toolbar and titleTv, so the views are found first. The
     * presenter is created last, and its constructor calls back getContext and getAppContext.
     */
    private void initView(){
        mainframe = findViewById(R.id.mainframe);
        progressBar = findViewById(R.id.progressBar);
        fieldLayout = findViewById(R.id.fieldLayout);
        ynLayout = findViewById(R.id.ynLayout);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);
        titleTv = findViewById(R.id.titleTv);
        firstnameEt = findViewById(R.id.firstnameEt);
        lastnameEt = findViewById(R.id.lastnameEt);
        dateEt = findViewById(R.id.dateEt);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        toolbar = findViewById(R.id.toolbar);

        setColor();
        setBackArrow();
        setDatePicker();
        presenter = new TribeChildPresenter(this);
    }

    private void setBackArrow() {
        // Clears the toolbar's own title; the visible title goes to toolbarTitleTv through
        // setTitle.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tapping the navigation icon acts like the system back.
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    private void setColor(){
        // MyEnv colors replace the resource colors when they parse; any exception falls back to
        // the resource.
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        try {
            titleTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            titleTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void setDatePicker(){
        //date picker
        Calendar myCalendar = Calendar.getInstance();
        // today is captured once, when the picker is set up, so every later open of the dialog
        // counts from that moment.
        Date today = new Date();
        // monthOfYear and Calendar.MONTH are both zero-based, so the value is stored as given.
        // Picking month index 4 and day 7 writes text that starts with 07-05-.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

            dateEt.setText(sdf.format(myCalendar.getTime()));
        };

        dateEt.setOnClickListener(view -> {
            // Resetting to today on each click makes the dialog open ten years before that day, on
            // the same month and day, instead of on the last picked date.
            myCalendar.setTime(today);
            new DatePickerDialog(TribeChildActivity.this, date, myCalendar
                    .get(Calendar.YEAR) - 10, myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        // With focus and long press turned off, the text can only be set through the dialog, not
        // typed or pasted.
        dateEt.setLongClickable(false);
        dateEt.setFocusable(false);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        showToastInvited();
        finish();
    }

    @Override
    public Context getAppContext() {
        // Application context, used by the presenter to create MyPreferences when no instance
        // exists yet.
        return getApplicationContext();
    }

    @Override
    public Bundle getBundle() {
        // Null when the intent has no extras; the presenter checks for that.
        return getIntent().getExtras();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getStringInviteTribe() {
        return getString(R.string.invite_tribe);
    }

    @Override
    public void hideProgress() {
        // Inverse of showProgress: the spinner is hidden and the form and the yes/no buttons are
        // shown.
        progressBar.setVisibility(View.GONE);
        fieldLayout.setVisibility(View.VISIBLE);
        ynLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tribe_child);
        initView();
        yesButton.setOnClickListener(view -> {
            // Field texts are read at click time and passed as they are, empty strings included;
            // the presenter checks them.
            presenter.onInviteChildClicked(firstnameEt.getText().toString(), lastnameEt.getText().toString(), dateEt.getText().toString());
        });
        noButton.setOnClickListener(view -> {
            presenter.onCancelClicked();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter's onResume reads the extras again and resets the title on every resume.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void print(String s) {
        Log.d(getString(R.string.print), s);
    }

    @Override
    public void setTitle(String title) {
        // The same text goes to the toolbar and to the heading above the form.
        toolbarTitleTv.setText(title);
        titleTv.setText(title);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        fieldLayout.setVisibility(View.GONE);
        ynLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSnackErrorAdd() {
        // -1 is the short snackbar duration
        Snackbar.make(mainframe, getString(R.string.error_addlinkedperson), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillField() {
        Snackbar.make(mainframe, getString(R.string.specify_fields), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToastInvited() {
        Toast.makeText(this, getString(R.string.invite_sent), Toast.LENGTH_LONG).show();

    }
}
