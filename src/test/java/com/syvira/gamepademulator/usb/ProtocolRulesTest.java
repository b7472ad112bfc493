/*
 * Covers the reply checks that device reads depend on, and the fallback taken when adapter data
 * fails verification. One case garbles a status reply at several offsets and expects a separate
 * negative code for each. Other cases plant a bad profile or a bad system block and expect
 * four-profile groups afterwards.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.core.DeviceSystem;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.core.Protocol;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply checks the device jobs rest on, and the reset on a profile or system block the app refuses. */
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
        // With garbling off, the same call returns 0.
        assertEquals(0, activity.usbUpdateDeviceData(true));
    }

    @Test
    public void theSetStatusAcknowledgmentIsRead() {
        Drive.connect(new UsbAdapter());

        // A fresh Protocol reads the acknowledgement after connect, and the read is expected to
        // return 0.
        assertEquals(0, new Protocol().ResponseStatusSetXCB());
    }

    @Test
    public void aProfileThatFailsVerificationResetsTheGroup() {
        UsbAdapter adapter = new UsbAdapter();
        adapter.profiles[1][2] = (byte) 0xFF;   // no console
        Drive.connect(adapter);

        // Both the device group and the group in use end up with four profiles, where a normal
        // connect reads two.
        assertEquals(4, DeviceSystem.GetInstance().mDeviceGroup.mProfileAmount);
        assertEquals(4, Manager.getInstance().GetInUseGroup().mProfileAmount);
    }

    @Test
    public void aBadSystemBlockResetsTheGroupThoughItsFirstProfileIsGood() {
        UsbAdapter adapter = new UsbAdapter();
        // Profiles three and four are valid, so only the system block is wrong.
        adapter.profiles[2] = UsbAdapter.defaultProfile(Profile.CONSOLE_PS3, 3, "Adapter Three");
        adapter.profiles[3] = UsbAdapter.defaultProfile(Profile.CONSOLE_PS3, 4, "Adapter Four");
        adapter.system[0] = 4;
        adapter.system[1] = 9;   // startup slot past the eight
        Drive.connect(adapter);

        // "Profile 1" replacing the first profile's name shows that even the good first profile
        // was not kept.
        assertEquals("Profile 1", DeviceSystem.GetInstance().mDeviceGroup.mProfiles[0].mName);
        assertEquals(4, Manager.getInstance().GetInUseGroup().mProfileAmount);
    }
}
