/*
 * Lays adapter rows side by side and moves them through the view's own scrollX, kept between 0 and
 * mMaxX. A data change, from setAdapter or the observer, only sets mDataChanged and requests
 * layout; onLayout then rebuilds all children and places them. Movement past the touch slop makes
 * a gesture a drag; UP after a drag may start a Scroller fling that computeScroll advances each
 * frame, and UP without a drag is a tap on the row under the finger.
 */
package com.bigdata.medical.widget.horizontallistView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out left to right that is dragged and flung sideways. Every row of the adapter is a
 * child (the lists shown are short); a tap on a row calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/**
	 * Farthest scrollX: total row width minus view width, never below 0.
	 */
	private int mMaxX;
	private float mDownX, mLastX;
	private boolean mDragging;
	private VelocityTracker mVelocity;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFling;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	/** Rows are not selectable. */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// When height is not fixed, the view takes row 0's unconstrained height, capped by an
			// AT_MOST limit; other rows are not measured.
			View first = mAdapter.getView(0, getChildCount() > 0 ? getChildAt(0) : null, this);
			first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int h = first.getMeasuredHeight();
			if (mode == MeasureSpec.AT_MOST) {
				h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			List<View> old = new ArrayList<View>();
			for (int i = 0; i < getChildCount(); i++) {
				old.add(getChildAt(i));
			}
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Old children go back by position as convertView, so the adapter can reuse them.
				View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
			}
			mDataChanged = false;
		}
		int h = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getLayoutParams().width;
			// A fixed width is kept exactly; MATCH_PARENT and WRAP_CONTENT are negative and
			// measured unbounded, so such a row takes its own width, and each row fills the
			// height.
			child.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			child.layout(x, 0, x + child.getMeasuredWidth(), h);
			x += child.getMeasuredWidth();
		}
		// Rows of 100, 120 and 100 px in a 250 px view give x 320 and mMaxX 70; narrower content
		// gives 0 and no scrolling.
		mMaxX = Math.max(0, x - (right - left));
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			// A DOWN during a running fling counts as a drag at once, so catching the fling stops
			// it without tapping a row.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
			mLastX = ev.getX();
			// Keeps parents such as a vertical list from taking the sideways drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// A finger going from x 200 to 180 scrolls 20 px further right, clamped to
				// 0..mMaxX.
				scrollTo(Math.max(0, Math.min(mMaxX, getScrollX() + (int) (mLastX - ev.getX()))), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocity.computeCurrentVelocity(1000);
				int v = (int) mVelocity.getXVelocity();
				if (Math.abs(v) > mMinFling) {
					// Units of 1000 gave pixels per second; the velocity is negated because a
					// leftward flick must scroll toward larger x.
					mScroller.fling(getScrollX(), 0, -v, 0, 0, mMaxX, 0, 0);
					postInvalidate();
				}
			} else {
				// The scroll offset is added because children are laid out from x 0 in content
				// coordinates.
				clickAt(ev.getX() + getScrollX());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mVelocity.clear();
		}
		mVelocity.addMovement(ev);
	}

	private void endTouch() {
		mDragging = false;
		// Released after each gesture; track obtains a new tracker on the next event.
		mVelocity.recycle();
		mVelocity = null;
	}

	private void clickAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		// Copies the fling position into scrollX each frame and asks for another until the
		// Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
