package com.rd.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * More MVs: the MV page on the web. Following a link to an MV (.mp4) returns it as the result's data.
 */
public class WebMvActivity extends Activity {
	static final String MV_URL = "http://kx.56show.com/kuaixiu/mv/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.endsWith(".mp4")) {
					return false;
				}
				setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
				finish();
				return true;
			}
		});
		webView.loadUrl(MV_URL);
	}
}
