/*
 * Rotates the running app between landscape and portrait and checks which screen each orientation
 * shows. Landscape replaces the carousel with a paged overview: its first page holds the mapping
 * view and its second the sensitivity bars. Portrait brings the carousel back. The app is started
 * through AndroidHost rather than Drive.connect because rotate needs the ActivityController to
 * deliver configuration changes.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.v4.view.ViewPager;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.host.AndroidHost;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
    /**
     * Switches the resource qualifiers first, then hands the controller a Configuration copied
     * from the application's resources, so the activity receives the orientation those qualifiers
     * now select; the idle pass lets the screen change finish before assertions.
     */
    private static void rotate(ActivityController<MainActivity> controller, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication()
                .getResources().getConfiguration()));
        Drive.idle(1);
    }

    @Test
    public void landscapeShowsTheOverviewsAndPortraitTheCarousel() {
        // The adapter is plugged in before the app starts; five idle passes let start-up finish
        // before a tab is chosen.
        new UsbAdapter().plugIn();
        ActivityController<MainActivity> controller = AndroidHost.startApp();
        MainActivity activity = controller.get();
        Drive.idle(5);
        Drive.tab(activity, 1);                          // F1 holds a profile

        rotate(controller, "+land");
        assertTrue(Drive.screen(activity) instanceof LandscapeFragment);
        ViewPager pages = activity.findViewById(R.id.landscape_viewpager);
        assertNotNull(pages.findViewById(R.id.lsmapping_viewgroup_inner));
        // Makes the sensitivity page current and idles once before the pager is searched for its
        // bar.
        pages.setCurrentItem(1);
        Drive.idle(1);
        assertNotNull(pages.findViewById(R.id.sensitivity_progressbar_hip_sensitivity_x));

        rotate(controller, "+port");
        assertTrue(Drive.screen(activity) instanceof ProfilesCarouselFragment);
    }
}
