/*
 * Keeps one shared settings object and converts it to and from a 256-byte structure.
 * ParseStructure zero-fills an internal buffer, copies up to 256 input bytes into it and decodes
 * the keyboard, language and mouse DPI words plus two flag bytes. GetUpdatedStructure zero-fills
 * the same buffer and writes only those five values back, so other bytes of a parsed structure are
 * not kept. In both flag bytes, 0 means enabled.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;

import java.util.Arrays;

public class Settings
{
    //--------------------------------------------------------------------------
    //| Constants

    public static final int KEYBOARD_US = 0;
    public static final int KEYBOARD_JIS = 1;
    public static final int KEYBOARD_GERMAN = 3;
    public static final int KEYBOARD_FRENCH = 4;
    public static final int KEYBOARD_SPANISH = 5;

    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_JAPANESE = 1;
    public static final int LANGUAGE_TCHINESE = 2;
    public static final int LANGUAGE_GERMAN = 3;
    public static final int LANGUAGE_FRENCH = 4;
    public static final int LANGUAGE_SPANISH = 5;
    public static final int LANGUAGE_ITALIAN = 6;
    public static final int LANGUAGE_SCHINESE = 7;
    public static final int LANGUAGE_KOREAN = 8;

    /**
     * These DPI limits are not applied by the parse, update or reset methods.
     */
    public static final short MOUSE_DPI_MIN = 100;
    public static final short MOUSE_DPI_MAX = 10000;
    public static final short MOUSE_DPI_DEFAULT = 2000;

    public static final int SIZE_OF_STRUCTURE = 256;

    /**
     * Offsets: keyboard at 0-1, language at 2-3, beep flag at 4, mouse DPI at 6-7, and the prompt
     * flag at 128.
     */
    private static final int POSW_KEYBOARD_ID = 0;
    private static final int POSW_LANGUAGE_ID = 2;
    private static final int POSW_MOUSE_DPI   = 6;

    private static final int POSB_BEEP_ENABLE   = 4;
    private static final int POSB_PLAY_PROMPT   = 128;


    //--------------------------------------------------------------------------
    //| Variables
    private static Settings mySettings = new Settings();

    public short mKeyboardId;
    public short mLanguageId;
    public short mMouseDpi;
    public boolean mBeepEnable;
    public boolean mPlayPrompt;

    /**
     * Both methods reuse this buffer, and GetUpdatedStructure returns it directly, so a later call
     * overwrites the array a caller is holding.
     */
    private byte[] mDataStructure = new byte[SIZE_OF_STRUCTURE];

    public static Settings GetInstance()
    {
        return mySettings;
    }

    private Settings()
    {
        // empty constructor!
    }

    public void ParseStructure(byte[] bufByte, int start)
    {
        Arrays.fill(mDataStructure, (byte)0);

        // A short input copies only the bytes that exist, and the rest stay zero. For example, a
        // 100-byte buffer at start 0 leaves byte 128 at 0, which makes mPlayPrompt true. A start
        // past the end makes nLength negative, and the copy then throws.
        int nLength = Math.min(SIZE_OF_STRUCTURE, bufByte.length - start);

        System.arraycopy(bufByte, start, mDataStructure, 0, nLength);

        mKeyboardId = ExtConverter.ToUInt16(mDataStructure, POSW_KEYBOARD_ID);
        mLanguageId = ExtConverter.ToUInt16(mDataStructure, POSW_LANGUAGE_ID);
        mMouseDpi   = ExtConverter.ToUInt16(mDataStructure, POSW_MOUSE_DPI);

        // The flags are inverted: a stored 0 means true and any other value means false.
        mBeepEnable         = (mDataStructure[POSB_BEEP_ENABLE] == 0);
        mPlayPrompt         = (mDataStructure[POSB_PLAY_PROMPT] == 0);

    }

    public byte[] GetUpdatedStructure()
    {
        Arrays.fill(mDataStructure, (byte)0);

        ExtConverter.WriteBytes(mKeyboardId, mDataStructure, POSW_KEYBOARD_ID);
        ExtConverter.WriteBytes(mLanguageId, mDataStructure, POSW_LANGUAGE_ID);
        ExtConverter.WriteBytes(mMouseDpi, mDataStructure, POSW_MOUSE_DPI);

        // The inverse of the parse: true is stored as 0 and false as 1.
        mDataStructure[POSB_BEEP_ENABLE] = (mBeepEnable ? (byte)0 : (byte)1);
        mDataStructure[POSB_PLAY_PROMPT] = (mPlayPrompt ? (byte)0 : (byte)1);

        return mDataStructure;
    }

    public void ResetToDefault()
    {
        mKeyboardId = 0;
        mLanguageId = 0;
        // 2000 equals MOUSE_DPI_DEFAULT, and IDs of 0 match KEYBOARD_US and LANGUAGE_ENGLISH.
        mMouseDpi = 2000;
        mBeepEnable = true;
        mPlayPrompt = true;
    }

}
