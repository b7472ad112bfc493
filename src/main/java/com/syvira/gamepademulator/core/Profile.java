package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtCalculate;
import com.syvira.gamepademulator.common.ExtConverter;

import java.util.Arrays;
import java.util.UUID;

public class Profile
{
	// Console types
	public static final byte CONSOLE_PS3 = 0x00;
	public static final byte CONSOLE_XBOX360 = 0x01;
	public static final byte CONSOLE_XBOXONE = 0x02;
	public static final byte CONSOLE_PS4 = 0x03;
	
	public static final String CONSOLE_NAME_PS3 = "PS3";
	public static final String CONSOLE_NAME_XBOX360 = "XBOX 360";
	public static final String CONSOLE_NAME_XBOXONE = "XBOX ONE";
	public static final String CONSOLE_NAME_PS4 = "PS4";
	
	public static final int SIZE_OF_STRUCTURE = 1024;	// Structure of ActiveConfig must be 1024 bytes
	
	public static final int LENGTH_PROFILE_NAME = 32;	// Max length is 32 bytes

	public static final byte DEADZONE_SHAPE_AUTO = 0; // 000
	public static final byte DEADZONE_SHAPE_CIRCULAR = 2; // 010
	public static final byte DEADZONE_SHAPE_SQUARE = 4; // 100

	public static final int NUM_OF_POINTS = 24;
	
	public byte mConfigId;
	public byte mPictureId;
	public String mName;
	
	/**
	 * Holds the last parsed or rebuilt bytes. The public fields are the working copy, and the two
	 * are synchronised only by ParseStructure and GetUpdatedStructure.
	 */
	private byte[] mDataStructure = new byte[SIZE_OF_STRUCTURE];

	public byte[] mHipBallisticsPoints = new byte[NUM_OF_POINTS];
	public byte[] mAdsBallisticsPoints = new byte[NUM_OF_POINTS];
	
	/**
	 * Entries stay null until ParseStructure or a reset fills them; GetUpdatedStructure writes
	 * null entries as 0xFF.
	 */
	public ControllerButton[] mButtons = new ControllerButton[50];
	public MacroInfo[] mMacros = new MacroInfo[8];
	
	public TurnAssist mTurnAssist;
	
	// Constructor
	public Profile()
	{
		
	}
	
	// Parser
	public void ParseStructure(byte[] bytesStructure)
	{
		ParseStructure(bytesStructure, 0);
	}
	
