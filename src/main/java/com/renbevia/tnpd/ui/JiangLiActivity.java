package com.renbevia.tnpd.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.tnpd.R;
import com.renbevia.tnpd.http.ContentUrl;

/**
 * Reward rules of inviting friends (the gold and commission a shared invitation earns), opened
 * from the share screen. The page is the same award-rules page the newer screens link to.
 */
public class JiangLiActivity extends TnBaseActivity {

    private WebView wvJiangLi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiangli);
        setLeftImg(R.drawable.btn_title_back_selector);
        initBackBtn();
        setTitle("奖励规则");
        findView();
    }

    private void findView() {
        wvJiangLi = (WebView) findViewById(R.id.wv_jiangli);
        wvJiangLi.getSettings().setJavaScriptEnabled(true);
        wvJiangLi.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this WebView, not in a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stopDialog();
            }
        });
        wvJiangLi.setWebChromeClient(new WebChromeClient());
        wvJiangLi.loadUrl(ContentUrl.reward);
    }
}
