/*
 * Part of the USB adapter stand-in: a Robolectric shadow of UsbDeviceConnection that hands the
 * control transfers to the plugged-in UsbAdapter (Robolectric's own shadow moves no data), while
 * the connection's device is the one the host's USB manager lists.
 */
package com.syvira.gamepademulator.host;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowAdapterConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection mConnection;

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(mConnection, "mDevice");
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbAdapter adapter = UsbAdapter.pluggedIn();
        boolean listed = device != null && manager.getDeviceList().get(device.getDeviceName()) == device;
        return adapter == null || !listed ? -1 : adapter.controlTransfer(requestType, request, value, buffer, length);
    }
}
