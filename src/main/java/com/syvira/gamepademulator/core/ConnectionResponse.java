/*
 * Receives and checks the 64-byte reply to the connect request. The constructor pre-fills the
 * report buffer with report ID 0xC1 and a fixed request header. ParseReceivedBytes then decrypts
 * the reply, checks its reply code and length, verifies the checksum and the ack byte, and keeps
 * the 57 data bytes only when every check passes, returning 0 on success and an error code
 * otherwise.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

class ConnectionResponse extends HidGetReport {
    private static final int LENGTH_RECEIVE = 64;
    private static final byte REP_CNTON = (byte)0xC1;
    private static final int LENGTH_DATA = 57;
    private static final byte REPORT_ID = (byte)0xC1;


    protected byte[] data = new byte[LENGTH_DATA];

    /**
     * Bytes 0 to 3 are set before the read, giving the report ID, a fixed 0xE0 byte and the
     * expected data length 57.
     */
    public ConnectionResponse() {
        mValue = 0x0300 | (REPORT_ID & 0xFF);
        mLength = LENGTH_RECEIVE;
        mReceivedBytes = new byte[LENGTH_RECEIVE];
        mReceivedBytes[0] = REPORT_ID;
        mReceivedBytes[1] = (byte)0xE0;
        mReceivedBytes[2] = 0;
        mReceivedBytes[3] = (byte)LENGTH_DATA;
    }

    @Override
    protected int ParseReceivedBytes() {
        int returnValue = 0;
        byte[] bytesContent = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);

        int dataLength = Protocol.GetReplyDataLength(bytesContent, REP_CNTON);
        if (dataLength < 0) {
            // A negative length from GetReplyDataLength is shifted into a separate error range;
            // for example, -1 becomes 62.
            returnValue = 63 + dataLength;
        } else {
            short newChecksum = Protocol.GetChecksumWord(bytesContent, 5, dataLength);
            // The stored checksum sits right after the data, at offset dataLength + 5.
            short oldChecksum = ExtConverter.ToUInt16(bytesContent, dataLength+5);
            if (oldChecksum != newChecksum) {
                returnValue = -50332865;
            } else {
                byte ack = bytesContent[5];
                // Masking with 0xFE ignores bit 0, so ack values 0 and 1 both succeed; an ack of 2
                // returns -67092738.
                if ((ack & 0xFE) != 0) {
                    returnValue = -67092736 - (int)ack;
                } else { //Success
                    // The copy starts at the ack byte, so data[0] holds the ack and the rest
                    // follows it.
                    System.arraycopy(bytesContent, 5, data, 0, LENGTH_DATA);
                }
            }
        }

        return returnValue;
    }
}
