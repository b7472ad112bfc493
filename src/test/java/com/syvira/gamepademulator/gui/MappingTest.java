/*
 * Drives the mapping segment of the profile editor. The division arrows narrow the mapping list
 * and then restore it. One row is remapped in the picker to a mouse button with turbo and the
 * right-analog option. The picker's done button saves straight into the in-use group's first
 * profile, which the test reads without leaving the editor.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.ControllerButton;
import com.syvira.gamepademulator.core.InputMouseMember;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MappingTest {
    @Test
    public void divisionsAndOneMappingEditedInThePicker() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);
        RecyclerView list = activity.findViewById(R.id.list_mapping);

        // The starting count is kept as the full list size, which stepping right must shrink and
        // stepping left again must restore.
        int wholePad = list.getAdapter().getItemCount();
        Drive.tap(activity, R.id.mapping_division_button_right);
        assertEquals(1, MappingTableContent.getDivisioinIndex());
        assertTrue(list.getAdapter().getItemCount() < wholePad);
        Drive.tap(activity, R.id.mapping_division_button_left);
        assertEquals(wholePad, list.getAdapter().getItemCount());

        // The row's button id is read before editing because the saved profile's mButtons array is
        // indexed by it.
        byte button = MappingTableContent.sListMapping.get(0).mButtId;
        Drive.tap(Drive.row(list, 0));
        CustomPickerView picker = Drive.popup();
        Drive.tap(picker.findViewById(R.id.mappingpicker_button_1));          // mouse
        picker.uiPickerFirst.setCurrentItem(2);                              // right button
        ((SeekBar) picker.findViewById(R.id.mappingpicker_seekbar_turbo)).setProgress(2);
        Drive.tap(picker.findViewById(R.id.mappingpicker_radio_right));
        Drive.tap(picker.uiButtonDone);

        Profile saved = Manager.getInstance().GetInUseGroup().mProfiles[0];
        ControllerButton mapping = saved.mButtons[button];
        assertEquals(1, mapping.mKmType);
        assertEquals(InputMouseMember.GetUsbCode(2), mapping.mKmValue);
        // Turbo seek bar progress 2 is expected to store turbo on as 1, with a repeat rate of 2.
        assertEquals(1, mapping.mTurbo);
        assertEquals(2, mapping.mRepeatRate);
        assertTrue(saved.mIsRightAnalog);
    }
}
