package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtCalculate;
import com.syvira.gamepademulator.common.ExtConverter;

class ProfileHeader extends SectionHeader
{
    private static final int POSI_VERSION = 0;
    private static final short SIGNATURE = 0x12;
    public int version;

    /**
     * A new header carries signature 0x12 and a 1024-byte profile body.
     */
    public ProfileHeader()
    {
        super();
        signature = SIGNATURE;
        realSize = ProfileBody.SIZE_OF_STRUCTURE;
        bodySize = ExtCalculate.CalculateInt4(realSize);
    }

    public ProfileHeader(byte[] structureBytes, int offset)
    {
        super(structureBytes, offset);
        // The version is read from the header parameters, where GetStructureBytes writes it.
        version = ExtConverter.ToInt32(parameters, POSI_VERSION);
    }

    @Override
    public byte[] GetStructureBytes()
    {
        // Write the version into the header parameters
        ExtConverter.WriteBytes(version, parameters, POSI_VERSION);

        return super.GetStructureBytes();
    }
}
