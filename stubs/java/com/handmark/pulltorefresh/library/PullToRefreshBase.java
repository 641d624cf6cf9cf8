package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's base view: a header above a refreshable view. A
 * touch that drags downwards while the refreshable view is at its top shows the header; released
 * beyond the threshold (64dp), it calls the OnRefreshListener and the header tells "Refreshing..."
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mPulling = false;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = Math.round(64 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view that scrolls the content. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows the top of its content. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * The header is hidden at once, where the library scrolls it back out of sight.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() - mDownY > mTouchSlop && isReadyForPull()) {
				mPulling = true;
				showPull(event.getY() - mDownY);
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch (an empty list): follow it from here.
			mDownY = event.getY();
			mPulling = isReadyForPull();
			return mPulling;
		case MotionEvent.ACTION_MOVE:
			if (mPulling) {
				showPull(event.getY() - mDownY);
			}
			return mPulling;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				if (event.getY() - mDownY > mThreshold) {
					mRefreshing = true;
					mHeader.setText("Refreshing...");
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					mHeader.setVisibility(View.GONE);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			mHeader.setVisibility(View.GONE);
			return false;
		}
		return mPulling;
	}

	/**
	 * Only the header's text and visibility change here; the library moves the header and the
	 * content with the finger.
	 */
	private void showPull(float distance) {
		mHeader.setText(distance > mThreshold ? "Release to refresh" : "Pull to refresh");
		mHeader.setVisibility(View.VISIBLE);
	}
}
