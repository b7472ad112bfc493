package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.hid.HidSetReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Used to configure system settings from the emulator.
 *
 * <p>This is used to set the system settings on the device.</p>
 */
class SystemSetRequest extends HidSetReport
{
    private static final byte REQ_SETCONFIG_SYS = 0x44;
    private static final int LENGTH_DATA = 57;


    /**
     * Default Constructor
     */
    public SystemSetRequest() {}

    /**
     * Generates the bytes for causing Adapter to Set the system config
     *
     * @param data  specific settings bytes
     * @return  transmit bytes
     */
    @Override
    protected byte[] GetBytes( byte[] data)
    {
        // A 5-byte header, 57 data bytes and a 2-byte checksum exactly fill the 64-byte buffer.
        byte[] header = Protocol.GetHeaderBytes(REQ_SETCONFIG_SYS, LENGTH_DATA);
        ByteBuffer buffer = ByteBuffer.allocate(64);
        // Little-endian, so putShort writes the checksum's low byte first.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(header);
        // data must hold at least 57 bytes, or put throws IndexOutOfBoundsException.
        buffer.put(data, 0, LENGTH_DATA);
        short checksum = Protocol.GetChecksumWord(buffer.array(), 5, LENGTH_DATA);
        buffer.putShort(checksum);
        byte[] bytes = buffer.array();

        // Encryption runs last, after the checksum is in place.
        bytes = Protocol.EncryptData(bytes, bytes.length);

        // Taken from the first encrypted byte, so this must follow encryption.
        mValue = (bytes[0] & 0xFF) | 0x300;
        mLength = bytes.length;

        return bytes;
    }
}
