package com.syvira.gamepademulator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    @Test
    public void aPictureFromTheGalleryBecomesTheCover() {
        MainActivity activity = Drive.connect(new UsbAdapter());
        Drive.tab(activity, 1);

        Drive.tap(Drive.centreBox(activity).findViewById(R.id.profile_box_buttn_change_cover));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Bitmap picture = Bitmap.createBitmap(48, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Drive.idle(1);

        Profile profile = Manager.getInstance().GetInUseGroup().mProfiles[0];
        assertNotNull(Manager.getInstance().GetCover(profile.mPictureId, profile.mCoverGuid));
        assertTrue(new File(activity.getFilesDir(), profile.mCoverGuid + ".png").exists());
        assertEquals(View.VISIBLE, Drive.centreBox(activity).findViewById(R.id.profile_box_image_view_cover).getVisibility());
    }
}
