/*
 * Holds up to eight profiles plus group-level settings, and converts them to and from a 9216-byte
 * little-endian block made of a 1024-byte attribute area and eight 1024-byte profile slots.
 * ParseStructure copies raw bytes into the cached buffer mDataStructure, rebuilds the profile
 * array from it and then repairs hotkeys. GetUpdatedStructure rewrites that same buffer from the
 * current fields. Profiles stay packed at the front of mProfiles, with mProfileAmount counting
 * them, and each profile's mConfigId is set to its index when it is added or shifted. ComparesTo
 * reads the cached buffers, so its result depends on whether they were rebuilt since the last
 * edit.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtCalculate;
import com.syvira.gamepademulator.common.ExtConverter;

import java.util.Arrays;

/**
 * Group definition, structure data, with serial methods
 *   Little-Endian
 *   Offset : 0 => profile amount(max 8)                  (Uint8)
 *        1 => startup profile id                         (Uint8)
 *        2 - 3 => real length of a profile               (Uint16)
 *        4 - 5 => keyboard id                            (Uint16)
 *        6 - 7 => keymap language id                     (Uint16)
 *        8 - 8 => BeepEnable                             (Uint8)
 *        9 => reserve01                                  (Uint8)
 *        10-11 => structure version                      (Uint16)
 *        12-13 => mouse dpi                              (Uint16)
 *        14 - 511 => reserved area
 *        512 - 1023 => reserved area
 *        1024 - inf => profile list
 */
public class Group {
    /*******************************************************************
     **************************    Fields     **************************
     *******************************************************************/
    private static final int LENGTH_PROFILE = 1024;

    public static final int NUM_OF_LIMIT_GROUPS = 3;

    public static final int NUM_OF_PROFILES = 8;
    public static final int NUM_OF_GROUPS = 32;

    /**
     * Eight slots of 1024 bytes plus the 1024-byte attribute area give 9216 bytes, the same size
     * GroupBody copies.
     */
    public static final int SIZE_OF_STRUCTURE = NUM_OF_PROFILES * LENGTH_PROFILE + 1024;

    private static final int LENGTH_ATTR = 1024;

    private static final int POSB_PROFILE_AMOUNT = 0;
    private static final int POSB_STARTUP_ID = 1;
    private static final int POSW_PROFILE_LENGTH = 2;
    private static final int POSW_KEYBOARD_ID = 4;
    private static final int POSW_LANGUAGE_ID = 6;
    private static final int POSB_BEEP_ENABLE = 8;
    private static final int POSB_RESERVE01 = 9;
    private static final int POSW_STRUCT_VERSION = 10;
    private static final int POSW_MOUSE_DPI = 12;

    private static final int POSZ_ADDITION_START = 512;
    private static final int POSZ_PROFILES_START = 1024;

    /**
     * This scratch array is reused and returned by getProfilesMapArray. Each call overwrites it,
     * so a caller still holding an earlier result will see it change.
     */
    private int[] mIndexes = new int[NUM_OF_PROFILES];

    /**
     * Holds the byte image from the last parse or build, shared by ParseStructure,
     * GetUpdatedStructure, GetStructureBytes and ComparesTo.
     */
    private byte[] mDataStructure = new byte[SIZE_OF_STRUCTURE];
    public Profile[] mProfiles = new Profile[NUM_OF_PROFILES];
    public byte mProfileAmount = 0;
    public byte mStartupID;
    private short mProfileLength;
    public short mVersion;

    /*******************************************************************
     *************************   Constructor   *************************
     *******************************************************************/
    public Group() {
        int cnt;
        for (cnt = 0; cnt < NUM_OF_PROFILES; cnt++) {
            mProfiles[cnt] = null;
        }
    }


