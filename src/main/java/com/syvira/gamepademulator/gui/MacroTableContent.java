/*
 * Builds the static image, id and name tables used by the macro screens. setupMacro asks
 * MappingTableContent to prepare its sections and then, only when a profile is selected, fills
 * sImagesMacroButt with images for the editing profile's console. From that list it fills the
 * picker's image and name lists and MACRO_BUTTONS_CURRENT, following the order of
 * MappingTableContent.sSections. setupButtImages has to run before setupDivisionButtImages,
 * because the latter reads sImagesMacroButt by position.
 */
package com.syvira.gamepademulator.gui;

import android.graphics.drawable.Drawable;

import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import java.util.ArrayList;

/**
 * Information of Macro command, every menu/button should have image and name.
 */
public class MacroTableContent {

    // List of buttons which can be used in macro.
    static final byte[] MACRO_BUTTONS_LIST = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 11, 14, 15, 16, 17, 18, 19, 20,
            24, 22, 21, 23, 26
    };
    /**
     * Parallel to MACRO_BUTTONS_LIST: the image at position i belongs to the button id at position
     * i, which is how MacroRecyclerViewAdapter looks images up.
     */
    public static ArrayList<Drawable> sImagesMacroButt = new ArrayList<>();

    // Buttons currently offered in the picker, terminated by -1.
    public static byte[] MACRO_BUTTONS_CURRENT = new byte[MACRO_BUTTONS_LIST.length];

    Manager mManager = Manager.getInstance();

    /**
     * When mCurrentProfileIndex is negative, the image and picker lists keep whatever contents
     * they had before.
     */
    static void setupMacro(int devisionIndex) {
        MappingTableContent.prepareMacroList(devisionIndex);
        if (Manager.getInstance().mCurrentProfileIndex >= 0) {
            setupButtImages();
            setupDivisionButtImages();
        }
    }


    static void setupButtImages() {
        Manager manager = Manager.getInstance();

        // Cleared first because images are appended, so a repeated call does not grow the list.
        sImagesMacroButt.clear();

        byte consoleType = manager.mEditingProfile.mConsoleType;
        ProfileSegmentFragment.resetColorFilter();

        // The last position is skipped here and its image is appended after the loop.
        for (int cnt = 0; cnt < MACRO_BUTTONS_LIST.length - 1; cnt++) {
            // Where the id here differs from the id at the same position in
            // ProfileSegmentFragment.IMAGE_BUTTONS_LIST, the last PS4 image is used instead of a
            // console-specific one.
            if (MACRO_BUTTONS_LIST[cnt] != ProfileSegmentFragment.IMAGE_BUTTONS_LIST[cnt]) {
                sImagesMacroButt.add(ProfileSegmentFragment.ImagesPadButtPS4[ProfileSegmentFragment.ImagesPadButtPS4.length - 1]);
                continue;
            }

            switch (consoleType) {
                case Profile.CONSOLE_PS3:
                    sImagesMacroButt.add(ProfileSegmentFragment.ImagesPadButtPS3[cnt]);
                    break;

                case Profile.CONSOLE_XBOX360:
                    sImagesMacroButt.add(ProfileSegmentFragment.ImagesPadButtXBox360[cnt]);
                    break;

                case Profile.CONSOLE_XBOXONE:
                    sImagesMacroButt.add(ProfileSegmentFragment.ImagesPadButtXBoxOne[cnt]);
                    break;

                case Profile.CONSOLE_PS4:
                    sImagesMacroButt.add(ProfileSegmentFragment.ImagesPadButtPS4[cnt]);
                    break;
            }
        }

        sImagesMacroButt.add(ProfileSegmentFragment.ImagesPadButtPS4[ProfileSegmentFragment.ImagesPadButtPS4.length - 2]);
    }

    static void setupDivisionButtImages() {

        CustomPickerView.sImagesGamepadButt.clear();
        CustomPickerView.sImagesGamepadName.clear();

        int index = 0;

        for (int cnt = 0; cnt < MappingTableContent.sSections.length; cnt++) {
            byte[] section = MappingTableContent.sSections[cnt];

            for (int cnt2 = 0; cnt2 < section.length; cnt2++) {
                int mImageIndex = section[cnt2];

                // Section value 26 is a button id rather than a position; it maps to the last
                // position, where id 26 sits in MACRO_BUTTONS_LIST.
                if (mImageIndex == 26) {
                    mImageIndex = MACRO_BUTTONS_LIST.length - 1;
                }

                // Values outside 0 to 25 are skipped and add neither a picker entry nor a
                // MACRO_BUTTONS_CURRENT slot.
                if (mImageIndex >= 0 && mImageIndex < MACRO_BUTTONS_LIST.length) {
                    Drawable image;
                    // Turns the position back into a button id for the picker's id list, e.g.
                    // position 11 gives id 12.
                    MACRO_BUTTONS_CURRENT[index++] = MACRO_BUTTONS_LIST[mImageIndex];
                    image = sImagesMacroButt.get(mImageIndex);
                    CustomPickerView.sImagesGamepadButt.add(image);
                    CustomPickerView.sImagesGamepadName.add(getImageBttnName(mImageIndex));
                }
            }
        }
        MACRO_BUTTONS_CURRENT[index++] = -1; // to end the list.
    }

    /**
     * Picks the name from the title table for the editing profile's console, falling back to the
     * PS3 table for other types; mImageIndex is a MACRO_BUTTONS_LIST position, not a button id.
     */
    static String getImageBttnName(int mImageIndex) {
        String title = null;
        Manager manager = Manager.getInstance();
        byte consoleType = manager.mEditingProfile.mConsoleType;

        switch (consoleType) {
            case Profile.CONSOLE_PS3:
                title = CustomPickerView.TitlesImageBttnNamPs3[mImageIndex];
                break;

            case Profile.CONSOLE_XBOX360:
                title = CustomPickerView.TitlesImageBttnNamXbox360[mImageIndex];
                break;

            case Profile.CONSOLE_XBOXONE:
                title = CustomPickerView.TitlesImageBttnNamXboxone[mImageIndex];
                break;

            case Profile.CONSOLE_PS4:
                title = CustomPickerView.TitlesImageBttnNamPs4[mImageIndex];
                break;

            default:
                title = CustomPickerView.TitlesImageBttnNamPs3[mImageIndex];
                break;
        }
        return title;
    }
}
