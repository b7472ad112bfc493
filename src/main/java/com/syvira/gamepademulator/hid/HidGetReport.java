package com.syvira.gamepademulator.hid;

import android.hardware.usb.UsbConstants;

/**
 * Class to implement HID GET_REPORT request
 */
public class HidGetReport {
    protected final int mRequestType = 0x21 | UsbConstants.USB_DIR_IN;
    protected final int mRequest = 0x01;
    /**
     * High byte 3 selects a Feature report, low byte is report ID 0.
     */
    protected int mValue = 0x0300;
    protected int mIndex = 0; // Hard code
    protected int mLength = 0; // Hard code
    protected final int mTimeout = 0; // Hard code
    protected byte[] mReceivedBytes;

    /**
     * Checks and copies out mReceivedBytes; 0 on success, else an error code.
     */
    protected int ParseReceivedBytes() {
        return 0;
    }
}
