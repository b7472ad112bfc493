/*
 * Swaps the adapter twice for one whose second profile differs. The question that follows keeps
 * the app's group when answered positively, and takes the adapter's group when answered
 * negatively.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
    /**
     * Unplugs the old adapter and plugs in a fresh one whose second profile is renamed. It then
     * runs five idle steps, so the app has connected and raised its question before the caller
     * answers.
     */
    private static UsbAdapter replugChanged(UsbAdapter old) {
        old.unplug();
        UsbAdapter changed = new UsbAdapter();
        changed.profiles[1] = UsbAdapter.defaultProfile(Profile.CONSOLE_PS3, 2, "Changed");
        changed.plugIn();
        Drive.idle(5);
        return changed;
    }

    @Test
    public void aDifferentAdapterGroupAsksToRestoreOrDiscard() {
        UsbAdapter adapter = new UsbAdapter();
        Drive.connect(adapter);

        adapter = replugChanged(adapter);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);  // restore
        assertEquals("Adapter Two", Manager.getInstance().GetInUseGroup().mProfiles[1].mName);

        // The second swap starts from the adapter returned by the first, so it unplugs the one
        // actually plugged in.
        replugChanged(adapter);
        Drive.answer(DialogInterface.BUTTON_NEGATIVE);  // discard
        assertEquals("Changed", Manager.getInstance().GetInUseGroup().mProfiles[1].mName);
    }
}
