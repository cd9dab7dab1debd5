/*
 * A ViewPager that, while scrollable is false, neither intercepts nor handles touches, so the user
 * cannot swipe pages, though setCurrentItem still changes them.
 */
package com.belritra.anyukit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be turned off.
 */
public class NonScrollViewPager extends ViewPager {
    private boolean scrollable = true;

    public NonScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && skips the superclass when swiping is off, so no drag starts and children receive the
        // touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
