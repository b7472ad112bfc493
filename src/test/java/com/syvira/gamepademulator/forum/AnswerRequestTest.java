/*
 * Answers a forum profile request end to end. A signed-in user posts a request, opens it from the
 * newest profile posts, and replies with one of the connected adapter's profiles and a
 * description. The reply must then show as the thread's second row, with that profile's name and
 * the description text.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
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
public class AnswerRequestTest {
    @Test
    public void answerARequestWithOneOfTheBoxesProfiles() {
        RestServer.start().addAccount("ray@example.com", "pw-ray", "Ray", "Diaz");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "ray@example.com", "pw-ray");
        Drive.requestProfile(activity, "Kart racer");
        // Tab 0 then tab 2 brings up the page with the newest profile posts, where row 0 is taken
        // as the request just posted.
        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        RecyclerView posts = activity.findViewById(R.id.newest_container_profile_posts)
                .findViewById(R.id.post_snap_recyclerView);
        Drive.tap(Drive.row(posts, 0).findViewById(R.id.xpost_button_detail));

        Drive.tap(activity, R.id.thread_button_reply);
        Drive.tap(activity, R.id.reply_request_button_select);
        RecyclerView own = activity.findViewById(R.id.search_profile_recyclerview_list);
        // Row 1 is the second profile in the list; the assertion below expects its name, Adapter
        // Two.
        Drive.tap(Drive.row(own, 1).findViewById(R.id.local_profile_button_download));
        ((EditText) activity.findViewById(R.id.reply_request_edit_description)).setText("Try this");
        Drive.tap(activity, R.id.reply_request_button_submit);

        RecyclerView thread = activity.findViewById(R.id.thread_recyclerview_list);
        // Row 0 of the thread is the request itself, so the reply is row 1.
        View reply = Drive.row(thread, 1);
        assertEquals("Adapter Two", ((TextView) reply.findViewById(R.id.reply_request_textview_profile)).getText().toString());
        assertEquals("Try this", ((TextView) reply.findViewById(R.id.reply_request_textview_content)).getText().toString());
    }
}
