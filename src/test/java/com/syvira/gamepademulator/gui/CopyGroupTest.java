/*
 * Drives the group copy flow through the UI of a connected app. The carousel's copy button opens
 * the copy table, where tapping the empty slot creates a new group. A group row's copy button then
 * copies over an existing group once its dialog is confirmed. Each check reads the Manager
 * singleton, so every step relies on the UI having written through to it.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopyGroupTest {
    @Test
    public void copyToANewSlotAndOverAnotherGroup() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        Drive.menu(activity, R.id.tb_menu_option);
        Drive.tap(activity, R.id.button_group_copy);                 // the carousel's copy
        assertTrue(Drive.screen(activity) instanceof CopyTableFragment);
        RecyclerView slots = activity.findViewById(R.id.copy_list_group);
        Drive.tap(Drive.row(slots, 1).findViewById(R.id.copy_item_button_group));   // new slot
        Manager manager = Manager.getInstance();
        // One tap on the new slot takes the count to two, so one group existed before; the copy
        // must carry profile 1's name across.
        assertEquals(2, manager.mListGroup.size());
        assertEquals("Adapter Two", manager.GetGroup(1).mProfiles[1].mName);

        // Renaming a profile in the in-use group makes the overwrite visible: the name only
        // returns to the copied value if the confirmed copy replaced that group's profiles.
        manager.GetInUseGroup().mProfiles[1].mName = "Changed";
        Drive.tab(activity, 0);
        RecyclerView groups = activity.findViewById(R.id.groups_list_group);
        Drive.tap(Drive.row(groups, 0).findViewById(R.id.button_group_copy));      // group 1's row
        Drive.tap(Drive.row((RecyclerView) activity.findViewById(R.id.copy_list_group), 0)
                .findViewById(R.id.copy_item_button_group));                       // over group 0
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Adapter Two", manager.GetInUseGroup().mProfiles[1].mName);
    }
}
