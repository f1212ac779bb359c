package com.jaldaren.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;

/**
 * An agreement page: the extra "title" in the title bar and the page at the extra "url" below.
 */
public class ActivityWAPAgreement extends ActivityBase {

	@Override
	public void initView() {
		setContentView(R.layout.activity_wap_agreement);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle(getString("title"));
		titleView.isBack(true);
		WebView webView = (WebView) findViewById(R.id.webView);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linearlayout_title_back) {
			keyBack();
		}
	}
}
