/*
 * Builds the encrypted status-set request packet from the first 8 bytes of a caller's array. The
 * packet is the Protocol header for 8 data bytes, those bytes, and their little-endian word
 * checksum, 15 bytes in all, scrambled from byte 1 on. GetBytes also sets mValue and mLength for
 * the SetReport transfer.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.hid.HidSetReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class StatusSetRequest extends HidSetReport
{
    //--------------------------------------------------------------------------
    //| Constant members
    private static final byte REQ_SETSTATUS = 0x4B;

    private static final int LENGTH_DATA = 8;

//--------------------------------------------------------------------------
    //| Methods
    //--------------------------------------------------------------------------
    protected byte[] GetBytes(byte[] data)
    {
        byte[] bytesHeader = Protocol.GetHeaderBytes(REQ_SETSTATUS, LENGTH_DATA);

        ByteBuffer buffer = ByteBuffer.allocate(Protocol.LENGTH_NOTDATA + LENGTH_DATA);

        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytesHeader);
        // The array must hold at least 8 bytes or put throws; any bytes beyond the first 8 are
        // ignored.
        buffer.put(data, 0, LENGTH_DATA);
        // The checksum goes to bytes 13-14, low byte first, and covers data bytes 5-12.
        buffer.putShort(Protocol.GetChecksumWord(buffer.array(), Protocol.POS_DATA, LENGTH_DATA));

        byte[] bytes = buffer.array();

        bytes = Protocol.EncryptData(bytes, bytes.length);

        // Byte 0 is the unencrypted command, so mValue becomes 0x034B.
        this.mValue = 0x0300 | (((int)bytes[0] & 0x000000FF));
        this.mLength = bytes.length;

        return bytes;
    }

}
