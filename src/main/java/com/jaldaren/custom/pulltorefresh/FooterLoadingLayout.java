/*
 * Keeps one state and shows it through a progress bar, visible only while refreshing, and a hint
 * text chosen per state. getContentSize gives the measured height of the content, which
 * PullToRefreshBase turns into the negative padding that hides the footer.
 */
package com.jaldaren.custom.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldaren.R;

/**
 * Footer of a PullToRefreshBase, shown when the list is pulled up past its end.
 */
public class FooterLoadingLayout extends FrameLayout implements ILoadingLayout {
	private View container;
	private ProgressBar progressBar;
	private TextView hintTextView;
	private State state = State.NONE;

	public FooterLoadingLayout(Context context) {
		super(context);
		inflate(context, R.layout.view_pulltoload_footer, this);
		container = findViewById(R.id.pull_to_load_footer_content);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		hintTextView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		this.state = state;
		// GONE, not INVISIBLE, so the progress bar takes no space outside REFRESHING.
		progressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		// Unlike the header, this runs even when the state does not change.
		switch (state) {
		case RELEASE_TO_REFRESH:
			hintTextView.setText(R.string.pull_to_refresh_footer_hint_ready);
			break;
		case REFRESHING:
			hintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		// Every other state, such as NONE, RESET and PULL_TO_REFRESH, shows the same resting hint.
		default:
			hintTextView.setText(R.string.pull_to_refresh_header_hint_normal2);
			break;
		}
	}

	/**
	 * The pull distance changes nothing in the footer.
	 */
	@Override
	public void onPull(float scaleOfLayout) {
	}

	@Override
	public int getContentSize() {
		// Zero until the footer has been measured.
		return container.getMeasuredHeight();
	}
}
