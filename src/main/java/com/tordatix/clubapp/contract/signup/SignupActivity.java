/*
 * Shows the web signup page inside a WebView. The URL is built from the server host in MyEnv.url
 * plus a locale code chosen from the device language. A progress bar covers the WebView until a
 * page finishes loading, and load errors show a short snackbar. The toolbar gets a back arrow and
 * a background color from MyEnv.colorPrimary, falling back to the app's color resource. The shared
 * foreground flag in MyState is kept in step with onResume and onPause.
 */
package com.tordatix.clubapp.contract.signup;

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
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyState;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public final class SignupActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private WebView webView;
    //------------------------------------------------------
    //  Methods
    //------------------------------------------------------

    private void hideProgress(){
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void initView() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);
        // Getting user language
        String userLanguage = Locale.getDefault().getLanguage();
        // Initializing url
        String url = "https://" + MyEnv.url + "/signup/l/";
        // Only the language code is matched: a device set to "fr" loads ".../signup/l/fr_BE", and
        // an unlisted language such as "es" falls to the default "en_GB".
        switch (userLanguage){
            case("de"):
                url += "de_DE";
                break;
            case("en"):
                url += "en_GB";
                break;
            case("fr"):
                url += "fr_BE";
                break;
            case("nl"):
                url += "nl_BE";
                break;
            case("pl"):
                url += "pl_PL";
                break;
            default:
                url += "en_GB";
                break;
        }
        // Settings WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // The WebView stays hidden until onPageFinished calls hideProgress.
        showProgress();

        setColors();
        // Setting toolbar
        setBackArrow();
    }

    private void setBackArrow() {
        toolbar.setTitle("");
        // Setting up Toolbar
        setSupportActionBar(toolbar);
        // Setting up back Arrow
        Drawable arrowIcon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow just delegates to the normal back behavior.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void setColors() {
        try {
            // Any exception, for instance from a missing or malformed color string, falls back to
            // the color resource.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void showProgress(){
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    //------------------------------------------------------
    //  Methods
    //------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Initializing layout
        initView();
        // Catching events on web browser
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reveals the WebView once a page finishes loading.
                hideProgress();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                // The snackbar is anchored to the activity's WebView field, not the callback
                // parameter of the same name that shadows it.
                super.onReceivedError(webView, request, error);
                // -1: short snackbar duration
                Snackbar.make(SignupActivity.this.webView, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shared flag that other app code reads to know whether the app is in the foreground.
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyState.appOnForeground = true;
    }
}
