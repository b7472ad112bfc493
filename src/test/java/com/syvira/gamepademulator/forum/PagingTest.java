/*
 * Checks paging and refresh over 22 profile requests and 22 videos. Each list first shows 20
 * items, scrolling to its end brings in the last 2, and a refresh goes back to the first 20 with
 * the newest post on top. The newest page's more-profile-posts list is checked for paging only;
 * the forum's second and third tabs are checked for refresh as well. The helpers tap a forum tab
 * by position, scroll to a list's end, and fire the refresh listener directly.
 */
package com.syvira.gamepademulator.forum;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.RestServer;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    /** Taps the forum's tab at position. */
    private static void forumTab(MainActivity activity, int position) {
        // The tab views sit inside the TabLayout's first child, so position indexes that child's
        // children.
        TabLayout tabs = activity.findViewById(R.id.forum_tab_layout);
        Drive.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(position));
    }

    /** Scrolls the list to its end, where it asks for the next page. */
    private static int countAfterPaging(RecyclerView list) {
        Drive.row(list, 0);
        // 100000 pixels is far beyond the height of 20 rows, so one scroll reaches the end.
        list.scrollBy(0, 100000);
        Drive.idle(1);
        return list.getAdapter().getItemCount();
    }

    /** Back at the top, a pull reloads the first page. */
    private static void pullToRefresh(RecyclerView list) {
        list.scrollToPosition(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // The listener is read from the SwipeRefreshLayout's private field mListener by reflection
        // and called directly, in place of a pull gesture. The list's parent must be a
        // SwipeRefreshLayout, or the cast fails.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Drive.idle(1);
    }

    @Test
    public void theMorePageAndBothPostTabsLoadPageAfterPageAndRefresh() {
        RestServer.start().addAccount("zoe@example.com", "pw-zoe", "Zoe", "Hart");
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.signIn(activity, "zoe@example.com", "pw-zoe");
        // With 20 items to a page, 22 gives one full page plus a second page of 2, hence the
        // expected 20 and then 22.
        for (int i = 1; i <= 22; i++) {
            Drive.requestProfile(activity, "Game " + i);
            // The format pads to six digits, so i = 7 gives "video000007": eleven characters and
            // distinct for each i.
            Drive.shareVideo(activity, "Clip " + i, String.format("video%06d", i));
        }

        Drive.tab(activity, 0);
        Drive.tab(activity, 2);
        Drive.tap(activity, R.id.newest_button_more_profile_posts);
        RecyclerView more = activity.findViewById(R.id.more_post_recyclerview_list);
        assertEquals(20, more.getAdapter().getItemCount());
        assertEquals(22, countAfterPaging(more));
        // The test goes back to the newest page before switching forum tabs.
        activity.onBackPressed();
        Drive.idle(1);

        forumTab(activity, 1);
        RecyclerView tab = activity.findViewById(R.id.post_profile_recyclerview_list);
        assertEquals(20, tab.getAdapter().getItemCount());
        assertEquals(22, countAfterPaging(tab));
        pullToRefresh(tab);
        // "Game 22", the last one requested, sits at the top after the refresh, so the list shows
        // the newest first.
        assertEquals(20, tab.getAdapter().getItemCount());             // the first page again
        assertEquals("Game 22", ((TextView) Drive.row(tab, 0)
                .findViewById(R.id.post_profile_textview_title)).getText().toString());

        forumTab(activity, 2);
        RecyclerView videos = activity.findViewById(R.id.post_video_recyclerview_list);
        assertEquals(20, videos.getAdapter().getItemCount());
        assertEquals(22, countAfterPaging(videos));
        pullToRefresh(videos);
        assertEquals(20, videos.getAdapter().getItemCount());
        assertEquals("Clip 22", ((TextView) Drive.row(videos, 0)
                .findViewById(R.id.post_video_textview_title)).getText().toString());
    }
}