	public void ParseStructure(byte[] bytesStructure, int offset)
	{
		int nPos;
		
		// Copy data structure from bytes read
		int nLength = Math.min(SIZE_OF_STRUCTURE, bytesStructure.length - offset);
		
		// If fewer than 1024 bytes remain after offset, only those are copied and the tail of the
		// buffer keeps whatever it held before. An offset past the end gives a negative length,
		// which System.arraycopy rejects with an exception.
		System.arraycopy(bytesStructure, offset, mDataStructure, 0, nLength);
		
		// General Info
		mConfigId = mDataStructure[POSB_CONFIG_ID];
		mPictureId = mDataStructure[POSB_PICTURE_ID];
		mCoverGuid = ExtConverter.GetUUID(mDataStructure, POSZ_COVER_GUID);
		
		mConsoleType = mDataStructure[POSB_CONSOLE_TYPE];
		// Console bytes 4..127 become PS3. Negative bytes such as 0xFF pass through unchanged, and
		// VerifyStructure reports 0xFF as invalid.
		if (mConsoleType > CONSOLE_PS4)
		mConsoleType = CONSOLE_PS3;
		
		// On read, stored hotkeys above 0x39 have 0x39 subtracted, so 0x3B becomes 2. Byte values
		// 0x80..0xFF are negative in Java and are not reduced. They fall to the range check below,
		// which forces anything outside 1..8 to 1.
		mHotkey = mDataStructure[POSB_HOTKEY];
		// Convert F0 to All consoles same hotkey
		if (mHotkey > HOTKEY_F0)
		mHotkey -= HOTKEY_F0;
		if (mHotkey > 8 || mHotkey <= 0)
		mHotkey = 1;
		
		mGameId = ExtConverter.ToUInt16(mDataStructure, POSW_GAME_ID);
		mName = ExtConverter.ToUTF8String(mDataStructure, POSS_CONFIG_NAME, LENGTH_PROFILE_NAME);
		
		// Config Info
		mIsMouseInvent = mDataStructure[POSB_INVERT_MOUSE] == (byte)1;
		mIsRightAnalog = mDataStructure[POSB_ANALOG] == (byte)1;
		
		mHipSensitivityX = ExtConverter.ToUInt16(mDataStructure, POSW_HIP_SENSITIVITY_X);
		if (mHipSensitivityX > HIP_SENSITIVITY_MAX)
		mHipSensitivityX = HIP_SENSITIVITY_DEFAULT;
		mHipSensitivityY = ExtConverter.ToUInt16(mDataStructure, POSW_HIP_SENSITIVITY_Y);
		if (mHipSensitivityY > HIP_SENSITIVITY_MAX)
		mHipSensitivityY = HIP_SENSITIVITY_DEFAULT;
		mHipSmart = mDataStructure[POSB_HIP_SMART];
		// Bit 0 set means unlocked. For example, flag byte 0x05 gives unlock true and shape 4
		// (square).
		mHipFlagUnlock = ((mDataStructure[POSB_HIP_SENSITIVITY_FLAG] & BITS_FLAG_SENSITIVITY_LOCK) == 1);
		
		mHipDiagonalAcceleration = mDataStructure[POSB_HIP_DIAGONAL_ACCELERATION];
		if (mHipDiagonalAcceleration > DIAGONAL_ACCELERATION_MAX || mHipDiagonalAcceleration < DIAGONAL_ACCELERATION_MIN)
		mHipDiagonalAcceleration = HIP_DIAGONAL_ACCELERATION_DEFAULT;
		
		mHipAccelExponent = mDataStructure[POSB_HIP_ACCEL_EXPONENT];
		if (mHipAccelExponent > EXPONENT_MAX || mHipAccelExponent < EXPONENT_MIN)
		mHipAccelExponent = HIP_EXPONENT_DEFAULT;
		
		mHipBallisticsEnable = mDataStructure[POSB_HIP_BALLISTICS_ENABLE] == (byte)1;
		mHipBallisticsShape = mDataStructure[POSB_HIP_BALLISTICS_SHAPE];
		
		System.arraycopy(mDataStructure, POSZ_HIP_BALLISTICS_POINTS, mHipBallisticsPoints, 0, NUM_OF_POINTS);

		mHipFlagDeadzoneShape = (byte)(mDataStructure[POSB_HIP_SENSITIVITY_FLAG] & BITS_FLAG_DEADZONE_SHAPE);
		mHipDeadzoneX = mDataStructure[POSB_HIP_DEADZONE_X];
		mHipDeadzoneY = mDataStructure[POSB_HIP_DEADZONE_Y];
		mHipDeadzone45 = mDataStructure[POSB_HIP_DEADZONE_45];
		// Only deadzone X is range-checked. When X exceeds 100, the whole deadzone set, including
		// the shape bits, reverts to defaults so the values stay consistent.
		if (mHipDeadzoneX > DEADZONE_X_MAX)
		{
			mHipFlagDeadzoneShape = 0;
			mHipDeadzoneX = DEADZONE_X_DEFAULT;
			mHipDeadzoneY = DEADZONE_Y_DEFAULT;
			mHipDeadzone45 = DEADZONE_45_DEFAULT;
		}
		
		mAdsEnable = mDataStructure[POSB_ADS_ENABLE] == (byte)1;
		mAdslaunchButton = mDataStructure[POSB_ADS_LAUNCH_BUTTON];
		// Zero and 0xFF (read as -1) both mean unset, and are replaced by launch button 5.
		if (mAdslaunchButton == 0 || mAdslaunchButton == -1) mAdslaunchButton = ADS_LAUNCH_DEFAULT;
		mAdsDelay = ExtConverter.ToUInt16(mDataStructure, POSW_ADS_DELAY);
		if (mAdsDelay > ADS_DELAY_MAX)
		mAdsDelay = ADS_DELAY_DEFAULT;
		mAdsSensitivityX = ExtConverter.ToUInt16(mDataStructure, POSW_ADS_SENSITIVITY_X);
		if (mAdsSensitivityX > ADS_SENSITIVITY_MAX)
		mAdsSensitivityX = ADS_SENSITIVITY_DEFAULT;
		mAdsSensitivityY = ExtConverter.ToUInt16(mDataStructure, POSW_ADS_SENSITIVITY_Y);
		if (mAdsSensitivityY > ADS_SENSITIVITY_MAX)
		mAdsSensitivityY = ADS_SENSITIVITY_DEFAULT;

		mAdsSmart = mDataStructure[POSB_ADS_SMART];
		mAdsFlagUnlock = ((mDataStructure[POSB_ADS_SENSITIVITY_FLAG] & BITS_FLAG_SENSITIVITY_LOCK) == 1);
		
		mAdsDiagonalAcceleration = mDataStructure[POSB_ADS_DIAGONAL_ACCELERATION];
		if (mAdsDiagonalAcceleration > DIAGONAL_ACCELERATION_MAX || mAdsDiagonalAcceleration < DIAGONAL_ACCELERATION_MIN)
		mAdsDiagonalAcceleration = ADS_DIAGONAL_ACCELERATION_DEFAULT;
		
		mAdsAccelExponent = mDataStructure[POSB_ADS_ACCEL_EXPONENT];
		if (mAdsAccelExponent > EXPONENT_MAX || mAdsAccelExponent < EXPONENT_MIN)
		mAdsAccelExponent = ADS_EXPONENT_DEFAULT;
		
		mAdsBallisticsEnable = mDataStructure[POSB_ADS_BALLISTICS_ENABLE] == (byte)1;
		mAdsBallisticsShape = mDataStructure[POSB_ADS_BALLISTICS_SHAPE];
		System.arraycopy(mDataStructure, POSZ_ADS_BALLISTICS_POINTS, mAdsBallisticsPoints, 0, NUM_OF_POINTS);
		
		mAdsFlagDeadzoneShape = (byte)(mDataStructure[POSB_ADS_SENSITIVITY_FLAG] & BITS_FLAG_DEADZONE_SHAPE);
		mAdsDeadzoneX = mDataStructure[POSB_ADS_DEADZONE_X];
		mAdsDeadzoneY = mDataStructure[POSB_ADS_DEADZONE_Y];
		mAdsDeadzone45 = mDataStructure[POSB_ADS_DEADZONE_45];
		if (mAdsDeadzoneX > DEADZONE_X_MAX)
		{
			mAdsFlagDeadzoneShape = 0;
			mAdsDeadzoneX = DEADZONE_X_DEFAULT;
			mAdsDeadzoneY = DEADZONE_Y_DEFAULT;
			mAdsDeadzone45 = DEADZONE_45_DEFAULT;
		}
		
		// Buttons Info
		nPos = POSZ_BUTTONS_LIST;
		// 50 buttons of 6 bytes each occupy 100..399.
		for (int cnt = 0; cnt < 50; ++cnt)
		{
			mButtons[cnt] = new ControllerButton(mDataStructure, nPos);
			nPos += ControllerButton.SIZE_OF_STRUCTURE;
		}
		
		// Macros Info
		nPos = POSZ_MACRO_LIST;
		// Only 8 of the 25 macro slots are read, covering 400..559.
		for (int cnt = 0; cnt < 8; ++cnt)
		{
			mMacros[cnt] = new MacroInfo(mDataStructure, nPos);
			nPos += MacroInfo.SIZE_OF_STRUCTURE;
		}
		
		// Turn Assist Info
		mTurnAssist = new TurnAssist(mDataStructure, POSZ_TURN_ASSIST);

		mAnalogSwapEnable = mDataStructure[POSB_ANALOG_SWAP_ENABLE] == (byte)1;
		mAnalogSwapHotkey = mDataStructure[POSB_ANALOG_SWAP_HOTKEY];
	}
	
