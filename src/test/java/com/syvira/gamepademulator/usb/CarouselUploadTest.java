/*
 * Renames a profile in the group in use, then sends the group to the adapter from the carousel
 * menu while the adapter garbles one reply. It checks the error dialog and that the device's copy
 * keeps its old name. A retry without garbling then puts the new name on the adapter.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.DeviceSystem;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarouselUploadTest {
    @Test
    public void aFailedUploadShowsItsCodeAndKeepsTheDeviceGroup() {
        UsbAdapter adapter = new UsbAdapter();
        MainActivity activity = Drive.connect(adapter);
        Drive.tab(activity, 1);
        Manager.getInstance().GetInUseGroup().mProfiles[0].mName = "Renamed";

        // garbleReplyId picks which reply the simulated adapter corrupts; -1 below turns
        // corruption off.
        adapter.garbleReplyId = 0xC6;
        Drive.menu(activity, R.id.tb_menu_group_view);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Drive.dialogMessage(), Drive.dialogMessage().startsWith(
                activity.getString(R.string.message_error_transfer) + " (error: "));
        // The device group still holds the name read at connect, so the failed transfer left it
        // unchanged.
        assertEquals("Adapter One", DeviceSystem.GetInstance().mDeviceGroup.mProfiles[0].mName);
        Drive.answer(DialogInterface.BUTTON_NEGATIVE);

        adapter.garbleReplyId = -1;
        Drive.menu(activity, R.id.tb_menu_group_view);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed", adapter.profileName(0));
    }
}
