/*
 * Plays the video at the "url" extra in a VideoView with a MediaController, over a full-screen
 * theme. initView parses the URI, finds the widgets, binds the controller, styles the toolbar and
 * shows the progress bar. Playback begins in the prepared listener set by onCreate. That listener
 * starts the video, makes it loop, shows the controls 100 ms later and reveals the video layout.
 * onResume and onPause run the token check and set the foreground flag.
 */
package com.tordatix.clubapp.contract.viewer_video;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyState;

public final class ViewerVideoActivity extends AppCompatActivity {

    // widgets
    private VideoView videoView;
    private ProgressBar progressBar;
    private RelativeLayout videoLayout;
    private Toolbar toolbar;
    /**
     * Package-private and kept as a field because the prepared listener needs it to show the
     * controls.
     */
    MediaController mediaController;


    private void hideProgress() {
        videoLayout.setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, so the progress bar keeps its place in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void initView() {

        // intent extras
        Uri videoUri = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("url")) {
            // Without the extra, videoUri stays null and is passed to setVideoURI as null.
            videoUri = Uri.parse(getIntent().getExtras().getString("url"));
        }

        // find widgets
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        videoLayout = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.videoView);

        // set video uri
        videoView.setVideoURI(videoUri);

        // media controls
        mediaController = new MediaController(this);
        // Anchored to the VideoView so the controls are positioned over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        setColor();
        setBackArrow();
        // Runs last so the video layout stays hidden until the prepared listener calls
        // hideProgress.
        showProgress();
    }

    private void setBackArrow() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setColor() {
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void showProgress() {
        videoLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.activity_viewer_video);
        initView();

        videoView.setOnPreparedListener(player -> {
            videoView.start();
            //Loop video
            player.setLooping(true);
            // new Handler() binds to the looper of the thread running the listener, so the
            // controls are shown on that thread after a 100 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaController.show();
                }
            }, 100);
            hideProgress();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        new CheckToken(this);
        MyState.appOnForeground = true;
    }
}
