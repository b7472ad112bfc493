/*
 * Singleton that holds the device identity, taken from the device-info reply, and the device's
 * 57-byte system block. ParseDeviceInfo and ParseStructure decode replies into fields and clamp
 * out-of-range values; GetUpdatedStructure encodes the fields back. The Update methods push parsed
 * values into the device group, the in-use group held by Manager and the Settings singleton; the
 * Prepare methods pull them back before an upload. Firmware revision 259 decides how the group
 * version is handled, so ParseDeviceInfo should run before ParseStructure and GetUpdatedStructure.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;

import java.util.Arrays;

public class DeviceSystem {
    /**
     * These are offsets within the 57-byte system block.
     */
    private static final int POSB_PROFILE_AMOUNT = 0;
    private static final int POSB_STARTUP_ID = 1;
    private static final int POSW_PROFILE_LENGTH = 2;
    private static final int POSW_STRUCT_VERSION = 10;
    private static final int POSW_KEYBOARD_ID = 4;
    private static final int POSW_LANGUAGE_ID = 6;
    private static final int POSW_MOUSE_DPI = 12;
    private static final int POSB_BEEP_ENABLE = 8;
    private static final int POSB_MAPPING_ALL = 9;

    /**
     * These are offsets within the device-info reply.
     */
    private static final int POSB_ACK = 0;
    private static final int POSB_DEVICE_TYPE = 1;
    private static final int POSB_DEVICE_VERSION = 2;
    private static final int POSW_DEVICE_REVERSION = 3;
    private static final int POSS_MODEL_NAME = 5;
    private static final int POSB_PROTOCOL_VERSION = 21;
    private static final int POS_MODEL_SUBID = 22;
    public static final int SIZE_OF_STRUCTURE = 57;
    private static final String GAME_MODEL_NAME = "CS410";

    private static DeviceSystem mySystem = new DeviceSystem();
    /**
     * This one buffer is reused: GetUpdatedStructure returns it, so a later call overwrites any
     * array a caller still holds.
     */
    private byte[] mDataStructure = new byte[SIZE_OF_STRUCTURE];

    public boolean mNeedReset;
    public Group mDeviceGroup = new Group();

    //  From GET_DEVICEINFO
    public byte mDeviceType;
    public byte mFirmwareVersion = 0;
    public short mFirmwareReversion = 0;
    public String mModelName = "";
    public byte mModelSubId = 0;
    public byte mProtocolVerion;

    // From Reading device
    public byte mProfileAmount;
    public byte mStartupID;
    private short mProfileLength;
    public short mGroupVersion;
    public short mKeyboardId;
    public short mLanguageId;
    public boolean mBeepEnable;
    public boolean mIsMappingAll;
    public short mMouseDpi;

    public static DeviceSystem GetInstance() {
        return mySystem;
    }

    private DeviceSystem() {
    }

    /**
     * The model name is read as 16 UTF-8 bytes from offset 5, and a sub-ID of 0xFF is stored as 0.
     */
    public void ParseDeviceInfo(byte[] bytesStructure) {
        mDeviceType = bytesStructure[POSB_DEVICE_TYPE];
        mFirmwareVersion = bytesStructure[POSB_DEVICE_VERSION];
        mFirmwareReversion = ExtConverter.ToUInt16(bytesStructure, POSW_DEVICE_REVERSION);
        mModelName = ExtConverter.ToUTF8String(bytesStructure, POSS_MODEL_NAME, 16);
        mProtocolVerion = bytesStructure[POSB_PROTOCOL_VERSION];

        mModelSubId = bytesStructure[POS_MODEL_SUBID];
        if (mModelSubId == (byte)0xFF)
            mModelSubId = 0;
    }

    /**
     * Returns -1 unless the model name is exactly "CS410"; otherwise it returns the sub-ID, so
     * "CS410" with sub-ID 2 gives 2.
     */
    public int VerifyDeviceInfo() {
        int errorCode = -1;
        if (mModelName.equals(GAME_MODEL_NAME))
            errorCode = mModelSubId;

        return errorCode;
    }

    public void ParseStructure(byte[] bytesStructure) {
        ParseStructure(bytesStructure, 0);
    }

    public void ParseStructure(byte[] bytesStructure, int startIndex) {
        mNeedReset = false;

        // At most 57 bytes are copied; shorter input leaves the tail of the buffer holding earlier
        // contents.
        int length = Math.min(SIZE_OF_STRUCTURE, bytesStructure.length-startIndex);
        System.arraycopy(bytesStructure, startIndex, mDataStructure, 0, length);
        mProfileAmount = mDataStructure[POSB_PROFILE_AMOUNT];
        // A profile amount above 8 is read as 0, and a startup ID of 8 or more is also read as 0.
        if (mProfileAmount > 8) {
            mProfileAmount = 0;
        }

        mStartupID = mDataStructure[POSB_STARTUP_ID];
        if (mStartupID >= 8) {
            mStartupID = 0;
        }

        mProfileLength = ExtConverter.ToUInt16(mDataStructure, POSW_PROFILE_LENGTH);
        mGroupVersion = ExtConverter.ToUInt16(mDataStructure, POSW_STRUCT_VERSION);
        // With firmware 259 or later, a version of 256 or more becomes 5. With older firmware it
        // becomes 0, and versions 5 to 254 are capped at 4; for example, version 7 on revision 258
        // becomes 4.
        if (mGroupVersion >= 255) {
            if (mFirmwareReversion >= 259)
                mGroupVersion = 5;
            else
                mGroupVersion = 0;
        } else if (mGroupVersion >= 5 && mFirmwareReversion < 259) {
            mGroupVersion = 4;
        }

        mKeyboardId =  ExtConverter.ToUInt16(mDataStructure, POSW_KEYBOARD_ID);
        // Keyboard and language IDs of 0xFF or more fall back to 0.
        if (mKeyboardId >= 0xFF) {
            mKeyboardId = 0;
        }
        mLanguageId = ExtConverter.ToUInt16(mDataStructure, POSW_LANGUAGE_ID);
        if (mLanguageId >= 0xFF) {
            mLanguageId = 0;
        }
        mMouseDpi = ExtConverter.ToUInt16(mDataStructure, POSW_MOUSE_DPI);

        // Beep is stored inverted: a 0 byte means enabled, and mapping-all is on only for exactly
        // 1.
        mBeepEnable = (mDataStructure[POSB_BEEP_ENABLE] == 0);
        mIsMappingAll = (mDataStructure[POSB_MAPPING_ALL] == 1);
    }

    /**
     * Checks the raw bytes kept by the last ParseStructure and only ever sets mNeedReset to true;
     * ParseStructure is what clears it. The keyboard and language checks look at just the single
     * byte at each word's offset.
     */
    public void VerifyStructure() {
        //Profile Amount
        byte byteVerify = mDataStructure[POSB_PROFILE_AMOUNT];
        if (byteVerify > 8) {
            mNeedReset = true;
        }

        // StartupID
        byteVerify = mDataStructure[POSB_STARTUP_ID];
        if (byteVerify >= 8) {
            mNeedReset = true;
        }

        // Keyboard ID
        byteVerify = mDataStructure[POSW_KEYBOARD_ID];
        if (byteVerify == (byte)0xFF) {
            mNeedReset = true;
        }

        // Language ID
        byteVerify = mDataStructure[POSW_LANGUAGE_ID];
        if (byteVerify == (byte)0xFF) {
            mNeedReset = true;
        }

        // Beep Enable
        byteVerify = mDataStructure[POSB_BEEP_ENABLE];
        if (byteVerify > 1) {
            mNeedReset = true;
        }
    }

    public byte[] GetUpdatedStructure() {
        // Zero-filling first means any offset not written below goes out as 0.
        Arrays.fill(mDataStructure, 0, SIZE_OF_STRUCTURE, (byte)0);

        mDataStructure[POSB_PROFILE_AMOUNT] = mProfileAmount;
        mDataStructure[POSB_STARTUP_ID] = mStartupID;
        ExtConverter.WriteBytes(mProfileLength, mDataStructure, POSW_PROFILE_LENGTH);

        // Firmware revision 259 or later always gets group version 5, whatever mGroupVersion
        // holds.
        if (mFirmwareReversion < 259)
            ExtConverter.WriteBytes(mGroupVersion, mDataStructure, POSW_STRUCT_VERSION);
        else
            ExtConverter.WriteBytes((short)5, mDataStructure, POSW_STRUCT_VERSION);

        ExtConverter.WriteBytes(mKeyboardId, mDataStructure, POSW_KEYBOARD_ID);
        ExtConverter.WriteBytes(mLanguageId, mDataStructure, POSW_LANGUAGE_ID);
        ExtConverter.WriteBytes(mMouseDpi, mDataStructure, POSW_MOUSE_DPI);

        // The beep byte is inverted again to match the parse: enabled writes 0.
        mDataStructure[POSB_BEEP_ENABLE] = mBeepEnable ? (byte)0 :(byte) 1;
        mDataStructure[POSB_MAPPING_ALL] = mIsMappingAll ? (byte)1 : (byte)0;

        return mDataStructure;
    }

    /**
     * Rebuilds the device group's eight slots: every slot below the profile amount gets a new
     * empty Profile, and the rest are set to null.
     */
    public void UpdateDeviceGroup() {
        mDeviceGroup.mProfileAmount = mProfileAmount; // amount
        mDeviceGroup.mStartupID = mStartupID; // startup
        mDeviceGroup.mVersion = mGroupVersion;

        for (int cnt=0; cnt<8; cnt++)
        {
            if (cnt<mProfileAmount)
            {
                Profile profile = new Profile();
                mDeviceGroup.mProfiles[cnt] = profile;
            } else {
                mDeviceGroup.mProfiles[cnt] = null;
            }
        }
    }

    /**
     * Group 0 is the device group; any other ID is fetched from Manager. After the reset to
     * version 1 with no profiles, group 0 is pushed into the in-use group, while any other group
     * re-parses its own encoded structure.
     */
    public void ClearDeviceGroup(int groupId) {
        Group group = null;
        if (groupId == 0) {
            group = GetInstance().mDeviceGroup;
        } else {
            group = Manager.getInstance().GetGroup(groupId);
        }

        group.mProfileAmount = 0; // amount
        group.mStartupID = 0; // startup
        group.mVersion = 1;

        for (int cnt=0; cnt< 8; cnt++) {
            group.mProfiles[cnt] = null;
        }

        if (groupId == 0) {
            UpdateInUseGroup();
        } else {
            group.ParseStructure(group.GetUpdatedStructure(), 0);
            group.AvoidDuplicatedHotkey();
        }
    }

    /**
     * Encodes the device group and parses those bytes into the in-use group, then runs hotkey
     * de-duplication on it.
     */
    public void UpdateInUseGroup() {
        Group inuseGroup =  Manager.getInstance().GetInUseGroup();
        inuseGroup.ParseStructure(mDeviceGroup.GetUpdatedStructure(), 0);
        inuseGroup.AvoidDuplicatedHotkey();
    }

    public void UpdateSettings() {
        Settings settings = Settings.GetInstance();
        settings.mKeyboardId = mKeyboardId;
        settings.mLanguageId = mLanguageId;
        settings.mBeepEnable = mBeepEnable;
        settings.mMouseDpi = mMouseDpi;
    }

    public void PrepareUploadGroup() {
        mProfileAmount = mDeviceGroup.mProfileAmount;
        mStartupID = mDeviceGroup.mStartupID;
        mGroupVersion = mDeviceGroup.mVersion;
    }

    public void PrepareUploadSettings() {
        Settings settings = Settings.GetInstance();
        mKeyboardId = settings.mKeyboardId;
        mLanguageId = settings.mLanguageId;
        mBeepEnable = settings.mBeepEnable;
        mMouseDpi = settings.mMouseDpi;
    }

    /**
     * Only device types below 3 get the mouse DPI default of 2000; other types keep their current
     * value.
     */
    public void PatchVersion(int deviceType) {
        // change the default value
        if (deviceType < 5 && deviceType < 3) {
            mMouseDpi = 2000;
        }
    }
}
