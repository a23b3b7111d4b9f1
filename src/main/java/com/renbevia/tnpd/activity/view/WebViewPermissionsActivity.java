/*
 * Shows a web page from the url extra under the title extra and closes with result code 10 three
 * seconds after a page whose URL contains /saveToken finishes loading. title and url are read in
 * initFindView and used in initSetView, so those calls must come in that order; onDestroy cancels
 * a close still pending.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.view.dialog.LoadingDialog;

public class WebViewPermissionsActivity extends BaseActivity {

    LoadingDialog loadingDialog;
    String title;
    String url;
    WebView webView;
    /**
     * Created with the activity, so it posts to the main thread's looper and delayRun runs there.
     */
    private Handler handler = new Handler();
    // Returns result 10 and closes once the token page has been shown
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            setResult(10);
            finish();
        }
    };

    @Override
    public void initFindView() {
        super.initFindView();
        Intent intent=getIntent();
        title=intent.getStringExtra("title");
        url=intent.getStringExtra("url");

        webView=(WebView)findViewById(R.id.webView);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText(title);

        // Created once, then shown and hidden by the page callbacks on every page load.
        if (loadingDialog==null) {
            loadingDialog=new LoadingDialog(context);
        }
        //设置js必须打开
        WebSettings mWebSettings= webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingDialog.showDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.hideDialog();
                if (url.contains("/saveToken")) {
                    handler.postDelayed(delayRun,3000);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onDestroy() {
        // Stops a pending delayRun from calling setResult and finish after destruction.
        handler.removeCallbacks(delayRun);
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web_view;
    }
}
