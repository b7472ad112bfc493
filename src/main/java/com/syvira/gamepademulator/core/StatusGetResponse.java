/*
 * Holds and checks the 15-byte reply to a status-get request. The constructor pre-sizes
 * mReceivedBytes and pre-fills the expected command, marker and length. ParseReceivedBytes
 * decrypts the buffer, validates the framing through Protocol, compares the body checksum, and
 * copies the 8 data bytes into the existing data array rather than a new one. Protocol clones that
 * array into sResponseData after a successful parse.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

class StatusGetResponse extends HidGetReport
{
    //--------------------------------------------------------------------------
    //| Constant members
    private static final byte REPORT_ID         = (byte)0x4A;
    private static final byte REQ_GETSTATUS     = (byte)0x4A;

    private static final int LENGTH_DATA  = 8;
    private static final int LENGTH_RECEIVE
            = Protocol.LENGTH_NOTDATA + LENGTH_DATA;

    //--------------------------------------------------------------------------
    //| Protocol vars
    protected byte[] data = new byte[LENGTH_DATA];

    //--------------------------------------------------------------------------
    //| Constructor
    public StatusGetResponse() {
        mValue  = 0x0300 | (REPORT_ID & 0xFF);
        mLength = LENGTH_RECEIVE;

        // 7 framing bytes + 8 data bytes = 15.
        mReceivedBytes = new byte[LENGTH_RECEIVE];

        mReceivedBytes[Protocol.POS_COMMAND] = REQ_GETSTATUS;
        mReceivedBytes[Protocol.POS_HEADER] = Protocol.DEFAULT_HEADER;
        mReceivedBytes[Protocol.POS_LENGTH] = 0;
        mReceivedBytes[Protocol.POS_LENGTH+1] = LENGTH_DATA;
    }

    //--------------------------------------------------------------------------
    //| Methods
    //--------------------------------------------------------------------------
    protected int ParseReceivedBytes()
    {
        int nReturn = 0;

        byte[] bytesData = Protocol.DecryptData(mReceivedBytes, mReceivedBytes.length);

        int nLengthData
                = Protocol.GetReplyDataLength(bytesData, REQ_GETSTATUS);

        if(nLengthData < 0)
        {
            // 0x4A is 74, so a header-mismatch code of -50332416 becomes -50332490.
            nReturn = nLengthData - REQ_GETSTATUS;

            return nReturn;
        }

        short nHcsBody
                = Protocol.GetChecksumWord(bytesData, Protocol.POS_DATA, nLengthData);

        // With the reported length of 8, the checksum is read from offset 13.
        if(ExtConverter.ToUInt16(bytesData, Protocol.POS_DATA + nLengthData)
                != nHcsBody)
        {
            nReturn = -50333002;
            return nReturn;
        }

        // do not create for the performances
        System.arraycopy(bytesData, Protocol.POS_DATA, data, 0, LENGTH_DATA);


        // If parsing fails, data keeps the bytes from any earlier successful parse.
        return nReturn;
    }

}
