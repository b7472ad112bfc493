/*
 * Builds the encrypted request for a user profile: a header for request code 0x45, one data byte
 * taken from data[0], then a checksum word over that byte. It also records the report value and
 * length for the HID layer.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.hid.HidSetReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ProfileGetRequest extends HidSetReport
{
    private static final byte REQ_GETCONFIG_USER = (byte) 0x45;
    private static final int LENGTH_DATA = 1;

    @Override
    protected byte[] GetBytes(byte[] data)
    {
        // real data size = data content + reqid + length + checksum word
        final int head_length = 5;
        final int cksm_length = 2;
        // 5 + 1 + 2 gives an 8-byte frame, assuming a five-byte header.
        final int real_length = head_length + LENGTH_DATA + cksm_length;
        final int real_data_offset = head_length;

        byte[] bytesHeader = Protocol.GetHeaderBytes(REQ_GETCONFIG_USER, LENGTH_DATA);
        ByteBuffer buffer = ByteBuffer.allocate(real_length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytesHeader);
        buffer.put(data, 0, LENGTH_DATA);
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
