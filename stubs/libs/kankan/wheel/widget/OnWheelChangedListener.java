/*
 * Stand-in for the android-wheel library's OnWheelChangedListener (a fork of kankan.wheel), which no registry
 * serves; written from CustomPickerView's calls.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    /** Called when the selected item changed. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
