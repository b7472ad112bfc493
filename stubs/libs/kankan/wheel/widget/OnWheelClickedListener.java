/*
 * Stand-in for the android-wheel library's OnWheelClickedListener (a fork of kankan.wheel), which no registry
 * serves; written from CustomPickerView's calls.
 */
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    /** Called when a row was tapped. */
    void onItemClicked(WheelView wheel, int itemIndex);
}
