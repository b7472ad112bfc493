/*
 * Stand-in for the android-wheel library's AbstractWheelTextAdapter (a fork of kankan.wheel),
 * which no registry serves: item views inflated from a layout, with the item's text set into one
 * of its text views. Written from CustomPickerView's CustomPickerAdapter.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** No resource: the item view itself is the text view. */
    protected static final int NO_RESOURCE = 0;

    protected Context context;
    private final int mItemResource;
    private int mItemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(mItemResource, parent, false);
        }
        TextView textView = mItemTextResource == NO_RESOURCE
                ? (TextView) view : (TextView) view.findViewById(mItemTextResource);
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }
}
