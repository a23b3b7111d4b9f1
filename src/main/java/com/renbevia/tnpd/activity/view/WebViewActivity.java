/*
 * Shows a web page in a WebView under the title from the intent. Link navigation stays inside the
 * view, and a loading dialog covers each load from page start to page finish. JavaScript and DOM
 * storage are turned on before the first load, and onDestroy hides the dialog and then destroys
 * the WebView.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.view.dialog.LoadingDialog;

/**
 * 网页: loads the "url" extra in a WebView under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {

    LoadingDialog loadingDialog;
    String title;
    String url;
    WebView webView;

    @Override
    public void initFindView() {
        super.initFindView();
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // The extras are read here, together with the view lookups, and used in initSetView.
        url = intent.getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText(title);

        // The dialog is created once and reused for every page load.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        //设置js必须打开
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView, not in a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // No dialog is shown while the activity is finishing, so none is raised over a
                // closing screen.
                if (!isFinishing()) {
                    loadingDialog.showDialog();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a dialog that is currently showing is hidden.
                if (loadingDialog.isShowing()) {
                    loadingDialog.hideDialog();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // Without a url, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hideDialog();
        }
        // The WebView is destroyed after the dialog is closed and before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_webview_page;
    }
}
