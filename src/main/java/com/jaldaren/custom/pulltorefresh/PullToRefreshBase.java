package com.jaldaren.custom.pulltorefresh;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaldaren.custom.pulltorefresh.ILoadingLayout.State;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. The header and the
 * footer sit outside the visible area (negative padding) and come in by scrolling this layout.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A finger move of n pixels moves the header or footer n / OFFSET_RATIO pixels. */
	private static final float OFFSET_RATIO = 2.5f;
	private static final long SCROLL_DURATION = 150;

	private HeaderLoadingLayout headerLayout;
	private FooterLoadingLayout footerLayout;
	private T refreshableView;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private int headerHeight, footerHeight;
	private int touchSlop;
	private float lastMotionY;
	private boolean intercepting;
	private ValueAnimator scrollAnimator;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new HeaderLoadingLayout(context);
		footerLayout = new FooterLoadingLayout(context);
		refreshableView = createRefreshableView(context);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Called once from the constructors, before the subclass's own fields are set.
	 */
	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its top, so a pull down shows the header. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its end, so a pull up shows the footer. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		this.pullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		this.pullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * After delayMillis shows the header refreshing and calls onPullDownToRefresh. Does nothing
	 * while a pull-down refresh is running, also when that one started in between.
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		if (isPullRefreshing()) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isPullRefreshing()) {
					return;
				}
				headerLayout.setState(State.REFRESHING);
				smoothScrollTo(-headerHeight, smoothScroll);
				if (refreshListener != null) {
					refreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}
		}, delayMillis);
	}

	/**
	 * Ends a pull-down refresh and hides the header. Does nothing when none is running.
	 */
	public void onPullDownRefreshComplete() {
		if (!isPullRefreshing()) {
			return;
		}
		headerLayout.setState(State.RESET);
		headerLayout.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		smoothScrollTo(restScrollY(), true);
	}

	/**
	 * Ends a pull-up load and hides the footer. Does nothing when none is running.
	 */
	public void onPullUpRefreshComplete() {
		if (!isPullLoading()) {
			return;
		}
		footerLayout.setState(State.RESET);
		smoothScrollTo(restScrollY(), true);
	}

	private boolean isPullRefreshing() {
		return headerLayout.getState() == State.REFRESHING;
	}

	private boolean isPullLoading() {
		return footerLayout.getState() == State.REFRESHING;
	}

	/** Where the layout scrolls back to after a pull: the running refresh or load stays shown. */
	private int restScrollY() {
		if (isPullRefreshing()) {
			return -headerHeight;
		}
		return isPullLoading() ? footerHeight : 0;
	}

	private void smoothScrollTo(int y, boolean smooth) {
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
			scrollAnimator = null;
		}
		if (!smooth || getScrollY() == y) {
			scrollTo(0, y);
			return;
		}
		scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
		scrollAnimator.setDuration(SCROLL_DURATION);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		scrollAnimator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The header and footer are measured by now; the padding hides them and the refreshable
		// view takes exactly this layout's height.
		headerHeight = headerLayout.getContentSize();
		footerHeight = footerLayout.getContentSize();
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
		ViewGroup.LayoutParams params = refreshableView.getLayoutParams();
		params.height = h;
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
		// A refresh started before the first layout shows its header now.
		smoothScrollTo(restScrollY(), false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isPullRefreshing() || isPullLoading()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = event.getY();
			intercepting = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - lastMotionY;
			if (!intercepting && Math.abs(deltaY) > touchSlop) {
				intercepting = getScrollY() != 0
						|| (deltaY > 0 && pullRefreshEnabled && isReadyForPullDown())
						|| (deltaY < 0 && pullLoadEnabled && isReadyForPullUp());
				if (intercepting) {
					lastMotionY = event.getY();
				}
			}
			break;
		default:
			intercepting = false;
			break;
		}
		return intercepting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (isPullRefreshing() || isPullLoading()) {
				return false;
			}
			float deltaY = event.getY() - lastMotionY;
			lastMotionY = event.getY();
			if (getScrollY() < 0 || (deltaY > 0 && pullRefreshEnabled && isReadyForPullDown())) {
				pullHeader(deltaY / OFFSET_RATIO);
			} else if (getScrollY() > 0 || (deltaY < 0 && pullLoadEnabled && isReadyForPullUp())) {
				pullFooter(deltaY / OFFSET_RATIO);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			intercepting = false;
			if (getScrollY() < 0 && headerLayout.getState() == State.RELEASE_TO_REFRESH) {
				startRefreshing();
			} else if (getScrollY() > 0 && footerLayout.getState() == State.RELEASE_TO_REFRESH) {
				startLoading();
			} else if (!isPullRefreshing() && !isPullLoading()) {
				headerLayout.setState(State.RESET);
				footerLayout.setState(State.RESET);
				smoothScrollTo(0, true);
			}
			return true;
		default:
			return false;
		}
	}

	/** Moves the header down by delta (up when negative), never past its hidden position. */
	private void pullHeader(float delta) {
		int scrollY = Math.min(0, getScrollY() - (int) delta);
		smoothScrollTo(scrollY, false);
		if (headerHeight > 0) {
			headerLayout.onPull(-scrollY / (float) headerHeight);
		}
		headerLayout.setState(-scrollY > headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	/** Moves the footer up by -delta (down when positive), never past its hidden position. */
	private void pullFooter(float delta) {
		int scrollY = Math.max(0, getScrollY() - (int) delta);
		smoothScrollTo(scrollY, false);
		if (footerHeight > 0) {
			footerLayout.onPull(scrollY / (float) footerHeight);
		}
		footerLayout.setState(scrollY > footerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	private void startRefreshing() {
		headerLayout.setState(State.REFRESHING);
		smoothScrollTo(-headerHeight, true);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		footerLayout.setState(State.REFRESHING);
		smoothScrollTo(footerHeight, true);
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}
}
