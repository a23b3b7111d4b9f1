/*
 * Shows a web page in a WebView with JavaScript enabled, under a fixed title and back button. The
 * page's URL comes from the launching Intent's "ad_url" extra.
 */
package com.renbevia.tnpd.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.tnpd.R;

@SuppressLint("SetJavaScriptEnabled")
public class GuizeActivity extends TnBaseActivity {

	private WebView webJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		setTitle("规则说明");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		String adurl = this.getIntent().getStringExtra("ad_url");
		Log.d("msgdata", "adurl+" + adurl);
		webJoin = (WebView) findViewById(R.id.web_join);
		webJoin.getSettings().setJavaScriptEnabled(true);
		webJoin.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webJoin.loadUrl(adurl);
		// Keeps link clicks inside this WebView. It also shows the base activity's progress dialog
		// from each page start until that page finishes.
		webJoin.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				// Returning true tells the WebView the load was handled here, so the URL is not
				// handed to another app.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showDialog();
			}

			public void onPageFinished(WebView view, String url) {
				stopDialog();
			}
		});
		webJoin.setWebChromeClient(new WebChromeClient());
	}
}
