/*
 * Checks that credentials kept in the default shared preferences by an earlier remembered login
 * sign the user in at start-up with no typing. The server account is created first, and the
 * preferences then get sign-in type 1, the user id and the password. After the app connects and
 * runs three idle passes, the server must report the account signed in and the forum screen must
 * show.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest {
    @Test
    public void savedCredentialsSignInWithoutTyping() {
        RestServer.Account account = RestServer.start().addAccount("kim@example.com", "kept-pw", "Kim", "Lee");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("signin_type", 1).putString("signin_userid", "kim@example.com")
                .putString("signin_password", "kept-pw").commit();     // "remember me" of a previous login

        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.idle(3);

        assertTrue(RestServer.start().signedIn(account.id));
        assertTrue(Drive.screen(activity) instanceof ForumFragment);
    }
}
