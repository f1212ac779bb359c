/*
 * Shows the new-user guide. The continue button opens ActivityImportDirectory with "isFirstLogin"
 * set to true and finishes this screen, so going back does not return to the guide. The screen's
 * own back button calls keyBack.
 */
package com.jaldaren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;

public class ActivityFirstLogin extends ActivityBase {

	@Override
	public void initView() {
		setContentView(R.layout.activity_firstlogin);
		titleView = new TitleView(getActivity(), this);
		// The title bar's back option is not enabled here; going back is handled by the separate
		// R.id.back button.
		titleView.setTitle("新手指引");
		((Button) findViewById(R.id.button_firstlogin)).setOnClickListener(this);
		((Button)findViewById(R.id.back)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_firstlogin:
			Bundle bundle=new Bundle();
			// This flag tells ActivityImportDirectory that it was reached from the first-login
			// guide.
			bundle.putBoolean("isFirstLogin", true);
			startActivity(ActivityImportDirectory.class, bundle);
			finish();
			break;
		case R.id.back:
			keyBack();
			break;

		default:
			break;
		}
	}

}
