/*
 * Checks that opening the sensitivity editor for one profile does not carry its values into
 * another. Profile A gets hip sensitivity X of 5, and its editor is opened and left. Profile B's
 * editor is then opened and left. Afterwards B must still hold its original value and A must still
 * hold 5.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitivityEditorReleaseTest {
    @Test
    public void anotherProfileKeepsItsSensitivityAfterTheEditorWasOpen() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Group group = Manager.getInstance().GetInUseGroup();
        group.mProfiles[0].mHipSensitivityX = 5;
        // B's value is read before any editor opens so it can be compared at the end.
        short other = group.mProfiles[1].mHipSensitivityX;
        Drive.tab(activity, 1);

        Drive.tap(Drive.centreBox(activity).uiLayoutInner);          // profile A
        Drive.tap(activity, R.id.button_segment_sensitivity);
        activity.onBackPressed();
        Drive.idle(1);
        Drive.swipeLeft(activity.findViewById(R.id.viewpager_profile));
        Drive.tap(Drive.centreBox(activity).uiLayoutInner);          // profile B
        activity.onBackPressed();
        Drive.idle(1);

        assertEquals(other, Manager.getInstance().GetInUseGroup().mProfiles[1].mHipSensitivityX);
        assertEquals(5, Manager.getInstance().GetInUseGroup().mProfiles[0].mHipSensitivityX);
    }
}
