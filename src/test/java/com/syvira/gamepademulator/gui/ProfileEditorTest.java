/*
 * Covers the profile editor's menu actions for one profile and for an empty slot. The first test
 * renames the profile and switches its console in a picker, copies it into the third slot and
 * clears the original. The second leaves an empty slot unfilled and checks that the profile menu
 * still opens. Group state is read from the in-use Group fetched before the edits, so that same
 * object must be changed in place.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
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
public class ProfileEditorTest {
    @Test
    public void renameChangeConsoleCopyAndClear() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);
        assertTrue(Drive.screen(activity) instanceof ProfileSegmentFragment);
        Group group = Manager.getInstance().GetInUseGroup();

        Drive.menu(activity, R.id.tb_menu_group_view);
        CustomPickerView picker = Drive.popup();
        ((EditText) picker.findViewById(R.id.picker_profile_name)).setText("Renamed");
        Drive.tap(picker.findViewById(R.id.mappingpicker_button_1));          // PS3
        Drive.tap(picker.uiButtonDone);
        // The picker's changes are only written once the confirming dialog is accepted.
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed", group.mProfiles[0].mName);
        assertEquals(Profile.CONSOLE_PS3, group.mProfiles[0].mConsoleType);

        Drive.menu(activity, R.id.tb_menu_option);
        Drive.tap(activity, R.id.profile_item_button_copy_to);
        RecyclerView boxes = activity.findViewById(R.id.search_profile_recyclerview_list);
        // Row 2 is the F3 slot; copying there raises the profile count from 2 to 3, and the copy
        // keeps the source name but takes that slot's hotkey 3.
        Drive.tap(Drive.row(boxes, 2).findViewById(R.id.local_profile_button_download));   // F3
        assertEquals(3, group.mProfileAmount);
        assertEquals("Renamed", group.mProfiles[2].mName);
        assertEquals(3, group.mProfiles[2].mHotkey);

        Drive.menu(activity, R.id.tb_menu_option);
        Drive.tap(activity, R.id.profile_item_button_clear);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        // Clearing the edited profile drops the count back to 2 and leaves the editor for the
        // carousel.
        assertEquals(2, group.mProfileAmount);
        assertTrue(Drive.screen(activity) instanceof ProfilesCarouselFragment);
    }

    @Test
    public void theProfileMenuOpensAfterAnEmptyBoxIsLeftEmpty() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);
        Drive.menu(activity, R.id.tb_menu_option);
        // Two swipes move the centre box from the first profile to the third slot, which is empty.
        Drive.swipeLeft(activity.findViewById(R.id.viewpager_profile));
        Drive.swipeLeft(activity.findViewById(R.id.viewpager_profile));
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);                    // empty F3
        // Cancelling the empty slot's picker leaves no profile selected, shown by index -1.
        Drive.tap(((CustomPickerView) Drive.popup()).uiButtonCancel);
        assertEquals(-1, Manager.getInstance().mCurrentProfileIndex);

        // Even with no profile selected, the menu still opens the picker, filled with the name the
        // assertion expects.
        Drive.menu(activity, R.id.tb_menu_group_view);
        CustomPickerView picker = Drive.popup();
        assertEquals("Adapter One", ((EditText) picker.findViewById(R.id.picker_profile_name)).getText().toString());
    }
}
