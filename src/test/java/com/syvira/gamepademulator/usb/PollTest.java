/*
 * Presses a hotkey on the simulated adapter after connect, then checks that within two idle steps
 * the app has read the change back. The startup id of the group in use should then be 1.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PollTest {
    @Test
    public void aChangeOnTheAdapterIsReadBackWithinATick() {
        UsbAdapter adapter = new UsbAdapter();
        Drive.connect(adapter);

        adapter.pressHotkey(1);
        Drive.idle(2);

        assertEquals(1, Manager.getInstance().GetInUseGroup().mStartupID);
    }
}
