/*
 * Shows one image, fetched by Picasso from the "url" extra, with a progress bar that stays up
 * until the load succeeds or fails. A failure also shows a short error snackbar. onCreate inflates
 * the layout and then calls initView, which finds the widgets, starts the load, tints the toolbar
 * and adds the back arrow. The widgets must be found first because the load callbacks use them.
 * onResume starts a token check and marks the app as in the foreground; onPause clears that flag.
 */
package com.tordatix.clubapp.contract.viewer_image;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyState;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

public final class ViewerImageActivity extends AppCompatActivity {

    // widgets
    private ImageView imageView;
    private ProgressBar progressBar;
    private RelativeLayout mainframe;
    private Toolbar toolbar;

    // variables
    private String url;

    private void initView() {

        // find widgets
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        // Both Picasso callbacks hide this bar, so it comes down whether the load succeeds or
        // fails.
        progressBar.setVisibility(View.VISIBLE);
        mainframe = findViewById(R.id.mainframe);
        imageView = findViewById(R.id.imageView);

        // intent extras
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("url")) {
            url = getIntent().getExtras().getString("url");
        }

        // set image
        Picasso.get().load(url).into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onError(Exception e) {
                Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }
        });

        setColor();
        setBackArrow();
    }

    private void setBackArrow() {
        // An empty title leaves only the back arrow visible on the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar reads the toolbar installed just above, so setSupportActionBar must
        // come first.
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setColor() {
        try {
            // Color.parseColor throws on a null or unparsable string; catching Exception covers
            // both cases and falls back to the colour resource.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // CheckToken sends its request from its constructor, so every resume checks the stored
        // token again.
        new CheckToken(this);
        MyState.appOnForeground = true;
    }
}
