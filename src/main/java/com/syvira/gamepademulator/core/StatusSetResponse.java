package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

/**
 * Used to retrieve acknowledgment of the response from the set status request
 */
class StatusSetResponse extends HidGetReport
{
    private static final byte REPORT_ID = (byte)0xCB;
    private static final byte REP_SETSTATUS = (byte)0xCB;
    private static final int LENGTH_RECEIVE = 8;
    private static final int LENGTH_DATA = 1;

    // Status return
    protected byte ack;


    /**
     * Default Constructor
     */
    public StatusSetResponse()
    {
        // 0x300 with the report ID in the low byte gives 0x3CB.
        mValue = 0x300 | (REPORT_ID & 0xFF);
        mLength = LENGTH_RECEIVE;
        // Header template: report ID, 0xE0, 0, and the expected data length of one acknowledgment
        // byte.
        mReceivedBytes = new byte[mLength];
        mReceivedBytes[0] = REPORT_ID;
        mReceivedBytes[1] = (byte)0xE0;
        mReceivedBytes[2] = 0;
        mReceivedBytes[3] = LENGTH_DATA;
    }


    /**
     * Parses received bytes from set status response
     *
     * <p>Remove the header and save the data into a member variable of specific type for easy access.</p>
     *
     * @return error code from response
     */
    @Override
    protected int ParseReceivedBytes()
    {
        // Responses are encrypted
        byte[] buffer = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);

        // Validate the header for matching length
        int len = Protocol.GetReplyDataLength(buffer, REP_SETSTATUS);

        // A negative header result is shifted by 53 before it is returned.
        if (len < 0)
            return len + 53;

        // Validate checksum
        short checksum = Protocol.GetChecksumWord(buffer, 5, len);

        // The checksum covers len bytes from offset 5 and is stored right after them.
        if (ExtConverter.ToUInt16(buffer, 5 + len) != checksum)
            return -50332875;

        // Verify acknowledgement
        ack = buffer[5];

        // Only bit 0 may be set. Otherwise the result is -67095296 minus the signed ack, e.g. 0x02
        // gives -67095298.
        if ((ack & 0xFE) != 0)
            return -67095296 - ack;

        return 0;
    }
}
