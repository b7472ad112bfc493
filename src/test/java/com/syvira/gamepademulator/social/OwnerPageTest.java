/*
 * Opens the account tab of a signed-in account and checks the shown name and follower count. It
 * then renames the account through a dialog and changes the avatar through a gallery pick,
 * checking each change on the server's account record.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OwnerPageTest {
    @Test
    public void theAccountPageShowsRenamesAndChangesTheAvatar() {
        RestServer.Account account = RestServer.start().addAccount("lou@example.com", "pw-lou", "Lou", "Park");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "lou@example.com", "pw-lou");
        Drive.tab(activity, 3);
        // The shown name is the first and last names given to addAccount, joined by a space.
        assertEquals("Lou Park", ((TextView) activity.findViewById(R.id.owner_textview_user)).getText().toString());
        // The account was just created on the server, so its follower count shows as the text "0".
        assertEquals("0", ((TextView) activity.findViewById(R.id.owner_textview_follower)).getText().toString());

        Drive.tap(activity, R.id.owner_imageview_account);
        // The name field is found by type inside the dialog's window, not by id.
        EditText name = Drive.find(Drive.dialog().getWindow().getDecorView(), EditText.class);
        name.setText("Lou P.");
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer sends the new name, which the server's record holds at once.
        assertEquals("Lou P.", account.displayName);

        // A long press on the avatar starts the gallery pick, which the helper then answers. The
        // idle step lets the upload reach the server before picId is checked.
        activity.findViewById(R.id.owner_imageview_user).performLongClick();
        Drive.answerGalleryPick(activity);
        Drive.idle(1);
        assertTrue(account.picId > 0);
    }
}
