/*
 * Unplugs the adapter after connect and checks the app returns to the connect screen with its
 * toolbar and bottom bar hidden. It then plugs the adapter back in and checks the app leaves that
 * screen.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.roughike.bottombar.BottomBar;
import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.ConnectFragment;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnplugTest {
    @Test
    public void unpluggingReturnsToTheConnectScreenAndPluggingInReconnects() {
        UsbAdapter adapter = new UsbAdapter();
        MainActivity activity = Drive.connect(adapter);

        adapter.unplug();
        // The screen change is checked right after unplugging, with no idle step in between.
        assertTrue(Drive.screen(activity) instanceof ConnectFragment);
        // INVISIBLE rather than GONE means the toolbar keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_viewgroup).getVisibility());
        assertFalse(Drive.find(activity.getWindow().getDecorView(), BottomBar.class).isShown());

        adapter.plugIn();
        // Five idle steps give the app time to connect again before the screen is checked.
        Drive.idle(5);
        assertFalse(Drive.screen(activity) instanceof ConnectFragment);
    }
}
