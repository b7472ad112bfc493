/*
 * Checks where the play button sends the user. With a handler registered only for the web watch
 * URL, a tap starts that URL. Once a handler for the vnd.youtube URI is also registered, the next
 * tap starts that one instead. install registers an empty ResolveInfo for a view intent so the
 * package manager reports a handler for that URI.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest {
    private static void install(MainActivity activity, String uri) {
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
    }

    @Test
    public void playOpensTheYouTubeAppOrElseTheWebPage() {
        RestServer.start().addAccount("ivy@example.com", "pw-ivy", "Ivy", "Cho");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "ivy@example.com", "pw-ivy");
        Drive.shareVideo(activity, "Hairpin", "zyxwvutsrqp");
        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        RecyclerView videos = activity.findViewById(R.id.newest_container_shared_videos)
                .findViewById(R.id.video_snap_recyclerView);
        // The row is fetched once and reused for both taps.
        View row = Drive.row(videos, 0);

        // With this check on, Robolectric makes startActivity fail for intents that no activity
        // resolves, so the registered handlers decide what can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        install(activity, "http://www.youtube.com/watch?v=zyxwvutsrqp");
        // At this point only the web URL has a handler, so it is the one started.
        Drive.tap(row.findViewById(R.id.xvideo_button_play));
        assertEquals("http://www.youtube.com/watch?v=zyxwvutsrqp",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Now both URIs resolve, and the tap is expected to start the app's URI rather than the
        // web page.
        install(activity, "vnd.youtube:zyxwvutsrqp");                  // the YouTube app
        Drive.tap(row.findViewById(R.id.xvideo_button_play));
        assertEquals("vnd.youtube:zyxwvutsrqp", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
