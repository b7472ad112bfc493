/*
 * Opens the first box's editor, visits the macro tab and returns to mapping. It then switches the
 * group's console to PS3 and confirms. The test checks that the mapping list starts at division 0
 * with the left button disabled, and that paging right and back left shows as many rows as before.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsoleChangeAfterMacroTest {
    @Test
    public void theMappingTabShowsTheWholePadAfterTheMacroTabWasOpen() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);
        Drive.tap(activity, R.id.button_segment_macro);
        Drive.tap(activity, R.id.button_segment_mapping);

        Drive.menu(activity, R.id.tb_menu_group_view);
        CustomPickerView picker = Drive.popup();
        Drive.tap(picker.findViewById(R.id.mappingpicker_button_1));          // PS3
        Drive.tap(picker.uiButtonDone);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);

        RecyclerView list = activity.findViewById(R.id.list_mapping);
        // The row count is taken before paging between divisions so that it can be compared after
        // going right and then left.
        int shown = list.getAdapter().getItemCount();
        // Division 0 is the first, which is why the left button must be disabled.
        assertEquals(0, MappingTableContent.getDivisioinIndex());
        assertFalse(activity.findViewById(R.id.mapping_division_button_left).isEnabled());
        Drive.tap(activity, R.id.mapping_division_button_right);
        Drive.tap(activity, R.id.mapping_division_button_left);
        assertEquals(shown, list.getAdapter().getItemCount());
    }
}
