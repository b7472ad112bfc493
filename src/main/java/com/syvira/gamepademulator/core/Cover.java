/*
 * Stores a cover image in the app's private files directory under a file named after its GUID. The
 * lookups try "<guid>.jpg" first and then "<guid>.png", while both save methods write PNG. The
 * all-zero UUID means no cover, so every method then does nothing, returns null or returns false.
 * The context comes from MainActivity.sMainActivity, which must be set before any call.
 */
package com.syvira.gamepademulator.core;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvira.gamepademulator.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class Cover {
    /**
     * This is the all-zero UUID that marks the absence of a cover.
     */
    public static final UUID EMPTY_UUID = new UUID(0, 0);
    public byte mPictureId;
    public UUID mGuid;
    Bitmap mImage;

    /**
     * Returns null when the GUID is empty, when neither file exists, or when BitmapFactory cannot
     * decode the file.
     */
    public Bitmap getImage() {
        Bitmap bitmap = null;
        if (!mGuid.equals(EMPTY_UUID)) {
            ContextWrapper cw = new ContextWrapper(MainActivity.sMainActivity);
            File directory = cw.getFilesDir();
            File imageFile = null;
            String fileName = mGuid.toString();
            boolean isExisted = false;

            String fullFileName = fileName + ".jpg";
            imageFile = new File(directory, fullFileName);
            isExisted = imageFile.exists();
            // When both files exist the .jpg is loaded, so a PNG saved later does not replace an
            // existing .jpg here.
            if (!isExisted) {
                fullFileName = fileName + ".png";
                imageFile = new File(directory, fullFileName);
                isExisted = imageFile.exists();
            }

            if (isExisted) {
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * An image that exceeds either limit is scaled to exactly 480x600 without keeping its aspect
     * ratio; for example, 960x600 becomes 480x600 by halving only the width. Smaller images are
     * saved unchanged.
     */
    public void saveImageFile(Bitmap bitmap) {
        if (!mGuid.equals(EMPTY_UUID)) {
            Bitmap newBitmap = bitmap;
            int maxWidth = 480;
            int maxHeight = 600;
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                newBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, false);
            }

            try {
                ContextWrapper cw = new ContextWrapper(MainActivity.sMainActivity);
                File directory = cw.getFilesDir();
                String fileName = mGuid.toString() + ".png";
                File imageFile = new File(directory, fileName);
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Unlike the Bitmap overload, this one decodes the bytes and re-encodes them as PNG without
     * any resizing.
     */
    public void saveImageFile(byte[] bytesImage) {
        if (!mGuid.equals(EMPTY_UUID)) {
            Bitmap newBitmap = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);

            try {
                ContextWrapper cw = new ContextWrapper(MainActivity.sMainActivity);
                File directory = cw.getFilesDir();
                String fileName = mGuid.toString() + ".png";
                File imageFile = new File(directory, fileName);
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns true if either the .jpg or the .png file exists, and false for the empty GUID.
     */
    public static boolean checkCoverFile(UUID coverGuid) {
        boolean bReturn = false;
        if (!coverGuid.equals(EMPTY_UUID)) {
            try {
                ContextWrapper cw = new ContextWrapper(MainActivity.sMainActivity);
                File directory = cw.getFilesDir();
                File imageFile = null;
                String fileName = coverGuid.toString();

                String fullFileName = fileName + ".jpg";
                imageFile = new File(directory, fullFileName);
                bReturn = imageFile.exists();
                if (!bReturn) {
                    fullFileName = fileName + ".png";
                    imageFile = new File(directory, fullFileName);
                    bReturn = imageFile.exists();
                }

            } catch (Exception e) {
                // ignore
            }
        }
        return bReturn;
    }
}
