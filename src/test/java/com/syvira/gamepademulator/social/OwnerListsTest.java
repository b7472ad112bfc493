/*
 * Signs in, makes one profile request and one video share through the app, then opens the account
 * tab. It checks the row counts in the three preview lists and in the two "more" pages.
 */
package com.syvira.gamepademulator.social;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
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
public class OwnerListsTest {
    /**
     * A plain search by id would be ambiguous: the profile-post and video-post containers each
     * hold a list with the same id. The search therefore starts from the given container.
     */
    private static RecyclerView list(MainActivity activity, int container, int id) {
        return activity.findViewById(container).findViewById(id);
    }

    @Test
    public void theExpandedAccountPageListsOwnPostsAndTheirMorePages() {
        RestServer.start().addAccount("ada@example.com", "pw-ada", "Ada", "Moss");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "ada@example.com", "pw-ada");
        // The request and the share are the only items this account has posted, so each list below
        // should hold one row.
        Drive.requestProfile(activity, "Kart racer");
        Drive.shareVideo(activity, "Drift lap", "abcdefghijk");

        Drive.tab(activity, 3);
        // The three preview lists are read only after the account page is expanded by this tap.
        Drive.tap(activity, R.id.owner_togglebutton_expand);
        assertEquals(1, list(activity, R.id.owner_container_shared_videos, R.id.video_snap_recyclerView)
                .getAdapter().getItemCount());
        assertEquals(1, list(activity, R.id.owner_container_profile_posts, R.id.post_snap_recyclerView)
                .getAdapter().getItemCount());
        assertEquals(1, list(activity, R.id.owner_container_video_posts, R.id.post_snap_recyclerView)
                .getAdapter().getItemCount());

        Drive.tap(activity, R.id.owner_button_more_profile_posts);
        RecyclerView more = activity.findViewById(R.id.more_post_recyclerview_list);
        assertEquals(1, more.getAdapter().getItemCount());
        // The single row's title is the text passed to the profile request above.
        assertEquals("Kart racer", ((TextView) Drive.row(more, 0)
                .findViewById(R.id.xpost_textview_title)).getText().toString());
        // Going back and running one idle step brings the account page back, so the next button
        // tap lands on it.
        activity.onBackPressed();
        Drive.idle(1);
        Drive.tap(activity, R.id.owner_button_more_shared_videos);
        RecyclerView videos = activity.findViewById(R.id.more_video_recyclerview_list);
        assertEquals(1, videos.getAdapter().getItemCount());
    }
}
