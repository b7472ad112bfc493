package com.syvira.gamepademulator.hid;

/**
 * Delegate interface to implement HID get report/set report request and response
 */
public interface HidDelegate {
    // Delegate methods
    boolean needRequest();
    boolean needResponse();
    /**
     * Return 0 on success; UsbComm retries on any other code.
     */
    int processRequest();
    int processResponse();
}
