/*
 * Shows a fixed list of eight macro slots from the profile being edited. Each row shows the slot's
 * trigger input and up to eight command buttons joined by operator icons. onBindViewHolder passes
 * the position to the holder's setupMacroValue, which copies the slot's trigger and command arrays
 * into holder fields. updateUITrigger and updateUICommands then draw the row from those fields,
 * and a slot with no steps shows a create mask instead of its trigger. Tapping a row reports the
 * slot index to the listener unless the adapter is in landscape mode, and button images are read
 * from the list that MacroTableContent builds.
 */
package com.syvira.gamepademulator.gui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.InputJoystickMember;
import com.syvira.gamepademulator.core.InputKeyMember;
import com.syvira.gamepademulator.core.InputMouseMember;
import com.syvira.gamepademulator.core.MacroInfo;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

/**
 *  Adapter of Macro list. Every Macro item has information of trigger as input key/mouse/joy and sequential of events.
 */

public class MacroRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of macro slots in the list and also the number of command steps per macro; each
     * holder array is sized by it, and setCommandValues reads this many entries from each
     * MacroInfo array.
     */
    public static final int LENGTH_OF_ARRAY = 8;

    /**
     * Resolved once when the class is loaded, so MainActivity.sMainActivity has to be set before
     * this adapter class is first used.
     */
    static final Resources sResources = MainActivity.sMainActivity.getResources();

    /**
     * Shared operator icons: the arrow is drawn for operator value 1 and the plus for value 2 (see
     * updateUICommands).
     */
    static final Drawable sDrawableOperatorNext = ResourcesCompat.getDrawable(sResources, R.drawable.createmacro_arrow, null);
    static final Drawable sDrawableOperatorPlus = ResourcesCompat.getDrawable(sResources, R.drawable.createmacro_plus, null);

    /**
     * When true, row taps are not reported to the listener.
     */
    private boolean mIsLandscape = false;
    private final OnFragmentInteractionListener mListener;

    public MacroRecyclerViewAdapter(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_macro_item, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        final ViewHolderItem holder = (ViewHolderItem) viewHolder;
        // Kept as a final copy so the click listener reports the position this row was bound to.
        final int index = position;

        holder.setupMacroValue(index);

        holder.uiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener && !mIsLandscape) {
                    mListener.onFragmentInteraction("ACTION_MACRO_SELECTED", index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always eight rows, whether or not a slot holds a macro, since empty slots show the
        // create mask.
        return LENGTH_OF_ARRAY;
    }

    public void setLandscape(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    public class ViewHolderItem
            extends RecyclerView.ViewHolder {

        public final View uiView;
        public final TextView uiTextViewName;
        public final TextView uiImageKMJ;
        public final ImageView[] mImagesButt = new ImageView[LENGTH_OF_ARRAY];
        public final ImageView[] mImagesOperator = new ImageView[LENGTH_OF_ARRAY];
        public final ViewGroup uiViewMask;

        private TextView uiViewMaskText;

        /**
         * Read once when the holder is created, so the holder keeps using that profile object for
         * every later bind.
         */
        private Profile mEditingProfile = Manager.getInstance().mEditingProfile;
        private int mMacroIndex = -1;
        private int mTotalCommand = 0; // Total command of this macro event.

        // Macro key
        private int mInputIndex = 3;
        /**
         * Only the field matching mInputIndex (0 key, 1 mouse, 2 joystick, 3 none) is refreshed by
         * setTrigger; the others keep values from earlier binds.
         */
        private int mKeyIndex = 0;
        private int mMouseIndex = 0;
        private int mJoystickIndex = 0;

        // Macro values
        private byte[] mButtIds = new byte[LENGTH_OF_ARRAY];
        /**
         * Per-step command data: a negative button id ends the sequence, operator 1 is drawn as an
         * arrow and 2 as a plus, and delays default to 50.
         */
        private byte[] mOperators = new byte[LENGTH_OF_ARRAY];
        private short[] mDelays = new short[LENGTH_OF_ARRAY];

        public final ViewGroup uiViewMacroItemSector;
        public final ViewGroup uiViewMacroItemLine2;

        public ViewHolderItem(View view) {
            super(view);
            uiView = view;
            uiTextViewName = (TextView) view.findViewById(R.id.macro_item_textview_keyname);
            uiImageKMJ = (TextView) view.findViewById(R.id.macro_item_image_kmjtype);

            mImagesButt[0] = (ImageView) view.findViewById(R.id.macro_item_image_bttn1);
            mImagesButt[1] = (ImageView) view.findViewById(R.id.macro_item_image_bttn2);
            mImagesButt[2] = (ImageView) view.findViewById(R.id.macro_item_image_bttn3);
            mImagesButt[3] = (ImageView) view.findViewById(R.id.macro_item_image_bttn4);
            mImagesButt[4] = (ImageView) view.findViewById(R.id.macro_item_image_bttn5);
            mImagesButt[5] = (ImageView) view.findViewById(R.id.macro_item_image_bttn6);
            mImagesButt[6] = (ImageView) view.findViewById(R.id.macro_item_image_bttn7);
            mImagesButt[7] = (ImageView) view.findViewById(R.id.macro_item_image_bttn8);

            mImagesOperator[0] = (ImageView) view.findViewById(R.id.macro_item_image_operator1);
            mImagesOperator[1] = (ImageView) view.findViewById(R.id.macro_item_image_operator2);
            mImagesOperator[2] = (ImageView) view.findViewById(R.id.macro_item_image_operator3);
            mImagesOperator[3] = (ImageView) view.findViewById(R.id.macro_item_image_operator4);
            mImagesOperator[4] = (ImageView) view.findViewById(R.id.macro_item_image_operator5);
            mImagesOperator[5] = (ImageView) view.findViewById(R.id.macro_item_image_operator6);
            mImagesOperator[6] = (ImageView) view.findViewById(R.id.macro_item_image_operator7);
            mImagesOperator[7] = (ImageView) view.findViewById(R.id.macro_item_image_operator8);

            uiViewMask = (ViewGroup) view.findViewById(R.id.macro_item_viewgroup_mask);

            // Set default value.
            for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) mDelays[cnt] = 50;

            uiViewMacroItemSector = (ViewGroup) view.findViewById(R.id.macro_item_sector);
            uiViewMacroItemLine2 = (ViewGroup) view.findViewById(R.id.macro_item_line_2);

            uiViewMaskText = (TextView) view.findViewById(R.id.macro_item_viewgroup_text);

            // Applies the green clickable styling unless the adapter is already in landscape mode
            // when the holder is made.
            if (!mIsLandscape) {
                uiViewMacroItemSector.setBackgroundResource(R.drawable.clickable_green_background);
                uiViewMask.setBackgroundResource(R.drawable.button_green_background);
                uiViewMaskText.setTextColor(sResources.getColorStateList(R.color.clickable_green_text));
            }
        }

        /**
         * Fills the holder for one slot: a stored MacroInfo supplies the trigger and commands,
         * while a null slot gets trigger type 3 and cleared commands; both parts of the row are
         * then redrawn from the holder fields.
         */
        void setupMacroValue(int index) {
            mMacroIndex = index;

            MacroInfo macro = mEditingProfile.mMacros[mMacroIndex];

            if (macro != null) {
                setTrigger(macro.mKmType, macro.mKmValue);
                setCommandValues(macro.mButtIds, macro.mOperators, macro.mDelays);

                // The second line of images is shown only when seven or more steps are used, e.g.
                // 6 steps keeps it GONE and 7 makes it VISIBLE.
                if (mTotalCommand >= 7) {
                    uiViewMacroItemLine2.setVisibility(View.VISIBLE);
                } else {
                    uiViewMacroItemLine2.setVisibility(View.GONE);
                }

            } else {
                setTrigger((byte) 3, (byte) 0);
                clearCommandValues(mEditingProfile.mConsoleType);
                uiViewMacroItemLine2.setVisibility(View.GONE);
            }

            updateUITrigger();
            updateUICommands();
        }

        /**
         * Maps stored trigger type 0, 1 or 2 to key, mouse or joystick and converts the raw value
         * into that member table's index; any other type sets mInputIndex to 3, meaning no
         * trigger.
         */
        void setTrigger(byte kmType, byte kmValue) {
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
         * Copies the first eight entries of each array, so every array must hold at least eight,
         * and counts steps as the index of the first negative button id. For ids {4, 7, -1, 2,
         * ...} the count is 2; with no negative id it stays 8.
         */
        void setCommandValues(byte[] buttIds, byte[] operators, short[] delays) {
            int totalCommand = LENGTH_OF_ARRAY;

            for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
                mButtIds[cnt] = buttIds[cnt];
                mOperators[cnt] = operators[cnt];
                mDelays[cnt] = delays[cnt];

                // The totalCommand > cnt test keeps the first negative position; later negatives
                // are at higher indexes and cannot change it.
                if (mButtIds[cnt] < 0 && totalCommand > cnt) {
                    totalCommand = cnt;
                }
            }

            mTotalCommand = totalCommand;
        }

        /**
         * Resets every step to no button and no operator with the default delay of 50, so the slot
         * counts as having zero steps.
         */
        void clearCommandValues(byte consoleType) {
            for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
                mButtIds[cnt] = -1;
                mOperators[cnt] = -1;
                mDelays[cnt] = 50;
            }
            mTotalCommand = 0;
        }

        /**
         * A macro with zero steps is drawn as the create mask even if it has a trigger, but the
         * badge background still follows mInputIndex.
         */
        void updateUITrigger() {
            int index = mInputIndex;
            if (mTotalCommand == 0) {
                index = 3;
            }

            String title = null;

            switch (index) {
                case 0:
                    title = InputKeyMember.GetKeyName(mKeyIndex);
                    uiViewMacroItemSector.setVisibility(View.VISIBLE);
                    uiViewMask.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    title = CustomPickerView.TitlesMappingMouse[mMouseIndex];
                    uiViewMacroItemSector.setVisibility(View.VISIBLE);
                    uiViewMask.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    // Joystick buttons are shown one-based with a leading space, so index 0
                    // displays as 1.
                    title = String.format(" %d", mJoystickIndex + 1);
                    uiViewMacroItemSector.setVisibility(View.VISIBLE);
                    uiViewMask.setVisibility(View.INVISIBLE);
                    break;

                default:
                    title = "+";
                    uiViewMacroItemSector.setVisibility(View.GONE);
                    uiViewMask.setVisibility(View.VISIBLE);
                    // The mask text pairs the create-macro string with the one-based slot number,
                    // e.g. slot index 2 shows 3.
                    uiViewMaskText.setText(String.format("%s %d", sResources.getString(R.string.text_create_macro), mMacroIndex + 1));
                    break;
            }

            uiImageKMJ.setBackgroundResource(CustomPickerView.BgImagesInputKMJ[mInputIndex]);
            uiImageKMJ.setText(title);

            uiTextViewName.setText(String.format("%s %d", CustomPickerView.sTextMacroKey, mMacroIndex + 1));
        }

        /**
         * Finds buttId's position in MACRO_BUTTONS_LIST and returns the image at that same
         * position in sImagesMacroButt; ids not in the list, including the -1 end marker, give
         * null, which clears the ImageView.
         */
        Drawable getButtImage(byte buttId) {
            int index = -1;

            for (int cnt = 0; cnt < MacroTableContent.MACRO_BUTTONS_LIST.length; cnt++) {
                if (MacroTableContent.MACRO_BUTTONS_LIST[cnt] == buttId) {
                    index = cnt;
                    break;
                }
            }
            Drawable image = null;
            if (index >= 0) {
                image = MacroTableContent.sImagesMacroButt.get(index);
            }
            return image;
        }

        void updateUICommands() {
            ProfileSegmentFragment.resetColorFilter();

            for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
                mImagesButt[cnt].setImageDrawable(getButtImage(mButtIds[cnt]));

                // An operator sits between step cnt and step cnt + 1, so it is visible only before
                // the last used step; with 3 steps, operators 0 and 1 show and the rest are
                // hidden, and the eighth never shows.
                if (cnt < mTotalCommand - 1 && cnt != LENGTH_OF_ARRAY - 1) {
                    mImagesOperator[cnt].setVisibility(View.VISIBLE);
                } else {
                    mImagesOperator[cnt].setVisibility(View.INVISIBLE);
                }

                // Operators after the last used step get the arrow icon at half opacity.
                if (cnt + 1 >= mTotalCommand) {
                    mImagesOperator[cnt].setAlpha(0.5f);
                    mImagesOperator[cnt].setImageDrawable(sDrawableOperatorNext);

                } else {
                    mImagesOperator[cnt].setAlpha(1f);

                    switch (mOperators[cnt]) {
                        case 1:
                            mImagesOperator[cnt].setImageDrawable(sDrawableOperatorNext);
                            break;

                        case 2:
                            mImagesOperator[cnt].setImageDrawable(sDrawableOperatorPlus);
                            break;

                        default:
                            // Any other operator value between used steps is rewritten to 1 in the
                            // holder's copy and drawn as an arrow.
                            mOperators[cnt] = 1;
                            mImagesOperator[cnt].setImageDrawable(sDrawableOperatorNext);
                            break;
                    }
                }
                mImagesOperator[cnt].setAlpha(0.5f); // Operators are always shown dimmed.
            }
        }
    }
}
