/*
 * Signs in with email, password and captcha against the test server. The first test steps through
 * a wrong captcha, a wrong password and a correct remembered login. It then checks the forum
 * screen, non-trial access and the saved preferences. The second test checks a password that holds
 * form-encoding characters.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void logInWithEmailPasswordAndCaptcha() {
        RestServer server = RestServer.start();
        RestServer.Account account = server.addAccount("pat@example.com", "secret-1", "Pat", "Player");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tap(activity, R.id.sign_in_button_aten);
        assertTrue(Drive.screen(activity) instanceof LoginFragment);

        // Picks a captcha that always differs from the one the server issued: 0000, or 1111 when
        // 0000 was issued.
        String wrong = server.lastCaptcha().equals("0000") ? "1111" : "0000";
        Drive.logIn(activity, "pat@example.com", "secret-1", wrong);
        assertEquals(activity.getString(R.string.text_login_fail_captcha),
                ((EditText) activity.findViewById(R.id.login_edit_captcha)).getError().toString());

        // The captcha is read from the server right before this attempt, so only the password is
        // wrong here.
        Drive.logIn(activity, "pat@example.com", "wrong", server.lastCaptcha());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_textview_failed).getVisibility());

        ((CheckBox) activity.findViewById(R.id.login_checkBox_remember)).setChecked(true);
        // With remember-me checked, a successful login writes sign-in type 1 and the user id to
        // the default preferences, the keys AutoSignInTest seeds for automatic sign-in.
        Drive.logIn(activity, "pat@example.com", "secret-1", server.lastCaptcha());
        Drive.idle(2);
        assertTrue(server.signedIn(account.id));
        assertTrue(Drive.screen(activity) instanceof ForumFragment);
        assertTrue(Manager.getInstance().isNotTrial());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(1, prefs.getInt("signin_type", -1));
        assertEquals("pat@example.com", prefs.getString("signin_userid", ""));
    }

    @Test
    public void logInWithAPasswordHoldingFormCharacters() {
        RestServer server = RestServer.start();
        // In a URL-encoded form body, + reads as a space, & separates fields and %41 decodes to A,
        // so this login only succeeds if the password reaches the server unaltered.
        RestServer.Account account = server.addAccount("lee@example.com", "a+b&c%41", "Lee", "Player");
        MainActivity activity = Drive.connect(new UsbAdapter());

        Drive.signIn(activity, "lee@example.com", "a+b&c%41");
        assertTrue(server.signedIn(account.id));
    }
}
