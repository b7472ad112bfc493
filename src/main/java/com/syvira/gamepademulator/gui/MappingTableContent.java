/*
 * Holds static, process-wide state for the button-mapping list. It picks which groups of button
 * ids to show for the editing profile's console type and the chosen division of the pad picture,
 * flattens them into sListMapping, and fills sImagesMappingButt with one drawable per visible
 * button. prepareList is the entry point: it stores the division index and settles the macro flag,
 * then setupSections and setupMapping read these together with the Manager singleton's editing
 * profile. Every field is static, so all callers see the same list, which is cleared and refilled
 * in place.
 */
package com.syvira.gamepademulator.gui;

import android.graphics.drawable.Drawable;

import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * helper class for managing mapping tables
 */
public class MappingTableContent {
    /**
     * Id of the assist entry; it is the only member of SECTION_Assists and the last entry of
     * MAPPING_BUTTONS_LIST, and setupButtImages appends its image last.
     */
    static final byte BUTT_ID_ASSIST = 113;
    static final byte BUTT_ID_NULL = -1;

    /**
     * One drawable per entry of MAPPING_BUTTONS_LIST, in the same order; setupButtImages clears it
     * first, so images from an earlier console type never remain.
     */
    public static ArrayList<Drawable> sImagesMappingButt = new ArrayList<>();

    static final byte[] SECTION_PS3_LRs = {4, 5, 6, 7};
    static final byte[] SECTION_PS3_Directions = {12, 13, 11, 14};
    static final byte[] SECTION_PS3_XOs = {1, 2, 3, 0};
    static final byte[] SECTION_PS3_Sticks_L = {15};
    static final byte[] SECTION_PS3_Sticks_R = {20};
    static final byte[] SECTION_PS3_Options = {8, 9, 10};
    static final byte[] SECTION_PS3_Movement = {16, 17, 18, 19};
    static final byte[] SECTION_Assists = {BUTT_ID_ASSIST};
    static final byte[] SECTION_PS3_LL = {4, 5};
    static final byte[] SECTION_PS3_RR = {6, 7};
    static final byte[] SECTION_Right_Movement = {24, 22, 21, 23};

    /**
     * Used in place of the normal right-hand division only while the macro flag is 1; it adds
     * SECTION_Right_Movement after the usual right-hand groups.
     */
    static final byte[][] SECTIONS_MACRO_DIV_RIGHT = {SECTION_PS3_RR, SECTION_PS3_XOs, SECTION_PS3_Sticks_R, SECTION_Right_Movement,};

    /**
     * Each ALL array is the same console's LEFT, MIDDLE and RIGHT arrays joined in that order, so
     * division 0 lists every id that the three divisions list.
     */
    static final byte[][] SECTIONS_PS3_ALL = {SECTION_PS3_LL, SECTION_PS3_Directions, SECTION_PS3_Movement, SECTION_PS3_Sticks_L,
            SECTION_PS3_Options, SECTION_Assists, SECTION_PS3_RR, SECTION_PS3_XOs, SECTION_PS3_Sticks_R};

    static final byte[][] SECTIONS_PS3_DIV_LEFT = {SECTION_PS3_LL, SECTION_PS3_Directions, SECTION_PS3_Movement, SECTION_PS3_Sticks_L};
    static final byte[][] SECTIONS_PS3_DIV_MIDDLE = {SECTION_PS3_Options, SECTION_Assists};
    static final byte[][] SECTIONS_PS3_DIV_RIGHT = {SECTION_PS3_RR, SECTION_PS3_XOs, SECTION_PS3_Sticks_R};

    /**
     * These aliases are the same array objects as the PS3 ones, so changing an element changes it
     * for every console sharing it; only the PS4 options group is a separate array, which adds id
     * 26.
     */
    static final byte[] SECTION_PS4_LRs = SECTION_PS3_LRs;
    static final byte[] SECTION_PS4_Directions = SECTION_PS3_Directions;
    static final byte[] SECTION_PS4_XOs = SECTION_PS3_XOs;
    static final byte[] SECTION_PS4_Sticks_L = SECTION_PS3_Sticks_L;
    static final byte[] SECTION_PS4_Sticks_R = SECTION_PS3_Sticks_R;
    static final byte[] SECTION_PS4_Options = {8, 9, 10, 26};
    static final byte[] SECTION_PS4_Movement = SECTION_PS3_Movement;

