/*
 * Holds one profile's raw 1024-byte body, copied out of a larger structure and written back as a
 * new array of the same size.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;

/*
 * Class Name: ProfileBody
 *      - Raw bytes of a profile's data.
 */
class ProfileBody
{
    private static final int POSZ_DATA = 0;
    public static final int SIZE_OF_STRUCTURE = 1024;
    public byte[] data;

    public ProfileBody(byte[] structureBytes, int offset)
    {
        data = new byte[SIZE_OF_STRUCTURE];
        // structureBytes must hold at least offset + 1024 bytes, or arraycopy throws.
        System.arraycopy(structureBytes, offset + POSZ_DATA, data, 0, SIZE_OF_STRUCTURE);
    }

    public byte[] GetStructureBytes()
    {
        byte[] bytes = new byte[SIZE_OF_STRUCTURE];
        ExtConverter.WriteBytes(data, bytes, POSZ_DATA);
        return bytes;
    }
}
