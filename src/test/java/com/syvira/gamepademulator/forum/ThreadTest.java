/*
 * Opens the thread of a shared video from the newest page and likes the video. It posts a reply to
 * the thread, then replies to that reply, and checks that the second text comes back with its
 * quotes intact. rowWith finds rows by a view id they contain, because the thread list mixes row
 * kinds.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;
import com.syvira.gamepademulator.social.ThreadTableFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
    /**
     * rowWith scans each adapter position through Drive.row and skips positions where it returns
     * null. It returns the first row holding the id. If no row does, it throws an AssertionError
     * that names the id as a number.
     */
    private static View rowWith(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Drive.row(list, i);
            if (row != null && row.findViewById(id) != null) {
                return row;
            }
        }
        throw new AssertionError("no row holds " + id);
    }

    @Test
    public void openAThreadLikeReplyAndComment() {
        RestServer.start().addAccount("eli@example.com", "pw-eli", "Eli", "Ford");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "eli@example.com", "pw-eli");
        Drive.shareVideo(activity, "Night run", "abcdefghijk");
        Drive.tab(activity, 0);
        Drive.tab(activity, 2);

        RecyclerView posts = activity.findViewById(R.id.newest_container_video_posts)
                .findViewById(R.id.post_snap_recyclerView);
        Drive.tap(Drive.row(posts, 0).findViewById(R.id.xpost_button_detail));
        assertTrue(Drive.screen(activity) instanceof ThreadTableFragment);
        RecyclerView thread = activity.findViewById(R.id.thread_recyclerview_list);
        // The like toggle is tapped in the thread's video row, but nothing is asserted about the
        // like.
        Drive.tap(rowWith(thread, R.id.thread_video_togglebutton_like).findViewById(R.id.thread_video_togglebutton_like));

        Drive.tap(activity, R.id.thread_button_reply);
        ((EditText) activity.findViewById(R.id.reply_post_edit_description)).setText("Nice line");
        Drive.tap(activity, R.id.reply_post_button_submit);
        // After the reply screen closes, the thread list is fetched again.
        thread = activity.findViewById(R.id.thread_recyclerview_list);
        View reply = rowWith(thread, R.id.reply_video_textview_content);
        assertEquals("Nice line", ((android.widget.TextView) reply.findViewById(R.id.reply_video_textview_content)).getText().toString());

        // Tapping the reply's own reply icon answers that reply. Its text then shows in a comment
        // row, not a reply row.
        Drive.tap(reply.findViewById(R.id.reply_video_imageview_reply));
        ((EditText) activity.findViewById(R.id.reply_post_edit_description)).setText("Thanks \"friend\"");
        // The text holds double quotes, and the assertion below requires them back unchanged.
        Drive.tap(activity, R.id.reply_post_button_submit);
        thread = activity.findViewById(R.id.thread_recyclerview_list);
        View comment = rowWith(thread, R.id.thread_comment_textview_content);
        assertEquals("Thanks \"friend\"", ((android.widget.TextView) comment.findViewById(R.id.thread_comment_textview_content)).getText().toString());
    }
}