    static final byte[][] SECTIONS_PS4_ALL = {SECTION_PS3_LL, SECTION_PS3_Directions, SECTION_PS3_Movement, SECTION_PS3_Sticks_L,
            SECTION_PS4_Options, SECTION_Assists, SECTION_PS3_RR, SECTION_PS3_XOs, SECTION_PS3_Sticks_R};

    static final byte[][] SECTIONS_PS4_DIV_LEFT = SECTIONS_PS3_DIV_LEFT;
    static final byte[][] SECTIONS_PS4_DIV_MIDDLE = {SECTION_PS4_Options, SECTION_Assists};
    static final byte[][] SECTIONS_PS4_DIV_RIGHT = SECTIONS_PS3_DIV_RIGHT;

    static final byte[] SECTION_XBOX360_LRs = SECTION_PS3_LRs;
    static final byte[] SECTION_XBOX360_Directions = SECTION_PS3_Directions;
    static final byte[] SECTION_XBOX360_XOs = SECTION_PS3_XOs;
    static final byte[] SECTION_XBOX360_Sticks_L = SECTION_PS3_Sticks_L;
    static final byte[] SECTION_XBOX360_Sticks_R = SECTION_PS3_Sticks_R;
    static final byte[] SECTION_XBOX360_Options = SECTION_PS3_Options;
    static final byte[] SECTION_XBOX360_Movement = SECTION_PS3_Movement;

    /**
     * The XBOX360 and XBOXONE arrays put the movement group before the direction group, unlike the
     * PS3 and PS4 ones.
     */
    static final byte[][] SECTIONS_XBOX360_ALL = {SECTION_PS3_LL, SECTION_XBOX360_Movement, SECTION_XBOX360_Directions, SECTION_XBOX360_Sticks_L,
            SECTION_XBOX360_Options, SECTION_Assists, SECTION_PS3_RR, SECTION_PS3_XOs, SECTION_PS3_Sticks_R};

    static final byte[][] SECTIONS_XBOX360_DIV_LEFT = {SECTION_PS3_LL, SECTION_XBOX360_Movement, SECTION_XBOX360_Directions, SECTION_XBOX360_Sticks_L};
    static final byte[][] SECTIONS_XBOX360_DIV_MIDDLE = {SECTION_XBOX360_Options, SECTION_Assists};
    static final byte[][] SECTIONS_XBOX360_DIV_RIGHT = SECTIONS_PS3_DIV_RIGHT;

    static final byte[] SECTION_XBOXONE_LRs = SECTION_XBOX360_LRs;
    static final byte[] SECTION_XBOXONE_Directions = SECTION_XBOX360_Directions;
    static final byte[] SECTION_XBOXONE_XOs = SECTION_XBOX360_XOs;
    static final byte[] SECTION_XBOXONE_Sticks_L = SECTION_XBOX360_Sticks_L;
    static final byte[] SECTION_XBOXONE_Sticks_R = SECTION_XBOX360_Sticks_R;
    static final byte[] SECTION_XBOXONE_Options = SECTION_XBOX360_Options;
    static final byte[] SECTION_XBOXONE_Movement = SECTION_XBOX360_Movement;

    static final byte[][] SECTIONS_XBOXONE_ALL = {SECTION_PS3_LL, SECTION_XBOX360_Movement, SECTION_XBOX360_Directions, SECTION_XBOX360_Sticks_L,
            SECTION_XBOX360_Options, SECTION_Assists, SECTION_PS3_RR, SECTION_PS3_XOs, SECTION_PS3_Sticks_R};

    static final byte[][] SECTIONS_XBOXONE_DIV_LEFT = SECTIONS_XBOX360_DIV_LEFT;
    static final byte[][] SECTIONS_XBOXONE_DIV_MIDDLE = SECTIONS_XBOX360_DIV_MIDDLE;
    static final byte[][] SECTIONS_XBOXONE_DIV_RIGHT = SECTIONS_XBOX360_DIV_RIGHT;

