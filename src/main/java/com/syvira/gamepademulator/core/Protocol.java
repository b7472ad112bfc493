/*
 * Frames, checksums and XOR-scrambles report packets, and drives request/response exchanges with
 * the device over USB control transfers. A request method builds a request object, stores its
 * GetBytes output as mSendingBytes and sends it with UsbComm SetReport. A response method reads a
 * reply object with GetReport, then validates it with ParseReceivedBytes. The Process methods
 * retry each phase they run up to RETRY_TIMES times. Shared static state ties the calls together:
 * Prepare methods fill sRequestData before the matching request is built, sResponseData holds the
 * last parsed reply data or null, and sEncryptionKey is the XOR byte used in both directions.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.hid.HidDelegate;
import com.syvira.gamepademulator.hid.UsbComm;

/*
 * Protocol
 * This class provides the functions to communicate
 * with the hardware via USB
 */
public class Protocol
{
    //--------------------------------------------------------------------------
    //| Protocol definitions
    protected static final int POS_COMMAND = 0;
    /**
     * Frame layout: byte 0 is the command, byte 1 the header marker, bytes 2-3 the data length
     * (high byte first), byte 4 the header checksum, and data starts at byte 5, followed by a
     * two-byte body checksum.
     */
    protected static final int POS_HEADER = 1;
    protected static final int POS_LENGTH = 2;
    protected static final int POS_HDCHECKSUM = 4;
    protected static final int POS_DATA = 5;

    /**
     * Five header bytes plus two body-checksum bytes.
     */
    protected static final int LENGTH_NOTDATA = 7;

    protected static final byte DEFAULT_HEADER = (byte) 0xE0;


    private static final String GAME_MODEL_NAME = "CS410";
    private static final byte GAME_PROTOCOL_VERSION = 0x51;
    private static final byte GAME_ATEN = 0x02;


    //--------------------------------------------------------------------------
    //| Protocol vars
    static final int RETRY_TIMES = 3;

    /* System */
    protected static byte sEncryptionKey = 0;
    /**
     * This scratch buffer is shared by every request. Prepare methods write into it and the
     * request GetBytes calls read from it. It is never cleared, so bytes beyond what was last
     * prepared keep their old values.
     */
    protected static byte[] sRequestData = new byte[2048];
    /**
     * Response methods set this to a copy of the parsed reply data on success and to null
     * otherwise.
     */
    public static byte[] sResponseData = null;

   /* Delegate connection */
    public HidDelegate mDelegateConnection = new HidDelegate() {
        @Override
        public boolean needRequest() {
            return true;
        }

        @Override
        public boolean needResponse() {
            return true;
        }

        @Override
        public int processRequest() {
            // Sends the connection-info request. The matching processResponse returns 0 without
            // reading a reply.
            return RequestConnectionInfoX41();
        }

        @Override
        public int processResponse() {
            return 0;
        }
    };

    //--------------------------------------------------------------------------
    //| Methods
    //--------------------------------------------------------------------------
    protected static byte GetChecksumByte(byte[] bytes, int nStart, int nLength)
    {
        // Sums the bytes as unsigned values and keeps the low 8 bits. For example, 0x46 + 0xE0 +
        // 0x00 + 0x08 = 0x12E, which gives 0x2E.
        int byteReturn = 0;

        for(int nCnt = nStart; nCnt < nStart + nLength; nCnt++)
            byteReturn += bytes[nCnt] & 0x00FF;

        return (byte)(byteReturn & 0x00FF);
    }

    protected static short GetChecksumWord(byte[] bytes, int nStart, int nLength)
    {
        // The sum is kept in an int and truncated to 16 bits, so it only wraps once the total
        // exceeds 65535, for example after 258 bytes of 0xFF.
        int wordReturn = 0;

        for(int nCnt = nStart; nCnt < nStart + nLength; nCnt++)
        {
            wordReturn += (bytes[nCnt] & 0x00FF);
        }

        return (short)(wordReturn & ((short)0xFFFF));
    }

