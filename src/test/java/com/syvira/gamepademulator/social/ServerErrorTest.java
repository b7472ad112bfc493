package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;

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
public class ServerErrorTest {
    @Test
    public void aMissingServerAndAnEndedSessionEachShowTheirDialog() {
        RestServer server = RestServer.start();
        server.addAccount("ida@example.com", "pw-ida", "Ida", "Moss");
        server.unreachable = true;
        MainActivity activity = Drive.connect(new UsbAdapter());
        assertEquals(activity.getString(R.string.message_internet_failed), Drive.dialogMessage());
        Drive.answer(DialogInterface.BUTTON_NEGATIVE);

        server.unreachable = false;
        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        Drive.signIn(activity, "ida@example.com", "pw-ida");
        server.expireSessions();
        Drive.tap(activity, R.id.forum_imagebutton_create);
        Drive.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.post_create_button_request_profile));
        ((EditText) activity.findViewById(R.id.publish_request_edit_gamename)).setText("Any racing game");
        Drive.tap(activity, R.id.publish_request_button_ps4);
        Drive.tap(activity, R.id.publish_request_button_submit);
        assertEquals(activity.getString(R.string.message_session_failed), Drive.dialogMessage());
    }
}
