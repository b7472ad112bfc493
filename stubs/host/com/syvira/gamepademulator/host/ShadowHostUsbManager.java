/*
 * Part of the USB adapter stand-in, the host's part of a permission request: as Android does for a
 * device the app may already use, it answers UsbManager.requestPermission by broadcasting the
 * grant to the app's PendingIntent; for any other device the request waits, as Android's dialog
 * does, until answerPermission. As Android, it refuses to open a device without permission.
 */
package com.syvira.gamepademulator.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowHostUsbManager extends ShadowUsbManager {
    private PendingIntent mAsking;

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        if (hasPermission(device)) {
            answer(device, pi, true);
        } else {
            mAsking = pi;
        }
    }

    /** The person's answer at the permission dialog that is open. */
    public void answerPermission(UsbDevice device, boolean granted) {
        if (granted) {
            grantPermission(device);
        }
        answer(device, mAsking, granted);
    }

    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        if (!hasPermission(device)) {
            throw new SecurityException("User has not given permission to device " + device);
        }
        return super.openDevice(device);
    }

    private static void answer(UsbDevice device, PendingIntent pi, boolean granted) {
        Intent intent = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            pi.send(RuntimeEnvironment.getApplication(), 0, intent);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
