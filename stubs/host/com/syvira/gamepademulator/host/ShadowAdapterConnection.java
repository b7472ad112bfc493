/*
 * Part of the USB adapter stand-in: a Robolectric shadow of UsbDeviceConnection that hands the
 * control transfers to the plugged-in UsbAdapter (Robolectric's own shadow moves no data).
 */
package com.syvira.gamepademulator.host;

import android.hardware.usb.UsbDeviceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowAdapterConnection extends ShadowUsbDeviceConnection {
    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        UsbAdapter adapter = UsbAdapter.pluggedIn();
        return adapter == null ? -1 : adapter.controlTransfer(requestType, request, value, buffer, length);
    }
}
