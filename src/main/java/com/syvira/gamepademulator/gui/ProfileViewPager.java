package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * A ViewPager that records the horizontal fling speed of the last gesture, in px/s, negative
 * toward the next page. The speed is measured before the pager handles the lifting finger, so it
 * is known when onPageSelected runs.
 */
public class ProfileViewPager extends ViewPager {
    private VelocityTracker mVelocityTracker;
    private int mSpeed = 0;

    public ProfileViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            } else {
                mVelocityTracker.clear();
            }
            mSpeed = 0;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
            if (action == MotionEvent.ACTION_UP) {
                mVelocityTracker.computeCurrentVelocity(1000);
                mSpeed = (int) mVelocityTracker.getXVelocity();
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
