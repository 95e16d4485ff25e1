/*
 * Shows a web page in a WebView, taking the title from the "name" extra and the address from the
 * "url" extra.
 */
package com.telraria.app.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.HeaderUtil;

/**
 * 网页：extras "url" 和 "name"（标题）
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		HeaderUtil.initLeftButton(this, -1);
		HeaderUtil.initTitleText(this, getIntent().getStringExtra("name"));
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
