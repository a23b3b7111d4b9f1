/*
 * Shows a fixed help page in a WebView and puts a call button in the title bar. findView wires the
 * button, enables JavaScript and loads the page. It also installs a client that keeps links in the
 * view and brackets each page load with the base activity's progress dialog.
 */
package com.renbevia.tnpd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.tnpd.R;

public class HelpCenterActivity extends TnBaseActivity  {

	private WebView mWvHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		setTitle("帮助中心");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setRightImg(R.drawable.btn_title_kh_selector);
		findView();
	}

	private void findView() {
		mWvHome = (WebView) findViewById(R.id.wv);
		this.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in. The user still has to
				// place the call, so no call permission is needed.
				Uri uri = Uri.parse("tel:" + "4001234567");
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		});
		mWvHome.getSettings().setJavaScriptEnabled(true);
		mWvHome.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWvHome.loadUrl("http://www.help.example/apphelp/help_center_paidan.html");
		mWvHome.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog shown here is closed in onPageFinished below.
				showDialog();
			}

			public void onPageFinished(WebView view, String url) {
				stopDialog();
			}
		});
		mWvHome.setWebChromeClient(new WebChromeClient());
	}
}
