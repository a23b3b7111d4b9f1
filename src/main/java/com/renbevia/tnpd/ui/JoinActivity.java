/*
 * Shows the page whose address comes in the ad_url extra, in a WebView with JavaScript enabled. A
 * progress dialog stays up from each page start until that page finishes.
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
public class JoinActivity extends TnBaseActivity {
	private WebView webJoin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		setTitle("加盟");
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		String adurl = this.getIntent().getStringExtra("ad_url");
		Log.d("msgdata", "adurl+"+adurl);
		webJoin = (WebView)findViewById(R.id.web_join);
		webJoin.getSettings().setJavaScriptEnabled(true);  
		webJoin.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		// A null or missing ad_url extra is passed straight to loadUrl.
		webJoin.loadUrl(adurl);
		webJoin.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				showDialog();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				stopDialog();
			}
		
		});
		webJoin.setWebChromeClient(new WebChromeClient());
	}
	
}
