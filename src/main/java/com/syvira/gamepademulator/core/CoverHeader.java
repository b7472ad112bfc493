/*
 * Describes a cover as a section header with signature 0x13. Its parameter block holds a cover ID
 * int at offset 0, a 16-byte GUID at offset 4 and an image-type byte at offset 20. The no-argument
 * constructor sets realSize to 1024 and derives bodySize from it with ExtCalculate.CalculateInt4.
 * The parsing constructor lets SectionHeader read the header, then decodes the parameters.
 * GetStructureBytes writes the fields back into parameters before delegating to the base class.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtCalculate;
import com.syvira.gamepademulator.common.ExtConverter;

import java.util.UUID;

class CoverHeader extends SectionHeader {
    private static final short SIGNATURE = 0x13;
    private static final int POSI_COVER_ID = 0; //integer
    private static final int POSZ_COVER_GUID = 4; //zone
    private static final int LENGTH_COVER_GUID = 16;
    private static final int POSB_IMAGE_TYPE = 20; //byte
    public static final int IMAGE_NONE = 0x00;
    public static final int IMAGE_BITMAP = 0x01;
    public static final int IMAGE_PNG = 0x02;

    public int mCoverId;
    public UUID mGuid;
    public byte mImageType;

    public CoverHeader() {
        signature = SIGNATURE;
        realSize = 1024;
        bodySize = ExtCalculate.CalculateInt4(realSize);
    }

    public CoverHeader(byte[] bytesStructure, int startIndex) {
        super(bytesStructure, startIndex);
        mCoverId = ExtConverter.ToInt32(parameters, POSI_COVER_ID);
        mGuid =  ExtConverter.GetUUID(parameters, POSZ_COVER_GUID);
        mImageType = parameters[POSB_IMAGE_TYPE];
    }

    @Override
    public byte[] GetStructureBytes() {
        ExtConverter.WriteBytes(mCoverId, parameters, POSI_COVER_ID);
        ExtConverter.WriteBytes(mGuid,parameters, POSZ_COVER_GUID);
        // The image type is written through the short overload of WriteBytes rather than as a
        // single byte.
        ExtConverter.WriteBytes((short)mImageType, parameters, POSB_IMAGE_TYPE);
        return super.GetStructureBytes();
    }
}
