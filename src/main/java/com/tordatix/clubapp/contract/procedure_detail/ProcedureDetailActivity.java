/*
 * Screen that lists a folder's files and lets the user open, download or upload them, acting as
 * the View side of ProcedureDetailMvp. Each user event (tapping a row, adding a file, a swipe
 * refresh, a permission answer, a finished download broadcast) is forwarded to
 * ProcedureDetailPresenter. The presenter in turn calls back into this activity to show progress,
 * dialogs and snackbars, or to start viewer activities. The presenter is created in initView
 * during onCreate, and the adapter only exists once the presenter calls setRecyclerAdapter.
 * Lifecycle calls onResume and onPause are passed through to the presenter.
 */
package com.tordatix.clubapp.contract.procedure_detail;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.viewer_image.ViewerImageActivity;
import com.tordatix.clubapp.contract.viewer_pdf.ViewerPdfActivity;
import com.tordatix.clubapp.contract.viewer_video.ViewerVideoActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_model.Extension;
import com.google.android.material.snackbar.Snackbar;

public final class ProcedureDetailActivity extends AppCompatActivity implements
        ProcedureDetailMvp.View {

    private ImageView addFileIv;
    private RecyclerView recyclerView;
    private TextView toolbarTitleTv;
    private TextView noProcedureTv;
    private FilelAdapter procedureDetailAdapter;
    /**
     * Request code for the file picker; onActivityResult ignores results that carry any other
     * code.
     */
    private final int FILE_PICKED = 150;
    private ProgressBar progressBar;
    private ProcedureDetailPresenter presenter;
    private ScrollView mainframe;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;

    /**
     * Both row listeners only forward the clicked list entry to the presenter, which decides what
     * to open or download.
     */
    private FilelAdapter.OnDownloadClickListener onDownloadClickListener = new
            FilelAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClicked(String file) {
                presenter.onDownloadClicked(file);
            }
        };

    private FilelAdapter.OnProcedureClickListener onFileClickListener = new
            FilelAdapter.OnProcedureClickListener() {
            @Override
            public void onProcedureClicked(String file) {
                presenter.onProcedureClicked(file);
            }
        };

    /**
     * DownloadManager broadcasts completion for every download on the device, not just this
     * screen's, so the presenter receives the id and must match it. The id is -1 when the extra is
     * absent.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.onDownloadCompete(intent.getLongExtra(DownloadManager
                    .EXTRA_DOWNLOAD_ID, -1));
        }
    };

    private void initView(){
        // The presenter is created before any view is looked up, and it receives this activity as
        // its View.
        presenter = new ProcedureDetailPresenter(this);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        mainframe = findViewById(R.id.mainframe);
        progressBar = findViewById(R.id.progressBar);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);
        // The title is set only when the "name" extra is present and non-null; otherwise the
        // layout's default text stays.
        if (getIntent().hasExtra("name") && getIntent().getStringExtra("name") != null){
            toolbarTitleTv.setText(getIntent().getStringExtra("name"));
        }
        noProcedureTv = findViewById(R.id.noProcedureTv);
        addFileIv = findViewById(R.id.addFileIv);
        refreshLayout = findViewById(R.id.refreshLayout);

        //set color
        setColor();

        //set back arrow
        setBackArrow();
    }

    /**
     * The toolbar's own title is cleared because toolbarTitleTv shows the title. The navigation
     * icon behaves like the system back button.
     */
    private void setBackArrow() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * The MyEnv color strings are parsed at runtime. Any exception, such as one from a malformed
     * or missing value, falls back to the colors in the app resources, so the screen always gets a
     * color.
     */
    private void setColor() {
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideNoProcedureTv() {
        noProcedureTv.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        // hideProgress and showProgress swap the content frame and the spinner, so exactly one of
        // the two is visible.
        mainframe.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void intentImageActivity(String file) {
        Intent imageIntent = new Intent(this, ViewerImageActivity.class);
        imageIntent.putExtra("url", file);
        startActivity(imageIntent);
    }

    @Override
    public void intentPdfActivity(String file) {
        Intent pdfIntent = new Intent(this, ViewerPdfActivity.class);
        pdfIntent.putExtra("url", file);
        startActivity(pdfIntent);
    }

    @Override
    public void intentPdfViewer(String uri) {
        // Hands the PDF URI to whatever external app handles ACTION_VIEW for application/pdf,
        // whereas intentPdfActivity uses the in-app viewer.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(Uri.parse(uri), "application/pdf");

        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(viewIntent);
    }

    @Override
    public void intentPickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, Extension.mimeTypes);
        }
        startActivityForResult(intent, FILE_PICKED);
    }

    @Override
    public void intentVideoActivity(String path) {
        Intent videoIntent = new Intent(this, ViewerVideoActivity.class);
        videoIntent.putExtra("url", path);
        startActivity(videoIntent);
    }

    @Override
    public void notifyDataSetChanged() {
        // Requires setRecyclerAdapter to have run first, because until then procedureDetailAdapter
        // is null.
        procedureDetailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, a result for another request code, or a result with no URI is silently
        // ignored.
        if (resultCode == RESULT_OK && requestCode == FILE_PICKED && data != null &&
                data.getData() != null) {

            String path = MyFileUtils.getLocalPath(this, data.getData());
            String filename = MyFileUtils.getFileName(this, data.getData());
            // Both the local path and the display name are needed to upload. If either cannot be
            // resolved from the URI, the user gets the file-error snackbar and nothing is sent.
            if (path != null && filename != null) {
                presenter.onFileSelected(filename, path);
            } else {
                showSnackFile();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procedure_detail);

        // The receiver is registered before initView assigns the presenter. This is harmless
        // because broadcasts are delivered on the main thread, which is busy until onCreate
        // returns. It is unregistered in onDestroy.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.initView();

        // These handlers use the presenter, so they are attached only after initView has created
        // it.
        addFileIv.setOnClickListener(v -> presenter.onAddFileClicked());

        refreshLayout.setOnRefreshListener(() -> presenter.onRefreshSwiped());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onDownloadComplete);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only MyPermission.PERMISSION_REQUEST is handled, and only the first grant result is
        // checked. An empty result array, which happens when the request is interrupted, does
        // nothing.
        switch (requestCode) {
            case MyPermission.PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    presenter.onPermissionGranted();
                } else if (grantResults.length > 0) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // On denial the user is shown MyPermission's settings message instead of the
                    // request being retried.
                    MyPermission.showMessageSettings(this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void print(String info) {
        Log.d(getString(R.string.print), info);
    }

    @Override
    public void setRecyclerAdapter() {
        // The adapter gets the presenter's list, and later presenter changes are shown through
        // notifyDataSetChanged.
        procedureDetailAdapter = new FilelAdapter(presenter.getFileList(), onDownloadClickListener,
                onFileClickListener);
        recyclerView.setAdapter(procedureDetailAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void showDialogUpload(String filename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_file));
        builder.setMessage(filename);
        // Confirming calls presenter.uploadFile with no arguments, so the presenter must already
        // hold the selected file from onFileSelected. Cancel only closes the dialog.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            presenter.uploadFile();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void showMsgDlComplete() {
        Toast.makeText(this, getResources().getString(R.string.dl_complete), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMsgDlProgress() {
        Toast.makeText(this, getResources().getString(R.string.dl_progress), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoProcedureTv() {
        noProcedureTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        mainframe.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Stopping the swipe spinner here keeps it from staying on while the full-screen progress
        // bar takes over.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).
                show();
    }

    @Override
    public void showSnackFile() {
        Snackbar.make(mainframe, getResources().getString(R.string.error_file), Snackbar.LENGTH_SHORT).
                show();
    }

    @Override
    public void showSnackRight() {
        Snackbar.make(mainframe, getResources().getString(R.string.no_permission), Snackbar.LENGTH_SHORT).
                show();
    }
}
