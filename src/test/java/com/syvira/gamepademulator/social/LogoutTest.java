/*
 * Signs an account in on the test server, logs it out through the app, and then checks two things:
 * the server's session for that account, and which of the two account-page groups is visible.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertFalse;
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
public class LogoutTest {
    @Test
    public void logOutEndsTheSessionAndShowsTheSignedOutPage() {
        RestServer server = RestServer.start();
        RestServer.Account account = server.addAccount("max@example.com", "pw-max", "Max", "Ode");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "max@example.com", "pw-max");
        // The session is confirmed before logging out, so the later false result can only come
        // from the log-out step.
        assertTrue(server.signedIn(account.id));

        Drive.logOut(activity);

        assertFalse(server.signedIn(account.id));
        // Both views are checked because the signed-in group must also disappear, not just the
        // signed-out group appear.
        assertTrue(activity.findViewById(R.id.owner_viewgroup_unsigned).isShown());
        assertFalse(activity.findViewById(R.id.owner_viewgroup_logged).isShown());
    }
}