	// Returns true when the structure looks invalid
	public boolean VerifyStructure()
	{
		// Verify some of data
		if (mDataStructure[POSB_CONSOLE_TYPE] == (byte)0xFF) return true;
		
		// Convert F0 to All consoles same hotkey
		int nHotKey = mDataStructure[POSB_HOTKEY];
		if (nHotKey > HOTKEY_F0)
		nHotKey -= HOTKEY_F0;
		
		// This mirrors the hotkey rule in ParseStructure, so a hotkey that parsing would force to
		// 1 is reported as invalid here.
		if (nHotKey > 8 || nHotKey <= 0) return true;
		
		// Byte comparisons are signed, so the "> 1" tests below fail only for 0x02..0x7F.
		byte byteVerify = mDataStructure[POSB_HIP_BALLISTICS_ENABLE];
		if (byteVerify > 1) return true;

		if (mDataStructure[POSB_ADS_ENABLE] > 1) return true;
		if (mDataStructure[POSB_INVERT_MOUSE] > 1) return true;
		
		return false;
	}
	
	// To bytes
	public byte[] GetStructureBytes()
	{
		// Returns the internal buffer itself, so writes by the caller change this profile's stored
		// bytes.
		return mDataStructure;
	}
	
	/**
	 * Rebuilds the whole buffer from the fields. Every byte no field owns becomes 0xFF, so bytes
	 * read by ParseStructure that no field maps are not kept. This also changes the profile
	 * itself: default-like ballistics curves are reset and button indices are renumbered.
	 */
	public byte[] GetUpdatedStructure()
	{
		// Buffer map as written here: 0..99 general and config, 100..399 buttons, 400..899 macro
		// area, 900..903 turn assist, 904..939 scalar fields. Bytes 940..1023 stay 0xFF.
		int nPos;
		
		// Data Structure Buffer
		Arrays.fill(mDataStructure, (byte)0xFF);
		
		// General Info
		mDataStructure[POSB_CONFIG_ID] = mConfigId;
		mDataStructure[POSB_PICTURE_ID] = mPictureId;
		ExtConverter.WriteBytes(mCoverGuid, mDataStructure, POSZ_COVER_GUID);
		mDataStructure[POSB_CONSOLE_TYPE] = mConsoleType;
		
		// This is the inverse of the read in ParseStructure. For example, hotkey 2 is stored as
		// 0x3B, and 0 is stored as 0.
		mDataStructure[POSB_HOTKEY] = (byte)(mHotkey > 0 ? mHotkey + HOTKEY_F0 : 0);
		ExtConverter.WriteBytes(mGameId, mDataStructure, POSW_GAME_ID);
		ExtConverter.UTF8GetBytes(mName, mDataStructure, POSS_CONFIG_NAME,LENGTH_PROFILE_NAME);
		
		// Config Info
		mDataStructure[POSB_INVERT_MOUSE] = (byte)(mIsMouseInvent ? 1 : 0);
		mDataStructure[POSB_ANALOG] = (byte)(mIsRightAnalog ? 1 : 0);
		
		ExtConverter.WriteBytes(mHipSensitivityX, mDataStructure, POSW_HIP_SENSITIVITY_X);
		ExtConverter.WriteBytes(mHipSensitivityY, mDataStructure, POSW_HIP_SENSITIVITY_Y);
		mDataStructure[POSB_HIP_SMART] = mHipSmart;
		
		// The shape value keeps bit 0 clear: it was masked with 0x0E on parse, and the shape
		// constants are even. So the XOR below sets the unlock bit rather than toggling it off.
		mDataStructure[POSB_HIP_SENSITIVITY_FLAG] = mHipFlagDeadzoneShape;
		if (mHipFlagUnlock) mDataStructure[POSB_HIP_SENSITIVITY_FLAG] ^= BITS_FLAG_SENSITIVITY_LOCK;
		
		mDataStructure[POSB_HIP_DIAGONAL_ACCELERATION] = mHipDiagonalAcceleration;
		mDataStructure[POSB_HIP_ACCEL_EXPONENT] = mHipAccelExponent;
		
		// Check Hip Ballistics
		if (mHipBallisticsEnable && mHipBallisticsShape == 1 && mHipBallisticsPoints[0] == 0 && mHipBallisticsPoints[NUM_OF_POINTS - 1] >= 0x7F)
		{
			// Only an enabled shape-1 curve that starts at 0 and ends at 0x7F is replaced. Points
			// are signed bytes, so ">= 0x7F" matches only 127. Its enable flag, shape and all 24
			// points are reset on the live fields, not only in the buffer.
			mHipBallisticsEnable = false;
			mHipBallisticsShape = 0;
			System.arraycopy(Ballistics.DEFAULT_POINTS, 0, mHipBallisticsPoints, 0, NUM_OF_POINTS);
		}
		mDataStructure[POSB_HIP_BALLISTICS_ENABLE] = (byte)(mHipBallisticsEnable ? 1 : 0);
		// Shapes above 6 are written as 0. The field itself is left unchanged.
		mDataStructure[POSB_HIP_BALLISTICS_SHAPE] = (mHipBallisticsShape > 6 ? 0 : mHipBallisticsShape);
		System.arraycopy(mHipBallisticsPoints, 0, mDataStructure, POSZ_HIP_BALLISTICS_POINTS, NUM_OF_POINTS);
		
		mDataStructure[POSB_HIP_DEADZONE_X] = mHipDeadzoneX;
		mDataStructure[POSB_HIP_DEADZONE_Y] = mHipDeadzoneY;
		mDataStructure[POSB_HIP_DEADZONE_45] = mHipDeadzone45;
		
		mDataStructure[POSB_ADS_ENABLE] = (byte)(mAdsEnable ? 1 : 0);
		mDataStructure[POSB_ADS_LAUNCH_BUTTON] = mAdslaunchButton;
		ExtConverter.WriteBytes(mAdsDelay, mDataStructure, POSW_ADS_DELAY);
		ExtConverter.WriteBytes(mAdsSensitivityX, mDataStructure, POSW_ADS_SENSITIVITY_X);
		ExtConverter.WriteBytes(mAdsSensitivityY, mDataStructure, POSW_ADS_SENSITIVITY_Y);
		mDataStructure[POSB_ADS_SMART] = mAdsSmart;
		
		mDataStructure[POSB_ADS_SENSITIVITY_FLAG] = mAdsFlagDeadzoneShape;
		if (mAdsFlagUnlock) mDataStructure[POSB_ADS_SENSITIVITY_FLAG] ^= BITS_FLAG_SENSITIVITY_LOCK;
		
		mDataStructure[POSB_ADS_DIAGONAL_ACCELERATION] = mAdsDiagonalAcceleration;
		mDataStructure[POSB_ADS_ACCEL_EXPONENT] = mAdsAccelExponent;

		// Check Ads Ballistics
		if (mAdsBallisticsEnable && mAdsBallisticsShape == 1 && mAdsBallisticsPoints[0] == 0 && mAdsBallisticsPoints[NUM_OF_POINTS - 1] >= 0x7F)
		{
			mAdsBallisticsEnable = false;
			mAdsBallisticsShape = 0;
			System.arraycopy(Ballistics.DEFAULT_POINTS, 0, mAdsBallisticsPoints, 0, NUM_OF_POINTS);
		}
		mDataStructure[POSB_ADS_BALLISTICS_ENABLE] = (byte)(mAdsBallisticsEnable ? 1 : 0);
		mDataStructure[POSB_ADS_BALLISTICS_SHAPE] = (mAdsBallisticsShape > 6 ? 0 : mAdsBallisticsShape);
		System.arraycopy(mAdsBallisticsPoints, 0, mDataStructure, POSZ_ADS_BALLISTICS_POINTS, NUM_OF_POINTS);
		
		mDataStructure[POSB_ADS_DEADZONE_X] = mAdsDeadzoneX;
		mDataStructure[POSB_ADS_DEADZONE_Y] = mAdsDeadzoneY;
		mDataStructure[POSB_ADS_DEADZONE_45] = mAdsDeadzone45;

		// Buttons Info
		nPos = POSZ_BUTTONS_LIST;
		for (int cnt = 0; cnt < 50; ++cnt)
		{
			if (mButtons[cnt] != null)
			{
				// Before saving to Bytes... Cast Index Byte
				mButtons[cnt].mButtonIndex = (byte)cnt;
				// Each button must serialise to exactly 6 bytes, or it overlaps the next slot. The
				// index written just above keeps the stored index equal to the slot position,
				// whatever it was before.
				ExtConverter.WriteBytes(mButtons[cnt].GetStructureBytes(), mDataStructure, nPos);
			}
			else Arrays.fill(mDataStructure, nPos, nPos + ControllerButton.SIZE_OF_STRUCTURE, (byte)0xFF);
			
			nPos += ControllerButton.SIZE_OF_STRUCTURE;
		}
		
		// Macros Info
		nPos = POSZ_MACRO_LIST;
		// The macro area is 25 slots of 20 bytes (400..899), but only the first 8 come from
		// mMacros. Slots 8..24, and any null entry, are filled with 0xFF.
		for (int cnt = 0; cnt < 25; ++cnt)
		{
			if (cnt < 8 && mMacros[cnt] != null)
			{
				ExtConverter.WriteBytes(mMacros[cnt].GetStructureBytes(), mDataStructure, nPos);
			}
			else Arrays.fill(mDataStructure, nPos, nPos + MacroInfo.SIZE_OF_STRUCTURE, (byte)0xFF);
			
			nPos += MacroInfo.SIZE_OF_STRUCTURE;
		}
		
		// Turn Assist Info
		if (mTurnAssist != null)
		ExtConverter.WriteBytes(mTurnAssist.GetStructureBytes(), mDataStructure, POSZ_TURN_ASSIST);
		else
		Arrays.fill(mDataStructure, POSZ_TURN_ASSIST, POSZ_TURN_ASSIST + 4, (byte)0xFF);
		
		// The turn-assist slot is 4 bytes (900..903), matching the null fill above. The scalars at
		// 904..921 were already written earlier in this method, so turn-assist bytes longer than 4
		// would overwrite them.
		mDataStructure[POSB_ANALOG_SWAP_ENABLE] = (byte)(mAnalogSwapEnable ? 1 : 0);
		mDataStructure[POSB_ANALOG_SWAP_HOTKEY] = mAnalogSwapHotkey;

		return mDataStructure;
	}
	