    /**
     * Replaced by setupSections, and it keeps its old value when the console type matches none of
     * the four cases.
     */
    static byte[][] sSections = SECTIONS_PS3_ALL;

    /**
     * Division shown: 1 left, 2 middle, 3 right, and 0 or any other value selects the ALL arrays;
     * it is 1 until prepareList first runs.
     */
    static int sDivisioinIndex = 1;
    /**
     * prepareMacroList sets 2, prepareList turns 2 into 1 and any other value into 0, and
     * setupSections checks for 1 only in division 3.
     */
    static byte sIsMacroMapping = 0;

    public static class MappingItem {
        public byte mButtId;

        public MappingItem(byte buttId) {
            mButtId = buttId;
        }
    }

    /**
     * The fragment passes this list object to its adapter; prepareList clears and refills it in
     * place, and the field is final, so the reference handed out never changes.
     */
    public static final List<MappingItem> sListMapping = new ArrayList<MappingItem>();

    // collection of all visible mapping buttons
    static final byte[] MAPPING_BUTTONS_LIST = {
            0,
            1,
            2,
            3,

            4,
            5,
            6,
            7,

            8,
            9,
            10,

            12,
            13,
            11,
            14,

            15,
            16,
            17,
            18,
            19,

            20,

            26,

            BUTT_ID_ASSIST,
    };

    /**
     * Example: with a PS4 profile and division 2 the list becomes 8, 9, 10, 26, 113. A plain call
     * with 3 gives 6, 7, 1, 2, 3, 0, 20; only prepareMacroList(3) appends 24, 22, 21, 23.
     */
    public static void prepareList(int divisionIndex) {
        sDivisioinIndex = divisionIndex;

        // A pending request (2) becomes active (1); any other call, including changeDivision,
        // drops macro mode back to 0.
        if (sIsMacroMapping == 2) {
            sIsMacroMapping = 1;
        } else {
            sIsMacroMapping = 0;
        }

        // sSections is set here even when setupMapping skips its work; both calls read
        // mEditingProfile, which therefore must not be null.
        setupSections();
        setupMapping();

        // add the buttons of all current sections
        sListMapping.clear();
        for (int iSect = 0; iSect < sSections.length; iSect++) {
            byte[] sect = sSections[iSect];
            for (int iButt = 0; iButt < sect.length; iButt++) {
                addItem(createMappingItem(sect[iButt]));
            }
        }
    }

    public static void prepareMacroList(int divisionIndex) {
        sIsMacroMapping = 2;
        prepareList(divisionIndex);
    }

    private static void addItem(MappingItem item) {
        sListMapping.add(item);
    }

    /**
     * Masking to the low byte and casting back lets every byte id round-trip unchanged, e.g. -1
     * becomes 255 and then -1 again.
     */
    private static MappingItem createMappingItem(int position) {
        byte buttId = (byte)(position & 0xff);
        return new MappingItem(buttId);
    }

    /**
     * Produces a header with the position plus one extra line per unit, e.g. 2 gives three lines;
     * 0 or a negative value gives only the header.
     */
    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    /**
     * load mapping
     */
    static void setupMapping() {
        Manager manager = Manager.getInstance();

        // A negative profile index leaves the images unchanged.
        if (manager.mCurrentProfileIndex >= 0) {
            setupButtImages();
            setupSections();
        }
    }

