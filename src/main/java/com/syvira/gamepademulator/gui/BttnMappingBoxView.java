package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.ControllerButton;
import com.syvira.gamepademulator.core.InputJoystickMember;
import com.syvira.gamepademulator.core.InputKeyMember;
import com.syvira.gamepademulator.core.InputMouseMember;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

/**
 * Mapping class of buttons
 */
public class BttnMappingBoxView extends FrameLayout {
    // The id of each button, mapped to different keyboard or mouse and joystick events
    private byte mBttnId = -1;
    // The index to type of input source
    private int mInputIndex = 0;
    // The index to keyboard index
    private int mKeyIndex = 0;
    // The index to mouse index
    private int mMouseIndex = 0;
    // The index to joystick index
    private int mJoystickIndex = 0;
    // User profile for editing
    private Profile mEditingProfile = Manager.getInstance().mEditingProfile;

    /**
     * Controller button description
     */
    private TextView uiImageBttnName;

    /**
     * Controller button image backcover
     */
    private ViewGroup uiViewImageBttnName;

    /**
     * Keyboard-Mouse-Joystick type image, the icon representation of a keyboard, mouse or joystick
     */
    private ImageView uiImageKMJ;

    /**
     * User interface of the keyboard key, mouse or joystick, the event name is shown here
     */
    private TextView uiTextViewKMJ;

    /**
     * Default constructor for the class
     * @param context specific actions of the class
     */
    public BttnMappingBoxView(Context context) {
        super(context);
        initializeViews(context);
    }

    /**
     * Overridden constructor with additional description sets
     * @param context specific actions of the class
     * @param attrs additional description sets
     */
    public BttnMappingBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    /**
     * Overridden constructor with a default style
     * @param context specific actions of the class
     * @param attrs additional description sets
     * @param defStyle default style attribute
     */
    public BttnMappingBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * Creating a mapping box view with user interface elements
     * @param context specific actions of the class
     */
    private void initializeViews(Context context) {
        // Inflating with this as root attaches the layout to this frame, so the findViewById calls
        // below search it.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_mapping_box, this);
        uiImageBttnName = findViewById(R.id.mapping_box_image_name);
        uiViewImageBttnName = findViewById(R.id.mapping_box_image_name_sector);
        uiImageKMJ = findViewById(R.id.mapping_box_image_kmjtype);
        uiTextViewKMJ = findViewById(R.id.mapping_box_textview_kmjvalue);
    }

    /**
     * Settings for the mapping of keyboard, mouse or joystick to the controller
     * @param buttId controller button id
     * @param image related icon
     */
    public void setupMappingValue(byte buttId, Drawable image) {

        // setKMJValue may rewrite mBttnId for the right analog. It must run before
        // updateImageBttnName so the title matches the swapped id.
        mBttnId = buttId;

        setKMJValue();
        updateImageBttnName();
        updateUIKMJValue();
    }

    /**
     * Reads the keyboard, mouse or joystick mapping of the button from the editing profile
     */
    private void setKMJValue() {
        // These defaults mean unassigned: ids outside 0..49, other than 113, end up with input
        // index 3.
        byte type = 3, value = -1;
        // Id 113 is read from the profile's turn assist settings instead of mButtons.
        if (mBttnId == 113) {
            type = mEditingProfile.mTurnAssist.mKmType;
            value = mEditingProfile.mTurnAssist.mKmValue;
        }
        else if (mBttnId >= 0 && mBttnId < 50) {
            // Swap left and right stick directions when the right analog is in use
            if (mEditingProfile.mIsRightAnalog) {
                // Swaps the pairs 16/24, 17/22, 18/21 and 19/23. mBttnId itself is changed, not
                // only the lookup.
                switch (mBttnId) {
                    case 16:
                        mBttnId = 24;
                        break;
                    case 17:
                        mBttnId = 22;
                        break;
                    case 18:
                        mBttnId = 21;
                        break;
                    case 19:
                        mBttnId = 23;
                        break;
                    case  21:
                        mBttnId = 18;
                        break;
                    case 22:
                        mBttnId = 17;
                        break;
                    case 23:
                        mBttnId = 19;
                        break;
                    case 24:
                        mBttnId = 16;
                        break;
                }
            }
            // mButtons needs at least 50 entries for ids up to 49.
            ControllerButton button = mEditingProfile.mButtons[mBttnId];
            type = button.mKmType;
            value = button.mKmValue;
        }

        // Types 0, 1 and 2 pick keyboard, mouse and joystick; any other type value falls to index
        // 3.
        switch (type) {
            case 0:
                mInputIndex = 0;
                mKeyIndex = InputKeyMember.GetKeyIndex(value);
                break;
            case 1:
                mInputIndex = 1;
                mMouseIndex = InputMouseMember.GetMouseButtonIndex(value);
                break;
            case 2:
                mInputIndex = 2;
                mJoystickIndex = InputJoystickMember.GetJoystickButtonIndex(value);
                break;
            default:
                mInputIndex = 3;
                break;
        }
    }

