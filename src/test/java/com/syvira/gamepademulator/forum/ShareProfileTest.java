/*
 * Picks a cover for box 1 while signed out, then signs in and shares that box's profile. The test
 * checks that the profile appears in the newest shared-profiles row with its name and cover. It
 * then downloads the profile into box 3, checks it is stored there, and finds it in the user's
 * downloaded-profiles history. Each check relies on the share or download before it, so the order
 * is fixed.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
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
public class ShareProfileTest {
    @Test
    public void publishABoxsProfileWithItsCoverThenDownloadItIntoAnEmptyBoxAndTheHistory() {
        RestServer.start().addAccount("kim@example.com", "pw-kim", "Kim", "Hale");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);
        // The cover is picked on tab 1 before signing in. The drawable check below depends on it.
        Drive.pickCover(activity);                                  // box 1's cover
        Drive.tab(activity, 2);
        Drive.signIn(activity, "kim@example.com", "pw-kim");

        // "Arena" is passed here, yet the shared row shows the game name "Adapter One".
        Drive.shareProfile(activity, "Arena");

        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        RecyclerView shared = activity.findViewById(R.id.newest_container_shared_profiles)
                .findViewById(R.id.profile_snap_recyclerView);
        assertEquals(1, shared.getAdapter().getItemCount());
        assertEquals("Adapter One", ((TextView) Drive.row(shared, 0)
                .findViewById(R.id.xprofile_textview_game_name)).getText().toString());
        assertNotNull(((ImageView) Drive.row(shared, 0)
                .findViewById(R.id.xprofile_imageview_custom)).getDrawable());      // the cover
        Drive.tap(Drive.row(shared, 0).findViewById(R.id.xprofile_button_download));
        assertTrue(Drive.screen(activity) instanceof ProfileSearchTableFragment);
        RecyclerView boxes = activity.findViewById(R.id.search_profile_recyclerview_list);
        // Rows are zero-based, so row 2 is box 3, and the group's profile map is checked at index
        // 2.
        Drive.tap(Drive.row(boxes, 2).findViewById(R.id.local_profile_button_download));  // box 3
        Group group = Manager.getInstance().GetGroup(0);
        assertEquals("Adapter One", group.GetProfile(group.getProfilesMapArray()[2]).mName);

        // On tab 3, the downloaded-profiles page must list the one download, under the same name.
        Drive.tab(activity, 3);                                     // the download history
        Drive.tap(activity, R.id.owner_button_more_downloaded_profiles);
        RecyclerView history = activity.findViewById(R.id.more_profile_recyclerview_list);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("Adapter One", ((TextView) Drive.row(history, 0)
                .findViewById(R.id.xprofile_textview_game_name)).getText().toString());
    }
}
