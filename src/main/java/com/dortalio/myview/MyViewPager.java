/*
 * A ViewPager whose swiping can be switched on and off. Paging starts disabled, and
 * setPagingEnabled toggles it. Both touch overrides only check the flag, so page changes made in
 * code through the ViewPager API are not affected.
 */
package com.dortalio.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    private boolean isPagingEnabled;

    /**
     * Only the attribute-set constructor is defined, so there is no one-argument constructor for
     * building the pager in code.
     */
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isPagingEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onTouchEvent(event);
        }
        else
        {
            // Returning false leaves the touch unconsumed, so the pager does not scroll.
            return  false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        else
        {
            // Returning false keeps touches flowing to child views instead of being claimed for a
            // swipe.
            return  false;
        }
    }


    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }
}
