package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the view-flow library's pager: shows one view of its adapter at a time. A
 * horizontal fling (a drag wider than the touch slop and faster than the minimum fling velocity)
 * to the left shows the next view, to the right the previous one. The flow indicator is told the
 * position and the count after each change.
 */
public class ViewFlow extends FrameLayout {
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private Adapter mAdapter;
	private int mCurrentPosition = 0;
	private CircleFlowIndicator mIndicator;
	private View mCurrentView;
	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private boolean mDragging = false;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showView(mCurrentPosition);
		}

		@Override
		public void onInvalidated() {
			showView(mCurrentPosition);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mCurrentView = null;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		showView(initialPosition);
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		updateIndicator();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The view is made again for the new screen.
		mCurrentView = null;
		showView(mCurrentPosition);
	}

	private void showView(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		mCurrentPosition = Math.max(0, Math.min(position, count - 1));
		if (count == 0) {
			removeAllViews();
			mCurrentView = null;
		} else {
			// Only the current view is kept, offered back for reuse; the library keeps views on
			// either side and scrolls between them.
			View view = mAdapter.getView(mCurrentPosition, mCurrentView, this);
			if (view != mCurrentView) {
				removeAllViews();
				addView(view);
				mCurrentView = view;
			}
		}
		updateIndicator();
	}

	private void updateIndicator() {
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentPosition, mAdapter == null ? 0 : mAdapter.getCount());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTime = event.getEventTime();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - mDownX);
			mDragging = dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTime = event.getEventTime();
			return true;
		case MotionEvent.ACTION_UP:
			mDragging = false;
			float dx = event.getX() - mDownX;
			long duration = Math.max(1, event.getEventTime() - mDownTime);
			boolean horizontal = Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY);
			// The next view appears at once, and a slow drag changes nothing here, while the
			// library snaps to whichever view the drag brought most into sight.
			if (horizontal && Math.abs(dx) * 1000 / duration > mMinimumVelocity) {
				showView(dx < 0 ? mCurrentPosition + 1 : mCurrentPosition - 1);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		}
		return true;
	}
}