    /**
     * fill images collection for each mapping buttons
     */
    static void setupButtImages() {
        Manager manager = Manager.getInstance();

        sImagesMappingButt.clear();
        byte consoleType = manager.mEditingProfile.mConsoleType;

        ProfileSegmentFragment.resetColorFilter();

        // Walks the first 21 of the 23 ids and leaves out 26 and the assist id, which are appended
        // after the loop; IMAGE_BUTTONS_LIST and the per-console image arrays are read at the same
        // positions, so each needs at least 21 entries.
        for (int iButt = 0; iButt < MAPPING_BUTTONS_LIST.length - 2; iButt++) {

            // Where the two id lists disagree at a position, the last PS4 image fills that slot,
            // so later positions stay aligned.
            if (MAPPING_BUTTONS_LIST[iButt] != ProfileSegmentFragment.IMAGE_BUTTONS_LIST[iButt]) {
                sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtPS4[ProfileSegmentFragment.ImagesPadButtPS4.length - 1]);
            } else {
                // A console type matching no case adds nothing, which leaves the list short and
                // shifts every later image.
                switch (consoleType) {
                    case Profile.CONSOLE_PS3: {
                        sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtPS3[iButt]);
                        break;
                    }
                    case Profile.CONSOLE_XBOX360: {
                        sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtXBox360[iButt]);
                        break;
                    }
                    case Profile.CONSOLE_XBOXONE: {
                        sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtXBoxOne[iButt]);
                        break;
                    }
                    case Profile.CONSOLE_PS4: {
                        sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtPS4[iButt]);
                        break;
                    }
                }
            }

        }

        // touchpad
        sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtPS4[ProfileSegmentFragment.ImagesPadButtPS4.length - 2]);
        // assist button
        sImagesMappingButt.add(ProfileSegmentFragment.ImagesPadButtPS4[ProfileSegmentFragment.ImagesPadButtPS4.length - 1]);
    }

    static void setupSections() {
        Manager manager = Manager.getInstance();

        byte consoleType = manager.mEditingProfile.mConsoleType;

        switch (sDivisioinIndex) {
            case 1: {
                switch (consoleType) {
                    case Profile.CONSOLE_PS3: {
                        sSections = SECTIONS_PS3_DIV_LEFT;
                        break;
                    }
                    case Profile.CONSOLE_PS4: {
                        sSections = SECTIONS_PS4_DIV_LEFT;
                        break;
                    }
                    case Profile.CONSOLE_XBOX360: {
                        sSections = SECTIONS_XBOX360_DIV_LEFT;
                        break;
                    }
                    case Profile.CONSOLE_XBOXONE: {
                        sSections = SECTIONS_XBOXONE_DIV_LEFT;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (consoleType) {
                    case Profile.CONSOLE_PS3: {
                        sSections = SECTIONS_PS3_DIV_MIDDLE;
                        break;
                    }
                    case Profile.CONSOLE_PS4: {
                        sSections = SECTIONS_PS4_DIV_MIDDLE;
                        break;
                    }
                    case Profile.CONSOLE_XBOX360: {
                        sSections = SECTIONS_XBOX360_DIV_MIDDLE;
                        break;
                    }
                    case Profile.CONSOLE_XBOXONE: {
                        sSections = SECTIONS_XBOXONE_DIV_MIDDLE;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (consoleType) {
                    case Profile.CONSOLE_PS3: {
                        sSections = SECTIONS_PS3_DIV_RIGHT;
                        break;
                    }
                    case Profile.CONSOLE_PS4: {
                        sSections = SECTIONS_PS4_DIV_RIGHT;
                        break;
                    }
                    case Profile.CONSOLE_XBOX360: {
                        sSections = SECTIONS_XBOX360_DIV_RIGHT;
                        break;
                    }
                    case Profile.CONSOLE_XBOXONE: {
                        sSections = SECTIONS_XBOXONE_DIV_RIGHT;
                        break;
                    }
                }

                // Macro mode overrides the console choice here with the same right-hand groups
                // plus SECTION_Right_Movement.
                if (sIsMacroMapping == 1) {
                    sSections = SECTIONS_MACRO_DIV_RIGHT;
                }
                break;
            }
            default: {
                // use all
                switch (consoleType) {
                    case Profile.CONSOLE_PS3: {
                        sSections = SECTIONS_PS3_ALL;
                        break;
                    }
                    case Profile.CONSOLE_PS4: {
                        sSections = SECTIONS_PS4_ALL;
                        break;
                    }
                    case Profile.CONSOLE_XBOX360: {
                        sSections = SECTIONS_XBOX360_ALL;
                        break;
                    }
                    case Profile.CONSOLE_XBOXONE: {
                        sSections = SECTIONS_XBOXONE_ALL;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Goes through prepareList, so it also reloads images, rebuilds the list and clears an active
     * macro mode.
     */
    public static void changeDivision(int index) {
        prepareList(index);
    }

    public static int getDivisioinIndex() {
        return sDivisioinIndex;
    }
}
