/*
 * Manages one USB HID device connection for the app through a single shared instance. init stores
 * the activity, registers receivers for attach, detach and permission results, and builds the
 * permission PendingIntent; it has to run before openDevice or the enumeration methods, which use
 * the UsbManager it fetches, and close undoes it. openDevice closes any open device, requests
 * permission for the attached devices, finds a non-boot HID interface and opens and claims it only
 * if permission is already held. The two control-transfer methods share the opened connection
 * under a lock, and the Process methods drive a HidDelegate's request and response, retrying each
 * step.
 */
package com.syvira.gamepademulator.hid;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.syvira.gamepademulator.MainActivity;

import java.util.HashMap;
import java.util.Iterator;

public class UsbComm {
    private static final String TAG = UsbComm.class.getSimpleName();

    private static UsbComm ourInstance = new UsbComm();

    private Activity mActivity;
    private UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;
    private UsbInterface mInterface;
    private UsbInterface mInterfaceRead;
    private UsbInterface mInterfaceWrite;
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;

    /**
     * Action of the PendingIntent passed to requestPermission; mUsbPermissionReceiver is
     * registered for this action alone.
     */
    private static final String ACTION_USB_PERMISSION = "com.syvira.ca.USB_PERMISSION";
    /**
     * Set once both receivers are registered, so close unregisters them at most once and skips
     * that step when init never ran.
     */
    private boolean mUsbReceiverRegistered = false;

    /**
     * Number of attempts per step in the Process methods, not extra retries: 3 means at most three
     * calls.
     */
    private static final int RETRY_DEFALUT = 3;
    private static final int TIME_WAIT_DEFAULT = 100; // ms
    private static int TIMEOUT = 0;

    /**
     * An intent for USB device connecting and disconnecting in this application.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Attach reopens the device here; detach is reported to the activity, which closes it.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                openDevice();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                MainActivity.onUsbInteraction("mUsbReceiver usbDetached");
            }
        }
    };

    /**
     * Private Constructor prevents instantiation
     */
    private UsbComm() {
    }

    /**
     * Gets instance of class
     */
    public static UsbComm getInstance() {
        return ourInstance;
    }

    /**
     * Initialized the USB interface and broadcast intents for it.
     * @param activity main activity
     */
    public void init(Activity activity) {
        mActivity = activity;

        mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mActivity.registerReceiver(mUsbReceiver,filter);

        // Create the permission intent
        Intent shortCircuitIntent = new Intent(ACTION_USB_PERMISSION);
        // The permission result from requestPermission comes back through this intent to
        // mUsbPermissionReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, shortCircuitIntent, 0);

        // construct the filter
        IntentFilter unique_filter = new IntentFilter(ACTION_USB_PERMISSION);
        mActivity.registerReceiver(mUsbPermissionReceiver, unique_filter);
        mUsbReceiverRegistered = true;
    }

    public void close() {
        // Closes the device even when init never ran; the receivers are unregistered only if they
        // were registered.
        closeDevice();
        if(mUsbReceiverRegistered) {
            mActivity.unregisterReceiver(mUsbReceiver);
            mActivity.unregisterReceiver(mUsbPermissionReceiver);
            mUsbReceiverRegistered = false;
        }
    }

