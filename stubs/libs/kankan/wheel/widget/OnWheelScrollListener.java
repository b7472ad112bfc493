/*
 * Stand-in for the android-wheel library's OnWheelScrollListener (a fork of kankan.wheel), which
 * no registry serves; written from CustomPickerView's calls.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    /** A drag on the wheel started. */
    void onScrollingStarted(WheelView wheel);

    /** The drag ended; the wheel rests on its current item. */
    void onScrollingFinished(WheelView wheel);
}
