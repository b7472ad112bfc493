package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.core.DeviceSystem;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply checks the device jobs rest on, and the reset on a profile the app refuses. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    @Test
    public void badRepliesAreRefusedWithProtocolCodes() {
        UsbAdapter adapter = new UsbAdapter();
        MainActivity activity = Drive.connect(adapter);
        adapter.garbleReplyId = 0x4A;
        // offset in the status frame (8 data bytes) -> the code StatusGetResponse gives
        int[][] cases = {{0, -50332160 - 0x4A}, {1, -50332416 - 0x4A}, {4, -50332672 - 0x4A}, {13, -50333002}};
        for (int[] garble : cases) {
            adapter.garbleOffset = garble[0];
            assertEquals("offset " + garble[0], garble[1], activity.usbUpdateDeviceData(true));
        }
        adapter.garbleReplyId = -1;
        assertEquals(0, activity.usbUpdateDeviceData(true));
    }

    @Test
    public void aProfileThatFailsVerificationResetsTheGroup() {
        UsbAdapter adapter = new UsbAdapter();
        adapter.profiles[1][2] = (byte) 0xFF;   // no console
        Drive.connect(adapter);

        assertEquals(4, DeviceSystem.GetInstance().mDeviceGroup.mProfileAmount);
        assertEquals(4, Manager.getInstance().GetInUseGroup().mProfileAmount);
    }
}
