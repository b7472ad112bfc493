/*
 * Taps the button that skips signing in and checks that the profile carousel opens. Its centre box
 * should name the first profile of the group in use, as held by the shared Manager.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.ProfilesCarouselFragment;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TryWithoutAccountTest {
    @Test
    public void theTryButtonOpensTheCarouselOfTheInUseGroup() {
        RestServer.start();
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tap(activity, R.id.sign_in_button_try);
        assertTrue(Drive.screen(activity) instanceof ProfilesCarouselFragment);
        TextView name = Drive.centreBox(activity).findViewById(R.id.profile_box_textview_name);
        // The expected name is read from the Manager rather than fixed here, so the check holds
        // whatever name that profile carries.
        assertEquals(Manager.getInstance().GetInUseGroup().mProfiles[0].mName, name.getText().toString());
    }
}
