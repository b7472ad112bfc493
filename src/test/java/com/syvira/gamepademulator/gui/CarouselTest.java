/*
 * Works the profile carousel of the in-use group. Two left swipes reach the third box, and a tap
 * on it opens the picker that creates a PS4 profile named "Created". That box is then made the
 * startup one. Last, the options menu's clear, once confirmed, empties the group.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    @Test
    public void flipCreateMakeStartupAndClear() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Group group = Manager.getInstance().GetInUseGroup();

        Drive.swipeLeft(activity.findViewById(R.id.viewpager_profile));
        Drive.swipeLeft(activity.findViewById(R.id.viewpager_profile));
        // The index is zero-based: two swipes from box 0 give 2, the third box.
        assertEquals(2, Manager.getInstance().mCurrentProfileBoxIndex);

        Drive.tap(Drive.centreBox(activity).uiLayoutInner);     // empty F3: the new-profile picker
        CustomPickerView picker = Drive.popup();
        Drive.tap(picker.findViewById(R.id.mappingpicker_button_2));          // PS4
        ((EditText) picker.findViewById(R.id.picker_profile_name)).setText("Created");
        Drive.tap(picker.uiButtonDone);
        // The group now holds 3 profiles. The new one sits at index 2, the box index, and gets
        // hotkey 3.
        assertEquals(3, group.mProfileAmount);
        assertEquals("Created", group.mProfiles[2].mName);
        assertEquals(Profile.CONSOLE_PS4, group.mProfiles[2].mConsoleType);
        assertEquals(3, group.mProfiles[2].mHotkey);

        Drive.tap(Drive.centreBox(activity).findViewById(R.id.profile_box_buttn_change_start));
        // The startup id becomes 2, the index of the centred box.
        assertEquals(2, group.mStartupID);

        Drive.menu(activity, R.id.tb_menu_option);
        Drive.tap(activity, R.id.button_group_clear);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        // After the clear, the group is read through the manager again, and its profile count must
        // be 0.
        assertEquals(0, Manager.getInstance().GetInUseGroup().mProfileAmount);
    }
}
