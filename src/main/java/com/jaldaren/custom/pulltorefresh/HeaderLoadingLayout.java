/*
 * Keeps one state and changes the arrow, progress bar and hint only when the state really changes.
 * The arrow's rotation depends on the state being left as well as the one entered, using the two
 * rotations loaded once in the constructor. setLastUpdatedLabel shows the time row.
 */
package com.jaldaren.custom.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldaren.R;

/**
 * Header of a PullToRefreshBase: arrow, hint text and the time of the last refresh.
 */
public class HeaderLoadingLayout extends FrameLayout implements ILoadingLayout {
	private View container;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView hintTextView, lastTimeLabel, lastTimeTextView;
	private Animation rotateUpAnim, rotateDownAnim;
	private State state = State.NONE;

	public HeaderLoadingLayout(Context context) {
		super(context);
		inflate(context, R.layout.view_pulltorefresh_header, this);
		container = findViewById(R.id.pull_to_refresh_header_content);
		arrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		hintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
		lastTimeLabel = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);
		lastTimeTextView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		rotateUpAnim = AnimationUtils.loadAnimation(context, R.anim.pull_arrow_up);
		rotateDownAnim = AnimationUtils.loadAnimation(context, R.anim.pull_arrow_down);
	}

	/**
	 * Shows the time of the last refresh under the hint.
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		// Makes both the label and the time visible along with the new text.
		lastTimeTextView.setText(label);
		lastTimeLabel.setVisibility(View.VISIBLE);
		lastTimeTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		// PullToRefreshBase calls setState on every finger move; without this return the rotate-up
		// animation would restart on each move past the header height.
		if (this.state == state) {
			return;
		}
		// The state being left decides below whether the arrow rotates back or just stops.
		State oldState = this.state;
		this.state = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			// Rotates the arrow once the pull passes the header height.
			arrowImageView.startAnimation(rotateUpAnim);
			hintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			// Stops any running rotation before the arrow is hidden and the progress bar takes its
			// place.
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		default:
			// RESET and PULL_TO_REFRESH; the arrow turns back down after RELEASE_TO_REFRESH.
			if (oldState == State.RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(rotateDownAnim);
			} else {
				// Coming from any state other than RELEASE_TO_REFRESH, the arrow drops any
				// leftover rotation instead of animating.
				arrowImageView.clearAnimation();
			}
			arrowImageView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the progress bar's space, so the hint does not shift between states.
			progressBar.setVisibility(View.INVISIBLE);
			hintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
			break;
		}
	}

	/**
	 * The pull distance changes nothing in the header.
	 */
	@Override
	public void onPull(float scaleOfLayout) {
	}

	@Override
	public int getContentSize() {
		// Zero until the header has been measured.
		return container.getMeasuredHeight();
	}
}
