package com.syvira.gamepademulator.hid;

/**
 * Class to implement HID SET_REPORT request
 */
public class HidSetReport {
    protected final int mRequestType = 0x21;
    protected final int mRequest = 0x09;
    protected int mValue = 0x0300;
    protected int mIndex = 0; // Hard code
    protected int mLength = 0; // Hard code
    protected final int mTimeout = 0; // Hard code
    /**
     * UsbComm copies mLength bytes from this array, so it must hold at least that many.
     */
    public byte[] mSendingBytes;

    /**
     * Builds the frame to send from mSendingBytes.
     */
    protected byte[] GetBytes() {
        return GetBytes(mSendingBytes);
    }

    /**
     * Builds the frame to send from data; by default data is the whole frame, its first byte the
     * report ID.
     */
    protected byte[] GetBytes(byte[] data) {
        mValue = 0x0300 | (data[0] & 0xFF);
        mLength = data.length;
        return data;
    }
}
