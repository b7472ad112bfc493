/*
 * Stand-in for GravitySnapHelper (com.github.rubensousa:gravitysnaphelper): the served 2.x is
 * built for AndroidX and cannot take the support RecyclerView. After a fling or drag it snaps the
 * first visible item's start edge to the start of the list. Written from the snap fragments' calls.
 */
package com.github.rubensousa.gravitysnaphelper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GravitySnapHelper extends LinearSnapHelper {

    /** Told the adapter position an item snapped to. */
    public interface SnapListener {
        void onSnap(int position);
    }

    private final boolean mSnapLastItem;
    private final SnapListener mListener;

    /** gravity is Gravity.START, the only one the app uses. */
    public GravitySnapHelper(int gravity, boolean enableSnapLastItem, SnapListener snapListener) {
        mSnapLastItem = enableSnapLastItem;
        mListener = snapListener;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        int[] out = new int[2];
        OrientationHelper helper = layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
        int distance = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        out[layoutManager.canScrollHorizontally() ? 0 : 1] = distance;
        if (mListener != null && distance == 0) {
            mListener.onSnap(layoutManager.getPosition(targetView));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        // At the end of the list nothing more can scroll to the start, unless asked to snap it.
        if (!mSnapLastItem && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return null;
        }
        View child = manager.findViewByPosition(first);
        OrientationHelper helper = manager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(manager)
                : OrientationHelper.createVerticalHelper(manager);
        // The item more than half gone snaps to the next one.
        if (helper.getDecoratedEnd(child) < helper.getDecoratedMeasurement(child) / 2
                && first + 1 < manager.getItemCount()) {
            return manager.findViewByPosition(first + 1);
        }
        return child;
    }
}
