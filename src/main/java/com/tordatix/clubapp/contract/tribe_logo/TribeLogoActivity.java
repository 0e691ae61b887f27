/*
 * Shows an entity's current logo, lets the user pick a replacement image and confirm it, and
 * forwards every action to a TribeLogoPresenter created at the end of initView. Each visit to
 * onResume makes the presenter load the server logo, unless an image was just picked. When a
 * picker result arrives, onActivityResult runs before onResume, so setFromGetContent(true) is set
 * in time to stop that reload from replacing the picked image. showProgress and hideProgress swap
 * the logo and yes/no layouts with the progress bar, and setLogo keeps the bar up until Picasso
 * reports back.
 */
package com.tordatix.clubapp.contract.tribe_logo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CircleTransformation;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Extension;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class TribeLogoActivity extends AppCompatActivity implements TribeLogoMvp.View {
    // Used by startActivityForResult.
    // It helps identifying incoming intent result in onActivityResult
    private final int IMAGE_LOADED = 100;
    private ImageView logoIv, editIv;
    private Toolbar toolbar;
    private TextView toolbarTitleTv;
    private TribeLogoMvp.Presenter presenter;
    private Button yesButton, noButton;
    private LinearLayout ynLayout, logoLayout;
    private ProgressBar progressBar;
    private ConstraintLayout mainframe;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        logoIv = findViewById(R.id.logoIv);
        editIv = findViewById(R.id.editIv);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        ynLayout = findViewById(R.id.ynLayout);
        logoLayout = findViewById(R.id.logoLayout);
        progressBar = findViewById(R.id.progressBar);
        mainframe = findViewById(R.id.mainframe);

        // Confirming stays off until a picked image has been handed to setLogo without throwing
        // (see onLogoSelected).
        yesButton.setEnabled(false);

        // The title comes from the "entname" extra only when it is present and non-null; otherwise
        // the layout's own text stays.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("entname") &&
                getIntent().getStringExtra("entname") != null )
            toolbarTitleTv.setText(getIntent().getStringExtra("entname"));

        setBackArrow();
        setColor();

        // Created last because its constructor reads getContext() and getBundle() (the "ident"
        // extra) from this activity.
        presenter = new TribeLogoPresenter(this);
    }

    private void setBackArrow() {
        // The title is blanked so that only toolbarTitleTv shows text in the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar() returns the toolbar registered just above, so this line depends on
        // setSupportActionBar running first.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setColor(){
        try {
            // Any exception from parsing MyEnv.colorPrimary, such as an unrecognised color string,
            // falls back to the resource color.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch(Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void disableYesButton() {
        yesButton.setEnabled(false);
    }

    @Override
    public void enableYesButton() {
        yesButton.setEnabled(true);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        finish();
        Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Bundle getBundle() {
        // May return null when the activity was started without extras; the presenter checks for
        // that.
        return getIntent().getExtras();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideProgress() {
        logoLayout.setVisibility(View.VISIBLE);
        ynLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void intentGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The base type accepts everything; on API 19+ EXTRA_MIME_TYPES narrows the picker to
        // Extension.mimeTypesImage, while older versions let any file type through.
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= 19) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, Extension.mimeTypesImage);
        }
        startActivityForResult(intent, IMAGE_LOADED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick fails RESULT_OK, so fromGetContent is left unchanged and the next
        // onResume reloads the server logo.
        if (resultCode == RESULT_OK && requestCode == IMAGE_LOADED) {
            // The flag is set even when data is null, which still suppresses the server reload in
            // the following onResume.
            presenter.setFromGetContent(true);
            if (data != null)
                presenter.onLogoSelected(data.getData()); // file:/ or content:/
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tribe_logo);

        initView();

        // Listeners are attached after initView because the lambdas need the presenter it creates.
        noButton.setOnClickListener(v -> presenter.onCancelClicked());
        yesButton.setOnClickListener(v -> presenter.onUpdateClicked());
        editIv.setOnClickListener(v -> presenter.onAddClicked());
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
        // The log tag is read from a string resource rather than a constant.
        Log.d(getString(R.string.print), text);
    }

    @Override
    public void setLogo(Uri logoUri) {
        // The logo and buttons stay hidden until Picasso calls back; both callbacks end in
        // hideProgress, so a failed load restores the layout.
        showProgress();
        RequestCreator pic = Picasso.get().load(logoUri);
        // CircleTransformation makes the image circular before it is placed in logoIv.
        pic.transform(new CircleTransformation());
        pic.into(logoIv, new com.squareup.picasso.Callback() {
            @Override
            public void onError(Exception e) {
                Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                hideProgress();
            }

            @Override
            public void onSuccess() {
                hideProgress();
            }
        });
    }

    @Override
    public void showProgress() {
        logoLayout.setVisibility(View.GONE);
        ynLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackNoRight() {
        Snackbar.make(mainframe, getString(R.string.no_right), Snackbar.LENGTH_SHORT).show();
    }

}
