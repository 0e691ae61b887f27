/*
 * Runs the screen for editing the advanced profile: a position, a biography, a tribe picked from a
 * spinner and a profile video. The activity does not decide anything itself. Every click,
 * lifecycle step, spinner choice, camera result and permission result is passed on to the
 * presenter created in initView. The presenter then drives the screen back through the show/hide,
 * setter and getter methods below. A recording comes from the system camera under request code 1,
 * and the preview video plays muted and looping.
 */
package com.tordatix.clubapp.contract.account_setting_profileadvanced;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.viewer_video.ViewerVideoActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPermission;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class ProfileAdvActivity extends AppCompatActivity implements ProfileAdvMvp.View {

    //VIEW
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ConstraintLayout mainframe;
    private RelativeLayout spinnerLayout, videoLayout;
    private LinearLayout profileLayout, ynLayout, infoLayout;
    private Button yesButton, noButton, recordButton;
    private Spinner tribeSpinner;
    /**
     * positionEt and biographyEt are declared as TextView; getPositionEt and getBiographyEt read
     * their text back for the presenter.
     */
    private TextView tribeSpinnerOutlineTv, positionEt, biographyEt, noVideoTv;
    private VideoView videoView;

    //CLASS
    private ProfileAdvMvp.Presenter presenter;

    //********************************************************************************************//
    //ON
    //********************************************************************************************//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_adv);
        // initView must run before any listener is attached, because it assigns every view field
        // and creates the presenter that the listeners call into.
        initView();

        // Each control only forwards to the presenter; what cancel, edit, record and a tap on the
        // video do is decided there.
        noButton.setOnClickListener(v -> presenter.onCancelClicked());
        yesButton.setOnClickListener(v -> presenter.onEditClicked());
        recordButton.setOnClickListener(v -> presenter.onRecordClicked());
        videoLayout.setOnClickListener(v -> presenter.onVideoClicked());
        // Once loaded, the video plays as a silent loop; volume and looping are set on the
        // MediaPlayer handed to the callback, since VideoView itself has no such setters.
        videoView.setOnPreparedListener(mp -> {
            videoView.start();
            mp.setVolume(0,0);
            mp.setLooping(true);
        });

        tribeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The presenter hears of every selection, position 0 included, before the styling
                // below runs.
                presenter.onTribeSpinnerItemSelected(i);
                TextView spinnerOutline = tribeSpinnerOutlineTv;
                TextView spinnerText = (TextView) view;
                // Position 0 is treated as the unset entry: the outline label is hidden and the
                // text greyed. Any other position shows the outline and trims whitespace from the
                // shown label, e.g. " Blue " is displayed as "Blue".
                if (i == 0) {
                    spinnerOutline.setVisibility(View.GONE);
                    // view can be null here, so both branches check it before styling.
                    if (spinnerText != null) spinnerText.setTextColor(getResources().getColor(R.color.default_gray));
                } else {
                    spinnerOutline.setVisibility(View.VISIBLE);
                    if (spinnerText != null) spinnerText.setText(spinnerText.getText().toString().trim());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //If RESULT_OK from Video Recorder
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = MyFileUtils.getLocalPath(this, data.getData());
            String fName = MyFileUtils.getFileName(this, data.getData());
            print(String.valueOf(path));
            if (path != null && fName != null) {
                presenter.onRecordResult(path, fName);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request sent with MyPermission.PERMISSION_REQUEST is handled, and an empty
        // result array does nothing. If either of the first two results is refused, the settings
        // message is shown whatever the rationale check returns. Only when both are granted does
        // the presenter carry on.
        if (requestCode == MyPermission.PERMISSION_REQUEST) {
            if (grantResults.length > 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    MyPermission.showMessageSettings(this);
                } else {
                    MyPermission.showMessageSettings(this);
                }
            } else if (grantResults.length > 0) {
                presenter.onPermissionGranted();
            }
        }
    }

    //********************************************************************************************//
    //VIEW
    //********************************************************************************************//
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        mainframe = findViewById(R.id.mainframe);
        progressBar = findViewById(R.id.progressBar);
        spinnerLayout = findViewById(R.id.spinnerLayout);
        profileLayout = findViewById(R.id.profileLayout);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        ynLayout = findViewById(R.id.ynLayout);
        infoLayout = findViewById(R.id.infoLayout);
        videoLayout = findViewById(R.id.videoLayout);
        tribeSpinner = findViewById(R.id.tribeSpinner);
        tribeSpinnerOutlineTv = findViewById(R.id.tribeSpinnerOutlineTv);
        positionEt = findViewById(R.id.positionEt);
        biographyEt = findViewById(R.id.biographyEt);
        noVideoTv = findViewById(R.id.noVideoTv);
        videoView = findViewById(R.id.videoView);
        recordButton = findViewById(R.id.recordButton);
        // The colors and the toolbar are set up after all lookups because they use the views found
        // above. The presenter is created last, so every field it may reach through this view is
        // already assigned.
        setColor();
        setBackArrow();
        presenter = new ProfileAdvPresenter(this);
    }

    /**
     * The toolbar is installed as the action bar before the white back arrow is set, so
     * getSupportActionBar returns it. Tapping the arrow acts like the system back key.
     */
    private void setBackArrow() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable arrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setColor() {
        // MyEnv.colorPrimary is parsed as a color string, and if parsing throws, the app's
        // colorPrimary resource is used instead. Each view has its own try, so a failure on one
        // does not skip the other.
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        try {
            recordButton.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            recordButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void print(String str) {
        Log.d(getString(R.string.print), str);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        // finish only schedules the close, so the toast made right after still shows as the screen
        // goes away.
        finish();
        Toast.makeText(this, getString(R.string.info_modified), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Bundle getBundle() {
        // Returns null when the activity was started without extras.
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
    public void showProgress() {
        // The progress bar and the info layout are shown in turn: while one is visible the other
        // is gone.
        progressBar.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSpinnerLayout() {
        spinnerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinnerLayout() {
        spinnerLayout.setVisibility(View.GONE);
    }

    @Override
    public void showInfoLayout() {
        // showInfoLayout and hideInfoLayout switch the video player along with the info layout.
        infoLayout.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideInfoLayout() {
        infoLayout.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
    }

    @Override
    public void enableEditButton() {
        yesButton.setEnabled(true);
    }

    @Override
    public void disableEditButton() {
        yesButton.setEnabled(false);
    }

    @Override
    public void showNoVideoTv() {
        videoView.setVisibility(View.GONE);
        noVideoTv.setVisibility(View.VISIBLE);
        videoView.setVideoURI(null);
    }

    @Override
    public void hideNoVideoTv() {
        videoView.setVisibility(View.VISIBLE);
        noVideoTv.setVisibility(View.GONE);
    }

    @Override
    public void showVideoLayout() {
        // The record button is shown and hidden together with the video layout.
        videoLayout.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVideoView() {
        videoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoLayout() {
        videoLayout.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
    }

    @Override
    public void hideVideoView() {
        videoView.setVisibility(View.GONE);
    }

    @Override
    public void setPosition(String str) {
        positionEt.setText(str);
    }

    @Override
    public String getPositionEt() {
        return positionEt.getText().toString();
    }

    @Override
    public void setBiography(String str) {
        biographyEt.setText(str);
    }

    @Override
    public String getBiographyEt() {
        return biographyEt.getText().toString();
    }

    @Override
    public void setTribeSpinnerAdapter(List<String> strings) {
        // The same one-line layout serves both the closed spinner and its dropdown. The TextView
        // cast in onItemSelected relies on this layout's row being a text view.
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, strings);
        tribeSpinner.setAdapter(adapter);
    }

    @Override
    public void setSpinnerPosition(int pos) {
        tribeSpinner.setSelection(pos);
    }

    @Override
    public void intentVideoCamera() {
        // Request code 1 must match the check in onActivityResult. If no app on the device can
        // record video, nothing is started and the presenter gets no reply.
        Intent intentRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intentRecord.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intentRecord, 1);
        }
    }

    @Override
    public void intentVideoViewerActivity(String url) {
        Intent intent = new Intent(this, ViewerVideoActivity.class);
        // The video address is passed to the viewer under the extra key "url".
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void setVideoUri(String url) {
        // setZOrderOnTop places the video surface above the rest of the window, so the layouts
        // around it do not cover it.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        videoView.setZOrderOnTop(true);
    }

    @Override
    public void resetViews() {
        // resetViews does what showNoVideoTv does and also empties both text fields.
        positionEt.setText("");
        biographyEt.setText("");
        videoView.setVideoURI(null);
        videoView.setVisibility(View.GONE);
        noVideoTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnackError() {
        // Errors show as a short snackbar anchored to mainframe.
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }
}
