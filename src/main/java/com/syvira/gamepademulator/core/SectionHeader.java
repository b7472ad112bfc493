/*
 * Serialises and parses a fixed 128-byte section header. The layout is a 2-byte header checksum, a
 * 2-byte signature, three 4-byte fields (body size, body checksum, real size), then 112 parameter
 * bytes from offset 16. The parsing constructor reads every field from a buffer at a given offset.
 * GetStructureBytes writes the fields out, then computes the header checksum over the 126 bytes
 * that follow it and stores the result both in the field and in the output.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;

class SectionHeader
{
    public static final int LENGTH_PARAMETERS = 112;
    public static final int LENGTH_CHECK = 126;

    /**
     * 112 parameter bytes + 16 bytes of fixed fields = 128.
     */
    public static final int SIZE_OF_STRUCTURE = LENGTH_PARAMETERS + 16;

    public static final int POSW_HEADER_CHECKSUM = 0;
    public static final int POSW_SIGNATURE = POSW_HEADER_CHECKSUM + 2;

    public static final int POSI_BODY_SIZE = POSW_SIGNATURE + 2;
    public static final int POSI_BODY_CHECKSUM = POSI_BODY_SIZE + 4;
    public static final int POSI_REAL_SIZE = POSI_BODY_CHECKSUM + 4;

    public static final int POSZ_PARAMETERS = 16;

    /**
     * Checking starts at offset 2 and covers 126 bytes, which reaches exactly the end of the
     * 128-byte structure; only the checksum field itself is excluded.
     */
    public static final int POS_CHECK = POSW_SIGNATURE;


    //--------------------------------------------------------------------------
    //| Variables
    public byte[] parameters    = new byte[LENGTH_PARAMETERS];
    public short signature;
    public short headerChecksum;
    public int bodySize;
    public int bodyChecksum;
    public int realSize;


    //--------------------------------------------------------------------------
    //| Constructor
    public SectionHeader()
    {
        // All other fields stay zero and the parameters stay all zero.
        signature   = (short)0xFFFF;
    }

    public SectionHeader(byte[] bufBytes, int nStart)
    {
        // The buffer must hold at least nStart + 128 bytes, or the reads and the parameter copy
        // fail.
        headerChecksum= ExtConverter.ToInt16(bufBytes, nStart + POSW_HEADER_CHECKSUM);
        signature    = ExtConverter.ToInt16(bufBytes, nStart + POSW_SIGNATURE);
        bodySize    = ExtConverter.ToInt32(bufBytes, nStart + POSI_BODY_SIZE);
        bodyChecksum= ExtConverter.ToInt32(bufBytes, nStart + POSI_BODY_CHECKSUM);
        realSize    = ExtConverter.ToInt32(bufBytes, nStart + POSI_REAL_SIZE);
        System.arraycopy(bufBytes, nStart + POSZ_PARAMETERS, parameters, 0, LENGTH_PARAMETERS);
    }

    //--------------------------------------------------------------------------
    //| Structure methods
    public byte[] GetStructureBytes()
    {
        // SECTION_HEADER

        byte[] bufBytes = new byte[SIZE_OF_STRUCTURE];

        ExtConverter.WriteBytes(headerChecksum, bufBytes, POSW_HEADER_CHECKSUM);
        ExtConverter.WriteBytes(signature, bufBytes, POSW_SIGNATURE);
        ExtConverter.WriteBytes(bodySize, bufBytes, POSI_BODY_SIZE);
        ExtConverter.WriteBytes(bodyChecksum, bufBytes, POSI_BODY_CHECKSUM);
        ExtConverter.WriteBytes(realSize, bufBytes, POSI_REAL_SIZE);
        ExtConverter.WriteBytes(parameters, bufBytes, POSZ_PARAMETERS);


        // The checksum is computed last because it depends on every other written byte. Updating
        // the field as well keeps the object consistent with the returned bytes.
        headerChecksum = (short)ExtConverter.CalXorUintChecksum(bufBytes, POS_CHECK,
                LENGTH_CHECK);
        ExtConverter.WriteBytes(headerChecksum, bufBytes, POSW_HEADER_CHECKSUM);

        return bufBytes;
    }
}
