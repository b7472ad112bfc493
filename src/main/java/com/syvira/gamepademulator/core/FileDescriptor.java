/*
 * Builds, parses and checks the fixed 256-byte little-endian header at the start of the emulator's
 * data files. The private constructor, used by the static factories, creates a blank header for
 * one file kind. The byte-array constructor decodes a header read from a buffer, and
 * GetStructureBytes serializes the public fields back, adding a XOR checksum over everything after
 * the signature and checksum slot. Each file kind pairs a UTF-16 signature string with an int
 * inner signature, and the Verify methods test each half on its own, so callers decide which kinds
 * they accept. The map start, length, item size and total fields describe where the extend, record
 * and image tables sit in the rest of the file.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;

/**
 * Descriptor of configuration file
 *   Little-Endian
 *   Offset : 0 - 63    => file signature     (UTF-16)
 *          : 64 - 67   => header checksum    (Xor Uint32)
 *          : 68 - 71   => inner signature
 *          : 72 - 79   => file length
 *          : 80 - 87   => data checksum
 *          : 88 - 91   => current version
 *          : 92 - 95   => minimum version
 *          : 96 - 99   => extend item map start position in file
 *          : 100 - 103 => extend item map length in byte
 *          : 104 - 107 => extend item size
 *          : 108 - 111 => extend item total
 *          : 112 - 115 => record item map start position in file
 *          : 116 - 119 => record item map length in byte
 *          : 120 - 123 => record item size
 *          : 124 - 127 => record item total
 *          : 128 - 131 => image item map start position in file
 *          : 132 - 135 => image item map length in byte
 *          : 136 - 139 => image item size
 *          : 140 - 143 => image item total
 *          : Reserved => Aligned 256 bytes
 */
class FileDescriptor {
	/**
	 * These texts are stored as UTF-16 in the 64-byte signature block, which leaves room to spare
	 * since the longest is 18 characters, or 36 bytes. The Verify methods decode that block and
	 * compare it with these strings using String.equals.
	 */
	private static final String FILE_SIGNATURE_FACTORY = "GAMEPADEMU_DATA";
	private static final String FILE_SIGNATURE_CUSTOM = "GAMEPADEMU_ICON";
	private static final String FILE_SIGNATURE_CONFIG = "GAMEPADEMU_CONFIG";
	private static final String FILE_SIGNATURE_GROUP = "GAMEPADEMU_GROUP";
	private static final String FILE_SIGNATURE_PROFILE = "GAMEPADEMU_PROFILE";
	
	/**
	 * Inner signatures are matched as plain int values at offset 68. Each file kind has its own
	 * value, paired with one of the text signatures above.
	 */
	private static final int INNER_SIGNATURE_FACTORY = 1178817537;
	private static final int INNER_SIGNATURE_CUSTOM = 1129534465;
	private static final int INNER_SIGNATURE_CONFIG = 1128679169;
	private static final int INNER_SIGNATURE_GROUP = 1196576769;
	private static final int INNER_SIGNATURE_PROFILE = 1347569153;
	
	private static final int LENGTH_SIGNATURE = 64;
	
	/**
	 * These ranges are public for use by other code. POS_ENCRYPTION with LENGTH_ENCRYPTION covers
	 * bytes 64 to 255, which is 192 bytes. POS_CHECK with LENGTH_CHECK covers bytes 68 to 255,
	 * which is 188 bytes and is the span the header checksum is computed over.
	 */
	public static final int POS_ENCRYPTION = 64;
	public static final int POS_CHECK = 68;
	public static final int SIZE_OF_STRUCTURE = 256;
	public static final int LENGTH_ENCRYPTION = SIZE_OF_STRUCTURE - POS_ENCRYPTION;
	public static final int LENGTH_CHECK = SIZE_OF_STRUCTURE - POS_CHECK;
	
