/*
 * Creates a second group and renames one of its profiles, then stops and destroys the app. It
 * starts the app again and checks that the saved configuration file exists and reloads both
 * groups. The group list is cleared before reloading, so the counts come from the file and not
 * from the shared Manager still in memory.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.core.FileHandle;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.AndroidHost;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PersistTest {
    @Test
    public void groupsSurviveAStopAndANewStart() {
        UsbAdapter adapter = new UsbAdapter();
        adapter.plugIn();
        ActivityController<MainActivity> first = AndroidHost.startApp();
        Drive.idle(5);
        Manager.getInstance().CreateGroup();
        // The new group is filled with defaults before one of its profile names is changed.
        Manager.getInstance().GetGroup(1).ResetToDefault();
        Manager.getInstance().GetGroup(1).mProfiles[2].mName = "Kept";
        // Going through pause, stop and destroy in that order runs the app's normal shutdown
        // before the second start.
        first.pause().stop().destroy();

        MainActivity second = AndroidHost.startApp().get();
        assertEquals(true, new File(second.getFilesDir(), "GamepadEmulator.conf").exists());
        Manager.getInstance().ResetGroupList();
        FileHandle.getInstance().loadConfiguration();
        assertEquals(2, Manager.getInstance().mListGroup.size());
        assertEquals("Kept", Manager.getInstance().GetGroup(1).mProfiles[2].mName);
        // After the reload, the group in use still holds the name read from the adapter.
        assertEquals("Adapter Two", Manager.getInstance().GetInUseGroup().mProfiles[1].mName);
    }
}
