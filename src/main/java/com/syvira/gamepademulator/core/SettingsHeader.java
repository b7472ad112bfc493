/*
 * Section header for the settings block. The default constructor fills in the signature 0x0010 and
 * a real size of 256, and derives the body size from that with ExtCalculate.CalculateInt4. The
 * second constructor only parses existing header bytes.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtCalculate;

class SettingsHeader extends SectionHeader
{

    //--------------------------------------------------------------------------
    //| Constants
    private static final short SIGNATURE = 0x0010;

    //--------------------------------------------------------------------------
    //| Constructor
    public SettingsHeader()
    {
        signature = SIGNATURE;
        realSize  = Settings.SIZE_OF_STRUCTURE;
        bodySize  = ExtCalculate.CalculateInt4(realSize);
    }

    public SettingsHeader(byte[] bufData, int nStart)
    {
        super(bufData, nStart);
    }

}