	private static final int POSZ_FILE_SIGNATURE = 0;
	private static final int POSI_HEADER_CHECKSUM = 64;
	private static final int POSI_INNER_SIGNATURE = 68;
	private static final int POSL_FILE_LENGTH = 72;
	private static final int POSL_FILE_CHECKSUM = 80;
	private static final int POSI_CUR_VERSION = 88;
	private static final int POSI_MIN_VERSION = 92;
	private static final int POSI_EXT_MAP_START = 96;
	private static final int POSI_EXT_MAP_LENGTH = 100;
	private static final int POSI_EXT_ITEM_SIZE = 104;
	private static final int POSI_EXT_TOTAL = 108;
	private static final int POSI_RECORD_MAP_START = 112;
	private static final int POSI_RECORD_MAP_LENGTH = 116;
	private static final int POSI_RECORD_ITEM_SIZE = 120;
	private static final int POSI_RECORD_TOTAL = 124;
	private static final int POSI_IMAGE_MAP_START = 128;
	private static final int POSI_IMAGE_MAP_LENGTH = 132;
	private static final int POSI_IMAGE_ITEM_SIZE = 136;
	private static final int POSI_IMAGE_TOTAL = 140;
	
	/*******************************************************************
	 **************************    Fields     **************************
	 *******************************************************************/
	public byte[] mFileSignature = new byte[LENGTH_SIGNATURE];
	public int mInnerSignature;
	public long mFileLength;
	public long mFileChecksum;
	public int mCurVersion;
	public int mMinVersion;
	public int mExtendMapStart;
	public int mExtendMapLength;
	public int mExtendItemSize;
	public int mExtendTotal;
	public int mRecordMapStart;
	public int mRecordMapLength;
	public int mRecordItemSize;
	public int mRecordTotal;
	public int mImageMapStart;
	public int mImageMapLength;
	public int mImageItemSize;
	public int mImageTotal;	
	/**
	 * When a header is parsed, this holds the value read from the buffer. GetStructureBytes
	 * overwrites it with the freshly computed checksum.
	 */
	public int mHeaderChecksum;
	
	
	/*******************************************************************
	 *************************   Constructor   *************************
	 *******************************************************************/
	private FileDescriptor(String strSignature, int innerSignature) {	
		// The signature text is encoded into the 64-byte block, which starts zero-filled because
		// it is a newly allocated array.
		ExtConverter.UTF16GetBytes(strSignature, mFileSignature, 0, mFileSignature.length);
		mHeaderChecksum = 0;
		mInnerSignature = innerSignature;
		mFileLength = 0;
		mFileChecksum = 0;
		// Every kind created here starts at current and minimum version 2, with all table
		// positions, lengths, sizes and totals set to zero.
		mCurVersion = 2;
		mMinVersion = 2;
		mExtendMapStart = 0;
		mExtendMapLength = 0;
		mExtendItemSize = 0;
		mExtendTotal = 0;
		mRecordMapStart = 0;
		mRecordMapLength = 0;
		mRecordItemSize = 0;
		mRecordTotal = 0;
		mImageMapStart = 0;
		mImageMapLength = 0;
		mImageItemSize = 0;
		mImageTotal = 0;
	}
	
