/*
 * Checks the server version check on the sign-in tab. With version 2 the server-version dialog
 * appears. With version 1, after the tab is reopened, no dialog appears and the sign-in choices
 * show.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {
    @Test
    public void theVersionCheckLeadsToTheSignInChoicesOrItsDialog() {
        RestServer server = RestServer.start();
        server.version = 2;
        MainActivity activity = Drive.connect(new UsbAdapter());
        assertTrue(Drive.screen(activity) instanceof SignInFragment);
        assertEquals(activity.getString(R.string.message_server_version), Drive.dialogMessage());

        server.version = 1;
        // The dialog is dismissed directly rather than answered, so the next checks see only what
        // reopening the tab brings.
        Drive.dialog().dismiss();
        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        assertNull(Drive.dialogMessage());
        // A visible sign-in choice shows the screen went past the version check.
        assertTrue(activity.findViewById(R.id.sign_in_button_aten).isShown());
    }
}