    /*******************************************************************
     **************************   Methods    ***************************
     *******************************************************************/
    public void ParseStructure(byte[] binData, int src) {
        // At most 9216 bytes are copied. If the source has fewer bytes left, only those are copied
        // and the rest of the buffer keeps its previous contents.
        int copyLength = Math.min(SIZE_OF_STRUCTURE, binData.length - src);
        System.arraycopy(binData, src, mDataStructure, 0, copyLength);

        mProfileAmount = mDataStructure[POSB_PROFILE_AMOUNT];
        // The amount byte is signed. A count above 8 is treated as an empty group.
        if (mProfileAmount > NUM_OF_PROFILES) {
            mProfileAmount = 0;
        }

        mStartupID = mDataStructure[POSB_STARTUP_ID];
        if (mStartupID >= NUM_OF_PROFILES) {
            mStartupID = 0;
        }

        mProfileLength = ExtConverter.ToUInt16(mDataStructure, POSW_PROFILE_LENGTH);
        mVersion = ExtConverter.ToUInt16(mDataStructure, POSW_STRUCT_VERSION);
        // A version of 255 or more falls back to 0 before it is passed to each profile's
        // PatchVersion.
        if (mVersion >= 0xFF) {
            mVersion = 0;
        }

        // orderID packs kept profiles to the front, so a rejected slot leaves no gap. For example,
        // if slot 1 of 3 is rejected, slot 2 moves to index 1 and the amount becomes 2. A profile
        // is kept only when its VerifyStructure returns false.
        byte orderID = 0;
        for (int cnt = 0; cnt < NUM_OF_PROFILES; cnt++) {
            mProfiles[cnt] = null;

            if (cnt < mProfileAmount) {
                Profile tempProfile = new Profile();
                tempProfile.ParseStructure(mDataStructure,  POSZ_PROFILES_START + cnt * LENGTH_PROFILE);

                if (tempProfile.VerifyStructure() == false) {
                    tempProfile.PatchVersion(mVersion);
                    mProfiles[orderID++] = tempProfile;
                }
            }
        }

        mProfileAmount = orderID;

        // Hotkey repair runs last so that it sees only the kept, packed profiles.
        AvoidDuplicatedHotkey();
    }

    public void PatchVersion(int version) {
    }

    public byte[] GetUpdatedStructure() {
        // The buffer is filled with 0xFF first because only the amount, startup id, profile length
        // and version are written below. The keyboard, language, beep, reserve and DPI bytes, the
        // reserved areas and every unfilled slot therefore come out as 0xFF.
        Arrays.fill(mDataStructure, 0, SIZE_OF_STRUCTURE, (byte) 0xFF);

        mDataStructure[POSB_PROFILE_AMOUNT] = mProfileAmount;
        mDataStructure[POSB_STARTUP_ID] = mStartupID;
        ExtConverter.WriteBytes(mProfileLength, mDataStructure, POSW_PROFILE_LENGTH);
        // The version is always written as 5, whatever mVersion holds.
        ExtConverter.WriteBytes(5, mDataStructure, POSW_STRUCT_VERSION);

        int destPos = POSZ_PROFILES_START;
        // A null entry still advances destPos, so that 1024-byte slot stays 0xFF and later
        // profiles keep their positions.
        for (int cnt = 0; cnt < mProfileAmount; cnt++) {
            if (mProfiles[cnt] != null) {
                byte[] singleStructure = mProfiles[cnt].GetUpdatedStructure();
                System.arraycopy(singleStructure, 0, mDataStructure, destPos, LENGTH_PROFILE);
            }

            destPos += LENGTH_PROFILE;
        }

        return mDataStructure;
    }

    public byte[] GetStructureBytes() {
        return mDataStructure;
    }

    /**
     * The new profile is appended at the end, so its id equals the previous count. The method
     * returns -1 when all 8 slots are full or the hotkey is outside 1 to 8. Hotkeys already used
     * by other profiles are not checked here.
     */
    public int AddProfile(Profile profile, byte hotkey) {
        int newProfileId = mProfileAmount;
        if (newProfileId < NUM_OF_PROFILES) {
            if (hotkey > 0 && hotkey <= 8) {
                profile.mHotkey = hotkey;
                profile.mConfigId = mProfileAmount;
                mProfiles[newProfileId] = profile;
                mProfileAmount++;
            } else {
                newProfileId = -1;
            }
        } else {
            newProfileId = -1;
        }

        return newProfileId;
    }

    public int DeleteProfile(int configid) {
        if (configid < mProfileAmount && mProfileAmount > 0) {
            // Later profiles shift down one slot, and each mConfigId is renumbered to match its
            // new index.
            for (int cnt = configid; cnt + 1 < mProfileAmount; cnt++) {
                mProfiles[cnt] = mProfiles[cnt + 1];
                mProfiles[cnt].mConfigId = (byte) cnt;
            }

            mProfileAmount--;
            mProfiles[mProfileAmount] = null;

            // This keeps the startup id on the same profile: with startup 3, deleting profile 1
            // makes it 2, and deleting the startup profile itself resets it to 0. The method
            // returns the new count, or -1 when configid is not below the count.
            if (configid == mStartupID) {
                mStartupID = 0;
            } else if (configid < mStartupID) {
                mStartupID--;
            }

            return mProfileAmount;
        } else {
            return -1;
        }
    }

    public Profile GetProfile(int configid) {
        if (configid < mProfileAmount && mProfileAmount > 0) {
            return mProfiles[configid];
        } else {
            return null;
        }
    }

    /**
     * Returns the first profile with this hotkey, or null if none has it. After a parse,
     * AvoidDuplicatedHotkey has already made the hotkeys distinct.
     */
    public Profile FindProfile(byte hotkey) {
        for (int cnt = 0; cnt < mProfileAmount; cnt++) {
            if (mProfiles[cnt].mHotkey == hotkey) {
                return mProfiles[cnt];
            }
        }

        return null;
    }

