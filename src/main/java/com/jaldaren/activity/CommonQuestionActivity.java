package com.jaldaren.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;

/**
 * One FAQ answer: the page at the extra "uri" in a web view under the title bar.
 */
public class CommonQuestionActivity extends ActivityBase {

	@Override
	public void initView() {
		setContentView(R.layout.activity_webview);
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("常见问题");
		titleView.isBack(true);
		WebView webView = (WebView) findViewById(R.id.webView);
		// Links on the page open here, not in the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString("uri"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;

		default:
			break;
		}
	}
}