	/**
	 * Decodes a header that begins at startPos inside a larger buffer. The buffer must hold at
	 * least 144 bytes from startPos, because the last field ends at offset 143, or the reads run
	 * past its end. The stored header checksum is taken as-is and is not verified here.
	 */
	public FileDescriptor(byte[] bytesStructure, int startPos) {
		System.arraycopy(bytesStructure, startPos + POSZ_FILE_SIGNATURE, mFileSignature, 0, LENGTH_SIGNATURE);
		mHeaderChecksum = ExtConverter.ToInt32(bytesStructure, startPos + POSI_HEADER_CHECKSUM);
		mInnerSignature = ExtConverter.ToInt32(bytesStructure, startPos + POSI_INNER_SIGNATURE);
		mFileLength = ExtConverter.ToInt64(bytesStructure, startPos + POSL_FILE_LENGTH);
		mFileChecksum = ExtConverter.ToInt64(bytesStructure, startPos + POSL_FILE_CHECKSUM);
		mCurVersion = ExtConverter.ToInt32(bytesStructure, startPos + POSI_CUR_VERSION);
		mMinVersion = ExtConverter.ToInt32(bytesStructure, startPos + POSI_MIN_VERSION);
		mExtendMapStart = ExtConverter.ToInt32(bytesStructure, startPos + POSI_EXT_MAP_START);
		mExtendMapLength = ExtConverter.ToInt32(bytesStructure, startPos + POSI_EXT_MAP_LENGTH);
		mExtendItemSize = ExtConverter.ToInt32(bytesStructure, startPos + POSI_EXT_ITEM_SIZE);
		mExtendTotal = ExtConverter.ToInt32(bytesStructure, startPos + POSI_EXT_TOTAL);
		mRecordMapStart = ExtConverter.ToInt32(bytesStructure, startPos + POSI_RECORD_MAP_START);
		mRecordMapLength = ExtConverter.ToInt32(bytesStructure, startPos + POSI_RECORD_MAP_LENGTH);
		mRecordItemSize = ExtConverter.ToInt32(bytesStructure, startPos + POSI_RECORD_ITEM_SIZE);
		mRecordTotal = ExtConverter.ToInt32(bytesStructure, startPos + POSI_RECORD_TOTAL);
		mImageMapStart = ExtConverter.ToInt32(bytesStructure, startPos + POSI_IMAGE_MAP_START);
		mImageMapLength = ExtConverter.ToInt32(bytesStructure, startPos + POSI_IMAGE_MAP_LENGTH);
		mImageItemSize = ExtConverter.ToInt32(bytesStructure, startPos + POSI_IMAGE_ITEM_SIZE);
		mImageTotal = ExtConverter.ToInt32(bytesStructure, startPos + POSI_IMAGE_TOTAL);
	}
	
	
	/*******************************************************************
	 **************************   Methods    ***************************
	 *******************************************************************/
	public byte[] GetStructureBytes() {
		// Bytes 144 to 255 are never written, so the reserved tail of the output is always zero.
		byte[] bytesStructure = new byte[SIZE_OF_STRUCTURE];
		
		ExtConverter.WriteBytes(mFileSignature, bytesStructure, POSZ_FILE_SIGNATURE);
		ExtConverter.WriteBytes(mInnerSignature, bytesStructure, POSI_INNER_SIGNATURE);
		ExtConverter.WriteBytes(mFileLength, bytesStructure, POSL_FILE_LENGTH);
		ExtConverter.WriteBytes(mFileChecksum, bytesStructure, POSL_FILE_CHECKSUM);
		ExtConverter.WriteBytes(mCurVersion, bytesStructure, POSI_CUR_VERSION);
		ExtConverter.WriteBytes(mMinVersion, bytesStructure, POSI_MIN_VERSION);
		ExtConverter.WriteBytes(mExtendMapStart, bytesStructure, POSI_EXT_MAP_START);
		ExtConverter.WriteBytes(mExtendMapLength, bytesStructure, POSI_EXT_MAP_LENGTH);
		ExtConverter.WriteBytes(mExtendItemSize, bytesStructure, POSI_EXT_ITEM_SIZE);
		ExtConverter.WriteBytes(mExtendTotal, bytesStructure, POSI_EXT_TOTAL);
		ExtConverter.WriteBytes(mRecordMapStart, bytesStructure, POSI_RECORD_MAP_START);
		ExtConverter.WriteBytes(mRecordMapLength, bytesStructure, POSI_RECORD_MAP_LENGTH);
		ExtConverter.WriteBytes(mRecordItemSize, bytesStructure, POSI_RECORD_ITEM_SIZE);
		ExtConverter.WriteBytes(mRecordTotal, bytesStructure, POSI_RECORD_TOTAL);
		ExtConverter.WriteBytes(mImageMapStart, bytesStructure, POSI_IMAGE_MAP_START);
		ExtConverter.WriteBytes(mImageMapLength, bytesStructure, POSI_IMAGE_MAP_LENGTH);
		ExtConverter.WriteBytes(mImageItemSize, bytesStructure, POSI_IMAGE_ITEM_SIZE);
		ExtConverter.WriteBytes(mImageTotal, bytesStructure, POSI_IMAGE_TOTAL);
		
		// The checksum has to be computed after every other field is written, because it covers
		// bytes 68 to 255, from the inner signature onward, and leaves out the signature and its
		// own slot. The result is also stored in mHeaderChecksum, so each call refreshes that
		// field.
		mHeaderChecksum = ExtConverter.CalXorUintChecksum(bytesStructure, POS_CHECK, LENGTH_CHECK);
		ExtConverter.WriteBytes(mHeaderChecksum, bytesStructure, POSI_HEADER_CHECKSUM);
		
		return bytesStructure;
	}
	