    public void EnumerateDevices(){
        // Requests permission for every attached device and keeps the last one iterated, in the
        // HashMap's undefined order; with no devices mDevice stays null.
        mDevice = null;
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            mUsbManager.requestPermission(device, mPermissionIntent);
            mDevice = device;
        }
    }

    public void showDevices()
    {
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            mUsbManager.requestPermission(device, mPermissionIntent);
            mDevice = device;
        }
    }

    public boolean isDeviceOpened(){
        // True from a successful claim in setHIDDevice until closeDevice runs.
        return mConnection != null;
    }

    /**
     * Returns false when no device is attached or its permission is not granted yet; otherwise the
     * result depends on finding and claiming a HID interface.
     */
    public boolean openDevice(){

        // Close previously opened device
        closeDevice();

        EnumerateDevices();
        // mDevice is null here only when no USB device is attached.
        if (mDevice == null){
            return false;
        }

        boolean bResult = setHIDDevice();

        return bResult;
    }

    /**
     * Releases claimed interfaces and closes the connection, so isDeviceOpened becomes false.
     */
    public void closeDevice()
    {
        // Interfaces are released while the connection is still open and then the connection is
        // closed; the fields are nulled, so a second call does nothing.
        if (mConnection != null)
        {
            if (mInterface != null)
            {
                mConnection.releaseInterface(mInterface);
                mInterface = null;
            }
            if (mInterfaceRead != null)
            {
                mConnection.releaseInterface(mInterfaceRead);
                mInterfaceRead = null;
            }
            if (mInterfaceWrite != null)
            {
                mConnection.releaseInterface(mInterfaceWrite);
                mInterfaceWrite = null;
            }
            mConnection.close();
            mConnection = null;
        }
    }

    private boolean setHIDDevice() {
        boolean UsingSingleInterface = true;
        boolean forceClaim = true;
        boolean bResult = false;
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        // Cleared first so the result reflects only this attempt; it is non-null on return only
        // when the claim succeeded.
        mConnection = null;

        if (mDevice != null) {
            mInterface = findHidInterface(mDevice);

            if (mInterface != null)
            {
                // Device uses only one interface for reading and writing
                if (UsingSingleInterface)
                {
                    // With one endpoint it serves both directions; with two, endpoint 0 is taken
                    // as in and endpoint 1 as out; any other count leaves both null, and the
                    // method returns false.
                    int endPointCount = mInterface.getEndpointCount();
                    if (endPointCount == 1)
                    {
                        in = mInterface.getEndpoint(0);
                        out = mInterface.getEndpoint(0);
                    }
                    else if (endPointCount == 2)
                    {
                        in = mInterface.getEndpoint(0);
                        out = mInterface.getEndpoint(1);
                    }

                } else {

                    // Separate interfaces for reading and writing
                    mInterfaceRead = mDevice.getInterface(0);
                    mInterfaceWrite = mDevice.getInterface(1);
                    if (mInterfaceRead.getEndpointCount() == 1 && mInterfaceWrite.getEndpointCount() == 1) {
                        in = mInterfaceRead.getEndpoint(0);
                        out = mInterfaceWrite.getEndpoint(0);
                    }
                }

                if (in != null && out != null) {
                    mEndpointIn = in;
                    mEndpointOut = out;

                    if(mEndpointIn == null || mEndpointOut == null) {
                        return false;
                    }

                    // Without the user's permission Android refuses the open with a
                    // SecurityException; the permission broadcast opens the device once granted.
                    if (mDevice != null && mUsbManager.hasPermission(mDevice)) {
                        UsbDeviceConnection connection = mUsbManager.openDevice(mDevice);
                        // Only mInterface is claimed; forceClaim true lets the claim detach a
                        // kernel driver bound to that interface.
                        if (connection != null && connection.claimInterface(mInterface, forceClaim)) {
                            Log.d(TAG, "open SUCCESS");
                            mConnection = connection;
                        } else {
                            Log.d(TAG, "open FAIL");
                            mConnection = null;
                        }
                    }

                    // Also false when permission is not held yet, because no open is attempted in
                    // that case.
                    if (mConnection == null) {
                        bResult = false;
                    } else {
                        bResult = true;
                    }
                }
            }
        }

        return bResult;
    }

    // Finds the first HID interface without boot subclass or protocol
    private UsbInterface findHidInterface(UsbDevice mDevice) {
        int count = mDevice.getInterfaceCount();
        for (int i=0; i<count; i++)
        {
            UsbInterface iface = mDevice.getInterface(i);
            iface.toString();
            // Class 3 is the USB HID class; subclass 0 and protocol 0 exclude boot keyboards and
            // mice; when no interface matches, null is returned and setHIDDevice fails.
            if (iface.getInterfaceClass() == 3 && iface.getInterfaceSubclass() == 0 && iface.getInterfaceProtocol() == 0)
                return iface;
        }
        return null;
    }

    public int sendControlTransferSetReport(HidSetReport addressObject) {
        // Synchronized on this instance so the two transfer methods never interleave their
        // transfers on the shared connection.
        synchronized (this) {
            int errorCode = 0;
            // With no open connection nothing is sent and 0 is returned.
            if (mConnection != null) {
                int mRequestType = addressObject.mRequestType;
                int mRequest = addressObject.mRequest;
                int mValue = addressObject.mValue;
                int mIndex = addressObject.mIndex;
                int mLength = addressObject.mLength;
                int mTimeout = addressObject.mTimeout;

                final int MAX_LENGTH = 2048;

                byte[] pBuf = new byte[MAX_LENGTH];
                int pBuf_Length = MAX_LENGTH;
                // Full 2048-byte chunks go out before the last one: length 5000 gives 4999/2048 =
                // 2 chunks and a final 904 bytes, and exactly 4096 gives 1 chunk and a final 2048;
                // mLength 0 gives one zero-length transfer. mSendingBytes must hold at least
                // mLength bytes.
                int iLoopCount = (mLength - 1) / MAX_LENGTH;

                int iRemainLen = mLength - (MAX_LENGTH * iLoopCount);

                // Split the big packet and transmit it
                for (int iBkIndex = 0; iBkIndex < iLoopCount; iBkIndex++) {
                    System.arraycopy(addressObject.mSendingBytes, iBkIndex * MAX_LENGTH, pBuf, 0, pBuf_Length);

                    int iResult = mConnection.controlTransfer(mRequestType, mRequest, mValue, mIndex, pBuf, pBuf_Length, mTimeout);
                    if (iResult < 0) {
                        // A failed chunk does not stop the loop; later chunks are still sent, and
                        // the last negative result is the one returned.
                        errorCode = iResult;
                    }
                }

                // Processing remain data
                pBuf_Length = iRemainLen;

                System.arraycopy(addressObject.mSendingBytes, (iLoopCount * MAX_LENGTH), pBuf, 0, pBuf_Length);

                int iLastResult = mConnection.controlTransfer(mRequestType, mRequest, mValue, mIndex, pBuf, pBuf_Length, mTimeout);
                if (iLastResult < 0) {
                    errorCode = iLastResult;
                }
            }
            // 0, or the negative result of a failed controlTransfer.
            return errorCode;
        }
    }

    public int sendControlTransferGetReport(HidGetReport addressObject) {
        synchronized (this) {
            int errorCode = 0;
            if (mConnection != null) {
                int mRequestType = addressObject.mRequestType;
                int mRequest = addressObject.mRequest;
                int mValue = addressObject.mValue;
                int mIndex = addressObject.mIndex;
                int len = addressObject.mLength;
                int mTimeout = addressObject.mTimeout;
                byte[] pBuf = addressObject.mReceivedBytes;
                // The transfer fills the object's mReceivedBytes in place, which must hold at
                // least mLength bytes; its result is not stored, so the returned code stays 0.
                mConnection.controlTransfer(mRequestType, mRequest, mValue, mIndex, pBuf, len, mTimeout);
            }
            return errorCode;
        }
    }

    /**
     * Sends the delegate's request and reads its response, retrying each step
     * and waiting between attempts.
     */
    public int ProcessRequestAndResponse(HidDelegate hidDelegate) {
        // definition
        int errorCode = 0;

        // Prepare the packet, sending the packet first
        if (hidDelegate.needRequest()) {
            // Sleeps 100 ms after every attempt, a successful one included, so a first-try success
            // still takes 100 ms and three failures take 300 ms.
            for (int retry = 0; retry < RETRY_DEFALUT; retry++) {
                errorCode = hidDelegate.processRequest();

                try {
                    Thread.sleep(TIME_WAIT_DEFAULT);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; later sleeps then throw at once, so the
                    // remaining attempts run without delay.
                    Thread.currentThread().interrupt();
                }

                if (errorCode != 0) {
                    continue;
                } else {
                    break;
                }
            }
        }

        // Reading the message from response
        if (errorCode != 0 || !hidDelegate.needResponse()) {
            // A request that failed all three attempts ends here with its code; when no request is
            // needed, errorCode is still 0 and the response is read.
            return errorCode;
        }

        // Processing Response
        for (int retry = 0; retry < RETRY_DEFALUT; retry++) {
            // Unlike the request loop, this waits only after a failed response, so a success
            // returns without delay.
            errorCode = hidDelegate.processResponse();

            if (errorCode != 0) {
                try {
                    Thread.sleep(TIME_WAIT_DEFAULT);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                continue;
            } else {
                break;
            }
        }

        return errorCode;
    }

    /**
     * Same flow as ProcessRequestAndResponse, but attempts follow each other with no sleeps, so a
     * failure is retried at once.
     */
    public int processNoDelayRequestAndResponse(HidDelegate hidDelegate) {
        int errorCode = 0;

        // Prepare the packet, sending the packet first
        if (hidDelegate.needRequest()) {
            for (int i = 0; i < RETRY_DEFALUT; i++) {
                errorCode = hidDelegate.processRequest();

                if (errorCode == 0) {
                    break;
                }
            }
        }

        // Reading the message from response
        if (errorCode != 0 || !hidDelegate.needResponse()) {
            return errorCode;
        }

        // Processing Response
        for (int i = 0; i < RETRY_DEFALUT; i++) {
            errorCode = hidDelegate.processResponse();
            if (errorCode == 0) {
                break;
            }
        }

        return errorCode;
    }

    private final BroadcastReceiver mUsbPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a grant for a non-null device is reported, to the activity rather than by
            // opening the device here; a denial is only logged.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(null != device){
                            MainActivity.onUsbInteraction("mUsbReceiver usbAttached");
                        }
                    }
                    else {
                        Log.d(TAG, "permission denied for device " + device);
                    }
                }
            }
        }
    };
}
