/*
 * Shows one office-location plan image with a blinking marker, and lets the user place the marker
 * by touching the plan. Views are bound before the presenter is built, because the presenter's
 * constructor calls straight back into setToolbarTitle, setImageView and
 * setMarkerPositionFromCoord. Touches and layout changes on the plan go to the presenter, which
 * keeps the coordinates and sends them when the save icon is tapped. Progress hides the whole plan
 * frame while a request runs.
 */
package com.tordatix.clubapp.contract.account_setting_location_detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyDimension;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

public final class LocationDetailActivity extends AppCompatActivity implements LocationDetailMvp.View {

    private RelativeLayout mainframe;
    private ProgressBar progressBar;
    private LocationDetailMvp.Presenter presenter;
    private ImageView planIv, markerIv, saveIv;
    private Toolbar toolbar;
    private TextView toolbarTitleTv;

    private void initView() {
        planIv = findViewById(R.id.planIv);
        mainframe = findViewById(R.id.mainframe);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);
        progressBar = findViewById(R.id.progressBar);
        markerIv = findViewById(R.id.markerIv);
        saveIv = findViewById(R.id.saveIv);

        toolbar = findViewById(R.id.toolbar);
        // Raises the toolbar above its sibling views so overlapping content does not draw over it.
        toolbar.bringToFront();
        setColor();
        setBackArrow();

        // Created last because its constructor reads the intent bundle and updates the title,
        // image and marker through this activity's views.
        presenter = new LocationDetailPresenter(this);
    }

    private void setBackArrow() {
        // The title is cleared because the text is shown in toolbarTitleTv; the navigation click
        // below maps the back arrow to onBackPressed.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Each call starts a new animation on the marker and replaces any running one, so repeated
     * placements do not stack animations.
     */
    private void setBlinkingAnimation() {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(700); //You can manage the blinking time with this parameter
        anim.setRepeatMode(Animation.REVERSE); //Switching back and forth
        anim.setRepeatCount(Animation.INFINITE); //Infinitely repeatable
        markerIv.startAnimation(anim);
    }

    private void setColor() {
        try {
            // MyEnv.colorPrimary is a color string; any failure to parse it, including a null
            // value, falls back to the app's colorPrimary resource.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void finishActivityWithSuccess() {
        finish();
        Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Bundle getBundle() {
        // Returns null when the activity was started without extras; the presenter checks for
        // that.
        return getIntent().getExtras();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ImageView getPlanIv() {
        return planIv;
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSaveIv() {
        saveIv.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);

        initView();

        // Save hands control to the presenter, which sends the coordinates it currently holds.
        saveIv.setOnClickListener(v -> presenter.onSaveClicked());
        // The plan bounds are read after each layout: the plan is sized only once its image has
        // loaded, and before that the width and height are 0.
        planIv.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> presenter.setPlanDelimitation());
        // Every touch passes view-relative coordinates to the presenter. Returning false leaves
        // the touch to the view's own handling.
        planIv.setOnTouchListener((v1, event) -> {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // performClick lets the view report a click to accessibility services, as expected of
            // views with a touch listener.
            v1.performClick();
            presenter.onScreenTouched(x, y);
            return false;
        });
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

    @Override
    public void print(String text) {
        Log.d(getString(R.string.print), text);
    }

    @Override
    public void setImageView(Uri path) {
        // Picasso loads the plan asynchronously, so this returns before the image is shown or
        // sized.
        Picasso.get()
                .load(path)
                .into(planIv);
    }

    @Override
    public void setMarkerPositionFromCoord(float coordX, float coordY) {

        // Posted to the view's queue so that width and height are read after pending layout work;
        // read during onCreate they would still be 0.
        planIv.post(() -> {
            // coordinates are stored as percentages of the plan size
            float x2 = coordX / 100 * (planIv.getWidth() - MyDimension.dpToPx(15));
            float y2 = coordY / 100 * (planIv.getHeight() - MyDimension.dpToPx(15));
            markerIv.setVisibility(View.VISIBLE);
            setBlinkingAnimation();
            markerIv.bringToFront();
            markerIv.setX(x2);
            markerIv.setY(y2);
        });
    }

    @Override
    public void setMarkerPositionFromPx(float x, float y) {
        markerIv.setVisibility(View.VISIBLE);
        setBlinkingAnimation();
        markerIv.bringToFront();
        markerIv.setX(x);
        markerIv.setY(y);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbarTitleTv.setText(title);
    }

    @Override
    public void showProgress() {
        // Hides the whole plan frame while a request runs; hideProgress reverses both changes.
        progressBar.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
    }

    @Override
    public void showSnackCoord() {
        // Snackbars are anchored on mainframe.
        Snackbar.make(mainframe, getString(R.string.no_coord), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }
}
