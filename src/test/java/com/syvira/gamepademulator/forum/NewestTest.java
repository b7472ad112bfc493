/*
 * Checks that posts by an account with user type 2 fill the official video and profile rows of the
 * newest page, and not the shared-video or news rows. It also checks that each official row's more
 * page lists the same single item. count reads a list's item count inside a given container.
 * countOfMore opens a more page, counts it, then goes back, so that each call starts from the
 * newest page.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewestTest {
    /**
     * Several containers reuse the same list id, so the list is looked up inside its container to
     * get the right row.
     */
    private static int count(MainActivity activity, int container, int list) {
        return ((RecyclerView) activity.findViewById(container).findViewById(list)).getAdapter().getItemCount();
    }

    private static int countOfMore(MainActivity activity, int button, int list) {
        Drive.tap(activity, button);
        int count = ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
        // The test returns to the newest page before the next count, and one idle step lets the
        // back navigation finish.
        activity.onBackPressed();
        Drive.idle(1);
        return count;
    }

    @Test
    public void anOfficialAccountsPostsFillTheOfficialListsAndTheirMorePages() {
        // The account is given user type 2, which the assertions below expect to place its posts
        // in the official rows.
        RestServer.start().addAccount("team@example.com", "pw-team", "Game", "Team").userType = 2;
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "team@example.com", "pw-team");
        Drive.shareVideo(activity, "Launch trailer", "abcdefghijk");
        Drive.shareProfile(activity, "Arena");

        // Leaving and re-entering tab 2 shows the newest page as it stands after both posts were
        // shared.
        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        assertEquals(1, count(activity, R.id.newest_container_official_videos, R.id.video_snap_recyclerView));
        assertEquals(1, count(activity, R.id.newest_container_official_profiles, R.id.profile_snap_recyclerView));
        // Both of these counts are zero: the one video went only to the official row, and no news
        // post was made.
        assertEquals(0, count(activity, R.id.newest_container_shared_videos, R.id.video_snap_recyclerView));
        assertEquals(0, count(activity, R.id.newest_container_news_posts, R.id.post_snap_recyclerView));
        assertEquals(1, countOfMore(activity, R.id.newest_button_more_official_videos, R.id.more_video_recyclerview_list));
        assertEquals(1, countOfMore(activity, R.id.newest_button_more_official_profiles, R.id.more_profile_recyclerview_list));
    }
}