	public boolean VerifyFactoryFileSignature() {
		// Each file-signature check decodes the whole 64-byte block and compares it with one
		// distinct string, so a header matches at most one kind. These checks ignore the inner
		// signature, which has its own checks below.
		return ExtConverter.ToUTF16String(mFileSignature).equals(FILE_SIGNATURE_FACTORY);
	}
	
	public boolean VerifyCustomFileSignature() {
		return ExtConverter.ToUTF16String(mFileSignature).equals(FILE_SIGNATURE_CUSTOM);
	}
	
	public boolean VerifyConfigFileSignature() {
		return ExtConverter.ToUTF16String(mFileSignature).equals(FILE_SIGNATURE_CONFIG);
	}
	
	public boolean VerifyGroupFileSignature() {
		return ExtConverter.ToUTF16String(mFileSignature).equals(FILE_SIGNATURE_GROUP);
	}

	public boolean VerifyProfileFileSignature() {
		return ExtConverter.ToUTF16String(mFileSignature).equals(FILE_SIGNATURE_PROFILE);
	}

	/**
	 * Each inner-signature check is an exact int comparison against its constant.
	 */
	public boolean VerifyFactoryInnerSignature() {
		return mInnerSignature == INNER_SIGNATURE_FACTORY;
	}
	
	public boolean VerifyCustomInnerSignature() {
		return mInnerSignature == INNER_SIGNATURE_CUSTOM;
	}
	
	public boolean VerifyConfigInnerSignature() {
		return mInnerSignature == INNER_SIGNATURE_CONFIG;
	}
	
	public boolean VerifyGroupInnerSignature() {
		return mInnerSignature == INNER_SIGNATURE_GROUP;
	}
	
	public boolean VerifyProfileInnerSignature() {
		return mInnerSignature == INNER_SIGNATURE_PROFILE;
	}
	
	/**
	 * Each factory call returns a new, independent descriptor. No factory in this class builds the
	 * FACTORY kind, so such headers here come only from the parsing constructor.
	 */
	public static FileDescriptor CreateCustomDescriptor() {
		return new FileDescriptor(FILE_SIGNATURE_CUSTOM, INNER_SIGNATURE_CUSTOM);
	}
	
	public static FileDescriptor CreateConfigDescriptor() {
		FileDescriptor descriptor = new FileDescriptor(FILE_SIGNATURE_CONFIG, INNER_SIGNATURE_CONFIG);
		
		// These assignments set the same version 2 the constructor already set, so config headers
		// carry the same versions as the other kinds.
		descriptor.mCurVersion = 2;
		descriptor.mMinVersion = 2;
		
		return descriptor;
	}
	
	public static FileDescriptor CreateGroupDescriptor() {
		return new FileDescriptor(FILE_SIGNATURE_GROUP, INNER_SIGNATURE_GROUP);
	}

	public static FileDescriptor CreateProfileDescriptor() {
		return new FileDescriptor(FILE_SIGNATURE_PROFILE, INNER_SIGNATURE_PROFILE);
	}
}
