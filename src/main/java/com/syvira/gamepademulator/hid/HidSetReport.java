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

    protected byte[] GetBytes() {
        return mSendingBytes;
    }

    protected byte[] GetBytes(byte[] data) {
        return data;
    }
}
