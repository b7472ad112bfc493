/*
 * Changes the adapter's second profile after connect, then downloads the adapter's group through
 * the option menu. It checks the success dialog and that the group in use now holds the changed
 * profile.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadGroupTest {
    @Test
    public void downloadsTheAdapterGroupIntoTheCurrentGroup() {
        UsbAdapter adapter = new UsbAdapter();
        MainActivity activity = Drive.connect(adapter);
        // The change is made after connect, so the app's copy still has the old name and only the
        // download can bring in the new one.
        adapter.profiles[1] = UsbAdapter.defaultProfile(Profile.CONSOLE_PS3, 2, "On the adapter");
        Drive.tab(activity, 1);

        Drive.menu(activity, R.id.tb_menu_option);
        Drive.tap(activity, R.id.button_group_download);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(activity.getString(R.string.message_download_group_success), Drive.dialogMessage());
        assertEquals("On the adapter", Manager.getInstance().GetInUseGroup().mProfiles[1].mName);
    }
}
