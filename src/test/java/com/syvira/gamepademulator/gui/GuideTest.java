/*
 * Opens the guide from the owner tab and checks that all four guide pages load their English asset
 * files. A ViewPager only keeps some pages as child views. After each swipe the test therefore
 * collects the URL last loaded by every child web view into a set, which drops repeats, and then
 * expects pages 1 to 4 among them.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void theOwnerPageOpensTheGuideWithItsFourPages() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 3);
        Drive.tap(activity, R.id.owner_imageview_guide);
        assertTrue(Drive.screen(activity) instanceof GuideFragment);

        ViewPager pages = activity.findViewById(R.id.viewpager_guide);
        assertEquals(4, pages.getAdapter().getCount());
        Set<String> shown = new HashSet<>();
        for (int page = 0; page < 4; page++) {
            for (int i = 0; i < pages.getChildCount(); i++) {
                WebView web = pages.getChildAt(i).findViewById(R.id.guide_webview_pager_item);
                shown.add(shadowOf(web).getLastLoadedUrl());
            }
            Drive.swipeLeft(pages);
        }
        for (int page = 1; page <= 4; page++) {
            // The set's contents become the failure message, so a failure shows which pages did
            // load.
            assertTrue(shown.toString(), shown.contains(
                    "file:///android_asset/guide/en/guide_page" + page + "_en.html"));
        }
    }
}
