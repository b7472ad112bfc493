package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

/**
 * Used to retrieve system configuration from the emulator.
 *
 * <p>This is used after sending an {@link SystemGetRequest}.</p>
 */
class SystemGetResponse extends HidGetReport
{

    private static final byte REPORT_ID = (byte)0x43;
    private static final byte REQ_GETCONFIG_SYS = (byte)0x43;
    private static final int LENGTH_RECEIVE = 64;
    private static final int LENGTH_DATA = 57;


    /**
     * Array of buffer containing the received system settings
     */
    protected byte[] data = new byte[LENGTH_DATA];


    /**
     * Default Constructor
     */
    public SystemGetResponse()
    {
        // Report type 3 goes in the high byte and the report ID in the low byte, as in HID report
        // requests: 0x343.
        mValue = 0x300 | (REPORT_ID & 0xFF);
        mLength = LENGTH_RECEIVE;
        // The 64 bytes hold a 5-byte header, 57 data bytes and a 2-byte checksum.
        mReceivedBytes = new byte[mLength];
        mReceivedBytes[0] = REPORT_ID;
        mReceivedBytes[1] = (byte)0xE0;
        mReceivedBytes[2] = 0;
        mReceivedBytes[3] = LENGTH_DATA;
    }

    /**
     * Parses received bytes from get system config response.
     *
     * <p>Remove the header and save the data into a member variable of specific type for easy access.</p>
     *
     * @return error code from response
     */
    @Override
    protected int ParseReceivedBytes()
    {
        // Responses are encrypted
        int offset = 0;
        // Decrypts the whole receive buffer; the checks below run on the decrypted copy.
        byte[] buffer = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);

        // Validate the header for matching length
        offset = Protocol.GetReplyDataLength(buffer, REQ_GETCONFIG_SYS);

        // A negative header result is shifted down by 67 before it is returned.
        if (offset < 0)
            return offset - 67;

        // Validate checksum
        short checksum = Protocol.GetChecksumWord(buffer, 5, offset);

        // The checksum word sits right after the data, at offset 5 plus the reported length.
        if (ExtConverter.ToUInt16(buffer, 5+offset) != checksum)
            return -50332995;

        // Save data
        System.arraycopy(buffer, 5, data, 0, LENGTH_DATA);

        return 0;
    }
}
