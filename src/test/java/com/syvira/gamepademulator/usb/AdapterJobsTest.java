package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.DeviceSystem;
import com.syvira.gamepademulator.gui.ConnectFragment;
import com.syvira.gamepademulator.host.AndroidHost;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdapterJobsTest {
    @Test
    public void connectsAndReadsTheAdapter() {
        UsbAdapter adapter = new UsbAdapter();
        adapter.plugIn();
        MainActivity activity = AndroidHost.startApp().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ConnectFragment);
        assertEquals("Adapter Two", DeviceSystem.GetInstance().mDeviceGroup.mProfiles[1].mName);
    }
}
