/*
 * Shows a remote PDF by loading the "url" extra inside a WebView, through the Google Docs embedded
 * viewer prefix, with JavaScript enabled. showProgress and hideProgress switch between the
 * progress bar and the WebView. initView starts the load and shows the spinner. onCreate then
 * attaches a WebViewClient: its onPageFinished hands the screen to the WebView, and its
 * onReceivedError shows an error snackbar. The toolbar colour and the back arrow work as in the
 * other viewer screens. onResume and onPause run the token check and set the foreground flag.
 */
package com.tordatix.clubapp.contract.viewer_pdf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyState;
import com.google.android.material.snackbar.Snackbar;

public final class ViewerPdfActivity extends AppCompatActivity {

    // widgets
    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    // variables
    private String url;
    /**
     * The document url is appended right after this prefix. When the extra is missing, Java string
     * concatenation appends the text "null" instead.
     */
    private final String googleDocs = "https://docs.google.com/gview?embedded=true&url=";

    /**
     * The reverse of showProgress: the spinner is hidden and the WebView is revealed.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void initView() {

        // intent extras
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("url")) {
            url = getIntent().getExtras().getString("url");
        }

        // find widgets
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        // set webview
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(googleDocs + url);
        // Called after loadUrl so the WebView stays hidden until onPageFinished calls
        // hideProgress.
        showProgress();

        setColor();
        setBackArrow();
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
            // A null or unparsable colour string makes parseColor throw, and the colour resource
            // is used instead.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void showProgress() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_pdf);

        initView();

        // The client is attached within the same onCreate call that started the load in initView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This is the only place the WebView is made visible.
                hideProgress();
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The snackbar is anchored on the WebView and does not change which of the two
                // views is visible.
                Snackbar.make(webView, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
            }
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
        // Each resume builds a new CheckToken, which sends a token check at once.
        new CheckToken(this);
        MyState.appOnForeground = true;
    }
}
