/*
 * Registers one account with a serial number, then registers a second account with the same number
 * and accepts the transfer. It checks the dialog shown each time and that the number moves from
 * the first account to the second.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Fills the form with fixed first and last names plus the given email and serial number, then
     * taps submit. The captcha is read from the server just before the tap, so it matches what the
     * server expects.
     */
    private static void submit(MainActivity activity, String email, String sn) {
        ((EditText) activity.findViewById(R.id.register_edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.register_edit_firstname)).setText("Sam");
        ((EditText) activity.findViewById(R.id.register_edit_lastname)).setText("Rivera");
        ((EditText) activity.findViewById(R.id.register_edit_sn)).setText(sn);
        ((EditText) activity.findViewById(R.id.register_edit_captcha)).setText(RestServer.start().lastCaptcha());
        Drive.tap(activity, R.id.register_button_submit);
    }

    @Test
    public void registerAndTransferABoundSerialNumber() {
        RestServer server = RestServer.start();
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tap(activity, R.id.sign_in_button_signup);

        submit(activity, "sam@example.com", "SN0000000001");
        // The first registration shows the success message, and the server records a mail to the
        // new address.
        assertEquals(activity.getString(R.string.text_register_message_succeed), Drive.dialogMessage());
        assertNotNull(server.mailTo("sam@example.com"));
        Drive.answer(DialogInterface.BUTTON_POSITIVE);

        // The register form is opened again for the second account.
        Drive.tap(activity, R.id.sign_in_button_signup);
        submit(activity, "alex@example.com", "SN0000000001");
        // Reusing the serial number brings up the serial-number message instead of the success
        // message.
        assertEquals(activity.getString(R.string.text_register_message_sn), Drive.dialogMessage());
        Drive.answer(DialogInterface.BUTTON_POSITIVE);                      // transfer
        // After the transfer the second account holds the number and the first holds none.
        assertEquals("SN0000000001", server.account("alex@example.com").sn);
        assertNull(server.account("sam@example.com").sn);
    }
}