    /**
     * Displaying the mapped keyboard, mouse or joystick input
     */
    private void updateUIKMJValue() {
        String itoTitle = "";
        switch (mInputIndex) {
            case 0:
                itoTitle = InputKeyMember.GetKeyName(mKeyIndex);
                break;
            case 1:
                itoTitle = CustomPickerView.TitlesMappingMouse[mMouseIndex];
                break;
            case 2:
                // Joystick buttons are shown one-based: index 0 appears as " 1" after the title.
                itoTitle = CustomPickerView.TitlesMappingJoystick[0] + String.format(" %d", mJoystickIndex + 1);
                break;
            default:
                // Index 3 shows the fourth TitlesInputKMJ entry.
                itoTitle = CustomPickerView.TitlesInputKMJ[3];
                break;
        }

        uiTextViewKMJ.setText(itoTitle);

        // The last ImagesInputKMJ entry is never shown. For other indices the icon is set and made
        // visible; visibility is never reset to hidden here.
        if (mInputIndex < CustomPickerView.ImagesInputKMJ.length - 1) {
            uiImageKMJ.setImageDrawable(CustomPickerView.ImagesInputKMJ[mInputIndex]);
            uiImageKMJ.setVisibility(VISIBLE);
        }
    }

    /**
     * Selecting a picture controller button/name
     */
    private void updateImageBttnName() {
        int index = -1;
        byte cType = mEditingProfile.mConsoleType;

        // Ids 113 and 26 use fixed title indices 26 and 25, and always the TitlesImageBttnNamPs4
        // table whatever the console type.
        if (mBttnId == 113) {
            index = 26;
            cType = Profile.CONSOLE_PS4;
        }
        else if (mBttnId == 26) {
            index = 25;
            cType = Profile.CONSOLE_PS4;
        }
        else {
            // Other ids take their position in MAPPING_BUTTONS_LIST as the title index. No match
            // leaves -1, and the name text is not updated.
            for (int cnt = 0; cnt < MappingTableContent.MAPPING_BUTTONS_LIST.length; cnt++) {
                if (mBttnId == MappingTableContent.MAPPING_BUTTONS_LIST[cnt]) {
                    index = cnt;
                    break;
                }
            }
        }

        String titleImage = "";

        if (index != -1) {

            switch (cType) {
                case Profile.CONSOLE_PS3:
                    titleImage = CustomPickerView.TitlesImageBttnNamPs3[index];
                    break;
                case Profile.CONSOLE_XBOX360:
                    titleImage = CustomPickerView.TitlesImageBttnNamXbox360[index];
                    break;
                case Profile.CONSOLE_XBOXONE:
                    titleImage = CustomPickerView.TitlesImageBttnNamXboxone[index];
                    break;
                case Profile.CONSOLE_PS4:
                    titleImage = CustomPickerView.TitlesImageBttnNamPs4[index];
                    break;
                // Unknown console types fall back to TitlesImageBttnNamPs3.
                default:
                    titleImage = CustomPickerView.TitlesImageBttnNamPs3[index];
                    break;
            }

            uiImageBttnName.setText(titleImage);

            // Stick directions, stick presses and L3/R3 leave the name backing as it is; every
            // other title makes it visible.
            if (titleImage.equals("L stick Up") || titleImage.equals("L stick Left") ||
                    titleImage.equals("L stick Down") || titleImage.equals("L stick Right") ||
                    titleImage.equals("L stick Press") || titleImage.equals("R stick Up") ||
                    titleImage.equals("R stick Left") || titleImage.equals("R stick Down") ||
                    titleImage.equals("R stick Right") || titleImage.equals("R stick Press") ||
                    titleImage.equals("R3") ||
                    titleImage.equals("L3")) {
            } else {
                uiViewImageBttnName.setVisibility(VISIBLE);
            }
        }
    }
}
