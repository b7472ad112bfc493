package com.syvira.gamepademulator.core;

import java.util.Arrays;

/**
 * Remembers the input settings for turn assist feature.
 */
public class TurnAssist {

    /**
     * The following byte position variables used for transmitting turn assist settings
     */
    public static final int POSB_TURN_KMTYPE = 0;
    public static final int POSB_TURN_KMVALUE = 1;
    public static final int POSB_TURN_TOGGOLE = 2;
    public static final int POSB_TURN_ENABLE = 3;
    public static final int SIZE_OF_STRUCTURE = 4;

    /**
     * Input source type for turn assist
     */
    public byte mKmType;
    /**
     * Defines a value for turn assist input
     */
    public byte mKmValue;
    /**
     * Flag which shows whether the turn toggle is enabled
     */
    public boolean mToggle;
    /**
     * Flag indicating whether this is currently enabled or not.
     */
    public boolean mIsEnable;



    /**
     * Constructor of Turn Assist instance from an array of bytes
     *
     * @param buffer raw bytes buffer
     * @param offset offset of the structure within the buffer
     */
    public TurnAssist(byte[] buffer, int offset)
    {
        // Reads four bytes from offset, so the buffer needs at least offset + 4 bytes; any nonzero
        // flag byte counts as true.
        mIsEnable = (buffer[offset + POSB_TURN_ENABLE] != 0);
        mKmType = buffer[offset + POSB_TURN_KMTYPE];
        mKmValue = buffer[offset + POSB_TURN_KMVALUE];
        mToggle = (buffer[offset + POSB_TURN_TOGGOLE] != 0);
    }

    /**
     * Array of buffer containing the turn assist settings.
     *
     * <p>All bytes stay 0xFF unless turn assist is enabled with a valid input type.</p>
     *
     * @return  array of buffer contains turn assist bytes
     */
    public byte[] GetStructureBytes()
    {
        byte[] structure = new byte[SIZE_OF_STRUCTURE];
        // All 0xFF is the form sent when the branch below is skipped.
        Arrays.fill(structure, (byte) 0xFF);
        // mKmType is signed, so values from 0x80 up are negative and also pass this check.
        if (mIsEnable && mKmType < 3)
        {
            // Always 1 here, since the branch requires mIsEnable.
            structure[POSB_TURN_ENABLE] = mIsEnable ? (byte)1 : (byte)0;
            structure[POSB_TURN_KMTYPE] = mKmType;
            structure[POSB_TURN_KMVALUE] = mKmValue;
            // The toggle byte is sent as 1 or 0 from mToggle.
            structure[POSB_TURN_TOGGOLE] = mToggle ? (byte)1 : (byte)0;
        }
        return structure;
    }

}