	/**
	 * The offset is added on write and subtracted on read for hotkeys above it, as in
	 * ParseStructure and GetUpdatedStructure.
	 */
	private static final byte HOTKEY_F0 = (byte)0x39;
	
	// Reset to default
	private Profile ResetToDefault(int conOption)
	{
		// Overwrites this instance and returns it; no new Profile is created. Macros, turn assist,
		// analog swap and button slots 27..49 are left as they were.
		mConfigId= 0;
		mPictureId = 0;
		mCoverGuid = new UUID(0, 0);
		
		mConsoleType = (byte)conOption;
		
		mHotkey = 0;
		mGameId = 0;
		mName = "Generic Game";
		
		mIsMouseInvent = false;
		mIsRightAnalog = false;
		
		mHipSensitivityX = HIP_SENSITIVITY_DEFAULT;
		mHipSensitivityY = HIP_SENSITIVITY_DEFAULT;
		mHipSmart = 22;
		mHipFlagUnlock = false;
		mHipDiagonalAcceleration = HIP_DIAGONAL_ACCELERATION_DEFAULT;
		mHipAccelExponent = HIP_EXPONENT_DEFAULT;
		mHipBallisticsEnable = false;
		mHipBallisticsShape = 0;
		System.arraycopy(Ballistics.DEFAULT_POINTS, 0, mHipBallisticsPoints, 0, NUM_OF_POINTS);
		
		mHipFlagDeadzoneShape = DEADZONE_SHAPE_AUTO;
		mHipDeadzoneX = DEADZONE_X_DEFAULT;
		mHipDeadzoneY = DEADZONE_Y_DEFAULT;
		mHipDeadzone45 = DEADZONE_45_DEFAULT;
		
		mAdsEnable = false;
		mAdslaunchButton = ADS_LAUNCH_DEFAULT;
		mAdsDelay = ADS_DELAY_DEFAULT;
		mAdsSensitivityX = ADS_SENSITIVITY_DEFAULT;
		mAdsSensitivityY = ADS_SENSITIVITY_DEFAULT;
		mAdsSmart = 0;
		mAdsFlagUnlock = false;
		mAdsDiagonalAcceleration = ADS_DIAGONAL_ACCELERATION_DEFAULT;
		mAdsAccelExponent = ADS_EXPONENT_DEFAULT;
		
		mAdsFlagDeadzoneShape = DEADZONE_SHAPE_AUTO;
		mAdsDeadzoneX = DEADZONE_X_DEFAULT;
		mAdsDeadzoneY = DEADZONE_Y_DEFAULT;
		mAdsDeadzone45 = DEADZONE_45_DEFAULT;
		mAdsBallisticsEnable = false;
		mAdsBallisticsShape = 0;
		System.arraycopy(Ballistics.DEFAULT_POINTS, 0, mAdsBallisticsPoints, 0, NUM_OF_POINTS);
		
		SetDefaultMapping(conOption);
		
		return this;
	}
	
