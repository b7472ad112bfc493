/*
 * Builds the encrypted request that writes a user profile: a header for request code 0x46, 1026
 * data bytes, then a checksum word over those bytes. It also records the report value and length
 * the HID layer sends.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.hid.HidSetReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ProfileSetRequest extends HidSetReport
{
    private static final byte REQ_SETCONFIG_USER = (byte) 0x46;
    private static final int LENGTH_DATA = 1026;

    @Override
    protected byte[] GetBytes(byte[] dataBytes)
    {
        // real data size = data content + reqid + length + checksum word
        final int head_length = 5;
        final int cksm_length = 2;
        // 5 + 1026 + 2 gives a 1033-byte frame, assuming a five-byte header.
        final int real_length = head_length + LENGTH_DATA + cksm_length;
        final int real_data_offset = head_length;

        byte[] bytesHeader = Protocol.GetHeaderBytes(REQ_SETCONFIG_USER, LENGTH_DATA);
        ByteBuffer buffer = ByteBuffer.allocate(real_length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytesHeader);
        // dataBytes must hold at least 1026 bytes, or put throws IndexOutOfBoundsException.
        buffer.put(dataBytes, 0, LENGTH_DATA);
        short checksum_word = Protocol.GetChecksumWord(buffer.array(), real_data_offset, LENGTH_DATA);
        buffer.putShort(checksum_word);
        byte[] bytes = buffer.array();
        bytes = Protocol.EncryptData(bytes, bytes.length);

        // 3 in the high byte and the first encrypted byte in the low byte.
        mValue = 0x300 | (short)(bytes[0] & 0x00FF);
        mLength = bytes.length;
        return bytes;
    }
}
