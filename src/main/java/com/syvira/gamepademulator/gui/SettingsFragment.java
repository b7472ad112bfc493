/*
 * Shows and edits the keyboard layout, beeper and mouse DPI settings, reading from and writing to
 * the shared Settings singleton. onCreateView inflates the layout and wires the controls once,
 * while onResume reloads every control from Settings, so unsaved edits are replaced whenever the
 * fragment resumes. The keyboard choice is made in a bottom popup picker and held as a picker row
 * until Save turns it into a stored id. The DPI is held as the progress of a SeekBar built in
 * code, which is kept in step with its text field. Save and the confirmed reset both write
 * Settings and then ask the host activity, through the listener, to upload the values.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Settings;

public class SettingsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    /**
     * Rows of the keyboard picker, also used as indexes into CustomPickerView.TitlesKeyboard; they
     * differ from the stored keyboard ids, and getKeyboardRow and getKeyboardId translate between
     * the two.
     */
    private static final int INDEX_KEYBOARD_US = 0;
    private static final int INDEX_KEYBOARD_JIS = 1;
    private static final int INDEX_KEYBOARD_FRENCH = 2;
    private static final int INDEX_KEYBOARD_GERMAN = 3;
    private static final int INDEX_KEYBOARD_SPANISH= 4;

    private View mView;
    private Button uiButtonKeyboard;
    private SwitchCompat uiSwitchBeeper;
    private EditText uiEditTextMouseDPI;
    private SeekBar uiSeekBarMouseDPI;
    /**
     * Static, holding the keyboard picker popup that is currently shown or null, so that the
     * static closePopupwindow can dismiss it without a fragment instance.
     */
    public static PopupWindow sPopupWindow;

    /**
     * Does nothing when no picker is open; after this call the dismiss listener finds the field
     * already null and leaves it unchanged.
     */
    public static void closePopupwindow(){
        if(sPopupWindow != null){
            sPopupWindow.dismiss();
            sPopupWindow = null;
        }
    }

    private Manager mManager = Manager.getInstance();
    private Settings mSettings = Settings.GetInstance();

    /**
     * Picker row of the chosen layout; the Done button and setupSettings change it, and only Save
     * turns it into Settings.mKeyboardId.
     */
    private int mIndexKeyboard = INDEX_KEYBOARD_US;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Views are looked up only after inflation and before onResume, because setupSettings in
        // onResume writes into them.
        initializeControls();

        initializeValues();

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails here at attach with a
        // RuntimeException instead of failing later on Save.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that save and reset, which check for null, skip the upload once the fragment
        // is detached.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every control from Settings on each resume and discards edits that were not
        // saved.
        setupSettings();
    }

    @Override
    public void onPause() {
        super.onPause();

        // hide the keyboard
        MainActivity.sMainActivity.hideSoftKeyboard();
    }

    private void initializeControls() {
        uiButtonKeyboard = (Button) mView.findViewById(R.id.settings_button_keyboard);
        uiSwitchBeeper = (SwitchCompat) mView.findViewById(R.id.settings_switch_beeper);
        uiEditTextMouseDPI = (EditText) mView.findViewById(R.id.settings_edittext_mouse_dpi);
        // The DPI SeekBar is created here rather than found in the layout; its progress is the
        // stored DPI minus the minimum held in its tag.
        uiSeekBarMouseDPI = new SeekBar(getContext());

        // Keyboard picker button
        uiButtonKeyboard.setTransformationMethod(null);
        uiButtonKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sMainActivity.hideSoftKeyboard();

                final CustomPickerView pickerView = new CustomPickerView(getContext());
                // Created focusable (the last argument) so that the popup receives input while it
                // is shown.
                sPopupWindow = new PopupWindow(pickerView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                sPopupWindow.setOutsideTouchable(true);
                sPopupWindow.setFocusable(true);
                // With a background set and outside touches enabled, touching outside the picker
                // or pressing back dismisses it.
                sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Captured so the dismiss listener can tell whether sPopupWindow still refers to
                // this popup.
                final PopupWindow popupWindow = sPopupWindow;
                sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears the static field only if no newer picker has replaced this one.
                        if (sPopupWindow == popupWindow) {
                            sPopupWindow = null;
                        }
                    }
                });

                pickerView.setType(CustomPickerView.CustomPickerType.KEYBOARD);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePopupwindow();
                    }
                });

                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the row is kept here; Settings is not touched until Save, and
                        // Cancel leaves the previous row as it was.
                        mIndexKeyboard = pickerView.uiPickerFirst.getCurrentItem();
                        uiButtonKeyboard.setText(CustomPickerView.TitlesKeyboard[mIndexKeyboard]);
                        closePopupwindow();
                    }
                });

                // Opens the picker on the currently chosen row, which may be a choice that has not
                // been saved.
                pickerView.uiPickerFirst.setCurrentItem(mIndexKeyboard);
                sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });

        // Mouse DPI slider; the tag holds the minimum DPI value
        uiSeekBarMouseDPI.setMax(9900);
        // With a maximum of 9900 and a minimum of 100, the range is 100 to 10000 DPI; for example,
        // progress 150 means 250 DPI.
        uiSeekBarMouseDPI.setTag(100);
        uiSeekBarMouseDPI.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any progress change, from the user or from setProgress, rewrites the text field;
                // setProgress with the current value calls nothing, and initializeSeekBarZero
                // covers that case.
                bundledSeekBarValueChanged(uiSeekBarMouseDPI);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        uiEditTextMouseDPI.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field commits its text to the slider, which also normalises the
                // text.
                if (!hasFocus) {
                    bundledEditTextLostFocus(uiEditTextMouseDPI);
                }
            }
        });

        uiEditTextMouseDPI.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Only Enter on key down is consumed; other keys return false so the field still
                // handles typing.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            bundledEditTextLostFocus(uiEditTextMouseDPI);
                            result = true;
                            break;
                        default:
                            break;
                    }
                }

                return result;
            }
        });

        // Save button
        Button buttonSave = (Button) mView.findViewById(R.id.settings_button_save);
        // Clearing the transformation shows the button text as written, without a transformation
        // such as all caps.
        buttonSave.setTransformationMethod(null);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // Default button
        Button buttonDefault = (Button) mView.findViewById(R.id.settings_button_default);
        buttonDefault.setTransformationMethod(null);
        buttonDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs only after the user confirms in this dialog; Cancel closes the
                // dialog and changes nothing.
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
                alertDialogBuilder.setTitle(R.string.dialog_warning);
                alertDialogBuilder.setMessage(R.string.message_settings_default);
                alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset settings
                        resetSettings();

                        dialog.cancel();
                    }
                });

                alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        });
    }

    private void initializeValues() {
        // Set top title
        MainActivity.sMainActivity.setTopBarTitle(R.string.title_settings);
    }

    private void setupSettings() {
        // Unknown stored ids fall back to row 0 (US), which keeps the title lookup in range.
        mIndexKeyboard = getKeyboardRow(mSettings.mKeyboardId);
        uiButtonKeyboard.setText(CustomPickerView.TitlesKeyboard[mIndexKeyboard]);

        uiSwitchBeeper.setChecked(mSettings.mBeepEnable);

        // A stored DPI of 800 gives progress 700; values below 100 or above 10000 are clamped by
        // SeekBar to progress 0 or 9900.
        uiSeekBarMouseDPI.setProgress(mSettings.mMouseDpi - 100);
        // setProgress(0) on a bar already at 0 fires no change callback, so for a stored DPI of
        // 100 the field would stay empty; this call forces the text in that case.
        initializeSeekBarZero(uiSeekBarMouseDPI);
    }

    private void saveSettings() {
        mSettings.mKeyboardId = getKeyboardId(mIndexKeyboard);
        mSettings.mBeepEnable = uiSwitchBeeper.isChecked();
        // Commits text that was typed but not yet confirmed by Enter or focus loss, so the slider
        // read next matches what is shown.
        bundledEditTextLostFocus(uiEditTextMouseDPI);
        // Progress plus 100 is at most 10000, which fits in a short.
        mSettings.mMouseDpi = (short) (uiSeekBarMouseDPI.getProgress() +
                100);

        if (mListener != null) {
            // Settings are written before the host is asked to upload; with no listener the change
            // stays local.
            mListener.onFragmentInteraction("ACTION_SETTINGS_UPLOAD");
        }
    }

    private void resetSettings() {
        // Resets both the in-use group and Settings, then reloads the controls from the reset
        // values.
        mManager.GetInUseGroup().ResetToDefault();
        mSettings.ResetToDefault();
        setupSettings();
        // Mark current profile box index as default
        mManager.mCurrentProfileBoxIndex = -1;

        // The host receives a group upload with argument 0 rather than a settings upload.
        if (mListener != null) {
            mListener.onFragmentInteraction("ACTION_GROUP_UPLOAD", 0);
        }
    }

    // Maps a stored keyboard id to its picker row
    private int getKeyboardRow(short id) {
        // Ids 1, 3, 4 and 5 map to JIS, German, French and Spanish; any other id, 0 included,
        // gives the US row.
        int result = INDEX_KEYBOARD_US;

        switch (id) {
            case 1:
                result = INDEX_KEYBOARD_JIS;
                break;

            case 4:
                result = INDEX_KEYBOARD_FRENCH;
                break;

            case 3:
                result = INDEX_KEYBOARD_GERMAN;
                break;

            case 5:
                result = INDEX_KEYBOARD_SPANISH;
                break;
        }

        return result;
    }

    // Maps a picker row to the stored keyboard id
    private short getKeyboardId(int row) {
        // Inverse of getKeyboardRow: the US row and any unknown row give id 0, so a round trip
        // yields only 0, 1, 3, 4 or 5.
        int result = 0;

        switch (row) {
            case INDEX_KEYBOARD_JIS:
                result = 1;
                break;
            case INDEX_KEYBOARD_FRENCH:
                result = 4;
                break;
            case INDEX_KEYBOARD_GERMAN:
                result = 3;
                break;
            case INDEX_KEYBOARD_SPANISH:
                result = 5;
                break;
        }

        return (short) result;
    }

    private void bundledSeekBarValueChanged(SeekBar sender) {
        // The tag holds the minimum as an Integer, and the text shows progress plus that minimum:
        // progress 0 shows 100.
        int valueMin = (int) sender.getTag();
        EditText textField = null;

        // Only the DPI slider maps to a field; for any other SeekBar no text is changed.
        if (sender == uiSeekBarMouseDPI) {
            textField = uiEditTextMouseDPI;
        }

        if (textField != null) {
            String textValue = String.format("%d", sender.getProgress() + valueMin);
            textField.setText(textValue);
        }
    }

    private void initializeSeekBarZero(SeekBar seekBar) {
        if (seekBar.getProgress() == 0) {
            bundledSeekBarValueChanged(seekBar);
        }
    }

    private void bundledEditTextLostFocus(EditText sender) {
        // Check the real value of edit text
        int value = 0;

        try {
            // Empty or non-numeric text leaves value at 0, which then clamps to the minimum.
            value = Integer.parseInt(sender.getText().toString());
        } catch (NumberFormatException e) {
        }

        SeekBar slider = null;

        if (sender == uiEditTextMouseDPI) {
            slider = uiSeekBarMouseDPI;
        }

        if (slider != null) {
            int valueMin = (int) slider.getTag();
            // SeekBar clamps the progress: text 50 gives -50 and then 0, and text 20000 gives
            // 19900 and then 9900.
            slider.setProgress(value - valueMin);

            // Rebuilt from the clamped progress, so 50 becomes 100 and 20000 becomes 10000; the
            // comparison skips setting text that is already equal, since setProgress may already
            // have rewritten it through the change listener.
            String textValue = String.format("%d", slider.getProgress() + valueMin);
            if (!sender.getText().toString().equals(textValue)) {
                sender.setText(textValue);
            }
        }
    }
}