	/**
	 * Each of these resets the current object rather than building a separate default.
	 */
	public Profile GetDefaultPs3Profile() { return ResetToDefault(CONSOLE_PS3); }
	public Profile GetDefaultPs4Profile() { return ResetToDefault(CONSOLE_PS4); }
	public Profile GetDefaultXbox360Profile() { return ResetToDefault(CONSOLE_XBOX360); }
	public Profile GetDefaultXboxOneProfile() { return ResetToDefault(CONSOLE_XBOXONE); }
	
	private void SetDefaultMapping(int conOption)
	{
		// Only slots 0..26 are assigned. An unrecognised console value leaves every button
		// unchanged.
		switch (conOption)
		{
		case CONSOLE_XBOX360:
		case CONSOLE_XBOXONE:
			mButtons[0] = new ControllerButton((byte)0x00, (byte)0x00, (byte)0x06, (byte)0x00, (short)1); // D-Pad Up
			mButtons[1] = new ControllerButton((byte)0x01, (byte)0x00, (byte)0x2C, (byte)0x00, (short)1); // D-Pad Down
			mButtons[2] = new ControllerButton((byte)0x02, (byte)0x00, (byte)0x15, (byte)0x00, (short)1); // D-Pad Left
			mButtons[3] = new ControllerButton((byte)0x03, (byte)0x00, (byte)0x09, (byte)0x00, (short)1); // D-Pad Right
			mButtons[4] = new ControllerButton((byte)0x04, (byte)0x01, (byte)0x02, (byte)0x00, (short)1); // Start
			mButtons[5] = new ControllerButton((byte)0x05, (byte)0x00, (byte)0x14, (byte)0x00, (short)1); // Select
			mButtons[6] = new ControllerButton((byte)0x06, (byte)0x01, (byte)0x00, (byte)0x00, (short)1); // L3
			mButtons[7] = new ControllerButton((byte)0x07, (byte)0x00, (byte)0x0A, (byte)0x00, (short)1); // R3
			mButtons[8] = new ControllerButton((byte)0x08, (byte)0x00, (byte)0x2A, (byte)0x00, (short)1); // L1
			mButtons[9] = new ControllerButton((byte)0x09, (byte)0x00, (byte)0x28, (byte)0x00, (short)1); // R1
			mButtons[10] = new ControllerButton((byte)0x0A, (byte)0x00, (byte)0x29, (byte)0x00, (short)1); // L2
			mButtons[11] = new ControllerButton((byte)0x0B, (byte)0x00, (byte)0x51, (byte)0x00, (short)1); // R2
			mButtons[12] = new ControllerButton((byte)0x0C, (byte)0x00, (byte)0x52, (byte)0x00, (short)1); // Up
			mButtons[13] = new ControllerButton((byte)0x0D, (byte)0x00, (byte)0x50, (byte)0x00, (short)1); // Down
			mButtons[14] = new ControllerButton((byte)0x0E, (byte)0x00, (byte)0x4F, (byte)0x00, (short)1); // Left
			mButtons[15] = new ControllerButton((byte)0x0F, (byte)0x00, (byte)0xE1, (byte)0x00, (short)1); // Right
			mButtons[16] = new ControllerButton((byte)0x10, (byte)0x00, (byte)0x1A, (byte)0x00, (short)1); // Triangle
			mButtons[17] = new ControllerButton((byte)0x11, (byte)0x00, (byte)0x04, (byte)0x00, (short)1); // Circle
			mButtons[18] = new ControllerButton((byte)0x12, (byte)0x00, (byte)0x16, (byte)0x00, (short)1); // Cross
			mButtons[19] = new ControllerButton((byte)0x13, (byte)0x00, (byte)0x07, (byte)0x00, (short)1); // Square
			mButtons[20] = new ControllerButton((byte)0x14, (byte)0x00, (byte)0x08, (byte)0x00, (short)1); // G button
			mButtons[21] = new ControllerButton((byte)0x15, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[22] = new ControllerButton((byte)0x16, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[23] = new ControllerButton((byte)0x17, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[24] = new ControllerButton((byte)0x18, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[25] = new ControllerButton((byte)0x19, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[26] = new ControllerButton((byte)0x1A, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			break;
		case CONSOLE_PS3:
			mButtons[0] = new ControllerButton((byte)0x00, (byte)0x00, (byte)0x06, (byte)0x00, (short)1); // D-Pad Up
			mButtons[1] = new ControllerButton((byte)0x01, (byte)0x00, (byte)0x2C, (byte)0x00, (short)1); // D-Pad Down
			mButtons[2] = new ControllerButton((byte)0x02, (byte)0x00, (byte)0x15, (byte)0x00, (short)1); // D-Pad Left
			mButtons[3] = new ControllerButton((byte)0x03, (byte)0x00, (byte)0x09, (byte)0x00, (short)1); // D-Pad Right
			mButtons[4] = new ControllerButton((byte)0x04, (byte)0x01, (byte)0x02, (byte)0x00, (short)1); // Start
			mButtons[5] = new ControllerButton((byte)0x05, (byte)0x00, (byte)0x14, (byte)0x00, (short)1); // Select
			mButtons[6] = new ControllerButton((byte)0x06, (byte)0x01, (byte)0x00, (byte)0x00, (short)1); // L3
			mButtons[7] = new ControllerButton((byte)0x07, (byte)0x00, (byte)0x0A, (byte)0x00, (short)1); // R3
			mButtons[8] = new ControllerButton((byte)0x08, (byte)0x00, (byte)0x2A, (byte)0x00, (short)1); // L1
			mButtons[9] = new ControllerButton((byte)0x09, (byte)0x00, (byte)0x28, (byte)0x00, (short)1); // R1
			mButtons[10] = new ControllerButton((byte)0x0A, (byte)0x00, (byte)0x29, (byte)0x00, (short)1); // L2
			mButtons[11] = new ControllerButton((byte)0x0B, (byte)0x00, (byte)0x51, (byte)0x00, (short)1); // R2
			mButtons[12] = new ControllerButton((byte)0x0C, (byte)0x00, (byte)0x52, (byte)0x00, (short)1); // Up
			mButtons[13] = new ControllerButton((byte)0x0D, (byte)0x00, (byte)0x50, (byte)0x00, (short)1); // Down
			mButtons[14] = new ControllerButton((byte)0x0E, (byte)0x00, (byte)0x4F, (byte)0x00, (short)1); // Left
			mButtons[15] = new ControllerButton((byte)0x0F, (byte)0x00, (byte)0xE1, (byte)0x00, (short)1); // Right
			mButtons[16] = new ControllerButton((byte)0x10, (byte)0x00, (byte)0x1A, (byte)0x00, (short)1); // Triangle
			mButtons[17] = new ControllerButton((byte)0x11, (byte)0x00, (byte)0x04, (byte)0x00, (short)1); // Circle
			mButtons[18] = new ControllerButton((byte)0x12, (byte)0x00, (byte)0x16, (byte)0x00, (short)1); // Cross
			mButtons[19] = new ControllerButton((byte)0x13, (byte)0x00, (byte)0x07, (byte)0x00, (short)1); // Square
			mButtons[20] = new ControllerButton((byte)0x14, (byte)0x00, (byte)0x08, (byte)0x00, (short)1); // G button
			mButtons[21] = new ControllerButton((byte)0x15, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[22] = new ControllerButton((byte)0x16, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[23] = new ControllerButton((byte)0x17, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[24] = new ControllerButton((byte)0x18, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[25] = new ControllerButton((byte)0x19, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[26] = new ControllerButton((byte)0x1A, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			break;
		// Compared with the PS3 and Xbox tables, PS4 swaps the values stored in slots 4/5
		// (Select/Start) and 6/7 (R3/L3), while the slot indices stay in order.
		case CONSOLE_PS4:
			mButtons[0] = new ControllerButton((byte)0x00, (byte)0x00, (byte)0x06, (byte)0x00, (short)1); // D-Pad Up
			mButtons[1] = new ControllerButton((byte)0x01, (byte)0x00, (byte)0x2C, (byte)0x00, (short)1); // D-Pad Down
			mButtons[2] = new ControllerButton((byte)0x02, (byte)0x00, (byte)0x15, (byte)0x00, (short)1); // D-Pad Left
			mButtons[3] = new ControllerButton((byte)0x03, (byte)0x00, (byte)0x09, (byte)0x00, (short)1); // D-Pad Right
			mButtons[4] = new ControllerButton((byte)0x04, (byte)0x00, (byte)0x14, (byte)0x00, (short)1); // Select
			mButtons[5] = new ControllerButton((byte)0x05, (byte)0x01, (byte)0x02, (byte)0x00, (short)1); // Start
			mButtons[6] = new ControllerButton((byte)0x06, (byte)0x00, (byte)0x0A, (byte)0x00, (short)1); // R3
			mButtons[7] = new ControllerButton((byte)0x07, (byte)0x01, (byte)0x00, (byte)0x00, (short)1); // L3
			mButtons[8] = new ControllerButton((byte)0x08, (byte)0x00, (byte)0x2A, (byte)0x00, (short)1); // L1
			mButtons[9] = new ControllerButton((byte)0x09, (byte)0x00, (byte)0x28, (byte)0x00, (short)1); // R1
			mButtons[10] = new ControllerButton((byte)0x0A, (byte)0x00, (byte)0x29, (byte)0x00, (short)1); // L2
			mButtons[11] = new ControllerButton((byte)0x0B, (byte)0x00, (byte)0x51, (byte)0x00, (short)1); // R2
			mButtons[12] = new ControllerButton((byte)0x0C, (byte)0x00, (byte)0x52, (byte)0x00, (short)1); // Up
			mButtons[13] = new ControllerButton((byte)0x0D, (byte)0x00, (byte)0x50, (byte)0x00, (short)1); // Down
			mButtons[14] = new ControllerButton((byte)0x0E, (byte)0x00, (byte)0x4F, (byte)0x00, (short)1); // Left
			mButtons[15] = new ControllerButton((byte)0x0F, (byte)0x00, (byte)0xE1, (byte)0x00, (short)1); // Right
			mButtons[16] = new ControllerButton((byte)0x10, (byte)0x00, (byte)0x1A, (byte)0x00, (short)1); // Triangle
			mButtons[17] = new ControllerButton((byte)0x11, (byte)0x00, (byte)0x04, (byte)0x00, (short)1); // Circle
			mButtons[18] = new ControllerButton((byte)0x12, (byte)0x00, (byte)0x16, (byte)0x00, (short)1); // Cross
			mButtons[19] = new ControllerButton((byte)0x13, (byte)0x00, (byte)0x07, (byte)0x00, (short)1); // Square
			mButtons[20] = new ControllerButton((byte)0x14, (byte)0x00, (byte)0x08, (byte)0x00, (short)1); // G button
			mButtons[21] = new ControllerButton((byte)0x15, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[22] = new ControllerButton((byte)0x16, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[23] = new ControllerButton((byte)0x17, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[24] = new ControllerButton((byte)0x18, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[25] = new ControllerButton((byte)0x19, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			mButtons[26] = new ControllerButton((byte)0x1A, (byte)0x03, (byte)0x00, (byte)0x00, (short)1); // Empty button
			break;
		}
	}
	
	// Patch version
	public void PatchVersion(int nVer)
	{
		// Patches are cumulative. Below 3, the version-3 patch runs, then nVer is treated as 3, so
		// the version-4 launch-button reset also applies. Version 3 gets only the launch reset,
		// and 4 or higher is left unchanged. Only fields change; the buffer is updated on the next
		// GetUpdatedStructure.
		if (nVer < 5)
		{
			if (nVer < 3)
			{
				nVer = 3;
				
				// Patch deadzone null default
				if (mHipDeadzoneX == 0 || mHipDeadzoneY == 0)
				{
					mHipDeadzoneX = DEADZONE_X_DEFAULT;
					mHipDeadzoneY = DEADZONE_Y_DEFAULT;
				}
				
				// Hip deadzone X and Y are reset only when either is zero, while the 45-degree
				// value is always reset.
				mHipDeadzone45 = DEADZONE_45_DEFAULT;
				mHipDiagonalAcceleration = HIP_DIAGONAL_ACCELERATION_DEFAULT;
				mHipFlagUnlock = false;
				// Y sensitivity is copied from X so that both axes start equal.
				mHipSensitivityY = mHipSensitivityX;
				mHipFlagDeadzoneShape = DEADZONE_SHAPE_AUTO;
				mHipAccelExponent = HIP_EXPONENT_DEFAULT;
				
                mAdsDeadzoneX = DEADZONE_X_DEFAULT;
                mAdsDeadzoneY = DEADZONE_Y_DEFAULT;
                mAdsDeadzone45 = DEADZONE_45_DEFAULT;
                mAdsDiagonalAcceleration = ADS_DIAGONAL_ACCELERATION_DEFAULT;
                mAdsFlagUnlock = false;
                mAdsSensitivityY = mAdsSensitivityX;
                mAdsFlagDeadzoneShape = DEADZONE_SHAPE_AUTO;
                mAdsAccelExponent = ADS_EXPONENT_DEFAULT;
			}
			
			if (nVer < 4)
			{
			    mAdslaunchButton = ADS_LAUNCH_DEFAULT;
			}
		}
	}
	
	// Byte 0 (config id) is excluded from the comparison
	public boolean ComparesTo(Profile compareProfile, boolean bUpdateToCompare)
	{
	    // When false, the bytes compared are whatever each buffer held after its last parse or
	    // update, so field edits since then are not seen. When true, both profiles are
	    // reserialised first, with the side effects GetUpdatedStructure has on their fields.
	    if (bUpdateToCompare)
	    {
	        // Update structures
	        GetUpdatedStructure();
	        compareProfile.GetUpdatedStructure();
	    }
	    
	    // The four contiguous ranges below cover every byte from 1 upward. The "macros" range
	    // (0x190..0x389, 400..905) also spans turn assist and bytes 904..905.
	    boolean bEqual = true;
	    byte[] dataCompare = compareProfile.GetStructureBytes();
		
	    // Check General Info
	    if (bEqual) bEqual = ExtCalculate.ArrayEqual(mDataStructure, dataCompare, 0x01, 0x64);

	    // Check Buttons Info
	    if (bEqual) bEqual = ExtCalculate.ArrayEqual(mDataStructure, dataCompare, 0x64, 0x190);

	    // Check Macros Info
	    if (bEqual) bEqual = ExtCalculate.ArrayEqual(mDataStructure, dataCompare, 0x190, 0x389);

	    // Check the rest of the structure
	    if (bEqual) bEqual = ExtCalculate.ArrayEqual(mDataStructure, dataCompare, 0x389, 0x400);
	    
	    return bEqual;
	}
	
	// Static Consoles
	public static String GetConsoleName(byte consoleType)
	{
		switch (consoleType)
		{
		case  Profile.CONSOLE_PS3:
			return Profile.CONSOLE_NAME_PS3;
		case  Profile.CONSOLE_PS4:
			return Profile.CONSOLE_NAME_PS4;
		case  Profile.CONSOLE_XBOX360:
			return Profile.CONSOLE_NAME_XBOX360;
		case  Profile.CONSOLE_XBOXONE:
			return Profile.CONSOLE_NAME_XBOXONE;
		}
		
		// Unknown console types give an empty name rather than an exception.
		return "";
	}
	
	public String GetConsole()
	{
		return Profile.GetConsoleName(mConsoleType);
	}
	
	// Deadzone
    public static final int DEADZONE_X_MIN = 1;
    public static final int DEADZONE_X_MAX = 100;
    public static final int DEADZONE_X_DEFAULT = 18;
    public static final int DEADZONE_45_MIN = 1;
    public static final int DEADZONE_45_MAX = 100;
    public static final int DEADZONE_45_DEFAULT = 13;
    public static final int DEADZONE_Y_MIN = 1;
    public static final int DEADZONE_Y_MAX = 100;
    public static final int DEADZONE_Y_DEFAULT = 18;
	
	// Acceleration
	public static final int EXPONENT_MIN = 1;
	public static final int EXPONENT_MAX = 100;
	public static final int DIAGONAL_ACCELERATION_MIN = 1;
	public static final int DIAGONAL_ACCELERATION_MAX = 100;
	
	public static final int HIP_SENSITIVITY_MIN = 1;
	public static final int HIP_SENSITIVITY_MAX = 200;
	public static final int HIP_SENSITIVITY_DEFAULT = 30;
	public static final int HIP_DIAGONAL_ACCELERATION_DEFAULT = 80;
	public static final int HIP_EXPONENT_DEFAULT = 50;
	
	// ADS
	public static final int ADS_SENSITIVITY_MIN = 1;
	public static final int ADS_SENSITIVITY_MAX = 200;
	public static final int ADS_SENSITIVITY_DEFAULT = 30;
	public static final int ADS_DELAY_MIN = 0;
	public static final int ADS_DELAY_MAX = 800;
	public static final int ADS_DELAY_DEFAULT = 23;
	public static final int ADS_DIAGONAL_ACCELERATION_DEFAULT = 80;
	public static final int ADS_EXPONENT_DEFAULT = 50;
	public static final int ADS_LAUNCH_DEFAULT = 5;
	
	// General Info
	public byte mConsoleType;
	public byte mHotkey;
	public short mGameId;
	public UUID mCoverGuid;
	
	/**
	 * Layout of the first 100 bytes: 0 config id, 1 picture, 2 console, 3 hotkey, 4..5 game id,
	 * 6..37 name, 38..39 hip sensitivity X, 40 hip ballistics enable, 41 hip smart, 42..65 hip
	 * points, 66 ADS enable, 67 ADS smart, 68..69 ADS sensitivity X, 70..71 ADS delay, 72 ADS
	 * ballistics enable, 73 hip deadzone X, 74..97 ADS points, 98 invert mouse, 99 hip deadzone Y.
	 */
	private static final int POSB_CONFIG_ID = 0;
	private static final int POSB_PICTURE_ID = 1;
	/**
	 * The 16-byte GUID occupies 922..937 and must end before the analog swap bytes at 938.
	 */
	private static final int POSZ_COVER_GUID = 922;
	private static final int POSB_CONSOLE_TYPE = 2;
	private static final int POSB_HOTKEY = 3;
	private static final int POSW_GAME_ID = 4;
	/**
	 * The name takes 32 bytes (6..37) and is directly followed by hip sensitivity X at 38.
	 */
	private static final int POSS_CONFIG_NAME = 6;
	
	// 50 buttons, 6 bytes each
	private static final int POSZ_BUTTONS_LIST = 100;
	
	// Macro infos, 20 bytes each
	private static final int POSZ_MACRO_LIST = 400;
	
	private static final int POSZ_TURN_ASSIST = 900;
	
	public boolean mIsMouseInvent;
	public boolean mIsRightAnalog;
	
	private static final int POSB_INVERT_MOUSE = 98; // 0x62: 01 = inverted, 00 = normal
	private static final int POSB_ANALOG = 904; // 0x388: 01 = right analog

	private static final int POSW_HIP_SENSITIVITY_X = 38;
	
	private static final int POSB_HIP_BALLISTICS_ENABLE = 40;
	private static final int POSB_HIP_BALLISTICS_SHAPE = 920;
	
	private static final int POSZ_HIP_BALLISTICS_POINTS = 42;

    public byte mHipFlagDeadzoneShape;
    public byte mHipAccelExponent;
    public byte mAdsFlagDeadzoneShape;
    public byte mAdsAccelExponent;

    public byte mHipDeadzoneX;
    public byte mHipDeadzone45;
    public byte mHipDeadzoneY;

    public short mHipSensitivityX;
    public short mHipSensitivityY;
    public byte mHipSmart;
    public boolean mHipFlagUnlock;
    public byte mHipDiagonalAcceleration;
    public boolean mHipBallisticsEnable;
    public byte mHipBallisticsShape;

    // Bit 0 of the sensitivity flag byte is the unlock flag, bits 1-3 hold the deadzone shape
    private static final byte BITS_FLAG_SENSITIVITY_LOCK = (byte)0x01;
    /**
     * The mask keeps the shape in place without shifting, so 0x0E & 0x05 gives 4, which equals
     * DEADZONE_SHAPE_SQUARE.
     */
    private static final byte BITS_FLAG_DEADZONE_SHAPE = (byte)0x0E;
	
	private static final int POSB_HIP_SENSITIVITY_FLAG = 914;

    private static final int POSW_HIP_SENSITIVITY_Y = 910;
    
    private static final int POSB_HIP_SMART = 41;
    
    private static final int POSB_HIP_DIAGONAL_ACCELERATION = 908;
    
    private static final int POSB_HIP_ACCEL_EXPONENT = 916;
    
    private static final int POSW_ADS_SENSITIVITY_X = 68;
    
    public byte mAdsSmart;
    
    public byte mAdsDiagonalAcceleration;
    
    public byte mAdslaunchButton;
    
    // Ballistics points and data
    public boolean mAdsBallisticsEnable;
    public byte mAdsBallisticsShape;

    private static final int POSZ_ADS_BALLISTICS_POINTS = 74;

	public boolean mAnalogSwapEnable;
	public byte mAnalogSwapHotkey;
	
	private static final int POSB_ANALOG_SWAP_ENABLE = 938;
	private static final int POSB_ANALOG_SWAP_HOTKEY = 939;
	
	// Deadzone
    public boolean mAdsFlagUnlock;
	
	public byte mAdsDeadzoneX, mAdsDeadzone45, mAdsDeadzoneY;
	
	// ADS
	public boolean mAdsEnable;
	public short mAdsDelay;
    public short mAdsSensitivityX;
    public short mAdsSensitivityY;
	
	private static final int POSB_HIP_DEADZONE_X = 73;
	private static final int POSB_HIP_DEADZONE_45 = 906;
	private static final int POSB_HIP_DEADZONE_Y = 99;

	private static final int POSB_ADS_ENABLE = 66;
	private static final int POSB_ADS_LAUNCH_BUTTON = 905;
	
	private static final int POSW_ADS_DELAY = 70;
	private static final int POSW_ADS_SENSITIVITY_Y = 912;

	private static final int POSB_ADS_SMART = 67;
	private static final int POSB_ADS_SENSITIVITY_FLAG = 915;
	private static final int POSB_ADS_DIAGONAL_ACCELERATION = 909;
	private static final int POSB_ADS_ACCEL_EXPONENT = 917;
	private static final int POSB_ADS_DEADZONE_X = 918;
	private static final int POSB_ADS_DEADZONE_Y = 919;
	private static final int POSB_ADS_DEADZONE_45 = 907;
	private static final int POSB_ADS_BALLISTICS_ENABLE = 72;
	private static final int POSB_ADS_BALLISTICS_SHAPE = 921;
}