    protected static byte[] GetHeaderBytes(byte byteCmd, int nLengthData)
    {
        // Five bytes: four framing bytes plus their checksum. A data length of 8 is written as
        // 0x00, 0x08, and the checksum covers bytes 0-3.
        byte[] bytesHeader = new byte[4 + 1];

        bytesHeader[POS_COMMAND] = byteCmd;
        bytesHeader[POS_HEADER] = DEFAULT_HEADER;
        bytesHeader[POS_LENGTH] = (byte)(nLengthData >> 8);
        bytesHeader[POS_LENGTH + 1] = (byte)(nLengthData & 0x00FF);

        bytesHeader[POS_HDCHECKSUM] = GetChecksumByte(bytesHeader, 0, 4);

        return bytesHeader;
    }

    /**
     * validate nLength, checksum, and command
     */
    protected static int GetReplyDataLength(byte[] bytesReply, byte byteReplyCmd)
    {
        // The checks run in order, and the first failure returns its own negative code. The length
        // field is not compared against the array size here.
        if(bytesReply.length < LENGTH_NOTDATA)
        {
           return -50331904;
        }

        if(bytesReply[POS_COMMAND] != byteReplyCmd)
        {
           return -50332160; /* replyCmdMismatched */
        }

        if(bytesReply[POS_HEADER] != DEFAULT_HEADER)
        {
           return -50332416; /* HeaderMismatched */
        }

        // The header checksum covers bytes 0-3, the same range GetHeaderBytes checksums when
        // building a request.
        if(bytesReply[POS_HDCHECKSUM] != GetChecksumByte(bytesReply, POS_COMMAND, 4))
        {
           return -50332672; /* HDChecksumMismatched */
        }

        return (int)ExtConverter.ToUInt16(bytesReply, POS_LENGTH); /* DATA length */
    }

    protected static byte[] EncryptAndDecrypt(byte[] bytesIn, int nStart, int nEnd)
    {
        // The output has the input's length. Bytes before nStart are copied unchanged, bytes from
        // nStart up to nEnd are XORed with sEncryptionKey, and bytes at or past nEnd stay zero.
        // Because XOR undoes itself, one routine serves both directions.
        byte[] bytesOut = new byte[bytesIn.length];

        for(int nCnt = 0; nCnt < nEnd; nCnt++)
        {
            if(nCnt < nStart)
                bytesOut[nCnt] = bytesIn[nCnt];
            else
                bytesOut[nCnt] = (byte)(bytesIn[nCnt] ^ sEncryptionKey);
        }

        return bytesOut;
    }

    protected static byte[] EncryptData(byte[] bytesIn, int nLength)
    {
        // Encryption starts at byte 1, so the command byte stays plain. The request classes read
        // bytes[0] after encryption to build mValue.
        return EncryptAndDecrypt(bytesIn, POS_HEADER, nLength);
    }

    protected static byte[] DecryptData(byte[] bytesIn, int nLength)
    {
        // Decryption starts at byte 0, so a reply's command byte is XORed as well before it is
        // compared.
        return EncryptAndDecrypt(bytesIn, POS_COMMAND, nLength);
    }

    /* X41: REQ_CONNECTINFO */
    public int RequestConnectionInfoX41()
    {
        // The fields are set first because GetBytes serialises them into the bytes that are
        // actually sent.
        ConnectionRequest ps = new ConnectionRequest();
            ps.mAppType = GAME_ATEN;
            ps.mVersion = 0x13;
            ps.mReversionHigh = 0x01;
            ps.mReversionLow = 0x22;
            ps.mProtocolVer = GAME_PROTOCOL_VERSION;
            ps.initModelName(GAME_MODEL_NAME);
            ps.mSendingBytes = ps.GetBytes();

        int nReturn = UsbComm.getInstance().sendControlTransferSetReport(ps);

        return nReturn;
    }

