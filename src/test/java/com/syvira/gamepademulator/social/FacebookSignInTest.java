/*
 * Follows a Facebook sign-in for someone with no account. The app fetches the person's details
 * from the test server by the SDK's access token and opens the registration screen prefilled with
 * them. After registration, a second Facebook login signs the new account in. handBackLogin sets
 * the SDK state a finished login dialog would, so it must run before each tap that needs a
 * logged-in SDK.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
    /** What the Facebook login dialog hands back, through the SDK's public API. */
    private static void handBackLogin() {
        // Sets the token that facebookPerson registered with the server, plus a matching current
        // profile; the other constructor arguments stay null.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "000000000000000", "9876",
                null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("9876", "Robin", null, "Lee", "Robin Lee", null));
    }

    @Test
    public void aNewPersonRegistersFromTheirGraphDetailsThenSignsIn() {
        RestServer server = RestServer.start();
        // Ties the token to the name and email the app will fetch and prefill.
        server.facebookPerson("fb-token-1", "Robin", "Lee", "robin@example.com");
        MainActivity activity = Drive.connect(new UsbAdapter());
        handBackLogin();

        Drive.tap(activity, R.id.sign_in_button_facebook);
        assertTrue(Drive.screen(activity) instanceof RegisterOpenIdFragment);
        assertEquals("robin@example.com",
                ((EditText) activity.findViewById(R.id.register_edit_email)).getText().toString());
        assertEquals("Lee",
                ((EditText) activity.findViewById(R.id.register_edit_lastname)).getText().toString());
        ((EditText) activity.findViewById(R.id.register_edit_sn)).setText("SN0000000007");
        // Only the serial number field is typed; email and last name came from the server's
        // details.
        Drive.tap(activity, R.id.register_button_submit);
        assertEquals(activity.getString(R.string.text_register_message_succeed), Drive.dialogMessage());
        Drive.answer(DialogInterface.BUTTON_POSITIVE);

        // Back on the sign-in screen the SDK is logged out, so the button opens its login dialog.
        Drive.tap(activity, R.id.sign_in_button_facebook);
        // With no current token, the tap starts the SDK's FacebookActivity for a result instead of
        // signing in.
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
        handBackLogin();
        Drive.tap(activity, R.id.sign_in_button_facebook);
        assertTrue(server.signedIn(server.account("robin@example.com").id));
        // Facebook sign-ins are stored as type 2, where the email login in LoginTest stores 1.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt("signin_type", -1));                              // kept for auto sign-in
    }
}
