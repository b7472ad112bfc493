/*
 * Taps the social sign-in button and checks that the dialog shows the account's screen name, full
 * name and email.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertTrue;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterSignInTest {
    @Test
    public void theDialogShowsTheAccountScreenNameNameAndEmail() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tap(activity, R.id.sign_in_button_twitter);
        String message = Drive.dialogMessage();
        // Each assert passes the message as its failure text, so a failing run prints the whole
        // dialog.
        assertTrue(message, message.contains("keyboard_player"));
        assertTrue(message, message.contains("Keyboard Player"));
        assertTrue(message, message.contains("keyboard.player@example.com"));
    }
}
