/*
 * Holds one button mapping, stored on the wire as a 6-byte record. The record carries the button
 * index, the input type (keyboard, mouse, joystick or none), the mapped key value, a turbo flag
 * and a 16-bit repeat rate at offset 4. A record is either built from separate fields or read from
 * a byte array at any offset, and GetStructureBytes writes it back in the same layout. BUTTONS
 * pairs the button index constants with a display-name table that has four name columns per index.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;

import java.util.Arrays;

public class ControllerButton {
    public static final int SIZE_OF_STRUCTURE = 6;
    public static final int NUM_OF_BUTTONS = 50;
    /**
     * These are offsets within one 6-byte record; the repeat rate takes offsets 4 and 5.
     */
    public static final int POSB_MAPPING_INDEX = 0;
    public static final int POSB_MAPPING_KMTYPE = 1;
    public static final int POSB_MAPPING_KMVALUE = 2;
    public static final int POSB_MAPPING_TURBO = 3;
    public static final int POSW_MAPPING_REPEAT = 4;

    public byte mButtonIndex;
    public byte mKmType;
    public byte mKmValue;
    public byte mTurbo;
    public short mRepeatRate;


    public ControllerButton(byte buttonIndex, byte kmType, byte kmValue,
                            byte turbo, short repeatRate) {
        mButtonIndex = buttonIndex;
        mKmType = kmType;
        mKmValue = kmValue;
        mTurbo = turbo;
        mRepeatRate = repeatRate;
    }

    /**
     * Needs at least 6 bytes from startIndex. Any type byte of 3 or more, read unsigned, is
     * clamped to INPUT_NONE; for example, 0xFF becomes 3.
     */
    public ControllerButton(byte[] bytesStructure, int startIndex) {
        mButtonIndex = bytesStructure[startIndex + POSB_MAPPING_INDEX];
        mKmType = bytesStructure[startIndex + POSB_MAPPING_KMTYPE];
        mKmValue = bytesStructure[startIndex + POSB_MAPPING_KMVALUE];
        mTurbo = bytesStructure[startIndex + POSB_MAPPING_TURBO];
        mRepeatRate = ExtConverter.ToUInt16(bytesStructure, startIndex + POSW_MAPPING_REPEAT);

        // Unknown input types are treated as no input.
        if ((mKmType & 0xFF) >= INPUTS.INPUT_NONE)
            mKmType =  INPUTS.INPUT_NONE;
    }

    /**
     * An unmapped button is written as six 0xFF bytes, because the fields are filled only for
     * input types below INPUT_NONE.
     */
    public byte[] GetStructureBytes() {
        byte[] bytesStructure = new byte[SIZE_OF_STRUCTURE];
        Arrays.fill(bytesStructure, (byte)0xFF);

        if (mKmType < INPUTS.INPUT_NONE) {
            bytesStructure[POSB_MAPPING_INDEX] = mButtonIndex;
            bytesStructure[POSB_MAPPING_KMTYPE] = mKmType;
            bytesStructure[POSB_MAPPING_KMVALUE] = mKmValue;

            //No Turbo for the left stick directions.
            switch (mButtonIndex) {
                case BUTTONS.PS3_XBOX_LEFT_STICK_UP:
                case BUTTONS.PS3_XBOX_LEFT_STICK_LEFT:
                case BUTTONS.PS3_XBOX_LEFT_STICK_DOWN:
                case BUTTONS.PS3_XBOX_LEFT_STICK_RIGHT:
                    bytesStructure[POSB_MAPPING_TURBO] = 0;
                    break;
                default:
                    bytesStructure[POSB_MAPPING_TURBO] = mTurbo;
            }

            ExtConverter.WriteBytes(mRepeatRate, bytesStructure, POSW_MAPPING_REPEAT);
        }
        return bytesStructure;
    }

    public class INPUTS {
        static final public byte INPUT_KEYBOARD = 0;
        static final public byte INPUT_MOUSE = 1;
        static final public byte INPUT_JOYSTICK = 2;
        static final public byte INPUT_NONE = 3;
    }

    public class TURBO {
        static final public byte TURBO_DISABLE = 0;
        static final public byte TURBO_ENABLE = 1;
    }

    public static class BUTTONS {
        public static final byte PS3_X__XBOX_A = 1;
        public static final byte PS3_O__XBOX_B = 0;
        public static final byte PS3_SQUARE__XBOX_X = 2;
        public static final byte PS3_TRIANGLE__XBOX_Y = 3;
        public static final byte PS3_L1__XBOX_LT = 4;
        public static final byte PS3_L2__XBOX_LB = 5;
        public static final byte PS3_R1__XBOX_RT = 6;
        public static final byte PS3_R2__XBOX_RB = 7;
        public static final byte PS3_SELECT__XBOX_BACK = 8;
        public static final byte PS3_START__XBOX_START = 9;
        public static final byte PS3_PS__XBOX_GUIDE = 10;
        public static final byte PS3_XBOX_DIR_DOWN = 11;
        public static final byte PS3_XBOX_DIR_UP = 12;
        public static final byte PS3_XBOX_DIR_LEFT = 13;
        public static final byte PS3_XBOX_DIR_RIGHT = 14;
        public static final byte PS3_LEFT_STICK_BUTTON__XBOX_LC = 15;
        public static final byte PS3_XBOX_LEFT_STICK_UP = 16;
        public static final byte PS3_XBOX_LEFT_STICK_LEFT = 17;
        public static final byte PS3_XBOX_LEFT_STICK_DOWN = 18;
        public static final byte PS3_XBOX_LEFT_STICK_RIGHT = 19;
        public static final byte PS3_RIGHT_STICK_BUTTON__XBOX_RC = 20;
        public static final byte PS3_XBOX_RIGHT_STICK_DOWN = 21;
        public static final byte PS3_XBOX_RIGHT_STICK_LEFT = 22;
        public static final byte PS3_XBOX_RIGHT_STICK_RIGHT = 23;
        public static final byte PS3_XBOX_RIGHT_STICK_UP = 24;
        public static final byte PS3_XBOX_MACRO_PLUS = 25;
        public static final byte PS3_XBOX_TOUCHCLICK = 26;

        /**
         * Each row is indexed by button ID, so row 0 matches PS3_O__XBOX_B = 0. Row 25 is blank,
         * row 26 is the touch board, and rows 27 to 31 are blank.
         */
        private static final String[][] ButtonNameArray = {
                {"○", "B", "B", "○"},
                {"X", "A", "A", "X"},
                {"▢", "X", "X", "▢"},
                {"△", "Y", "Y", "△"},
                {"L1", "LT", "LT", "L1"},
                {"L2", "LB", "LB", "L2"},
                {"R1", "RT", "RT", "R1"},
                {"R2", "RB", "RB", "R2"},
                {"SELECT", "BACK", "BACK", "SHARE"}, //8
                {"START", "START", "START", "OPTIONS"},
                {"PS", "GUIDE", "GUIDE", "PS"},
                {"DOWN", "DOWN", "DOWN", "DOWN"},
                {"UP", "UP", "UP", "UP"}, //12
                {"LEFT", "LEFT", "LEFT", "LEFT"},
                {"RIGHT", "RIGHT", "RIGHT", "RIGHT"},
                {"L3", "LC", "LC", "L3"},
                {"L_UP", "L_UP", "L_UP", "L_UP"}, // 16
                {"L_LEFT", "L_LEFT", "L_LEFT", "L_LEFT"},
                {"L_DOWN", "L_DOWN", "L_DOWN", "L_DOWN"},
                {"L_RIGHT", "L_RIGHT", "L_RIGHT", "L_RIGHT"},
                {"R3", "RC", "RC", "R3"},
                {"R_DOWN", "R_DOWN", "R_DOWN", "R_DOWN"},
                {"R_LEFT", "R_LEFT", "R_LEFT", "R_LEFT"},
                {"R_RIGHT", "R_RIGHT", "R_RIGHT", "R_RIGHT"},
                {"R_UP", "R_UP", "R_UP", "R_UP"},
                {"", "", "", ""}, // N/A
                {"Touch board", "Touch board", "Touch board", "Touch board"},
                {"", "", "", ""}, // N/A
                {"", "", "", ""}, // N/A
                {"", "", "", ""}, // N/A
                {"", "", "", ""}, // N/A
                {"", "", "", ""}, // N/A
        };

        /**
         * Only IDs below 28 and columns below 4 are looked up; GetName(8, 3) returns "SHARE",
         * while GetName(30, 0) returns "" even though the table has a row 30.
         */
        public static String GetName(int buttonId, int index) {
            if (index < 4 && buttonId < 28)
                return ButtonNameArray[buttonId][index];
            else
                return "";
        }
    }
}
