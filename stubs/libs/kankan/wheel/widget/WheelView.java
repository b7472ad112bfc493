/*
 * Stand-in for the android-wheel library's WheelView (a fork of kankan.wheel with extra members),
 * which no registry serves. A vertical wheel that shows a window of item views around the current
 * item: a tap on a row selects it through the clicking listeners, a vertical drag moves the
 * current item one row per item height. Written from CustomPickerView's calls; only those members
 * exist.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Rebuilds its child row views around the current item on each selection change and moves one row
 * per item height while dragged; unlike kankan.wheel's WheelView, which extends View and scrolls
 * smoothly with fling, this stub is a LinearLayout with no fling or smooth scrolling.
 */
public class WheelView extends LinearLayout {
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    private int mFirstShown = 0;
    private Drawable mForeground;
    private GradientDrawable mTopShadow;
    private GradientDrawable mBottomShadow;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private float mTouchStartY;
    private float mLastStepY;
    private boolean mDragging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        if (mCurrentItem >= getAllItemsCount()) {
            mCurrentItem = 0;
        }
        rebuildItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Selects index at once and tells the changing listeners; out-of-range indexes are ignored. */
    public void setCurrentItem(int index, boolean animated) {
        // The animated argument is ignored in this stub, so the item changes at once;
        // kankan.wheel's WheelView scrolls to the item over time when animated is true.
        if (index < 0 || index >= getAllItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** The drawable drawn over the centre row. */
    public void setWheelForeground(int resource) {
        mForeground = getResources().getDrawable(resource, getContext().getTheme());
        invalidate();
    }

    /** Colours of the fades at the top and bottom edges, from the edge inwards. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] {start, middle, end};
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /** Shows visibleItems rows and rebuilds the item views now. */
    public void forceUpdateView(int visibleItems) {
        mVisibleItems = visibleItems;
        rebuildItems();
    }

    public int getAllItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** The number of item views laid out now. */
    public int getChildItemsCount() {
        return getChildCount();
    }

    /** The index-th laid-out item view, or null. */
    public View getChildItemView(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /** First index of the visible window; negative when the current item is near the top. */
    public int getRangefirst() {
        return mCurrentItem - mVisibleItems / 2;
    }

    public int getRangeLast() {
        return getRangefirst() + mVisibleItems - 1;
    }

    /** The item index of the first laid-out view. */
    public int getfirstItemCount() {
        return mFirstShown;
    }

    private void rebuildItems() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int first = Math.max(0, getRangefirst());
        int last = Math.min(getAllItemsCount() - 1, getRangeLast());
        mFirstShown = first;
        int itemHeight = getItemHeight();
        // Rows missing above the first item keep their space, so the current item stays centred.
        setPadding(0, (first - getRangefirst()) * itemHeight, 0, 0);
        for (int i = first; i <= last; i++) {
            View item = mAdapter.getItem(i, null, this);
            if (item != null) {
                addView(item);
            }
        }
    }

    private int getItemHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartY = event.getY();
                mLastStepY = mTouchStartY;
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mTouchStartY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (mDragging) {
                    int steps = (int) ((mLastStepY - event.getY()) / getItemHeight());
                    if (steps != 0) {
                        mLastStepY -= steps * getItemHeight();
                        setCurrentItem(Math.max(0, Math.min(getAllItemsCount() - 1, mCurrentItem + steps)));
                    }
                }
                return true;
            // This stub reports onScrollingFinished as soon as the finger lifts, with no fling;
            // kankan.wheel's WheelView first flings and then settles on the nearest item before
            // reporting the end of scrolling.
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else {
                    int row = (int) ((event.getY() - getPaddingTop()) / getItemHeight());
                    int index = mFirstShown + row;
                    if (event.getY() >= getPaddingTop() && index < getAllItemsCount()) {
                        for (OnWheelClickedListener listener : new ArrayList<>(mClickingListeners)) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int itemHeight = getItemHeight();
        int centreTop = (mCurrentItem - getRangefirst()) * itemHeight;
        if (mForeground != null) {
            mForeground.setBounds(0, centreTop, getWidth(), centreTop + itemHeight);
            mForeground.draw(canvas);
        }
        if (mTopShadow != null) {
            mTopShadow.setBounds(0, 0, getWidth(), itemHeight);
            mTopShadow.draw(canvas);
            mBottomShadow.setBounds(0, getHeight() - itemHeight, getWidth(), getHeight());
            mBottomShadow.draw(canvas);
        }
    }
}
