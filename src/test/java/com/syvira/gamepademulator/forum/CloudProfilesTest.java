/*
 * Signs one user in against a started RestServer and takes a profile through the cloud: upload it
 * from a local box, download it into another box of the first group, then delete the cloud copy.
 * All three steps act on the single cloud row that the upload creates, so they must run in this
 * order. They share the activity and the Manager singleton.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.ProfileSearchTableFragment;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudProfilesTest {
    @Test
    public void uploadABoxDownloadItIntoAnotherThenDeleteIt() {
        RestServer.start().addAccount("max@example.com", "pw-max", "Max", "Roe");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "max@example.com", "pw-max");
        Drive.tab(activity, 3);
        Drive.tap(activity, R.id.owner_button_more_cloud_profiles);
        Drive.menu(activity, R.id.tb_one_first);                      // upload
        RecyclerView own = activity.findViewById(R.id.search_profile_recyclerview_list);
        // Rows are zero-based, so row 1 is the second box. Its profile name, "Adapter Two" as the
        // next assertion shows, becomes the only entry in the cloud list.
        Drive.tap(Drive.row(own, 1).findViewById(R.id.local_profile_button_download));
        RecyclerView cloud = activity.findViewById(R.id.more_profile_recyclerview_list);
        assertEquals(1, cloud.getAdapter().getItemCount());
        assertEquals("Adapter Two", ((TextView) Drive.row(cloud, 0)
                .findViewById(R.id.xprofile_textview_game_name)).getText().toString());

        Drive.tap(Drive.row(cloud, 0).findViewById(R.id.xprofile_button_download));
        assertTrue(Drive.screen(activity) instanceof ProfileSearchTableFragment);
        RecyclerView boxes = activity.findViewById(R.id.search_profile_recyclerview_list);
        // Row 4 is box 5. The assertion reads the group's profile map at index 4 to check that the
        // download landed in that box.
        Drive.tap(Drive.row(boxes, 4).findViewById(R.id.local_profile_button_download));  // box 5
        Group group = Manager.getInstance().GetGroup(0);
        assertEquals("Adapter Two", group.GetProfile(group.getProfilesMapArray()[4]).mName);

        // The cloud list is looked up again after the box picker, so that the final count is read
        // from the list now on screen.
        cloud = activity.findViewById(R.id.more_profile_recyclerview_list);
        // A long press on the download button, not a tap, starts the delete. The positive dialog
        // answer removes the entry, and the count goes from 1 to 0.
        Drive.row(cloud, 0).findViewById(R.id.xprofile_button_download).performLongClick();
        Drive.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, cloud.getAdapter().getItemCount());
    }
}