    /* XC1 : RES_CONNECTINFO */
    public int ResponseConnectionInfoXC1()
    {
        ConnectionResponse pr = new ConnectionResponse();
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        // The reply is parsed only when the transfer itself returned 0, and the data is cloned
        // only when parsing also returned 0.
        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = pr.data.clone();
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

    public int ProcessConnectionInfo()
    {
        int nReturn = 0;
        int nCnt = 0;

        // The request is tried up to three times. The response is read (again up to three times)
        // only once a request has succeeded. The last status code is returned.
        for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
        {
            nReturn = RequestConnectionInfoX41();
            if(nReturn == 0) break;
        }

        if(nReturn == 0)
        {
            for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
            {
                nReturn = ResponseConnectionInfoXC1();
                if(nReturn == 0)
                    break;
            }
        }

        return nReturn;
    }

    // X4A : RES_GETSTATUS
    public int ResponseStatusGetX4A()
    {
        StatusGetResponse pr = new StatusGetResponse();
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = pr.data.clone();
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

    // X4B : REQ_SETSTATUS
    public int RequestStatusSetX4B()
    {
        StatusSetRequest ps = new StatusSetRequest();
            ps.mSendingBytes = ps.GetBytes(sRequestData);

        int nReturn = UsbComm.getInstance().sendControlTransferSetReport(ps);


        return nReturn;
    }

    public int ProcessStatusGet()
    {
        int nReturn = 0;
        int nCnt = 0;

        // Only the reply is read here; no request is sent first.
        for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
        {
            nReturn = ResponseStatusGetX4A();
            if(nReturn == 0) break;
        }

        return nReturn;
    }

    // XCB : RES_SETSTATUS
    public int ResponseStatusSetXCB()
    {
        StatusSetResponse pr = new StatusSetResponse();
        // Only the status code of the reply is used, and sResponseData ends up null.
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn != 0)
        {
            sResponseData = null;
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

// X43 REQ_GETIMAGEINFO
    public int ResponseSystemGetX43()
    {
        SystemGetResponse pr = new SystemGetResponse();
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = pr.data.clone();
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

    public int ProcessSystemGet()
    {
        int nReturn = 0;
        int nCnt = 0;

        for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
        {
            nReturn = ResponseSystemGetX43();
            if(nReturn == 0) break;
        }

        return nReturn;
    }

    public void PrepareSystemSet(byte[] bytesPrepare)
    {
        // The bytes are copied to the start of sRequestData. More than 2048 bytes throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(bytesPrepare, 0, sRequestData, 0, bytesPrepare.length);
    }

    // X44 REQ_SETIMAGEINFO
    public int RequestSystemSetX44()
    {
        SystemSetRequest ps = new SystemSetRequest();
            ps.mSendingBytes = ps.GetBytes(sRequestData);

        int nReturn = UsbComm.getInstance().sendControlTransferSetReport(ps);

        return nReturn;
    }

    // XC4 RES_SETIMAGEINFO
    public int ResponseSystemSetXC4()
    {
        SystemSetResponse pr = new SystemSetResponse();
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = null;
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

    public int ProcessSystemSet()
    {
        int nReturn = 0;
        int nCnt = 0;

        for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
        {
            nReturn = RequestSystemSetX44();
            if(nReturn == 0) break;
        }

        if(nReturn == 0)
        {
            for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
            {
                nReturn = ResponseSystemSetXC4();
                if(nReturn == 0)
                    break;
            }
        }

        return nReturn;
    }

    public void PrepareProfileGet(byte byteProfile)
    {
        // Only byte 0 is written; the rest of sRequestData keeps whatever it held before.
        sRequestData[0] = byteProfile;
    }

    // X45 REQ_GETCONFIG_USER
    public int RequestProfileGetX45()
    {
        ProfileGetRequest ps = new ProfileGetRequest();
            ps.mSendingBytes = ps.GetBytes(sRequestData);

        int nReturn = UsbComm.getInstance().sendControlTransferSetReport(ps);

        return nReturn;
    }

    // XC5 RES_GETCONFIG_USER
    public int ResponseProfileGetXC5()
    {
    ProfileGetResponse pr = new ProfileGetResponse();
    int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = pr.data.clone();
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

    public int ProcessProfileGet()
    {
        int nReturn = 0;
        int nCnt = 0;

        for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
        {
            nReturn = RequestProfileGetX45();
            if(nReturn == 0) break;
        }

        if(nReturn == 0)
        {
            for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
            {
                nReturn = ResponseProfileGetXC5();
                if(nReturn == 0) break;
            }
        }

        return nReturn;
    }

    public void PrepareProfileSet(byte byteProfile, byte[] profileBytes)
    {
        // The profile number goes to index 0 and also overwrites the caller's profileBytes[0], so
        // it appears at indexes 0 and 1. A zero follows the copied block. For example, 100 profile
        // bytes fill indexes 1-100, and index 101 becomes 0.
        sRequestData[0] = byteProfile;
        profileBytes[0] = byteProfile;
        System.arraycopy(profileBytes, 0, sRequestData, 1, profileBytes.length);
        sRequestData[profileBytes.length + 1] = 0;
    }

    // X46 REQ_USERCONFIG_USER
    public int RequestProfileSetX46()
    {
        ProfileSetRequest ps = new ProfileSetRequest();
            ps.mSendingBytes = ps.GetBytes(sRequestData);

        int nReturn = UsbComm.getInstance().sendControlTransferSetReport(ps);


        return nReturn;
    }

    // XC6 RES_SETCONFIG_USER
    public int ResponseProfileSetXC6()
    {
        ProfileSetResponse pr = new ProfileSetResponse();
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);


        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = null;
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

    public int ProcessProfileSet()
    {
        int nReturn = 0;
        int nCnt = 0;

        // Same pattern as ProcessConnectionInfo: up to three send attempts, then up to three reply
        // reads only if a send succeeded.
        for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
        {
            nReturn = RequestProfileSetX46();
            if(nReturn == 0) break;
        }

        if(nReturn == 0)
        {
            for(nCnt = 0; nCnt < RETRY_TIMES; nCnt++)
            {
                nReturn = ResponseProfileSetXC6();
                if(nReturn == 0) break;
            }
        }

        return nReturn;
    }

    // X48 REQ_SETCONFIG_SYS
    public int RequestKeyboardSetX48()
    {
        KeyboardSetRequest ps = new KeyboardSetRequest();
            // There is no Prepare method for this request, so it sends whatever sRequestData
            // currently holds.
            ps.mSendingBytes = ps.GetBytes(sRequestData);

        int nReturn = UsbComm.getInstance().sendControlTransferSetReport(ps);

        return nReturn;
    }

    // XC8 RES_SETCONFIG_SYS
    public int ResponseKeyboardSetXC8()
    {
        KeyboardSetResponse pr = new KeyboardSetResponse();
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = null;
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

    // X49 REQ_MOUSESET
    public int RequestMouseSetX49()
    {
        MouseSetRequest ps = new MouseSetRequest();
            // Like the keyboard request, this sends the current contents of sRequestData.
            ps.mSendingBytes = ps.GetBytes(sRequestData);

        int nReturn = UsbComm.getInstance().sendControlTransferSetReport(ps);

        return nReturn;
    }

    // XC9 RES_MOUSESET
    public int ResponseMouseSetXC9()
    {
        MouseSetResponse pr = new MouseSetResponse();
        int nReturn = UsbComm.getInstance().sendControlTransferGetReport(pr);

        if(nReturn == 0)
        {
            nReturn = pr.ParseReceivedBytes();
        }

        if(nReturn == 0)
        {
            sResponseData = null;
        }
        else
        {
            sResponseData = null;
        }

        return nReturn;
    }

}
