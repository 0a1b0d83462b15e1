/*
 * A pager that ignores finger swipes unless setScrollEnabled(true) is called. The flag starts
 * false, so by default pages change only through setCurrentItem.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁用滑动的病例ViewPager
 *
 */
public class CasesViewPager extends ViewPager {
    private boolean mIsScrollEnabled;

    public CasesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CasesViewPager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean isScrollEnabled) {
        mIsScrollEnabled = isScrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the && short-circuits, so the pager neither consumes nor intercepts
        // touches, and clicks still reach the child views.
        return this.mIsScrollEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.mIsScrollEnabled && super.onInterceptTouchEvent(event);
    }
}
