/*
 * Parses the device's encrypted reply carrying a user profile. It decrypts the 1124-byte report,
 * checks the reply code and length, verifies the checksum word and copies 1025 data bytes into
 * data.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

class ProfileGetResponse extends HidGetReport
{
    private static final byte REPORT_ID = (byte) 0xC5;
    private static final byte REP_GETCONFIG_USER = (byte) 0xC5;
    private static final int LENGTH_DATA = 1025;
    private static final int LENGTH_RECEIVE = 1124;

    protected byte[] data;

    public ProfileGetResponse()
    {
        // 0x3C5 holds 3 in the high byte and report id 0xC5 in the low byte; the receive buffer is
        // reallocated at 1124 bytes before its first bytes are preset.
        mValue = 0x3C5;
        mLength = LENGTH_RECEIVE;
        mReceivedBytes = new byte[mLength];
        data = new byte[LENGTH_DATA];
        mReceivedBytes[0] = ProfileGetResponse.REPORT_ID;
        mReceivedBytes[1] = (byte)0xE0;
        mReceivedBytes[2] = 0x00;
        mReceivedBytes[3] = 0x01;
    }

    @Override
    protected int ParseReceivedBytes()
    {
        int result = 0;

        byte[] decryptedBytes = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);
        int real_data_length = Protocol.GetReplyDataLength(decryptedBytes, REP_GETCONFIG_USER);

        if (real_data_length < 0)
            result = real_data_length - REP_GETCONFIG_USER;
        else
        {
            // CKSM
            int real_checksum_offset = real_data_length + 5;
            // The checksum covers the real_data_length bytes after the 5-byte header, and the
            // stored word is read right after them.
            short checksum_word = Protocol.GetChecksumWord(decryptedBytes, 5, real_data_length);
            if (ExtConverter.ToUInt16(decryptedBytes, real_checksum_offset) != checksum_word)
                result = -50332869;
            else
                System.arraycopy(decryptedBytes, 5, data, 0, LENGTH_DATA);
        }

        return result;
    }
}
