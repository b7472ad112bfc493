/*
 * Adds a group on the groups tab and tries to upload it while empty. It checks the refusal dialog
 * and that no SET 44 exchange was logged. It then fills the group with defaults, refreshes the
 * list and uploads again, checking the adapter's four profiles and the exchange order.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.GroupTableFragment;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadGroupTest {
    @Test
    public void uploadsAGroupFromItsRowAndRefusesAnEmptyOne() {
        UsbAdapter adapter = new UsbAdapter();
        MainActivity activity = Drive.connect(adapter);
        Drive.tab(activity, 0);
        Drive.tap(activity, R.id.group_item_button_add);
        RecyclerView list = activity.findViewById(R.id.groups_list_group);

        // Row 0 of the list is the group just added, which the Manager holds at index 1.
        Drive.tap(Drive.row(list, 0).findViewById(R.id.group_item_button_upload));
        assertEquals(activity.getString(R.string.message_upload_empty), Drive.dialogMessage());
        // The refusal happens before any exchange with the adapter, so the log has no SET 44.
        assertFalse(adapter.log.toString().contains("SET 44"));
        Drive.answer(DialogInterface.BUTTON_NEGATIVE);

        Group group = Manager.getInstance().GetGroup(1);
        group.ResetToDefault();
        ((GroupTableFragment) Drive.screen(activity)).updateData();
        Drive.tap(Drive.row(list, 0).findViewById(R.id.group_item_button_upload));
        Drive.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(4, adapter.profileCount());
        for (int slot = 0; slot < 4; slot++) {
            // Each adapter slot must carry the name of the matching default profile in the group.
            assertEquals(group.mProfiles[slot].mName, adapter.profileName(slot));
        }
        // The log shows one SET 44 and GET C4 pair, then one SET 46 and GET C6 pair for each of
        // the four profiles.
        assertTrue(adapter.log.toString().contains("SET 44 GET C4 SET 46 GET C6 SET 46 GET C6 SET 46 GET C6 SET 46 GET C6 "));
    }
}
