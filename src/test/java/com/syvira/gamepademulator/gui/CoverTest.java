/*
 * Checks that picking a gallery picture sets the cover of the in-use group's first profile at
 * three levels. The Manager can look the cover up by the profile's picture id and cover guid, a
 * PNG named after the guid is written to the app's files directory, and the carousel's centre box
 * shows the cover image.
 */
package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syvira.gamepademulator.Drive;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.host.UsbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    @Test
    public void aPictureFromTheGalleryBecomesTheCover() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);

        Drive.pickCover(activity);
        Profile profile = Manager.getInstance().GetInUseGroup().mProfiles[0];
        assertNotNull(Manager.getInstance().GetCover(profile.mPictureId, profile.mCoverGuid));
        assertTrue(new File(activity.getFilesDir(), profile.mCoverGuid + ".png").exists());
        assertEquals(View.VISIBLE, Drive.centreBox(activity).findViewById(R.id.profile_box_image_view_cover).getVisibility());
    }
}
