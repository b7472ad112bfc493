/*
 * Shows and edits the input mapped to one controller button of the profile being edited. It reads
 * the button's stored type and value, then shows the matching choice in bottom pop-up pickers.
 * onCreateView loads the stored mapping into index fields, finds the views, and then fills them.
 * Picker choices change only these fields, with one exception: the analog picker writes the
 * profile at once. onPause converts the fields back into the stored type and value and asks the
 * Manager to save the editing profile.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.ControllerButton;
import com.syvira.gamepademulator.core.InputJoystickMember;
import com.syvira.gamepademulator.core.InputKeyMember;
import com.syvira.gamepademulator.core.InputMouseMember;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.core.Settings;

public class MappingEditorFragment extends Fragment {

    /**
     * Root of the inflated layout; initializeControls looks up every ui view from it, so it must
     * be set first.
     */
    private View mView;

    /**
     * Button id set by the host before the view is created; onCreateView passes it to
     * setupMappingValue.
     */
    public byte mInitialBttnId;

    private OnFragmentInteractionListener mListener;

    private ViewGroup uiViewInput; // ui
    private ViewGroup uiViewStick; // ui
    private ViewGroup uiViewTurbo; // ui
    private ImageView uiImageBttn; // ui
    private ImageView uiImageTurnAssist; // ui
    private TextView uiTextTurnAssist; // ui
    private ImageView uiImageKMJType; // ui
    private TextView uiTextViewKMJType; // ui
    private Button uiButtonKMJType; // ui
    private TextView uiTextViewKMJValue; // ui
    private Button uiButtonAnalog; // ui
    private TextView uiTextViewAnalog; // ui
    private SeekBar uiSeekBarTurbo; // ui
    private Button uiButtonKeyboard; // ui
    private Button uiButtonMouse; // ui
    private Button uiButtonJoystick; // ui

    /**
     * Id being edited: 0 to 49 indexes the profile's mButtons, 113 is the turn assist, and -1
     * means not yet set up.
     */
    private byte mBttnId = -1;
    /**
     * Position of mBttnId in MappingTableContent.MAPPING_BUTTONS_LIST, or -1 when the id is not in
     * that list, in which case no button image is shown.
     */
    private int mImageIndex = -1;

    /**
     * Turbo seek bar value: 0 means turbo is off, and any other value is the button's repeat rate.
     */
    private int mTurboState = 0;

    /**
     * Selected input kind: 0 keyboard, 1 mouse, 2 joystick, and 3 for no input; it selects which
     * of the three index fields below is used.
     */
    private int mInputIndex = 0;
    /**
     * Positions in the keyboard, mouse and joystick lists, which the Input*Member helpers convert
     * to and from stored codes; each keeps its value while another input kind is selected.
     */
    private int mKeyIndex = 0;
    private int mMouseIndex = 0;
    private int mJoystickIndex = 0;

    private boolean mIsHiddenTurbo = false;

    /**
     * Taken from the Manager singleton when the fragment is constructed, so edits go straight into
     * the profile the Manager later saves.
     */
    private Profile mEditingProfile = Manager.getInstance().mEditingProfile;

    public MappingEditorFragment() {
        // Required empty public constructor
    }

    /**
     * Loads the mapping before finding the views, because setupMappingValue only reads the
     * profile; initializeValues must come last, since every update method writes to views found by
     * initializeControls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_mapping_editor, container, false);

        setupMappingValue(mInitialBttnId);

        initializeControls();
        initializeValues();

        return mView;
    }

    /**
     * Fails fast when the host does not implement OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnConnectFragmentInteractionListener");
        }
    }

    /**
     * Saving here means leaving the editor commits the mapping without an explicit save action.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Must run before the Manager saves, since it copies the edited fields and the turbo seek
        // bar value into mEditingProfile.
        saveMappingValue();
        Manager.getInstance().saveEditingProfile();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Each of the five buttons opens its own CustomPickerView in a focusable pop-up at the bottom
     * of the screen; Cancel only dismisses, and Done copies the picker's choice into a field and
     * refreshes the labels.
     */
    private void initializeControls(){
        uiViewInput = (ViewGroup) mView.findViewById(R.id.mapping_editor_viewgroup_input);
        uiViewStick = (ViewGroup) mView.findViewById(R.id.mapping_editor_viewgroup_stick);
        uiViewTurbo = (ViewGroup) mView.findViewById(R.id.mapping_editor_viewgroup_turbo);

        uiImageBttn = (ImageView) mView.findViewById(R.id.mapping_editor_image_bttn);
        uiImageTurnAssist = (ImageView) mView.findViewById(R.id.mapping_editor_imageview_turn_assist);
        uiTextTurnAssist = (TextView) mView.findViewById(R.id.mapping_editor_textview_turn_assist);
        uiImageKMJType = (ImageView) mView.findViewById(R.id.mapping_editor_image_kmjtype);
        uiTextViewKMJType = (TextView) mView.findViewById(R.id.mapping_editor_textview_kmjtype);
        uiButtonKMJType = (Button) mView.findViewById(R.id.mapping_editor_button_kmjtype);
        uiTextViewKMJValue = (TextView) mView.findViewById(R.id.mapping_editor_textview_kmjvalue);
        uiButtonAnalog = (Button) mView.findViewById(R.id.mapping_editor_button_analog);
        uiTextViewAnalog = (TextView) mView.findViewById(R.id.mapping_editor_textview_analog);
        uiSeekBarTurbo = (SeekBar) mView.findViewById(R.id.mapping_editor_seekbar_turbo);
        uiButtonKeyboard = (Button) mView.findViewById(R.id.mapping_editor_button_keyboard);
        uiButtonMouse = (Button) mView.findViewById(R.id.mapping_editor_button_mouse);
        uiButtonJoystick = (Button) mView.findViewById(R.id.mapping_editor_button_joystick);

        uiButtonKMJType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomPickerView pickerView = new CustomPickerView(getContext());
                final PopupWindow popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // With setOutsideTouchable, giving the window a background lets a touch outside
                // the pop-up dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                pickerView.setType(CustomPickerView.CustomPickerType.INPUTKMJ);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker's first wheel position is used directly as the input kind, so
                        // its order must match 0 keyboard, 1 mouse, 2 joystick, 3 none.
                        mInputIndex = pickerView.uiPickerFirst.getCurrentItem();

                        // The type is refreshed before the value because the value label reads the
                        // index of the newly chosen kind.
                        updateUIKMJType();
                        updateUIKMJValue();

                        popupWindow.dismiss();
                    }
                });

                // Opens the wheel at the current kind so Done without scrolling keeps it.
                pickerView.uiPickerFirst.setCurrentItem(mInputIndex);

                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                popupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });

        // Chooses whether the stick directions map to the left or the right analog stick.
        uiButtonAnalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomPickerView pickerView = new CustomPickerView(getContext());
                final PopupWindow popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                pickerView.setType(CustomPickerView.CustomPickerType.ANOLOG);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wheel item 1 means right analog; unlike other choices, this is written
                        // into the profile immediately rather than in saveMappingValue.
                        mEditingProfile.mIsRightAnalog = pickerView.uiPickerFirst.getCurrentItem() == 1;

                        updateUIAnalog();
                        // The image is refreshed because ids 16 to 19 show different images when
                        // right analog is set.
                        updateUIButtImage();

                        popupWindow.dismiss();
                    }
                });

                pickerView.uiPickerFirst.setCurrentItem(mEditingProfile.mIsRightAnalog ? 1 : 0);

                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                popupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });

        // Keyboard choice comes from translateResult for the configured keyboard id rather than
        // from a wheel position.
        uiButtonKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomPickerView pickerView = new CustomPickerView(getContext());
                final PopupWindow popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                pickerView.setType(CustomPickerView.CustomPickerType.INPUTKEYBOARD);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int key = pickerView.translateResult(Settings.GetInstance().mKeyboardId);
                        // Keeps only the low 16 bits as the key index; for example a result of
                        // 0x00030012 gives 0x0012, which is 18.
                        mKeyIndex = key & 0xFFFF;

                        updateUIKMJValue();

                        popupWindow.dismiss();
                    }
                });

                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                popupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });

        uiButtonMouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomPickerView pickerView = new CustomPickerView(getContext());
                final PopupWindow popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                pickerView.setType(CustomPickerView.CustomPickerType.INPUTMOUSE);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with the joystick picker below, the wheel position is stored as the
                        // index and converted to a code only when saving.
                        mMouseIndex = pickerView.uiPickerFirst.getCurrentItem();

                        updateUIKMJValue();

                        popupWindow.dismiss();
                    }
                });

                pickerView.uiPickerFirst.setCurrentItem(mMouseIndex);

                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                popupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });

        uiButtonJoystick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomPickerView pickerView = new CustomPickerView(getContext());
                final PopupWindow popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                pickerView.setType(CustomPickerView.CustomPickerType.INPUTJOYSTICK);

                pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mJoystickIndex = pickerView.uiPickerFirst.getCurrentItem();

                        updateUIKMJValue();

                        popupWindow.dismiss();
                    }
                });

                pickerView.uiPickerFirst.setCurrentItem(mJoystickIndex);

                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                popupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Fills every view from the fields loaded by setupMappingValue; it is called once the views
     * are found.
     */
    private void initializeValues(){
        updateUIButtImage();
        updateUIKMJType();
        updateUIKMJValue();
        updateUITurbo();
        updateUIAnalog();
    }

    /**
     * Resets mImageIndex to -1 first, so an id missing from the list leaves no stale image
     * position from an earlier call.
     */
    void setupMappingValue(byte buttId){
        mBttnId  = buttId;
        mImageIndex = -1;
        // Linear search for the first matching entry; for example, if the id is the third entry,
        // mImageIndex becomes 2.
        for(int cnt = 0; cnt < MappingTableContent.MAPPING_BUTTONS_LIST.length; cnt++){
            if(buttId == MappingTableContent.MAPPING_BUTTONS_LIST[cnt]){
                mImageIndex = cnt;
                break;
            }
        }

        setKMJValue();
        setTurboState();
    }

    /**
     * Converts the stored type and value into the picker fields; saveMappingValue does the reverse
     * conversion.
     */
    void setKMJValue(){
        byte kmType;
        byte kmValue;

        if(mBttnId == 113){ // turn assist
            kmType = mEditingProfile.mTurnAssist.mKmType;
            kmValue = mEditingProfile.mTurnAssist.mKmValue;
        }
        else if (mBttnId >= 0 && mBttnId < 50) {
            kmType = mEditingProfile.mButtons[mBttnId].mKmType;
            kmValue = mEditingProfile.mButtons[mBttnId].mKmValue;
        }
        else{
            kmType = 3;
            kmValue = -1;
        }

        switch(kmType){
            case 0: // keyboard
                mInputIndex = 0;
                mKeyIndex = InputKeyMember.GetKeyIndex(kmValue);
                break;
            case 1: // mouse
                mInputIndex = 1;
                mMouseIndex = InputMouseMember.GetMouseButtonIndex(kmValue);
                break;
            case 2: // joystick
                mInputIndex = 2;
                mJoystickIndex = InputJoystickMember.GetJoystickButtonIndex(kmValue);
                break;
            // Unknown types select "no input" and leave the three index fields at their previous
            // values, 0 on first use.
            default:
                mInputIndex = 3;
                break;
        };
    }

    /**
     * Only ids 0 to 49 have turbo data; for other ids mTurboState keeps its value, initially 0.
     */
    void setTurboState(){
        if (mBttnId >= 0 && mBttnId < 50) {
            byte turbo = mEditingProfile.mButtons[mBttnId].mTurbo;
            // A nonzero turbo flag is replaced by the repeat rate, so the seek bar holds both the
            // on/off state and the rate.
            if(turbo == 0){
                mTurboState = 0;
            }
            else{
                mTurboState = mEditingProfile.mButtons[mBttnId].mRepeatRate;
            }
        }
    }

    /**
     * Converts the selected kind and index back into a type and code and writes them to the button
     * or to the turn assist; ids outside both cases write nothing.
     */
    void saveMappingValue(){
        byte kmType;
        byte kmValue;

        switch(mInputIndex){
            case 0: // keyboard
                kmType = 0;
                kmValue = InputKeyMember.GetUsbCode(mKeyIndex);
                break;
            case 1: // mouse
                kmType = 1;
                kmValue = InputMouseMember.GetUsbCode(mMouseIndex);
                break;
            case 2: // joystick
                kmType = 2;
                kmValue = InputJoystickMember.GetUsbCode(mJoystickIndex);
                break;
            // Kind 3 stores type 3 with value -1, which setKMJValue reads back as no input.
            default:
                kmType = 3;
                kmValue = -1;
                break;
        };

        if (mBttnId >= 0 && mBttnId < 50) {
            ControllerButton butt = mEditingProfile.mButtons[mBttnId];
            butt.mKmType = kmType;
            butt.mKmValue = kmValue;

            // a turbo progress of 0 means turbo is off
            mTurboState = uiSeekBarTurbo.getProgress();
            // The seek bar was set from mTurboState by updateUITurbo, so an untouched bar writes
            // back the loaded state; at 0, mRepeatRate keeps its old value.
            if (mTurboState == 0) {
                butt.mTurbo = 0;
            } else {
                butt.mTurbo = 1;
                // The progress is narrowed to short for the stored rate.
                butt.mRepeatRate = (short) mTurboState;
            }
        }
        else if(mBttnId == 113){
            mEditingProfile.mTurnAssist.mKmType = kmType;
            mEditingProfile.mTurnAssist.mKmValue = kmValue;
        }
    }

    /**
     * Picks the large button image; with right analog set, ids 16 to 19 use fixed entries of
     * ProfileSegmentFragment.ImagesPadButtPS4 instead of the table image.
     */
    void updateUIButtImage(){
        Drawable image = null;
        if(mImageIndex >= 0){
            if(mEditingProfile.mIsRightAnalog
                    && mBttnId == 18) {
                image = ProfileSegmentFragment.ImagesPadButtPS4[23];
            }
            else if(mEditingProfile.mIsRightAnalog
                    && mBttnId == 16) {
                image = ProfileSegmentFragment.ImagesPadButtPS4[21];
            }
            else if(mEditingProfile.mIsRightAnalog
                    && mBttnId == 17) {
                image = ProfileSegmentFragment.ImagesPadButtPS4[22];
            }
            else if(mEditingProfile.mIsRightAnalog
                    && mBttnId == 19) {
                image = ProfileSegmentFragment.ImagesPadButtPS4[24];
            }
            else if(mBttnId != 113){
                image = MappingTableContent.sImagesMappingButt.get(mImageIndex);
            }
        }
        // A null drawable clears the image, which happens when mImageIndex is -1 or the id is 113.
        uiImageBttn.setImageDrawable(image);

        // Only one of the two displays is visible; INVISIBLE keeps each view's space in the
        // layout.
        if(mBttnId == 113){
            uiImageTurnAssist.setVisibility(View.VISIBLE);
            uiTextTurnAssist.setVisibility(View.VISIBLE);
            uiImageBttn.setVisibility(View.INVISIBLE);
        }
        else{
            uiImageTurnAssist.setVisibility(View.INVISIBLE);
            uiTextTurnAssist.setVisibility(View.INVISIBLE);
            uiImageBttn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ids 0 to 49 show either the stick panel or the input and turbo panels; other ids, such as
     * the turn assist, show only the input panel.
     */
    void updateUITurbo(){
        if (mBttnId >= 0 && mBttnId < 50) {
            switch(mBttnId){
                case 16:
                case 17:
                case 18:
                case 19:
                    // stick directions show the stick options instead of input and turbo
                    uiViewInput.setVisibility(View.INVISIBLE);
                    uiViewStick.setVisibility(View.VISIBLE);
                    uiViewTurbo.setVisibility(View.INVISIBLE);
                    break;
                default:
                    uiViewInput.setVisibility(View.VISIBLE);
                    uiViewStick.setVisibility(View.INVISIBLE);
                    uiViewTurbo.setVisibility(View.VISIBLE);
                    break;
            }
        }
        else{
            uiViewInput.setVisibility(View.VISIBLE);
            uiViewStick.setVisibility(View.INVISIBLE);
            uiViewTurbo.setVisibility(View.INVISIBLE);
        }

        // Called by initializeValues after setupMappingValue, so the bar starts at the loaded
        // turbo state that saveMappingValue later reads.
        uiSeekBarTurbo.setProgress(mTurboState);
    }

    void updateUIKMJType(){
        // Every image entry, the last one included, is applied for its index.
        if(mInputIndex < CustomPickerView.ImagesInputKMJ.length) {
            uiImageKMJType.setImageDrawable(CustomPickerView.ImagesInputKMJ[mInputIndex]);
        }
        // The title is looked up for every kind, including 3.
        uiTextViewKMJType.setText(CustomPickerView.TitlesInputKMJ[mInputIndex]);

        // Only the picker button for the selected kind is shown; kind 3 hides all three, so no
        // value can be picked.
        switch(mInputIndex){
            case 0: // keyboard
                uiButtonKeyboard.setVisibility(View.VISIBLE);
                uiButtonMouse.setVisibility(View.INVISIBLE);
                uiButtonJoystick.setVisibility(View.INVISIBLE);
                break;
            case 1: // mouse
                uiButtonKeyboard.setVisibility(View.INVISIBLE);
                uiButtonMouse.setVisibility(View.VISIBLE);
                uiButtonJoystick.setVisibility(View.INVISIBLE);
                break;
            case 2: // joystick
                uiButtonKeyboard.setVisibility(View.INVISIBLE);
                uiButtonMouse.setVisibility(View.INVISIBLE);
                uiButtonJoystick.setVisibility(View.VISIBLE);
                break;
            default:
                uiButtonKeyboard.setVisibility(View.INVISIBLE);
                uiButtonMouse.setVisibility(View.INVISIBLE);
                uiButtonJoystick.setVisibility(View.INVISIBLE);
                break;
        };
    }

    /**
     * Builds the label for the current kind's index; kind 3 matches no case and leaves the label
     * empty.
     */
    void updateUIKMJValue(){
        String title = "";

        switch(mInputIndex){
            case 0: // keyboard
                title = InputKeyMember.GetKeyName(mKeyIndex);
                break;
            case 1: // mouse
                title = CustomPickerView.TitlesMappingMouse[mMouseIndex];
                break;
            case 2: // joystick
                // Shows the joystick title with a 1-based number; for example, index 4 is shown as
                // " 5" after the title.
                title = CustomPickerView.TitlesMappingJoystick[0] + String.format(" %d", mJoystickIndex+1);
                break;
        };

        uiTextViewKMJValue.setText(title);
    }

    /**
     * Entry 1 of TitlesAnalog is shown for right analog and entry 0 for left, matching the
     * picker's wheel order.
     */
    void updateUIAnalog(){
        if(mEditingProfile.mIsRightAnalog){
            uiTextViewAnalog.setText(CustomPickerView.TitlesAnalog[1]);
        }
        else{
            uiTextViewAnalog.setText(CustomPickerView.TitlesAnalog[0]);
        }
    }

}
