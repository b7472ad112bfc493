/*
 * Builds the 64-byte connect request report for command 0x41. A protocol header declaring 57 data
 * bytes comes first, then app type, version, the two revision bytes (high before low), model name,
 * protocol version, user name, password and a 4-byte description block, closed by a checksum word.
 * Each GetBytes call picks a fresh random one-byte key, stores it in Protocol.sEncryptionKey and
 * sends it as the first description byte, so later encrypted traffic depends on the most recent
 * call.
 */
package com.syvira.gamepademulator.core;

import com.syvira.gamepademulator.hid.HidSetReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

class ConnectionRequest extends HidSetReport {
    private static final byte REQ_CNTON = 0x41;
    private static final int LENGTH_DATA = 57;
    private static final byte APP_TYPE = 2;

    protected byte mAppType = APP_TYPE;
    protected byte mVersion;
    protected byte mReversionLow;
    protected byte mReversionHigh;
    protected byte[] mModelName = new byte[16];
    protected byte mProtocolVer;
    protected byte[] mUserName = new byte[16];
    protected byte[] mPassword = new byte[16];
    protected byte[] mOtherDescription = new byte[4];

    @Override
    protected byte[] GetBytes() {
        byte[] bytesHeader = Protocol.GetHeaderBytes(REQ_CNTON, LENGTH_DATA);

        //encryptkey
        Protocol.sEncryptionKey = (byte)(new Random().nextInt() & 0xFF);
        mOtherDescription[0] = Protocol.sEncryptionKey;

        // The data block is 1+1+1+1+16+1+16+16+4 = 57 bytes and starts at offset 5, so with the
        // 2-byte checksum the 64-byte buffer is filled exactly.
        ByteBuffer bb = ByteBuffer.allocate(64);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(bytesHeader);
        //Data Structure
        bb.put(mAppType);
        bb.put(mVersion);
        bb.put(mReversionHigh);
        bb.put(mReversionLow);
        bb.put(mModelName, 0, mModelName.length);
        bb.put(mProtocolVer);
        bb.put(mUserName, 0, mUserName.length);
        bb.put(mPassword, 0, mPassword.length);
        bb.put(mOtherDescription, 0, mOtherDescription.length);

        //Bulk Checksum
        bb.putShort(Protocol.GetChecksumWord(bb.array(), 5, LENGTH_DATA));

        byte[] bytesContent = bb.array();

        // The report ID is taken from the first header byte, and 0x0300 is placed in the high byte
        // of the value word.
        mValue = ((int)bytesContent[0] & 0xFF) | 0x0300;
        mLength = bytesContent.length;
        return  bytesContent;
    }

    /**
     * The argument is not read: the first five model-name bytes always get the same fixed ASCII
     * letters, and the other 11 bytes stay zero.
     */
    protected void initModelName(String strName) {
        mModelName[0] = (byte)'C';
        mModelName[1] = (byte)'S';
        mModelName[2] = (byte)'4';
        mModelName[3] = (byte)'1';
        mModelName[4] = (byte)'0';

    }
}
