/*
 * Shows a remote page in a WebView chosen by the "whoUrl" extra. That key picks the title and is
 * appended to a base URL from resources. Script alerts, confirms and prompts are cancelled without
 * being shown. Mail, phone, text and map links go to other apps instead of loading in the view. A
 * progress bar tracks each load, and a reported load error hides the view once the page finishes.
 * Back steps through the page history before leaving, and the view pauses and resumes with the
 * activity only while the device is online.
 */
package study.bible.free.app.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import study.bible.free.app.CouragObtain;
import study.bible.free.app.BaseActivity;
import study.bible.free.app.R;

public class WebPageActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;
    private String url;
    private boolean pageError;

    @Override
    public void onBackPressed() {

        // Back walks the page history first and leaves the screen only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faces_cities);
        final ProgressBar progressBar = findViewById(R.id.bmosesShinar);
        // The bar stays hidden until onPageStarted shows it for a load.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        webView = findViewById(R.id.pmnstePohjd);
        appHelper.styleWindow(appContext, getWindow());
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.stretc_voice, null);
            titleView = v.findViewById(R.id.oiniquSeven);
            mActionBar.setCustomView(v);
            mActionBar.setDisplayShowCustomEnabled(true);
        }
        CouragObtain.counter = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("whoUrl");
            if (url != null) {
                // Keys other than "str" and "vid" keep this default title.
                int titleId = R.string.tcomprAileth;
                switch (url) {
                    case "str":
                        titleId = R.string.bwifnuMzyp;
                        break;
                    case "vid":
                        titleId = R.string.iyntedBaptism;
                        break;
                }

                if (analytics != null) {
                    analytics.logScreen(this, url);
                }
                titleView.setText(getResources().getString(titleId));
            }
        }

        // Uses a hardware layer on KitKat and later, and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressWarnings("NullableProblems")
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Cancelling and returning true handles the dialog without showing it. An alert
                // simply closes, a confirm reports false to the page, and a prompt returns null.
                result.cancel();
                return true;
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                return true;
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result){
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);
                // Progress runs from 0 to 100 for the page being loaded.
                progressBar.setProgress(progress);
            }
        });
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("NullableProblems")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the link itself. Links that match
                // none of the schemes below return false and load in place.
                boolean urlProcessed = false;
                if (MailTo.isMailTo(url)) {
                    urlProcessed = true;
                    MailTo mailTo = MailTo.parse(url);
                    // Missing mail fields become empty strings, so the extras are never null.
                    String mailto = mailTo.getTo() != null ? mailTo.getTo() : "";
                    String subject = mailTo.getSubject() != null ? mailTo.getSubject() : "";
                    String body = mailTo.getBody() != null ? mailTo.getBody() : "";
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    emailIntent.setType("message/rfc822");
                    // With no app able to send mail, the exception is caught and printed, and the
                    // link is still treated as handled.
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send email using:"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (url.startsWith("tel:")) {
                    urlProcessed = true;
                    Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(tel);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (url.startsWith("sms:") || (url.startsWith("smsto:"))) {
                    urlProcessed = true;
                    Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(sms);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // WhatsApp links are marked handled but nothing is started, so the tap does
                // nothing.
                if (url.startsWith("whatsapp:")) {
                    urlProcessed = true;
                }
                if (url.startsWith("map:")) {
                    urlProcessed = true;
                    // Drops the four-character "map:" prefix and sends the rest as a map search
                    // query, so "map:Paris" searches for "Paris".
                    final String address = "http://maps.google.com/maps?q=" + url.substring(4);
                    Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
                    try {
                        startActivity(map);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return urlProcessed;
            }

            @Override
            public void onPageFinished(@Nullable WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // pageError is cleared in onPageStarted and set by onReceivedError, so it covers
                // only the page that just finished. A page that loads shows the WebView again.
                if (pageError){
                    WebPageActivity.this.webView.setVisibility(View.INVISIBLE);
                } else {
                    WebPageActivity.this.webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(@Nullable WebView view, String url, @Nullable Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebPageActivity.this.pageError = false;
                WebPageActivity.this.webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int eCode, String msg, String fURL){
                // Marks the current load as failed. onPageFinished then hides the view, and the
                // next onPageStarted clears the flag.
                WebPageActivity.this.pageError = true;
            }
        });

        // When the device is offline or the extra is missing, a long message is shown and no page
        // is requested.
        if (!appHelper.isOnline(appContext) || (url == null)) {
            appHelper.showMessage(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.epharaoDaugh)), "LONG",0);
        }else{
            // The key is placed between the base address and a trailing slash, so "str" loads the
            // base followed by "str/".
            webView.loadUrl(appContext.getResources().getString(R.string.pcoastAdversa)+ url +"/");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroys the WebView to free its resources once the activity is gone.
            webView.destroy();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen at once rather than stepping back through page history as
                // Back does.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
        // The WebView is paused only while online, and onResume likewise resumes it only while
        // online.
        if (appHelper.isOnline(appContext))
            if (webView != null) webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appHelper.isOnline(appContext))
            if (webView != null) webView.onResume();
    }
}
