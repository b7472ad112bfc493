/*
 * Shows two failure dialogs. An unreachable server gives the internet-failure dialog on connect. A
 * session ended on the server gives the session-failure dialog on the next request after sign-in.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest {
    @Test
    public void aMissingServerAndAnEndedSessionEachShowTheirDialog() {
        RestServer server = RestServer.start();
        server.addAccount("ida@example.com", "pw-ida", "Ida", "Moss");
        server.unreachable = true;
        MainActivity activity = Drive.connect(new UsbAdapter());
        // With unreachable set before connect, the first server contact fails and its dialog comes
        // up.
        assertEquals(activity.getString(R.string.message_internet_failed), Drive.dialogMessage());
        Drive.answer(DialogInterface.BUTTON_NEGATIVE);

        server.unreachable = false;
        // Leaving tab 2 and opening it again shows the sign-in tab afresh, now with the server
        // reachable.
        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        Drive.signIn(activity, "ida@example.com", "pw-ida");
        // Sessions are ended after sign-in, so the profile request is the first call to meet the
        // ended session.
        server.expireSessions();
        Drive.requestProfile(activity, "Any racing game");
        assertEquals(activity.getString(R.string.message_session_failed), Drive.dialogMessage());
    }
}