    public boolean ComparesTo(Group parent, boolean forceCompare) {
        boolean ret = true;

        // Without forceCompare, the cached buffers from the last parse or build are compared, and
        // these may not reflect later field changes.
        if (forceCompare) {
            GetUpdatedStructure();
            parent.GetUpdatedStructure();
        }

        byte[] parentData = parent.GetStructureBytes();

        if (ret) {
            // Only the first 512 bytes of the attribute area are compared. The profiles are then
            // compared index by index, so parent must hold at least as many profiles as this
            // group.
            ret = ExtCalculate.ArrayEqual(mDataStructure, parentData, 0, POSZ_ADDITION_START);
        }

        if (ret) {
            for (int cnt = 0; cnt < mProfileAmount; cnt++) {
                if (mProfiles[cnt].ComparesTo(parent.mProfiles[cnt], false) == false) {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }

    public void ResetToDefault() {
        byte[] dummy = new byte[SIZE_OF_STRUCTURE];
        // Parsing an all-zero buffer clears the group: the amount, startup id and version become 0
        // and every slot becomes null. Four default profiles are then added with hotkeys 1 to 4.
        ParseStructure(dummy, 0);

        Profile tempProfile = new Profile();
        tempProfile.GetDefaultPs3Profile();
        tempProfile.mName = "Profile 1";
        AddProfile(tempProfile, (byte) 1);

        tempProfile = new Profile();
        tempProfile.GetDefaultXbox360Profile();
        tempProfile.mName = "Profile 2";
        AddProfile(tempProfile, (byte) 2);

        tempProfile = new Profile();
        tempProfile.GetDefaultXboxOneProfile();
        tempProfile.mName = "Profile 3";
        AddProfile(tempProfile, (byte) 3);

        tempProfile = new Profile();
        tempProfile.GetDefaultPs4Profile();
        tempProfile.mName = "Profile 4";
        AddProfile(tempProfile, (byte) 4);
    }

    /**
     * Maps each hotkey to its profile index: entry hotkey-1 holds the index, or -1 where no
     * profile uses that hotkey. Hotkeys must be in 1 to 8, as AvoidDuplicatedHotkey ensures after
     * a parse, or the indexing fails.
     */
    public int[] getProfilesMapArray() {
        int cnt;
        for (cnt = 0; cnt < NUM_OF_PROFILES; cnt++) {
            mIndexes[cnt] = -1;
        }

        for (cnt = 0; cnt < mProfileAmount; cnt++) {
            mIndexes[mProfiles[cnt].mHotkey - 1] = cnt;
        }

        return mIndexes;
    }

    public void AvoidDuplicatedHotkey() {
        byte[] reference = new byte[NUM_OF_PROFILES];
        for (int cnt = 0; cnt < reference.length; cnt++) {
            reference[cnt] = 0;
        }

        int cnt = 0;

        // Scan profile list for duplicated or overflow hotkey
        for (cnt = 0; cnt < mProfileAmount; cnt++) {
            if (mProfiles[cnt].mHotkey > 57) { // bring hotkeys stored with an offset back into range
                mProfiles[cnt].mHotkey -= 57;
            }

            // Any hotkey still outside 1 to 8 is forced to 1, so reference can be indexed by
            // hotkey-1. For example, 58 becomes 1 through the step above and 0 becomes 1 here.
            if (mProfiles[cnt].mHotkey > NUM_OF_PROFILES || mProfiles[cnt].mHotkey <= 0) {
                mProfiles[cnt].mHotkey = 1;
            }

            reference[mProfiles[cnt].mHotkey - 1]++;
        }

        // In this second pass the first profile holding a shared hotkey keeps it and marks that
        // count as 0xFF, and each later holder takes the lowest unused hotkey. For example,
        // hotkeys 1,1,3 give counts 2,0,1: profile 0 keeps 1, profile 1 becomes 2, and profile 2
        // keeps 3.
        for (cnt = 0; cnt < mProfileAmount; cnt++) {
            if (reference[mProfiles[cnt].mHotkey - 1] == (byte) 0xFF) {
                // Has duplicated hotkeys
                for (int cntprime = 0; cntprime < NUM_OF_PROFILES; cntprime++) {
                    if (reference[cntprime] == 0) { // Unused hotkey
                        mProfiles[cnt].mHotkey = (byte)(cntprime + 1);
                        reference[cntprime] = 1;
                        break;
                    }
                }
            } else if (reference[mProfiles[cnt].mHotkey - 1] > 1) {
                reference[mProfiles[cnt].mHotkey - 1] = (byte) 0xFF;
            }
        }
    }
}
