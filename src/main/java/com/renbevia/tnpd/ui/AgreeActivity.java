/*
 * Shows the service agreement page in a WebView under the app's title bar and back button.
 * JavaScript is enabled, tapped links load inside the same view, and the progress dialog is shown
 * at each page start and closed at each finish.
 */
package com.renbevia.tnpd.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbevia.tnpd.R;

public class AgreeActivity extends TnBaseActivity {
	
	private WebView mWvHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		setLeftImg(R.drawable.btn_title_back_selector);
		initBackBtn();
		setTitle("服务协议");
		findView();
	}


	private void findView() {
		mWvHome = (WebView) findViewById(R.id.wv);
		mWvHome.getSettings().setJavaScriptEnabled(true);
		mWvHome.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWvHome.loadUrl("http://www.app.example/apphelp/agreement.html");
		mWvHome.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);  
                return true;  
            }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Paired with onPageFinished. Each page start shows the dialog and each finish
				// closes it.
				showDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				stopDialog();
			}  
              
        });
		mWvHome.setWebChromeClient(new WebChromeClient());
	}
}
