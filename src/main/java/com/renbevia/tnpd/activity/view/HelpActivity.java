/*
 * Help screen that shows a remote help page in a WebView and offers two actions: opening the
 * feedback screen, or a dialog for calling the support number. A loading dialog is shown and
 * hidden by the WebView's page start and page finish callbacks.
 */
package com.renbevia.tnpd.activity.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.activity.base.BaseActivity;
import com.renbevia.tnpd.http.ContentUrl;
import com.renbevia.tnpd.view.dialog.CallDialog;
import com.renbevia.tnpd.view.dialog.LoadingDialog;

/**
 * 帮助中心
 */

public class HelpActivity extends BaseActivity {
    View layAdvice;
    View layCall;
    CallDialog callDialog;
    WebView wv;
    LoadingDialog loadingDialog;

    @Override
    public void initFindView() {
        super.initFindView();
        wv= (WebView) findViewById(R.id.wv);
        layAdvice=findViewById(R.id.lay_advice);
        layCall=findViewById(R.id.lay_call);
    }

    @Override
    public void initListener() {
        super.initListener();
        layAdvice.setOnClickListener(this);
        layCall.setOnClickListener(this);
    }

    @Override
    public void initSetView() {
        super.initSetView();
        tvTitle.setText("帮助中心");
        // Created once and reused, because the WebViewClient below shows and hides this same
        // instance for every page load, including links followed inside the page.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(context);
        }
        WebSettings s = wv.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        wv.loadUrl("https://static.courier-app.example/help/huozhu.html");
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link keeps every navigation inside this WebView
                // instead of handing it to another app, and each such load fires the start and
                // finish callbacks again.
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
            }
        });
        wv.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.lay_advice:
                startActivity(new Intent(context,AdviceActivity.class));
                break;
            case R.id.lay_call:
                // The dialog is built lazily on the first tap with the fixed support number and
                // reused on later taps.
                if(callDialog == null){
                    callDialog = new CallDialog(this,ContentUrl.PHONE);
                }
                callDialog.show();
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help;
    }
}
