/*
 * Runs the connection screen as a small state machine driven by one Runnable posted on a Handler.
 * State 0 shows the start view and waits two seconds. State 1 calls the activity's USB connect and
 * moves to state 2. State 2 checks synchronization and the device's settings group, possibly
 * through a dialog, before attemptExit tells the host with "ACTION_CONNECT". setStatus lets
 * outside code run the state 2 check again, and onDetach cancels any pending run.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.DeviceSystem;
import com.syvira.gamepademulator.core.Manager;

/**
 * User connection.
 *
 */
public class ConnectFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; attemptExit checks it for null so a late dialog
     * click or handler run after detach sends nothing.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * View shown before connecting.
     */
    private ViewGroup uiViewGroupStart;

    /**
     * View shown while waiting for the device.
     */
    private ViewGroup uiViewGroupWait;

    /**
     * Error view
     */
    private ViewGroup uiViewGroupOops;

    /**
     * A view of our connection page
     */
    private View mView;

    /**
     * Hidden test button
     */
    private Button uiButtonTest;

    // Connection screen state: 0 start, 1 connecting, 2 waiting for synchronization
    private int mScreenState = 0;

    /**
     * The Runnable reposts itself through this Handler, and scheduleHandler uses both, so they
     * always refer to the same pair.
     */
    private Handler mHandlerRepeat;
    private Runnable mRunnableRepeat;
    /**
     * Holds the result of the last connect attempt, or the value passed to setStatus; the hidden
     * test button flips it.
     */
    private boolean mIsConnected;

    /**
     * Dialog shown when the device settings differ from the in-use group
     */
    private AlertDialog mAlertDialogOverwrite;

    // Creates and returns the view hierarchy associated with the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_connect, container, false);

        initializeControls();
        initializeValues();
        // mScreenState is a field, so if the view is created again after the state has moved past
        // 0, the wait view is shown instead of the start view.
        if (mScreenState == 0) {
            uiViewGroupStart.setVisibility(View.VISIBLE);
            uiViewGroupWait.setVisibility(View.INVISIBLE);
        }
        else
        {
            uiViewGroupStart.setVisibility(View.INVISIBLE);
            uiViewGroupWait.setVisibility(View.VISIBLE);
        }

        mRunnableRepeat = new Runnable() {
            @Override
            public void run() {
                if (mScreenState == 0){
                    // Show the start view for two seconds before connecting
                    mScreenState = 1;
                    uiViewGroupStart.setVisibility(View.VISIBLE);
                    uiViewGroupWait.setVisibility(View.INVISIBLE);
                    // The state is already 1, so the run two seconds later goes straight to the
                    // connect branch.
                    mHandlerRepeat.postDelayed(mRunnableRepeat, 2000);
                }
                else
                {
                    if(mScreenState == 1){

                        // Connect to the USB device
                        uiViewGroupStart.setVisibility(View.INVISIBLE);
                        uiViewGroupWait.setVisibility(View.VISIBLE);

                        // A return of 0 from usbDeviceConnect counts as connected; any other value
                        // counts as failure.
                        mIsConnected = (MainActivity.sMainActivity.usbDeviceConnect() == 0);

                        // The state moves to 2 even on failure; the Runnable is then not reposted
                        // and stays idle until setStatus schedules it.
                        mScreenState = 2;
                        if (mIsConnected)
                            scheduleHandler();
                    }
                    else
                    {
                        //Configuration and reconfiguration
                        if (mScreenState == 2)
                        {
                            // Not yet synchronized: nothing reposts here, so the next check waits
                            // for a setStatus call.
                            if (!MainActivity.sMainActivity.mIsSynchronized) {
                                mIsConnected = false;

                            } else if (Manager.getInstance().mIsBrandNew) {
                               // On a first connection the device settings become the in-use group
                               // directly, and the flag is cleared so later runs compare the
                               // groups instead.
                               DeviceSystem.GetInstance().UpdateInUseGroup();
                                Manager.getInstance().mIsBrandNew = false;
                                attemptExit();

                            } else {
                                // Compare the device settings with the in-use group
                                if (!DeviceSystem.GetInstance().mDeviceGroup.ComparesTo(Manager.getInstance().GetInUseGroup(), true)) {
                                    // The Runnable can run again through setStatus while the
                                    // dialog is open, so a new dialog is built only when none is
                                    // showing.
                                    if (mAlertDialogOverwrite == null || !mAlertDialogOverwrite.isShowing()) {
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
                                        // Not cancelable, so the user must pick one of the two
                                        // buttons, and each of them ends in attemptExit.
                                        alertDialogBuilder.setCancelable(false);
                                        alertDialogBuilder.setTitle(R.string.dialog_reconnect_title);
                                        alertDialogBuilder.setMessage(R.string.dialog_reconnect_message);

                                        // The positive button exits without touching the in-use
                                        // group.
                                        alertDialogBuilder.setPositiveButton(R.string.dialog_reconnect_restore,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        mAlertDialogOverwrite = null;

                                                        attemptExit();
                                                    }
                                                });
                                        // The negative button first replaces the in-use group from
                                        // the device through UpdateInUseGroup, then exits.
                                        alertDialogBuilder.setNegativeButton(R.string.dialog_reconnect_discard,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        DeviceSystem.GetInstance().UpdateInUseGroup();
                                                        dialog.dismiss();
                                                        mAlertDialogOverwrite = null;

                                                        attemptExit();
                                                    }
                                                });
                                        mAlertDialogOverwrite = alertDialogBuilder.create();
                                        mAlertDialogOverwrite.show();
                                    }
                                }
                                else
                                {
                                    attemptExit();
                                }
                            }
                        }
                    }
                }
            }
        };
        // Created after the Runnable is assigned; the Runnable reads mHandlerRepeat only when it
        // runs, which is after onViewCreated schedules it.
        mHandlerRepeat = new Handler();

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the state machine 100 ms after the view exists.
        scheduleHandler();
    }

    /**
     * Triggered when fragment is attached.
     *
     * @param context the location to onFragmentInteractions listener
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnConnectFragmentInteractionListener");
    }

    /**
     * Triggered when fragment is detached.
     *
     * It also cleans up references to allow Garbage collection.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the pending run keeps the Runnable from touching views or the activity after
        // the fragment is gone.
        mHandlerRepeat.removeCallbacks(mRunnableRepeat);
        mListener = null;
    }

    /**
     *Initializes all controls' components.
     *
     */
    private void initializeControls() {

        uiViewGroupStart = mView.findViewById(R.id.connect_viewgroup_start);
        uiViewGroupWait = mView.findViewById(R.id.connect_viewgroup_wait);
        uiViewGroupOops = mView.findViewById(R.id.connect_viewgroup_oops);
        uiButtonTest = mView.findViewById(R.id.connect_button_test);
        uiButtonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the connection flag through setStatus, so in state 2 it also starts
                // another check.
                setStatus(!mIsConnected);
            }
        });
        uiButtonTest.setVisibility(View.INVISIBLE);
    }

    /**
     * Initializes values.
     */
    private void initializeValues() {

    }

    private void scheduleHandler() {
        // Removing first keeps at most one pending run, so repeated calls only push the next run
        // 100 ms out.
        mHandlerRepeat.removeCallbacks(mRunnableRepeat);
        mHandlerRepeat.postDelayed(mRunnableRepeat, 100);
    }

    public void setStatus(boolean isConnected){
        // Rescheduling happens only from state 2; in states 0 and 1 the Runnable's own chain is
        // still active. The flag is still stored in every state.
        if (mScreenState > 1)
            scheduleHandler();
        mIsConnected = isConnected;
    }

    private void attemptExit(){
        // The host is told only when synchronized and still attached; otherwise the call does
        // nothing.
        if (MainActivity.sMainActivity.mIsSynchronized && mListener != null)
            mListener.onFragmentInteraction("ACTION_CONNECT");
    }
}
