/*
 * Builds two notifications for Di. Cy shares a first video, Di follows Cy, then Cy shares two
 * more. The test checks the count on both the forum tab's badge and the bell, opens the list,
 * follows one entry to its thread, deletes that entry and clears the rest. The sign-ins must run
 * in this order: only the two videos shared after the follow are counted.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
public class NotificationsTest {
    @Test
    public void theBellCountsTheListOpensDeletesAndClears() {
        RestServer server = RestServer.start();
        server.addAccount("cy@example.com", "pw-cy", "Cy", "Ames");
        server.addAccount("di@example.com", "pw-di", "Di", "Ng");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "cy@example.com", "pw-cy");
        // This first video gives Di a post to reach Cy's poster page from. It predates the follow
        // and is not among the two notifications.
        Drive.shareVideo(activity, "First", "ccccccccccc");
        Drive.logOut(activity);
        Drive.tab(activity, 2);
        Drive.signIn(activity, "di@example.com", "pw-di");          // Di follows Cy
        Drive.openPoster(activity);
        Drive.tap(activity, R.id.follow_togglebutton_follow);
        Drive.logOut(activity);
        Drive.tab(activity, 2);
        Drive.signIn(activity, "cy@example.com", "pw-cy");
        Drive.shareVideo(activity, "Second", "ddddddddddd");
        Drive.shareVideo(activity, "Third", "eeeeeeeeeee");
        Drive.logOut(activity);
        Drive.tab(activity, 2);

        Drive.signIn(activity, "di@example.com", "pw-di");
        Drive.idle(35);                                              // the bell's count comes with the tick
        // The badge is found by position: the bottom bar's third child is the forum tab, and that
        // tab's third child is the text holding the count.
        android.view.ViewGroup forumTab = (android.view.ViewGroup) Drive.find(activity.getWindow().getDecorView(),
                com.roughike.bottombar.BottomBar.class).getChildAt(2);
        TextView badge = (TextView) forumTab.getChildAt(2);
        // The test polls up to 10 more single idle steps until the badge reads "2", so the
        // assertion below fails only if the count never arrives.
        for (int tick = 0; tick < 10 && !"2".contentEquals(badge.getText()); tick++) {
            Drive.idle(1);                                           // the count arrives between ticks
        }
        assertEquals("2", badge.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.toolbar_top)
                .findViewById(R.id.bell_textview_count)).getText().toString());     // the bell's own count
        Drive.tap(activity.findViewById(R.id.toolbar_top).findViewById(R.id.bell_imageview));
        RecyclerView list = activity.findViewById(R.id.notification_recyclerview_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 holds Cy's full name with the shared-video message.
        assertEquals("Cy Ames shared a video.", ((TextView) Drive.row(list, 0)
                .findViewById(R.id.notification_textview_message)).getText().toString());

        Drive.tap(Drive.row(list, 0).findViewById(R.id.notification_button_detail));
        assertTrue(Drive.screen(activity) instanceof ThreadTableFragment);
        // After going back from the thread, the notification list is fetched again before the
        // delete.
        activity.onBackPressed();
        Drive.idle(1);
        list = activity.findViewById(R.id.notification_recyclerview_list);
        // Deleting row 0 drops the count from 2 to 1. Remove-all then empties it, and both checks
        // read the same adapter.
        Drive.tap(Drive.row(list, 0).findViewById(R.id.notification_viewgroup_delete));
        assertEquals(1, list.getAdapter().getItemCount());
        Drive.tap(activity, R.id.notification_button_remove_all);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
