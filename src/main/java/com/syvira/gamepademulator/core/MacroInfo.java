/*
 * Holds one macro slot decoded from a 20-byte structure: type, value, enable and a reserved byte,
 * then a 16-byte encoded step list. The constructor copies the raw list and derives up to eight
 * commands from it, each a button id, an operator to the next command and a delay.
 * GetStructureBytes re-encodes the raw list, not the derived arrays. In the list -1 ends it, 25 is
 * the plus operator, other negative bytes are delays and the rest are button ids.
 */
package com.syvira.gamepademulator.core;

import java.util.Arrays;

public class MacroInfo
{
    public static final int NUM_OF_MACROS = 8;
    public static final int NUM_OF_MACRO_BUTTONS = 16;
    public static final int DEFAULT_DELAY = 50;
    public static final int DELAY_MIN = 10;
    public static final int DEALY_MAX = 1000;
    public static final byte OPERATOR_NEXT = 1;
    public static final byte OPERATOR_NULL = -1;
    public static final byte OPERATOR_PLUS = 2;
    public static final int SIZE_OF_STRUCTURE = 20;
    public static final int POSB_MACRO_KMTYPE = 0;
    public static final int POSB_MACRO_KMVALUE = 1;
    public static final int POSB_MACRO_ENABLE = 2;
    public static final int POSB_MACRO_RESV = 3;
    private static final int POSZ_MACRO_BUTTONS = 4;
    /**
     * In the step list this value marks the plus operator, not a count.
     */
    public static final int CAPACITY_OF_MACROS = 25;

    public boolean mIsEnable;
    public byte mKmType;
    public byte mKmValue;
    /**
     * Raw encoded step list; the three derived arrays below are filled from it only in the
     * constructor, so later changes here do not reach them.
     */
    public byte[] mButtons;
    public byte[] mButtIds;
    public byte[] mOperators;
    public short[] mDelays;

    /**
     * structureBytes must hold at least offset + 20 bytes.
     */
    public MacroInfo(byte[] structureBytes, int offset)
    {
        mButtons = new byte[NUM_OF_MACRO_BUTTONS];
        mButtIds = new byte[NUM_OF_MACROS];
        mOperators = new byte[NUM_OF_MACROS];
        mDelays = new short[NUM_OF_MACROS];
        mIsEnable = structureBytes[offset + POSB_MACRO_ENABLE] != 0;
        mKmType = structureBytes[offset + POSB_MACRO_KMTYPE];
        mKmValue = structureBytes[offset + POSB_MACRO_KMVALUE];
        System.arraycopy(structureBytes, offset + POSZ_MACRO_BUTTONS, mButtons, 0, NUM_OF_MACRO_BUTTONS);

        updateCommandValues();
    }

