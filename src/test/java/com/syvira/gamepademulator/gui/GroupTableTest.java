/*
 * Exercises the group table on the group tab: adding groups, switching rows between a grid layout
 * and a list layout, the trial cap on the group count, and deleting with confirmation. The add
 * button is tapped three times. The third tap is refused with the trial message while no one is
 * signed in, so the count stops at three.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
public class GroupTableTest {
    @Test
    public void gridOrListAddUpToTheTrialLimitAndDelete() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 0);
        Drive.tap(activity, R.id.group_item_button_add);
        RecyclerView list = activity.findViewById(R.id.groups_list_group);
        assertNotNull(Drive.row(list, 0).findViewById(R.id.group_item_profile_box_0));

        Drive.menu(activity, R.id.tb_menu_group_view);
        assertNotNull(Drive.row(list, 0).findViewById(R.id.group_linear_recyclerView));

        Drive.tap(activity, R.id.group_item_button_add);
        // Two adds have run by now and the count is three, so one group existed before the first
        // add.
        assertEquals(3, Manager.getInstance().mListGroup.size());
        Drive.tap(activity, R.id.group_item_button_add);            // a 4th group: not without a sign-in
        assertEquals(activity.getString(R.string.message_trial_group), Drive.dialogMessage());
        assertEquals(3, Manager.getInstance().mListGroup.size());
        Drive.answer(DialogInterface.BUTTON_NEGATIVE);

        Drive.tap(Drive.row(list, 1).findViewById(R.id.group_linear_button_delete));
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, Manager.getInstance().mListGroup.size());
        // After the delete the list shows one row while the Manager keeps two groups, so list rows
        // and group count are not one-to-one.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
