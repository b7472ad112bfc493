/*
 * Part of the USB adapter stand-in, the host's part of a permission request: as Android does for a
 * device the app may already use, it answers UsbManager.requestPermission by broadcasting the
 * grant to the app's PendingIntent.
 */
package com.syvira.gamepademulator.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowHostUsbManager extends ShadowUsbManager {
    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        Intent intent = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, hasPermission(device));
        try {
            pi.send(RuntimeEnvironment.getApplication(), 0, intent);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
