/*
 * Checks under Robolectric that a freshly started app opens on the connect screen: the fragment
 * container holds a ConnectFragment, the toolbar group is INVISIBLE and the connect start group is
 * shown.
 */
package com.syvira.gamepademulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syvira.gamepademulator.gui.ConnectFragment;
import com.syvira.gamepademulator.host.AndroidHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {
    @Test
    public void startsToTheConnectScreenWithTheBarsHidden() {
        MainActivity activity = AndroidHost.startApp().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof ConnectFragment);
        // INVISIBLE rather than GONE, so the toolbar group still keeps its layout space while
        // hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_viewgroup).getVisibility());
        assertTrue(activity.findViewById(R.id.connect_viewgroup_start).isShown());
    }
}
