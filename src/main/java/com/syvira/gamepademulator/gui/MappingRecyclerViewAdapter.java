/*
 * Shows each entry of a mapping list as a row with a controller button's image and name beside the
 * keyboard, mouse or joystick input mapped to it. The mapping is read from the profile that
 * Manager holds for editing. Tapping a row builds a CustomPickerView inside a popup window kept in
 * a static field. The holder loads the current mapping into the picker, and Done writes the chosen
 * input, turbo and analog state back to the profile, saves it and refreshes the list. Button id
 * 113 is the turn assist row, and ids 0..49 index the profile's button array.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.ControllerButton;
import com.syvira.gamepademulator.core.InputJoystickMember;
import com.syvira.gamepademulator.core.InputKeyMember;
import com.syvira.gamepademulator.core.InputMouseMember;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.core.Settings;

import java.util.List;

public class MappingRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing data, held as passed in; each adapter position indexes it directly.
     */
    private final List<MappingTableContent.MappingItem> mListMapping;
    private final OnFragmentInteractionListener mListener;
    /**
     * Captured in onCreateViewHolder and later used by EditMapping to build the picker; a row can
     * only be clicked after a holder exists, so it is set by then.
     */
    private Context mContext;

    /**
     * At most one mapping popup is referenced at a time, shared by all holders and reachable from
     * outside so other code can close it.
     */
    public static PopupWindow sPopupWindow;

    /**
     * Does nothing when no popup is open; clearing the field lets the next EditMapping start
     * fresh.
     */
    public static void closePopupwindow() {
        if (sPopupWindow != null) {
            sPopupWindow.dismiss();
            sPopupWindow = null;
        }
    }

    public MappingRecyclerViewAdapter(List<MappingTableContent.MappingItem> items, OnFragmentInteractionListener listener) {
        mListMapping = items;
        mListener = listener;
    }

    /**
     * Every row uses type 1, the only case onCreateViewHolder builds a holder for.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        mContext = parent.getContext();

        switch (viewType) {
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mapping_item, parent, false);
                holder = new ViewHolderItem(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates ViewHolderItem instances.
        ViewHolderItem itemHolder = (ViewHolderItem) holder;
        itemHolder.mItem = mListMapping.get(position);
        itemHolder.setupMappingValue();
        // The listener is replaced on each bind, so a recycled holder edits the button it
        // currently shows; mListener is only checked for null, never called.
        itemHolder.uiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    itemHolder.EditMapping(itemHolder.mBttnId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListMapping.size();
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {

        public final View uiView;
        public final ImageView uiImageBttn;
        public final TextView uiTextViewImageBttnName;
        public final ImageView uiImageTurnAssist;
        public final TextView uiTextTurnAssist;
        public final TextView uiTextViewKMJ;
        public MappingTableContent.MappingItem mItem;
        private CustomPickerView mPickerView;

        /**
         * -1 until bound; afterwards either 113 for turn assist or a button id, which indexes the
         * profile array only when in 0..49.
         */
        private byte mBttnId = -1;
        /**
         * Position of mBttnId in MAPPING_BUTTONS_LIST, reused to index the row images and the name
         * title arrays; -1 when the id is not in the list.
         */
        private int mImageIndex = -1;
        /**
         * 0 means turbo off, otherwise the button's repeat rate, used as the turbo seek bar
         * position.
         */
        private int mTurboState = 0;


        /**
         * Input kind: 0 keyboard, 1 mouse, 2 joystick, 3 not mapped; the three fields below are
         * positions within that kind's list.
         */
        private int mInputIndex = 0;
        private int mKeyIndex = 0;
        private int mMouseIndex = 0;
        private int mJoystickIndex = 0;
        /**
         * Taken once when the holder is created, so later reads and writes go to this profile
         * object even if Manager's field changes; updateImageBttnName reads Manager's current
         * profile instead.
         */
        private Profile mEditingProfile = Manager.getInstance().mEditingProfile;

        public ViewHolderItem(View view) {
            super(view);
            uiView = view;
            uiImageBttn = view.findViewById(R.id.mapping_item_image_name);
            uiTextViewImageBttnName = view.findViewById(R.id.mapping_item_image_name_text);
            uiImageTurnAssist = view.findViewById(R.id.mapping_item_imageview_turn_assist);
            uiTextTurnAssist = view.findViewById(R.id.mapping_item_textview_turn_assist);
            uiTextViewKMJ = view.findViewById(R.id.mapping_item_textview_kmjvalue);

        }

        /**
         * Linear search for the image position, e.g. an id equal to MAPPING_BUTTONS_LIST[3] gives
         * mImageIndex 3; the indices are set before the two UI updates that read them.
         */
        void setupMappingValue() {
            mBttnId = mItem.mButtId;
            mImageIndex = -1;
            for (int cnt = 0; cnt < MappingTableContent.MAPPING_BUTTONS_LIST.length; cnt++) {
                if (mBttnId == MappingTableContent.MAPPING_BUTTONS_LIST[cnt]) {
                    mImageIndex = cnt;
                    break;
                }
            }

            setKMJValue();
            updateUIButtImage();
            updateUIKMJValue();
        }

        /**
         * Turns the profile's stored type/value pair into picker indices; only the index for the
         * matched type is recomputed, the others keep whatever a previous bind left.
         */
        void setKMJValue() {
            // 3 / -1: not mapped
            byte kmType = 3;
            byte kmValue = -1;
            byte bttnId = mBttnId;
            // 113 is the turn assist button, 0..49 are the managed controller buttons
            if (bttnId == 113) {
                kmType = mEditingProfile.mTurnAssist.mKmType;
                kmValue = mEditingProfile.mTurnAssist.mKmValue;
            } else if (bttnId >= 0 && bttnId < 50) {
                ControllerButton bttn = mEditingProfile.mButtons[bttnId];
                kmType = bttn.mKmType;
                kmValue = bttn.mKmValue;
            }
            // Any type other than 0..2, including the default 3, is shown as not mapped.
            switch (kmType) {
                case 0:
                    mInputIndex = 0;
                    mKeyIndex = InputKeyMember.GetKeyIndex(kmValue);
                    break;
                case 1:
                    mInputIndex = 1;
                    mMouseIndex = InputMouseMember.GetMouseButtonIndex(kmValue);
                    break;
                case 2:
                    mInputIndex = 2;
                    mJoystickIndex = InputJoystickMember.GetJoystickButtonIndex(kmValue);
                    break;
                default:
                    mInputIndex = 3;
                    break;
            }
        }

        /**
         * The image is only chosen when the id was found in the mapping list; otherwise the row's
         * image is cleared with null.
         */
        void updateUIButtImage() {
            Drawable image = null;

            if (mImageIndex >= 0) {

                // with the right analog option the stick direction buttons show the right stick images
                if (mEditingProfile.mIsRightAnalog && (mBttnId == 18)) {
                    image = ProfileSegmentFragment.ImagesPadButtPS4[23];
                } else if (mEditingProfile.mIsRightAnalog && (mBttnId == 16)) {
                    image = ProfileSegmentFragment.ImagesPadButtPS4[21];
                } else if (mEditingProfile.mIsRightAnalog && (mBttnId == 17)) {
                    image = ProfileSegmentFragment.ImagesPadButtPS4[22];
                } else if (mEditingProfile.mIsRightAnalog && (mBttnId == 19)) {
                    image = ProfileSegmentFragment.ImagesPadButtPS4[24];
                } else if (mBttnId != 113) {
                    image = MappingTableContent.sImagesMappingButt.get(mImageIndex);
                }
            }

            uiImageBttn.setImageDrawable(image);

            updateImageBttnName();

            // Exactly one of the two view pairs is visible, so a recycled row never shows both.
            if (mBttnId == 113) {
                uiImageTurnAssist.setVisibility(View.VISIBLE);
                uiTextTurnAssist.setVisibility(View.VISIBLE);
                uiImageBttn.setVisibility(View.INVISIBLE);
                uiTextViewImageBttnName.setVisibility(View.INVISIBLE);

            } else {
                uiImageTurnAssist.setVisibility(View.INVISIBLE);
                uiTextTurnAssist.setVisibility(View.INVISIBLE);
                uiImageBttn.setVisibility(View.VISIBLE);
                uiTextViewImageBttnName.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each input kind gets its own border background so the mapped source is recognisable;
         * unmapped rows use the app background colour.
         */
        void updateUIKMJValue()
        {
            String displayString = "";

            switch (mInputIndex)
            {
                case 0:
                    displayString = InputKeyMember.GetKeyName(mKeyIndex);
                    uiTextViewKMJ.setBackgroundResource(R.drawable.kb_button_border);
                    break;
                case 1:
                    displayString = CustomPickerView.TitlesMappingMouse[mMouseIndex];
                    uiTextViewKMJ.setBackgroundResource(R.drawable.ms_button_border);
                    break;
                case 2:
                    // Joystick buttons are shown 1-based; single digits are padded with spaces,
                    // e.g. index 8 shows " 9 " while index 9 shows "10".
                    if(mJoystickIndex >= 9) {
                        displayString = String.format("%d", mJoystickIndex+1);
                    } else {
                        displayString = String.format(" %d ", mJoystickIndex+1);
                    }
                    uiTextViewKMJ.setBackgroundResource(R.drawable.js_button_border);
                    break;
                case 3:
                default:
                    displayString = CustomPickerView.TitlesInputKMJ[3];
                    uiTextViewKMJ.setBackgroundResource(R.color.appBackground);
                    break;
            }
            uiTextViewKMJ.setText(displayString);
        }

        /**
         * Names come from the title array for the current console type, with unknown types falling
         * back to the PS3 titles.
         */
        void updateImageBttnName() {
            String displayString = "";
            Manager manager = Manager.getInstance();
            switch (manager.mEditingProfile.mConsoleType) {
                case Profile.CONSOLE_PS3:
                    displayString = CustomPickerView.TitlesImageBttnNamPs3[mImageIndex];
                    break;
                case Profile.CONSOLE_XBOX360:
                    displayString = CustomPickerView.TitlesImageBttnNamXbox360[mImageIndex];
                    break;
                case Profile.CONSOLE_XBOXONE:
                    displayString = CustomPickerView.TitlesImageBttnNamXboxone[mImageIndex];
                    break;
                case Profile.CONSOLE_PS4:
                    // For PS4, position 21 takes its name from title 25 rather than title 21.
                    if(mImageIndex == 21)
                        displayString = CustomPickerView.TitlesImageBttnNamPs4[25];
                    else
                        displayString = CustomPickerView.TitlesImageBttnNamPs4[mImageIndex];
                    break;
                default:
                    displayString = CustomPickerView.TitlesImageBttnNamPs3[mImageIndex];
                    break;
            }
            uiTextViewImageBttnName.setText(displayString);
        }

        /**
         * Variant used while editing: besides the input indices it loads turbo state and the
         * picker's analog view, so mPickerView must already exist; it does not touch the row's own
         * views.
         */
        void setupMappingValue(byte buttId) {
            mBttnId = buttId;
            mImageIndex = -1;
            for (int cnt = 0; cnt < MappingTableContent.MAPPING_BUTTONS_LIST.length; cnt++) {
                if (buttId == MappingTableContent.MAPPING_BUTTONS_LIST[cnt]) {
                    mImageIndex = cnt;
                    break;
                }
            }


            setKMJValue();
            setTurboState();
            updateAnalogView();
        }

        /**
         * Turn assist (113) has no turbo fields, so for it mTurboState keeps its previous value.
         */
        void setTurboState()
        {

            if(mBttnId >= 0 && mBttnId < 50) {
                if (mEditingProfile.mButtons[mBttnId].mTurbo == 0) {
                    mTurboState = 0;
                } else {
                    mTurboState = mEditingProfile.mButtons[mBttnId].mRepeatRate;
                }
            }
        }

        /**
         * Ids 16..19 are the stick direction buttons, the only ones that open the picker's analog
         * section.
         */
        void updateAnalogView()
        {
            if(mBttnId >= 0 && mBttnId < 50)
            {
                switch (mBttnId)
                {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        mPickerView.openAnalogView(true);
                        break;
                    default:
                        mPickerView.openAnalogView(false);
                        break;
                }
            }else {
                mPickerView.openAnalogView(false);

            }
        }

        /**
         * Builds a new picker and popup on each tap and publishes it in sPopupWindow; the popup is
         * focusable and dismisses on outside touches.
         */
        void EditMapping(byte bttnId) {
            mPickerView = new CustomPickerView(mContext);
            mPickerView.setPickerView(CustomPickerView.PickerViewType.MAPPING);

            sPopupWindow = new PopupWindow(mPickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Elevation only exists from API 21.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                sPopupWindow.setElevation(5.0f);
            }
            sPopupWindow.setOutsideTouchable(true);
            sPopupWindow.setFocusable(true);

            // A background drawable is set so the outside-touch dismissal works on older platform
            // versions.
            sPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Captured so the dismiss listener clears the static field only if it still points to
            // this popup, not to a newer one opened since.
            final PopupWindow popupWindow = sPopupWindow;
            sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (sPopupWindow == popupWindow) {
                        sPopupWindow = null;
                    }

                }
            });

            // Loads indices and turbo state first, because the seek bar, input button and picker
            // values set next read them.
            setupMappingValue(bttnId);
            mPickerView.uiSeekBarTurbo.setProgress(mTurboState);
            mPickerView.setInputButton(mInputIndex);
            mPickerView.setAnalogState(mEditingProfile.mIsRightAnalog);



            mPickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopupwindow();
                }
            });

            // Saving comes before the refresh; notifyDataSetChanged rebinds every row because the
            // analog state can change the images of other rows (16..19).
            mPickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveMappingValue();
                    closePopupwindow();
                    notifyDataSetChanged();
                }
            });

            // Preselects the picker on the current mapping before the popup is shown from the
            // bottom.
            mPickerView.setPickerInputValue(mInputIndex, mKeyIndex, mMouseIndex, mJoystickIndex);
            sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            sPopupWindow.showAtLocation(mPickerView, Gravity.BOTTOM, 0, 0);
        }

        /**
         * Reads the picker's selection, converts it to a profile type/value pair and persists it.
         * Picker button ids differ from input indices: 1 mouse gives 1, 2 keyboard gives 0, 3
         * joystick gives 2, and any other id leaves inputIndex 3, which clears the mapping to type
         * 3 / -1.
         */
        void saveMappingValue() {


            int PickerFirstVal = mPickerView.uiPickerFirst.getCurrentItem();
            mPickerView.uiPickerSecond.getCurrentItem();

            int ButtonIdVal = mPickerView.mButtonId;

            byte kmType = 3;
            byte kmValue = -1;
            int inputIndex = 3;

            // picker button: 1 = mouse, 2 = keyboard, 3 = joystick
            if (ButtonIdVal == 1) {
                inputIndex = 1;
                mMouseIndex = PickerFirstVal;
            } else if (ButtonIdVal == 2) {
                inputIndex = 0;
                // Only the low 16 bits are kept as the key position, e.g. a result of 0x0001002A
                // gives key index 0x2A (42).
                int value = mPickerView.translateResult(Settings.GetInstance().mKeyboardId);
                mKeyIndex = value & 0xFFFF;
            } else if (ButtonIdVal == 3) {
                inputIndex = 2;
                mJoystickIndex = PickerFirstVal;
            }
            // Each position is turned back into the stored code by the matching input class, the
            // reverse of the lookup done in setKMJValue.
            switch (inputIndex) {
                case 0:
                    kmType = 0;
                    kmValue = InputKeyMember.GetUsbCode(mKeyIndex);
                    break;
                case 1:
                    kmType = 1;
                    kmValue = InputMouseMember.GetUsbCode(mMouseIndex);
                    break;
                case 2:
                    kmType = 2;
                    kmValue = InputJoystickMember.GetUsbCode(mJoystickIndex);
                    break;
                default:
                    kmType = 3;
                    kmValue = -1;
            }

            // Turbo is stored only for regular buttons; a seek bar at 0 switches turbo off and
            // leaves the old repeat rate in place, while other values are stored as a short.
            if (mBttnId >= 0 && mBttnId < 50) {
                ControllerButton butt = mEditingProfile.mButtons[mBttnId];
                butt.mKmType = kmType;
                butt.mKmValue = kmValue;

                mTurboState = mPickerView.uiSeekBarTurbo.getProgress();
                if (mTurboState == 0) {
                    butt.mTurbo = 0;
                } else {
                    butt.mTurbo = 1;
                    butt.mRepeatRate = (short) mTurboState;
                }
            }else if(mBttnId == 113)
            {
                mEditingProfile.mTurnAssist.mKmType = kmType;
                mEditingProfile.mTurnAssist.mKmValue = kmValue;
            }
            // The analog choice is saved for every button, including turn assist, before Manager
            // persists the whole profile.
            mEditingProfile.mIsRightAnalog = mPickerView.getAnalogState();
            Manager.getInstance().saveEditingProfile();
        }
    }
}
