/*
 * Holds and checks the fixed-size reply to a profile-set request. The constructor sizes the
 * receive buffer to the seven framing bytes plus one data byte and pre-fills the command, header
 * marker and length fields. After the USB transport fills mReceivedBytes, ParseReceivedBytes
 * decrypts it, checks the framing through Protocol, compares the body checksum, and stores the
 * single acknowledgement byte in ack. The return value is 0 on success, otherwise a negative code.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidGetReport;

class ProfileSetResponse extends HidGetReport
{
    //--------------------------------------------------------------------------
    //| Constant members
    private static final byte REPORT_ID         = (byte)0xC6;
    private static final byte REP_SETCONFIG_USER= (byte)0xC6;

    private static final int LENGTH_DATA  = 1;
    private static final int LENGTH_RECEIVE
            = Protocol.LENGTH_NOTDATA + LENGTH_DATA;

    //--------------------------------------------------------------------------
    //| Protocol vars
    protected byte ack;

    //--------------------------------------------------------------------------
    //| Constructor
    public ProfileSetResponse() {
        // The high byte is 0x03 and the low byte is the unsigned report ID, so 0xC6 gives 0x03C6.
        mValue  = 0x0300 | (REPORT_ID & 0xFF);
        mLength = LENGTH_RECEIVE;

        // 7 framing bytes + 1 data byte = 8: command, header marker, two length bytes, header
        // checksum, the ack byte, then a two-byte body checksum.
        mReceivedBytes = new byte[LENGTH_RECEIVE];

        mReceivedBytes[Protocol.POS_COMMAND] = REP_SETCONFIG_USER;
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

        int nLengthData = Protocol.GetReplyDataLength(bytesData, REPORT_ID);

        // A negative value is a framing error code. REP_SETCONFIG_USER is a signed byte (0xC6 is
        // -58), so subtracting it adds 58. For example, -50332160 becomes -50332102.
        if(nLengthData < 0)
        {
            nReturn = nLengthData - REP_SETCONFIG_USER;
            return nReturn;
        }

        short nHcsBody
                = Protocol.GetChecksumWord(bytesData, Protocol.POS_DATA, nLengthData);

        // The body checksum sits right after the data; with the reported length of 1 it is read
        // from offset 6.
        if(ExtConverter.ToUInt16(bytesData, Protocol.POS_DATA + nLengthData)
                != nHcsBody)
        {
            nReturn = -50332870;
            return nReturn;
        }

        ack = bytesData[Protocol.POS_DATA];

        // Only ack values 0 and 1 pass. Any other bit makes the result -67094016 - ack: ack 2
        // gives -67094018, and ack 0x80 (signed -128) gives -67093888.
        if((ack & 0xFE) != 0)
        {
            nReturn = -67094016 - ack;
            return nReturn;
        }

        return nReturn;
    }
}
