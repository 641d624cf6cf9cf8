package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the view-flow library's circle indicator: one circle for each view of the
 * ViewFlow it is given to, the current one filled, the others outlined.
 */
public class CircleFlowIndicator extends View {
	private final float mRadius;
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCurrentPosition = 0;
	private int mCount = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius, colours and circle styles are fixed here; the library's indicator reads them
		// from layout attributes.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mActivePaint.setStyle(Paint.Style.FILL);
		mActivePaint.setColor(0xFFB22222);
		mInactivePaint.setStyle(Paint.Style.STROKE);
		mInactivePaint.setStrokeWidth(mRadius / 3);
		mInactivePaint.setColor(0xFF888888);
	}

	/** Called by the ViewFlow when it shows another view or gets another adapter. */
	void onSwitched(int position, int count) {
		if (count != mCount) {
			mCount = count;
			requestLayout();
		}
		mCurrentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + Math.round(mCount * mRadius * 3);
		int height = getPaddingTop() + getPaddingBottom() + Math.round(mRadius * 2 + mRadius / 3) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = mRadius * 3;
		// The circles are centred in the width the view is given.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mCount * step) / 2;
		float y = getPaddingTop() + mRadius + mRadius / 6;
		for (int i = 0; i < mCount; i++) {
			float x = left + i * step + step / 2;
			canvas.drawCircle(x, y, mRadius, i == mCurrentPosition ? mActivePaint : mInactivePaint);
		}
	}
}
