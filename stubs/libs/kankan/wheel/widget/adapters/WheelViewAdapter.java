/*
 * Stand-in for the android-wheel library's WheelViewAdapter (a fork of kankan.wheel), which no
 * registry serves: the items a WheelView shows.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    /** The view of item index; convertView may be reused, or null. */
    View getItem(int index, View convertView, ViewGroup parent);
}
