/*
 * Searches profile names across all groups from the group tab's find menu and follows a hit back
 * into the carousel. The test seeds a second group with default profiles and renames one of them.
 * It then expects the hit to switch the current group to that second group and make the match the
 * profile being edited.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindProfileTest {
    @Test
    public void findsAProfileInAnyGroupAndJumpsToIt() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Manager manager = Manager.getInstance();
        manager.CreateGroup();
        manager.GetGroup(1).ResetToDefault();
        manager.GetGroup(1).mProfiles[2].mName = "Needle";
        Drive.tab(activity, 0);

        Drive.menu(activity, R.id.tb_menu_group_find);
        SearchView search = activity.findViewById(R.id.search_profile_searchview);
        // The query differs in case from the stored name, so the single hit shows that matching
        // ignores case; the second argument submits the query.
        search.setQuery("needle", true);
        // Gives the search one idle pass to fill the result list before its item count is read.
        Drive.idle(1);
        RecyclerView found = activity.findViewById(R.id.search_profile_recyclerview_list);
        assertEquals(1, found.getAdapter().getItemCount());
        Drive.tap(Drive.row(found, 0).findViewById(R.id.local_profile_button_download));

        assertTrue(Drive.screen(activity) instanceof ProfilesCarouselFragment);
        assertEquals(1, manager.mCurrentGroupIndex);
        assertEquals("Needle", manager.mEditingProfile.mName);
    }
}
