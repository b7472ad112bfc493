/*
 * Builds the encrypted status-get request packet: the Protocol header for 8 data bytes, the status
 * array, then the data's word checksum, 15 bytes in all, scrambled from byte 1 on. GetBytes also
 * sets mValue and mLength, so it must be called before the packet is sent.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.hid.HidSetReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class StatusGetRequest extends HidSetReport
{
    //--------------------------------------------------------------------------
    //| Constant members
    private static final byte REQ_GETSTATUS = 0x4A;

    private static final int LENGTH_DATA = 8;

    /**
     * Variables
     */
    protected byte[] status = new byte[LENGTH_DATA];

//--------------------------------------------------------------------------
    //| Methods
    //--------------------------------------------------------------------------
    protected byte[] GetBytes()
    {
        byte[] bytesHeader = Protocol.GetHeaderBytes(REQ_GETSTATUS, LENGTH_DATA);

        // 7 framing bytes + 8 data bytes = 15.
        ByteBuffer buffer = ByteBuffer.allocate(Protocol.LENGTH_NOTDATA + LENGTH_DATA);

        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytesHeader);
        buffer.put(status, 0, status.length);

        // After 5 header bytes and 8 data bytes the buffer position is 13, so the checksum goes to
        // bytes 13-14, low byte first. The checksum reads the backing array, which already holds
        // the data.
        buffer.putShort(Protocol.GetChecksumWord(buffer.array(), Protocol.POS_DATA, LENGTH_DATA));

        byte[] bytes = buffer.array();

        bytes = Protocol.EncryptData(bytes, bytes.length);

        // Byte 0 is left unencrypted, so mValue becomes 0x034A.
        this.mValue = 0x0300 | (((int)bytes[0] & 0x000000FF));
        this.mLength = bytes.length;

        return bytes;
    }
}
