/*
 * Opens the device settings from the account tab and changes the keyboard choice, the beeper and
 * the mouse value. It saves and checks the bytes the adapter received. It then resets to defaults
 * and checks the adapter's profile count and bytes again.
 */
package com.syvira.gamepademulator.usb;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.CustomPickerView;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    @Test
    public void settingsReachTheAdapterAndDefaultResetsIt() {
        UsbAdapter adapter = new UsbAdapter();
        MainActivity activity = Drive.connect(adapter);
        Drive.tab(activity, 3);
        Drive.tap(activity, R.id.owner_imageview_device);

        Drive.tap(activity, R.id.settings_button_keyboard);
        CustomPickerView picker = Drive.popup();
        picker.uiPickerFirst.setCurrentItem(2);                    // French
        Drive.tap(picker.uiButtonDone);
        Drive.tap(activity, R.id.settings_switch_beeper);         // beep was on
        ((EditText) activity.findViewById(R.id.settings_edittext_mouse_dpi)).setText("3200");
        Drive.tap(activity, R.id.settings_button_save);

        assertEquals(4, adapter.system[4]);
        assertEquals(1, adapter.system[8]);
        // The mouse value is stored low byte first in bytes 12 and 13. For example, 3200 is
        // 0x0C80, so byte 12 holds 0x80 and byte 13 holds 0x0C.
        assertEquals(3200, (adapter.system[12] & 0xFF) | (adapter.system[13] & 0xFF) << 8);

        // Three idle steps run between the save and the tap on the default button.
        Drive.idle(3);
        Drive.tap(activity, R.id.settings_button_default);
        // The default reset is confirmed through two dialogs in a row.
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        // After the reset the adapter holds four profiles, and the mouse value reads back as 2000.
        assertEquals(4, adapter.profileCount());
        assertEquals(0, adapter.system[4]);
        assertEquals(2000, (adapter.system[12] & 0xFF) | (adapter.system[13] & 0xFF) << 8);
    }
}
