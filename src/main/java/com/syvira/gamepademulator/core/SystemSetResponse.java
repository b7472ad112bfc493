package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

/**
 * Used to retrieve acknowledgment of the response from the set system settings request
 */
class SystemSetResponse extends HidGetReport
{

    private static final byte REPORT_ID = (byte)0xC4;
    private static final byte REP_SETCONFIG_SYS = (byte)0xC4;
    private static final int LENGTH_RECEIVE = 8;
    private static final int LENGTH_DATA = 1;

    // System settings acknowledgment status
    protected byte ack;


    /**
     * Default Constructor
     */
    public SystemSetResponse()
    {
        // 0x300 with the report ID in the low byte gives 0x3C4.
        mValue = 0x300 | (REPORT_ID & 0xFF);
        mLength = LENGTH_RECEIVE;
        // Eight bytes: a 5-byte header, one ack byte and a 2-byte checksum.
        mReceivedBytes = new byte[mLength];
        mReceivedBytes[0] = REPORT_ID;
        mReceivedBytes[1] = (byte)0xE0;
        mReceivedBytes[2] = 0;
        mReceivedBytes[3] = LENGTH_DATA;
    }

    /**
     * Parses received bytes from set system settings response.
     *
     * <p>Remove the header and save the acknowledgment into a member variable for easy access.</p>
     *
     * @return error code from response
     */
    @Override
    protected int ParseReceivedBytes()
    {
        // Responses are encrypted
        byte[] buffer = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);

        // Validate the header for matching length
        int len = Protocol.GetReplyDataLength(buffer, REP_SETCONFIG_SYS);

        // A negative header result is shifted by 60 before it is returned.
        if (len < 0)
            return len + 60;

        // Validate checksum
        short checksum = Protocol.GetChecksumWord(buffer, 5, len);

        // The checksum covers len bytes from offset 5 and follows right after them.
        if (ExtConverter.ToUInt16(buffer, len + 5) != checksum)
            return -50332868;

        // Verify acknowledgement
        ack = buffer[5];

        // Any bit other than bit 0 fails. ack is signed, so 0x80 gives -67093504 + 128 =
        // -67093376.
        if ((ack & 0xFE) != 0)
            return -67093504 - ack;

        return 0;
    }
}
