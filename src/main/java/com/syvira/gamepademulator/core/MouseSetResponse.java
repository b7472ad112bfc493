/*
 * Parses the device's encrypted reply to a mouse-setting request. It decrypts the received report,
 * checks the reply code and length, verifies the checksum word over the data and stores the
 * one-byte acknowledgement. ParseReceivedBytes returns 0 when all checks pass.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

class MouseSetResponse extends HidGetReport
{
    private static final byte REPORT_ID = (byte) 0xC9;
    private static final byte REP_SETMS = (byte) 0xC9;
    private static final int LENGTH_DATA = 1;
    private static final int LENGTH_RECEIVE = 8;

    protected byte ack;    // 1 byte of data

    public MouseSetResponse()
    {
        // Presets the first four bytes of the inherited receive buffer, starting with the report
        // id 0xC9.
        mReceivedBytes[0] = MouseSetResponse.REPORT_ID;
        mReceivedBytes[1] = (byte)0xE0;
        mReceivedBytes[2] = 0x00;
        mReceivedBytes[3] = 0x01;
    }

    @Override
    protected int ParseReceivedBytes()
    {
        int result = 0;
        byte[] decryptedBytes = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);

        int real_data_length = Protocol.GetReplyDataLength(decryptedBytes, REP_SETMS);
        if (real_data_length < 0)
            result = real_data_length - REP_SETMS;
        else
        {
            // Calculate the checksum
            int real_checksum_offset = real_data_length + 5;
            // The checksum covers the real_data_length bytes after the 5-byte header, and the
            // stored word follows them: for a 1-byte reply it is read at offset 6.
            short checksum_word = Protocol.GetChecksumWord(decryptedBytes, 5, real_data_length);
            if (ExtConverter.ToUInt16(decryptedBytes, real_checksum_offset) != checksum_word)
                result = -50332873;
            else
            {
                // Store ACK value
                ack = decryptedBytes[5];
                // Only acknowledgements 0 and 1 pass; e.g. ack 4 yields -67094788.
                if ((ack & 0xFE) != 0)
                    result = -67094784 - ack;
            }
        }

        return result;
    }
}
