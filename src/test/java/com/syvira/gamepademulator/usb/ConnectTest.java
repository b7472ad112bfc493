/*
 * Checks the connect sequence against the simulated adapter: the order of its first exchanges, the
 * screen it lands on, and the profile and mouse data read into the shared state. A second case
 * starts the app, plugs the adapter in without permission, and shows the connect completes only
 * after the grant.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Settings;
import com.syvira.gamepademulator.gui.ConnectFragment;
import com.syvira.gamepademulator.host.AndroidHost;
import com.syvira.gamepademulator.host.UsbAdapter;
import com.syvira.gamepademulator.social.SignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Test
    public void readsTheAdapterAndLeavesForTheForumTab() {
        UsbAdapter adapter = new UsbAdapter();
        MainActivity activity = Drive.connect(adapter);

        // The adapter log records each exchange as SET or GET with an id, so this prefix fixes the
        // order of the first eight exchanges.
        assertTrue(adapter.log.toString().startsWith("SET 41 GET C1 GET 4A GET 43 SET 45 GET C5 SET 45 GET C5"));
        assertTrue(Drive.screen(activity) instanceof SignInFragment);
        // These values are the data the simulated adapter holds when it is created.
        assertEquals(2, Manager.getInstance().GetInUseGroup().mProfileAmount);
        assertEquals("Adapter Two", Manager.getInstance().GetInUseGroup().mProfiles[1].mName);
        assertEquals(2000, Settings.GetInstance().mMouseDpi);
    }

    @Test
    public void anAdapterPluggedInBeforeThePermissionIsGrantedConnectsOnTheGrant() {
        MainActivity activity = AndroidHost.startApp().get();
        UsbAdapter adapter = new UsbAdapter();
        adapter.plugIn(false);
        // After idle steps with no permission, the app is still on the connect screen.
        Drive.idle(2);
        assertTrue(Drive.screen(activity) instanceof ConnectFragment);

        adapter.answerPermission(true);
        // Five idle steps give the app time to read the adapter once permission is granted.
        Drive.idle(5);
        assertTrue(Drive.screen(activity) instanceof SignInFragment);
    }
}
