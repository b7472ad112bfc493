/*
 * Checks following between two accounts. Ava shares a video and logs out. Ben signs in, opens her
 * as the poster, toggles follow three times, and then finds her in his own following list. text
 * reads the string of a TextView looked up by id in the activity.
 */
package com.syvira.gamepademulator.forum;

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
public class FollowTest {
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void followAndUnfollowAMemberAndListWhomOneFollows() {
        RestServer server = RestServer.start();
        server.addAccount("ava@example.com", "pw-ava", "Ava", "Cole");
        server.addAccount("ben@example.com", "pw-ben", "Ben", "Dale");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "ava@example.com", "pw-ava");
        // Ava shares a video so that a post of hers exists for Ben to open her poster page from.
        Drive.shareVideo(activity, "Ava's lap", "bbbbbbbbbbb");
        Drive.logOut(activity);
        Drive.tab(activity, 2);
        Drive.signIn(activity, "ben@example.com", "pw-ben");
        Drive.openPoster(activity);
        assertEquals("Ava Cole", text(activity, R.id.follow_textview_user));

        // Each tap flips the toggle, so the follower count goes 0, then 1, then 0. The third tap
        // leaves Ava followed, and the following-list check below relies on that.
        Drive.tap(activity, R.id.follow_togglebutton_follow);
        assertEquals("1", text(activity, R.id.follow_textview_follower));
        Drive.tap(activity, R.id.follow_togglebutton_follow);
        assertEquals("0", text(activity, R.id.follow_textview_follower));
        Drive.tap(activity, R.id.follow_togglebutton_follow);

        Drive.tab(activity, 3);
        Drive.tap(activity, R.id.owner_viewgroup_following);
        // Exactly one member, Ava, is expected, because the last of the three taps left the follow
        // on.
        RecyclerView members = activity.findViewById(R.id.post_profile_recyclerview_list);
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals("Ava Cole", ((TextView) Drive.row(members, 0).findViewById(R.id.member_textview_user)).getText().toString());
    }
}