    public byte[] GetStructureBytes()
    {
        byte[] bytes = new byte[SIZE_OF_STRUCTURE];
        byte[] bytesButtons = new byte[NUM_OF_MACRO_BUTTONS];
        Arrays.fill(bytes, (byte) -1);
        Arrays.fill(bytesButtons, (byte) -1);

        // A disabled macro, or one with type 3 or above, is written as twenty 0xFF bytes.
        if (!mIsEnable || mKmType >= 3)
            return bytes;

        bytes[POSB_MACRO_ENABLE] = mIsEnable ? (byte) 1 : (byte) 0;
        bytes[POSB_MACRO_KMTYPE] = mKmType;
        bytes[POSB_MACRO_KMVALUE] = mKmValue;

        byte lastButton = (byte) -1;
        int bytesIndex = 0;

        // Copies the list up to its first -1, requires the first entry to be non-negative, inserts
        // -123 between two adjacent buttons and turns -128 into -123; e.g. [3, 4, -1] becomes [3,
        // -123, 4].
        for (int index = 0; index < NUM_OF_MACRO_BUTTONS; index++)
        {
            if (mButtons[index] == (byte) -1)
                break;

            if (index == 0)
            {
                if (mButtons[0] < 0)
                    break;

                bytesButtons[bytesIndex] = mButtons[0];
                lastButton = bytesButtons[bytesIndex];
                bytesIndex++;
            }
            else if (bytesIndex < NUM_OF_MACRO_BUTTONS - 1)
            {
                if (mButtons[index] >= 0 && mButtons[index] != CAPACITY_OF_MACROS)
                {
                    // Current: buttons
                    if (lastButton < 0 || lastButton == CAPACITY_OF_MACROS)
                    {
                        // Last : delay or plus
                        bytesButtons[bytesIndex] = mButtons[index];
                        lastButton = bytesButtons[bytesIndex];
                        bytesIndex++;
                    }
                    else
                    {
                        // Last : buttons
                        bytesButtons[bytesIndex] = (byte) -123;
                        bytesIndex++;
                        bytesButtons[bytesIndex] = mButtons[index];
                        lastButton = bytesButtons[bytesIndex];
                        bytesIndex++;
                    }
                }
                else
                {
                    if (mButtons[index] == (byte) -128)
                    {
                        // Current: delay
                        bytesButtons[bytesIndex] = (byte) -123;
                        lastButton = bytesButtons[bytesIndex];
                        bytesIndex++;
                    }
                    else
                    {
                        // Current: plus or empty
                        bytesButtons[bytesIndex] = mButtons[index];
                        lastButton = bytesButtons[bytesIndex];
                        bytesIndex++;
                    }
                }
            }
            else
                break;
        }
        // A trailing delay would link the last button to nothing, so it is dropped: [3, -123]
        // becomes [3]. All 16 list bytes are then copied, with unused slots left as -1.
        if (bytesIndex > 0)
        {
            if (bytesButtons[bytesIndex - 1] < 0)
            {
                bytesButtons[bytesIndex - 1] = (byte) -1;
                bytesIndex--;
            }
            System.arraycopy(bytesButtons, 0, bytes, POSZ_MACRO_BUTTONS, NUM_OF_MACRO_BUTTONS);
        }
        return bytes;
    }

    private void updateCommandValues()
    {
        // Every command starts unlinked, with the default delay of 50.
        for (int index = 0; index < NUM_OF_MACROS; index++)
        {
            mButtIds[index] = OPERATOR_NULL;
            mOperators[index] = OPERATOR_NULL;
            mDelays[index] = DEFAULT_DELAY;
        }

        if (mButtons.length <= 0)
            return;

        int curCommand = 0;
        for (int curButton = 0; curButton < NUM_OF_MACRO_BUTTONS; curButton++)
        {
            if (mButtons[curButton] == OPERATOR_NULL)
            {
                // An operator left after the last button is cleared: [3, 25, -1] leaves
                // mOperators[0] as OPERATOR_NULL.
                if (curCommand > 0 && mOperators[curCommand - 1] != OPERATOR_NULL)
                    mOperators[curCommand - 1] = OPERATOR_NULL;
                break;
            }

            switch (mButtons[curButton])
            {
                case CAPACITY_OF_MACROS:
                    if (curCommand > 0)
                        mOperators[curCommand - 1] = OPERATOR_PLUS;
                    break;
                default:
                    // A delay is the low seven bits times 10, so -123 gives 50 and -128 gives 0. A
                    // delay before the first button is ignored.
                    if (mButtons[curButton] < 0)
                    {
                        if (curCommand > 0)
                        {
                            mOperators[curCommand - 1] = OPERATOR_NEXT;
                            mDelays[curCommand - 1] = (short) ((mButtons[curButton] & 0x7F) * DELAY_MIN);
                        }
                    }
                    else
                    {
                        mButtIds[curCommand] = mButtons[curButton];
                        // Adjacent buttons with nothing between them are linked by NEXT at the
                        // default delay. Trace [3, 25, 4, -123, 7, -1]: ids 3, 4, 7, operators
                        // PLUS, NEXT, NULL.
                        if (curCommand > 0 && mOperators[curCommand - 1] == OPERATOR_NULL)
                            mOperators[curCommand - 1] = OPERATOR_NEXT;
                        curCommand++;
                        // At most eight commands are kept, and the remaining list bytes are
                        // skipped.
                        if (curCommand >= NUM_OF_MACROS)
                            return;
                    }
                    break;
            }
        }
    }
}
