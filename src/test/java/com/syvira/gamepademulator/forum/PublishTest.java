/*
 * Covers two publish flows. The first publishes a profile request and a video through the create
 * dialog, then checks that the newest page's shared-video and profile-post rows show them. The
 * second submits a request form and cancels it back to back, opens a fresh request form, and
 * checks that this new screen is still on top once the earlier submit is answered.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;
import com.syvira.gamepademulator.social.PublishRequestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    @Test
    public void publishARequestAndAVideoThatTheNewestListsShow() {
        RestServer.start().addAccount("ana@example.com", "pw-ana", "Ana", "Bell");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "ana@example.com", "pw-ana");

        Drive.requestProfile(activity, "Kart racer");

        // Unlike the request above, the video is filled in field by field: a game name, a watch
        // URL and a console button.
        Drive.create(activity, R.id.post_create_button_share_video);
        ((EditText) activity.findViewById(R.id.publish_video_edit_gamename)).setText("Drift lap");
        ((EditText) activity.findViewById(R.id.publish_video_edit_youtube)).setText("https://www.youtube.com/watch?v=abcdefghijk");
        // A console button is tapped before submitting.
        Drive.tap(activity, R.id.publish_video_button_xboxone);
        Drive.tap(activity, R.id.publish_video_button_submit);

        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        RecyclerView videos = activity.findViewById(R.id.newest_container_shared_videos)
                .findViewById(R.id.video_snap_recyclerView);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("Drift lap", ((TextView) Drive.row(videos, 0).findViewById(R.id.xvideo_textview_title)).getText().toString());
        RecyclerView posts = activity.findViewById(R.id.newest_container_profile_posts)
                .findViewById(R.id.post_snap_recyclerView);
        // The post count only needs to be at least one, but row 0 must be the request.
        assertTrue(posts.getAdapter().getItemCount() >= 1);
        assertEquals("Kart racer", ((TextView) Drive.row(posts, 0).findViewById(R.id.xpost_textview_title)).getText().toString());
    }

    @Test
    public void aSubmitAnsweredAfterCancelLeavesTheNextScreenOpen() {
        RestServer.start().addAccount("eve@example.com", "pw-eve", "Eve", "Bell");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "eve@example.com", "pw-eve");

        Drive.create(activity, R.id.post_create_button_request_profile);
        ((EditText) activity.findViewById(R.id.publish_request_edit_gamename)).setText("Snow board");
        // These clicks go straight to the views, not through Drive.tap, so submit, cancel and
        // reopening follow one another with nothing run in between.
        activity.findViewById(R.id.publish_request_button_submit).performClick();
        activity.findViewById(R.id.publish_request_button_cancel).performClick();
        activity.findViewById(R.id.forum_imagebutton_create).performClick();
        // The latest dialog is the create dialog just opened. Its request button opens a new
        // request form.
        ShadowDialog.getLatestDialog().findViewById(R.id.post_create_button_request_profile).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();   // opened before the answer
        // These two idle steps let the earlier submit's answer arrive. The assertion checks that
        // this answer does not close the form opened after it.
        Drive.idle(2);

        assertTrue(Drive.screen(activity) instanceof PublishRequestFragment);
    }
}
