/*
 * Shows one employee's detail screen and forwards every user action and lifecycle event to a
 * presenter that decides what to display. onCreate binds the views and builds the presenter, which
 * reads the launch extras straight away. It then wires the tribe spinner, the video area and the
 * location icon to presenter callbacks. From there the presenter drives the screen only through
 * the View methods here: it toggles the progress bar, main frame, spinner area, video and location
 * icon, and fills in the job and biography. Navigation to the full video viewer and to the
 * location screen also starts here, with the extras those screens are given.
 */
package com.tordatix.clubapp.contract.employee_detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivity;
import com.tordatix.clubapp.contract.viewer_video.ViewerVideoActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Employee;
import com.tordatix.clubapp.my_model.Location;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public final class EmpDetailActivity extends AppCompatActivity
        implements EmpDetailMvp.View {

    /**
     * Holds all screen logic; this activity only forwards events to it and renders what it asks
     * for.
     */
    private EmpDetailMvp.Presenter presenter;

    private ScrollView mainframe;
    private ProgressBar progressBarVideo;
    private ProgressBar progressBar;
    private RelativeLayout videoLayout;
    private RelativeLayout spinnerLayout;
    private VideoView videoView;
    private TextView toolbarTitleTv;
    private TextView tribeSpinnerOutlineTv;
    private TextView biographyTv;
    private Spinner tribeSpinner;
    private TextView jobTv;
    private TextView noVideoTv;
    private ImageView locationIv;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_detail);
        // Must run before the listeners below are attached, because it binds every view field and
        // creates the presenter those listeners call.
        initView();
        tribeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                        // llama al presenter que inmediatamente realiza el request
                        presenter.onTribeSpinnerItemSelected(position);
                        // The row view can be null, hence the checks below: position 0 greys its
                        // text and hides the outline label, and any other position trims the shown
                        // text and shows the outline.
                        TextView tv = ((TextView) view);
                        // la posición 0 es el mensaje principal del spinner
                        if (position == 0) {
                            tribeSpinnerOutlineTv.setVisibility(android.view.View.GONE);
                            if (tv != null) tv.setTextColor(getResources().getColor(R.color.default_gray));
                        } else {
                            tribeSpinnerOutlineTv.setVisibility(android.view.View.VISIBLE);
                            if (tv != null) tv.setText(tv.getText().toString().trim());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        videoLayout
                .setOnClickListener(v -> presenter.onVideoClicked());
        videoView
                .setOnPreparedListener(mp -> {
                    videoView.start();
                    mp.setVolume(0,0);
                    mp.setLooping(true);
                });
        locationIv
                .setOnClickListener(view -> presenter.onLocationClicked());
    }

    private void initView() {
        mainframe = findViewById(R.id.mainframe);
        progressBarVideo = findViewById(R.id.progressBarVideo);
        progressBar = findViewById(R.id.progressBar);
        videoLayout = findViewById(R.id.videoLayout);
        spinnerLayout = findViewById(R.id.spinnerLayout);
        videoView = findViewById(R.id.videoView);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);
        tribeSpinnerOutlineTv = findViewById(R.id.tribeSpinnerOutlineTv);
        biographyTv = findViewById(R.id.biographyTv);
        tribeSpinner = findViewById(R.id.tribeSpinner);
        jobTv = findViewById(R.id.jobTv);
        noVideoTv = findViewById(R.id.noVideoTv);
        locationIv = findViewById(R.id.locationIv);
        toolbar = findViewById(R.id.toolbar);
        // Built only after the views are bound, because its constructor reads the launch extras
        // and sets the toolbar title at once.
        presenter = new EmpDetailPresenter(this);
        // Needs the toolbar field already bound; setBackArrow also installs the toolbar as the
        // support action bar before getSupportActionBar is used.
        setColor();
        setBackArrow();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the presenter can flag the pause and request the detail again on the next
        // resume.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume lets the presenter check the token and load or reload the detail.
        presenter.onResume();
    }

    @Override
    public void setToolbarTitleTv(String string) {
        toolbarTitleTv.setText(string);
    }

    @Override
    public void showSpinnerLayout() {
        spinnerLayout.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideSpinnerLayout() {
        spinnerLayout.setVisibility(android.view.View.GONE);
    }

    @Override
    public void showMainframe() {
        // The video view is toggled together with the frame, so showing or hiding the content
        // covers both.
        videoView.setVisibility(android.view.View.VISIBLE);
        mainframe.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideMainframe() {
        videoView.setVisibility(android.view.View.GONE);
        mainframe.setVisibility(android.view.View.GONE);
    }

    @Override
    public void setSpinnerAdapter(List<String> tribeList) {
        // Spinner positions follow tribeList order; the presenter treats position 0 as the prompt
        // row and maps position n to its identList entry n-1.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, tribeList);
        tribeSpinner.setAdapter(adapter);
    }

    @Override
    public void setSpinnerSelection(int position) {
        tribeSpinner.setSelection(position);
    }

    @Override
    public void showProgress() {
        // showProgress and hideProgress swap the progress bar with the content frame and the video
        // view.
        mainframe.setVisibility(android.view.View.GONE);
        videoView.setVisibility(android.view.View.GONE);
        progressBar.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mainframe.setVisibility(android.view.View.VISIBLE);
        videoView.setVisibility(android.view.View.VISIBLE);
        progressBar.setVisibility(android.view.View.GONE);
    }

    @Override
    public void resetViews() {
        // Clears the previous tribe's job, biography, location icon and video before a new
        // selection is loaded.
        jobTv.setText("");
        biographyTv.setText("");
        locationIv.setVisibility(android.view.View.GONE);
        noVideoTv.setVisibility(android.view.View.VISIBLE);
        videoView.setVisibility(android.view.View.GONE);
        noVideoTv.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void setVideoUri(String videoUri) {
        // Playback starts right after the URI is set, and the prepared listener starts it again,
        // mutes it and loops it; setZOrderOnTop places the video surface above the activity
        // window.
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.start();
        videoView.setZOrderOnTop(true);
    }

    @Override
    public void setJob(String job) {
        jobTv.setText(job);
    }

    @Override
    public void setBiography(String biography) {
        biographyTv.setText(biography);
    }

    @Override
    public void showNoVideoTv() {
        videoView.setVisibility(android.view.View.GONE);
        noVideoTv.setVisibility(android.view.View.VISIBLE);
        // Drops the URI that was set for the previous clip.
        videoView.setVideoURI(null);
    }

    @Override
    public void hideNoVideoTv() {
        videoView.setVisibility(android.view.View.VISIBLE);
        noVideoTv.setVisibility(android.view.View.GONE);
    }

    @Override
    public void showLocationIv() {
        locationIv.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideLocationIv() {
        locationIv.setVisibility(android.view.View.GONE);
    }

    @Override
    public void intentEmployeeVideoActivity(String videoUri) {
        Intent intent = new Intent(this, ViewerVideoActivity.class);
        // The address travels in the intent extras under the key "url".
        intent.putExtra("url", videoUri);
        startActivity(intent);
    }

    @Override
    public void intentLocationActivity(Employee employee, int identSelected,
                                       ArrayList<Location> locationList) {
        Intent intent = new Intent(EmpDetailActivity.this, LocationActivity.class);
        Bundle bundle = new Bundle();
        // Besides the fromEmp flag, ident is whatever the presenter currently holds, which is 0
        // after the prompt row was selected.
        bundle.putBoolean("fromEmp", true);
        bundle.putInt("ident", identSelected);
        bundle.putParcelable("employee", employee);
        bundle.putParcelableArrayList("locationList", locationList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void print(String string) {
        // Debug log tagged with the print string resource.
        Log.d(getString(R.string.print),string);
    }

    @Override
    public void showSnackError() {
        // -1: duración corta
        Snackbar.make(mainframe,
                getString(R.string.error),
                -1).show();
    }

    @Override
    public Bundle getBundle() {
        // May be null when the activity was started without extras; the presenter then skips
        // reading them.
        return getIntent().getExtras();
    }

    @Override
    public String getStringTribe() {
        return getString(R.string.tribe);
    }

    @Override
    public String getStringNoTribe() {
        return getString(R.string.notribe);
    }

    @Override
    public String getStringSlug() {
        return getString(R.string.slug);
    }

    @Override
    public Context getContext() {
        // The activity context goes to the model (whose queue uses its application context) and the
        // token check.
        return this;
    }

    @Override
    public Context getAppContext() {
        // Handed to the preferences singleton when it has no instance yet.
        return getApplicationContext();
    }

    /**
     * Clears the toolbar's own title, since the separate title text view shows the name, then
     * makes the toolbar the action bar and replaces the up icon with a white back arrow whose tap
     * calls onBackPressed.
     */
    private void setBackArrow() {
        toolbar
                .setTitle("");
        // Must come before the getSupportActionBar calls below, which rely on this toolbar being
        // the action bar.
        setSupportActionBar(toolbar);
        Drawable d = androidx.core.content.ContextCompat
                .getDrawable(EmpDetailActivity.this,
                R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar()
                .setHomeAsUpIndicator(d);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        toolbar
                .setNavigationOnClickListener((arrow) ->
                onBackPressed());
    }

    private void setColor() {
        // MyEnv.colorPrimary is parsed as a colour string; any exception, such as from a null or
        // unparsable value, falls back to the colorPrimary resource.
        try {
            toolbar
                    .setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar
                    .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
