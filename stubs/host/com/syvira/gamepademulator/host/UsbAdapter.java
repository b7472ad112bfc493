/*
 * Stand-in for the USB adapter, a device that cannot be had here: it is not rebuilt. It holds what
 * an adapter holds (identity, the 57-byte system block, up to 8 profile records of 1024 bytes) and
 * answers the HID feature reports the app sends over UsbDeviceConnection.controlTransfer
 * (see ShadowAdapterConnection), in the frame format the app's Protocol reads. plugIn / unplug do
 * the host's part of plugging it in and out.
 */
package com.syvira.gamepademulator.host;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.syvira.gamepademulator.core.Profile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class UsbAdapter {
    public static final int PROFILE_SIZE = 1024;
    public static final int SYSTEM_SIZE = 57;
    private static final int SET_REPORT_TYPE = 0x21;
    private static final int SET_REPORT = 0x09;
    private static final int GET_REPORT_TYPE = 0xA1;
    private static final int GET_REPORT = 0x01;

    private static UsbAdapter sPluggedIn;

    /** The 57-byte system block: count, startup, keyboard, language, beep, version, DPI. */
    public final byte[] system = new byte[SYSTEM_SIZE];
    /** The profile records, one per slot. */
    public final byte[][] profiles = new byte[8][PROFILE_SIZE];
    public int firmwareRevision = 0x0121;
    public int subId = 0;
    /** Every report id the app sent or asked for, in order. */
    public final StringBuilder log = new StringBuilder();
    /** While set, every reply with this id has its byte at garbleOffset flipped, as line noise would. */
    public int garbleReplyId = -1;
    public int garbleOffset = 1;

    private byte mKey;
    private int mProfileIndex;
    private boolean mChanged;
    private boolean mBadFrame;
    private UsbDevice mDevice;

    /** An adapter holding a valid group of its own: two profiles, startup slot 0. */
    public UsbAdapter() {
        system[0] = 2;                 // profile count
        system[1] = 0;                 // startup slot
        writeShort(system, 2, PROFILE_SIZE);
        system[8] = 0;                 // beep on
        writeShort(system, 10, 5);     // structure version
        writeShort(system, 12, 2000);  // mouse DPI
        profiles[0] = defaultProfile(Profile.CONSOLE_XBOXONE, 1, "Adapter One");
        profiles[1] = defaultProfile(Profile.CONSOLE_PS4, 2, "Adapter Two");
    }

    /** A profile record as the adapter's own factory defaults hold it. */
    public static byte[] defaultProfile(byte console, int hotkey, String name) {
        Profile profile = new Profile();
        switch (console) {
            case Profile.CONSOLE_PS3: profile.GetDefaultPs3Profile(); break;
            case Profile.CONSOLE_XBOX360: profile.GetDefaultXbox360Profile(); break;
            case Profile.CONSOLE_XBOXONE: profile.GetDefaultXboxOneProfile(); break;
            default: profile.GetDefaultPs4Profile(); break;
        }
        profile.mHotkey = (byte) hotkey;
        profile.mName = name;
        return profile.GetUpdatedStructure().clone();
    }

    public static UsbAdapter pluggedIn() {
        return sPluggedIn;
    }

    public int profileCount() {
        return system[0];
    }

    public String profileName(int slot) {
        byte[] name = Arrays.copyOfRange(profiles[slot], 6, 38);
        int end = 0;
        while (end < name.length && name[end] != 0 && name[end] != (byte) 0xFF) {
            end++;
        }
        return new String(name, 0, end, StandardCharsets.UTF_8);
    }

    /** As a person pressing the adapter's hotkey: the startup profile changes on the device. */
    public void pressHotkey(int slot) {
        system[1] = (byte) slot;
        mChanged = true;
    }

    /** Plugs the adapter in: the host lists it with permission granted and broadcasts the attach. */
    public void plugIn() {
        plugIn(true);
    }

    /** Plugs the adapter in; without permission, the app's request waits for answerPermission. */
    public void plugIn(boolean permitted) {
        Context context = RuntimeEnvironment.getApplication();
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new Parcelable[] {in});
        UsbConfiguration configuration = new UsbConfiguration(1, "Adapter", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {hid});
        mDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0557, 0x2410, 0, 0, 0,
                "Adapter maker", "CS410", "1.0", new UsbConfiguration[] {configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN0000000001";
                    }
                });
        sPluggedIn = this;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(mDevice, permitted);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, mDevice));
        ShadowLooper.idleMainLooper();
    }

    /** As a person answering the app's permission dialog for the adapter. */
    public void answerPermission(boolean granted) {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        ((ShadowHostUsbManager) Shadow.extract(manager)).answerPermission(mDevice, granted);
        ShadowLooper.idleMainLooper();
    }

    /** Unplugs the adapter: the host drops it from its list and broadcasts the detach. */
    public void unplug() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(mDevice);
        sPluggedIn = null;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, mDevice));
        ShadowLooper.idleMainLooper();
    }

    /** A HID class request on endpoint 0: SET_REPORT stores, GET_REPORT answers. */
    int controlTransfer(int requestType, int request, int value, byte[] buffer, int length) {
        if (requestType == SET_REPORT_TYPE && request == SET_REPORT) {
            receive(Arrays.copyOf(buffer, length));
        } else if (requestType == GET_REPORT_TYPE && request == GET_REPORT) {
            answer(value & 0xFF, buffer, length);
        } else {
            return -1;
        }
        return length;
    }

    private void receive(byte[] frame) {
        int id = frame[0] & 0xFF;
        log.append(String.format("SET %02X ", id));
        if (id == 0x41) {
            // The connect request is sent in clear and carries the key for everything after it.
            mKey = frame[58];
            return;
        }
        for (int i = 1; i < frame.length; i++) {
            frame[i] ^= mKey;
        }
        int length = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        byte[] data = Arrays.copyOfRange(frame, 5, 5 + length);
        // A frame whose header or data checksum is wrong is dropped, and its ack says so.
        mBadFrame = frame.length < 7 + length
                || frame[4] != headerChecksum(frame)
                || ((frame[5 + length] & 0xFF) | (frame[6 + length] & 0xFF) << 8) != dataChecksum(data);
        if (mBadFrame) {
            return;
        }
        if (id == 0x44) {
            System.arraycopy(data, 0, system, 0, SYSTEM_SIZE);
        } else if (id == 0x45) {
            mProfileIndex = data[0];
        } else if (id == 0x46) {
            System.arraycopy(data, 1, profiles[data[0]], 0, PROFILE_SIZE);
        }
    }

    private void answer(int replyId, byte[] buffer, int length) {
        log.append(String.format("GET %02X ", replyId));
        byte[] data;
        switch (replyId) {
            case 0xC1:
                data = new byte[SYSTEM_SIZE];
                data[0] = 0;                                     // ack
                data[1] = 1;                                     // device type
                data[2] = 0x13;                                  // firmware version
                writeShort(data, 3, firmwareRevision);
                byte[] model = "CS410".getBytes(StandardCharsets.UTF_8);
                System.arraycopy(model, 0, data, 5, model.length);
                data[21] = 0x51;                                 // protocol version
                data[22] = (byte) subId;
                break;
            case 0x4A:
                data = new byte[8];
                data[2] = (byte) (mChanged ? 1 : 0);
                break;
            case 0x43:
                data = system.clone();
                mChanged = false;
                break;
            case 0xC5:
                data = new byte[1 + PROFILE_SIZE];
                data[0] = (byte) mProfileIndex;
                System.arraycopy(profiles[mProfileIndex], 0, data, 1, PROFILE_SIZE);
                break;
            case 0xC4:
            case 0xC6:
            case 0xCB:
                data = new byte[] {(byte) (mBadFrame ? 2 : 0)};  // ack
                break;
            default:
                return;
        }
        byte[] frame = new byte[5 + data.length + 2];
        frame[0] = (byte) replyId;
        frame[1] = (byte) 0xE0;
        writeShort(frame, 2, data.length);
        frame[4] = headerChecksum(frame);
        System.arraycopy(data, 0, frame, 5, data.length);
        writeShort(frame, 5 + data.length, dataChecksum(data));
        if (replyId == garbleReplyId) {
            frame[garbleOffset] ^= 0x40;
        }
        for (int i = 0; i < frame.length; i++) {
            frame[i] ^= mKey;
        }
        System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, length));
    }

    /** The header's checksum: the low byte of the sum of its first four bytes. */
    private static byte headerChecksum(byte[] frame) {
        return (byte) (frame[0] + frame[1] + frame[2] + frame[3]);
    }

    /** The data's checksum: the sum of its unsigned bytes, kept to 16 bits. */
    private static int dataChecksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum & 0xFFFF;
    }

    private static void writeShort(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
    }
}
