/*
 * Builds a popup picker with scrolling wheels for one choice: a keyboard key by category and
 * layout, a mouse or joystick button, no input, a console, a macro gamepad button, or an entry
 * from a settings list. setPickerView decides which parts of the inflated layout show. setType
 * fills the first wheel, and for keys the second. translateResult reads the rows back as one
 * integer, and setPickerInputValue moves the wheels to a stored value. Labels, images, keycode
 * tables and the per-category key name lists are static, so every instance shares them. Listeners
 * attached once per wheel highlight the centered row.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.InputKeyMember;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.core.Settings;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Each instance holds two modes. mViewType chooses which sectors of the layout are visible. mType
 * chooses what the wheels list and how translateResult reads them. The four top buttons switch
 * mType among the input kinds and record the pressed button in mButtonId, which getConsoleButton
 * later reads.
 */
public class CustomPickerView extends LinearLayout {
    /**
     * Read once when the class loads, through the activity's static reference.
     * MainActivity.sMainActivity must therefore be set before this class is first touched, since
     * every static initializer below reads through it.
     */
    public static final Resources sResources = MainActivity.sMainActivity.getResources();

    // LAUNCH
    static ArrayList<String> sTitlesAdsLaunch = new ArrayList<String>();

    // PADBUTTON + CURVE
    static String TitlesDeadzone [] = sResources.getStringArray (R.array.array_deadzone_shape);
    /**
     * Six curve images that the CURVE type shows with empty labels. These Drawable objects are
     * created once and handed to every adapter of every instance. A color filter left on one of
     * them shows wherever it is drawn.
     */
    static final Drawable ImagesCurve [] = {ResourcesCompat.getDrawable (sResources, R.drawable.selectfrompicker_type1, null),
                                            ResourcesCompat.getDrawable (sResources, R.drawable.selectfrompicker_type2, null),
                                            ResourcesCompat.getDrawable (sResources, R.drawable.selectfrompicker_type3, null),
                                            ResourcesCompat.getDrawable (sResources, R.drawable.selectfrompicker_type4, null),
                                            ResourcesCompat.getDrawable (sResources, R.drawable.selectfrompicker_type5, null),
                                            ResourcesCompat.getDrawable (sResources, R.drawable.selectfrompicker_type6, null)};

    /**
     * Clears any color filter left on the shared curve drawables so they draw in their own colors
     * again.
     */
    public static void resetImagesCurveColorFilter () {
        for (int cnt = 0; cnt < ImagesCurve.length; cnt ++) {
            ImagesCurve [cnt].clearColorFilter ();
        }
    }

    /////////////////////
    // MAPPING Publish //
    /////////////////////

    // MAPPING + ANALOG
    static String TitlesAnalog [] = sResources.getStringArray (R.array.array_analog_alignment);

    // MAPPING + MOUSE + JOYSTICK + PADBUTT + MACRO_KEY
    static String TitlesInputKMJ [] = sResources.getStringArray (R.array.array_input_device);
    /**
     * Four slots, and the fourth holds no drawable, so code that indexes this array must allow for
     * null there.
     */
    static final Drawable ImagesInputKMJ [] = {ResourcesCompat.getDrawable (sResources, R.drawable.keymapping_keyboard, null),
                                               ResourcesCompat.getDrawable (sResources, R.drawable.keymapping_mouse, null),
                                               ResourcesCompat.getDrawable (sResources, R.drawable.keymapping_joystick, null), null};
    /**
     * Resource ids in the same four-slot order. The first three name drawables, while the fourth
     * names a color resource.
     */
    static final int [] BgImagesInputKMJ = {R.drawable.kb_button_solid_green, R.drawable.ms_button_solid_green, R.drawable.js_button_solid_green, R.color.appBackground};
    /**
     * Category labels for the first keyboard wheel. Their order must match the row0 cases in
     * translateResult and setPickerInputKeyboard: 0 letters, 1 digits, 2 symbols, 3 navigation, 4
     * numpad, 5 others.
     */
    static String TitlesInputKeyboard [] = sResources.getStringArray (R.array.array_input_keyboard);

    // MAPPING + KEYBOARD
    static final String [] KeycodesABC_EN = {"Key.A", "Key.B", "Key.C", "Key.D", "Key.E", "Key.F", "Key.G", "Key.H", "Key.I", "Key.J", "Key.K", "Key.L", "Key.M",
            "Key.N", "Key.O", "Key.P", "Key.Q", "Key.R", "Key.S", "Key.T", "Key.U", "Key.V", "Key.W", "Key.X", "Key.Y", "Key.Z"};

    /**
     * Same length as the English table, 26 entries, but several positions hold other keycodes. A
     * row of the letters wheel is only an index into whichever table the layout id selects. The
     * labels shown and the key returned stay in step only while prepareTitles, translateResult and
     * setPickerInputKeyboard choose the same table for the same id.
     */
    static final String [] KeycodesABC_FR = {"Key.Q", "Key.B", "Key.C", "Key.D", "Key.E", "Key.F", "Key.G", "Key.H", "Key.I", "Key.J", "Key.K", "Key.L", "Key.Oem1",
            "Key.N", "Key.O", "Key.P", "Key.A", "Key.R", "Key.S", "Key.T", "Key.U", "Key.V", "Key.Z", "Key.X", "Key.Y", "Key.W"};

    /**
     * 27 entries, one more than the English table, so the letters wheel gets one more row for this
     * layout.
     */
    static final String [] KeycodesABC_ES = {"Key.A", "Key.B", "Key.C", "Key.D", "Key.E", "Key.F", "Key.G", "Key.H", "Key.I", "Key.J", "Key.K", "Key.L", "Key.M",
            "Key.N", "Key.O", "Key.P", "Key.Q", "Key.R", "Key.S", "Key.T", "Key.U", "Key.V", "Key.W", "Key.X", "Key.Y", "Key.Z", "Key.Oem1"};

    /**
     * Points at the English array object itself, so both names always hold the same keys.
     */
    static final String [] KeycodesABC_JP = KeycodesABC_EN;

    /**
     * 29 entries. Key.Oem7, Key.Oem1 and Key.Oem4 sit at the end here and are absent from
     * KeycodesSymbol_DE, so this layout offers them under letters.
     */
    static final String [] KeycodesABC_DE = {"Key.A", "Key.B", "Key.C", "Key.D", "Key.E", "Key.F", "Key.G", "Key.H", "Key.I", "Key.J", "Key.K", "Key.L", "Key.M",
            "Key.N", "Key.O", "Key.P", "Key.Q", "Key.R", "Key.S", "Key.T", "Key.U", "Key.V", "Key.W", "Key.X", "Key.Z", "Key.Y", "Key.Oem7", "Key.Oem1", "Key.Oem4"};

    /**
     * Ten digit keys shared by every layout. The trailing comma adds no element.
     */
    static final String [] Keycodes123 = {"Key.D1", "Key.D2", "Key.D3", "Key.D4", "Key.D5", "Key.D6", "Key.D7", "Key.D8", "Key.D9", "Key.D0",};
    /**
     * The symbol tables differ in length per layout (English 17, French 18, Spanish 17, Japanese
     * 19, German 15), so the symbols wheel changes size with the layout. setKeyboardPicker pulls
     * the second wheel back to the last row when a category switch brings a shorter list.
     */
    static final String [] KeycodesSymbol_EN = {"Key.Escape", "Key.Back", "Key.Tab", "Key.Capital", "Key.Return", "Key.Space",
            "Key.Oem3", "Key.OemMinus", "Key.OemPlus", "Key.Oem4", "Key.Oem6", "Key.Oem5", "Key.Oem1", "Key.Oem7",
            "Key.OemComma", "Key.OemPeriod", "Key.Oem2"};

    /**
     * Holds Key.M, which KeycodesABC_FR does not contain. For this layout that key is reached from
     * the symbols category.
     */
    static final String [] KeycodesSymbol_FR = {"Key.Escape", "Key.Back", "Key.Tab", "Key.Capital", "Key.Return", "Key.Space",
            "Key.Oem3", "Key.OemMinus", "Key.OemPlus", "Key.Oem4", "Key.Oem6", "Key.Oem5", "Key.Oem7", "Key.Oem102",
            "Key.M", "Key.OemComma", "Key.OemPeriod", "Key.Oem2"};

    static final String [] KeycodesSymbol_ES = {"Key.Escape", "Key.Back", "Key.Tab", "Key.Capital", "Key.Return", "Key.Space",
            "Key.Oem3", "Key.OemMinus", "Key.OemPlus", "Key.Oem4", "Key.Oem6", "Key.Oem5", "Key.Oem7", "Key.Oem102",
            "Key.OemComma", "Key.OemPeriod", "Key.Oem2"};

    /**
     * Key._JPYen is inserted after Key.OemPlus, so every later row sits one place lower than in
     * the English table. Key.AbntC1 adds a nineteenth row at the end.
     */
    static final String [] KeycodesSymbol_JP = {"Key.Escape", "Key.Back", "Key.Tab", "Key.Capital", "Key.Return", "Key.Space",
            "Key.Oem3", "Key.OemMinus", "Key.OemPlus", "Key._JPYen", "Key.Oem4", "Key.Oem6", "Key.Oem5", "Key.Oem1", "Key.Oem7",
            "Key.OemComma", "Key.OemPeriod", "Key.Oem2", "Key.AbntC1"};

    /**
     * Fifteen entries, with no Key.Oem4, Key.Oem1 or Key.Oem7, which the German letters table
     * carries instead.
     */
    static final String [] KeycodesSymbol_DE = {"Key.Escape", "Key.Back", "Key.Tab", "Key.Capital", "Key.Return", "Key.Space",
            "Key.Oem3", "Key.OemMinus", "Key.OemPlus", "Key.Oem6", "Key.Oem5", "Key.Oem102",
            "Key.OemComma", "Key.OemPeriod", "Key.Oem2"};

    /**
     * Navigation and numpad keys are the same for every layout id. Only the letters, symbols and
     * others tables vary.
     */
    static final String [] KeycodesNav = {"Key.Left", "Key.Right", "Key.Up", "Key.Down", "Key.Home", "Key.End", "Key.Insert", "Key.Delete", "Key.PageUp", "Key.PageDown"};
    /**
     * 17 entries: ten numpad digits followed by seven other numpad keys.
     */
    static final String [] KeycodesNumpad = {"Key.NumPad1", "Key.NumPad2", "Key.NumPad3", "Key.NumPad4", "Key.NumPad5", "Key.NumPad6", "Key.NumPad7", "Key.NumPad8",
            "Key.NumPad9", "Key.NumPad0", "Key.NumLock", "Key.Divide", "Key.Multiply", "Key.Subtract", "Key.Add", "Key.Decimal", "Key._Enter"};
    /**
     * Twelve modifier and system keys. The French, Spanish and German names below reuse this same
     * array object.
     */
    static final String [] KeycodesOthers_EN = {"Key.LeftCtrl", "Key.LeftShift", "Key.LeftAlt", "Key.LWin", "Key.RightCtrl", "Key.RightShift", "Key.RightAlt",
            "Key.RWin", "Key.Apps", "Key.Snapshot", "Key.Scroll", "Key.Pause"};
    static final String [] KeycodesOthers_FR = KeycodesOthers_EN;
    static final String [] KeycodesOthers_ES = KeycodesOthers_EN;
    /**
     * The Japanese table repeats the twelve English entries and adds three more, giving 15 rows.
     */
    static final String [] KeycodesOthers_JP = {"Key.LeftCtrl", "Key.LeftShift", "Key.LeftAlt", "Key.LWin", "Key.RightCtrl", "Key.RightShift", "Key.RightAlt",
            "Key.RWin", "Key.Apps", "Key.Snapshot", "Key.Scroll", "Key.Pause", "Key.ImeConvert", "Key.ImeNonConvert", "Key.OemCopy"};
    static final String [] KeycodesOthers_DE = KeycodesOthers_EN;

    /**
     * Display names that prepareTitles builds from the keycode tables, one list per category, in
     * table order. They are static, so all instances share them, and the most recent INPUTKEYBOARD
     * setType decides their content for every picker.
     */
    static ArrayList<String> sTitlesMappingABC = new ArrayList<String>();
    static ArrayList<String> sTitlesMapping123 = new ArrayList<String>();
    static ArrayList<String> sTitlesMappingSymbol = new ArrayList<String>();
    static ArrayList<String> sTitlesMappingNav = new ArrayList<String>();
    static ArrayList<String> sTitlesMappingNumpad = new ArrayList<String>();
    static ArrayList<String> sTitlesMappingMisc = new ArrayList<String>();

    // MAPPING + PADBUTT
    static String TitlesImageBttnNamPs3 [] = sResources.getStringArray (R.array.array_ps3_button_name);
    static String TitlesImageBttnNamPs4 [] = sResources.getStringArray (R.array.array_ps4_button_name);
    static String TitlesImageBttnNamXbox360 [] = sResources.getStringArray (R.array.array_xbox360_button_name);
    static String TitlesImageBttnNamXboxone [] = sResources.getStringArray (R.array.array_xboxone_button_name);

    // MAPPING + MOUSE
    static String TitlesMappingMouse [] = sResources.getStringArray (R.array.array_mouse_button);

    // MAPPING + JOYSTICK
    static String TitlesMappingJoystick [] = {sResources.getString (R.string.text_joystick_button)};

    //////////////////
    // MACRO Editor //
    //////////////////

    static String TitlesKeyboard [] = sResources.getStringArray (R.array.array_settings_keyboard);
    /**
     * Console labels for the CONSOLE list. getConsoleButton returns the index of the same label
     * here: PS3 0, XBOX 360 1, XBOX ONE 2, PS4 3.
     */
    static final String TitlesConsole [] = {"PS3", "XBOX 360", "XBOX ONE", "PS4"};
    /**
     * Four drawables, one per TitlesConsole entry. The adapter shows images only when its image
     * array is at least as long as its text array, which holds here.
     */
    static final Drawable ImagesConsole [] = {ResourcesCompat.getDrawable (sResources, R.drawable.bar_keymander_gamepad, null),
                                              ResourcesCompat.getDrawable (sResources, R.drawable.bar_keymander_gamepad, null),
                                              ResourcesCompat.getDrawable (sResources, R.drawable.bar_keymander_gamepad, null),
                                              ResourcesCompat.getDrawable (sResources, R.drawable.bar_keymander_gamepad, null)};

    // MACRO + PADBUTTONS
    static ArrayList<Drawable> sImagesGamepadButt = new ArrayList<Drawable>();
    /**
     * Parallel lists read by the PADBUTT and PADBUTT_W_TITLE types. The size of sImagesGamepadButt
     * sets the item count. For PADBUTT_W_TITLE, sImagesGamepadName must hold the same number of
     * labels, index for index.
     */
    static ArrayList<String> sImagesGamepadName = new ArrayList<String>();

    /**
     * Reloaded by loadLocaleStrings together with the other non-final labels.
     */
    static String sTextMacroKey = sResources.getString (R.string.text_macro_key);
    ///////////////////////////////////////////////////////////////////////////////////////////////

    // Common
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Ids of the four top buttons. PICKER_BUTTON_NONE equals the starting value of mButtonId, so
     * no button counts as selected until guiUpdateButton receives 1 to 4.
     */
    static final int PICKER_BUTTON_NONE = 0, PICKER_BUTTON_1 = 1, PICKER_BUTTON_2 = 2, PICKER_BUTTON_3 = 3, PICKER_BUTTON_4 = 4;

    /**
     * Colors are read per instance. uiColorPrimary and uiColorBlack style the unselected and
     * selected top buttons. uiColorText is restored by clearPickerColor, and uiColorFocus tints
     * the centered row; uiColorFocus comes from the same resource as uiColorPrimary.
     */
    private final int uiColorPrimary = sResources.getColor (R.color.appPrimary);
    private final int uiColorBlack = sResources.getColor (R.color.appBlack);
    private final int uiColorText = sResources.getColor (R.color.appWhite);
    private final int uiColorFocus = sResources.getColor (R.color.appPrimary);

    /**
     * DEFAULT and LANGUAGE have no case in setType, so choosing them keeps the previous adapter.
     * Every type without its own case in translateResult yields 0x30000.
     */
    public enum CustomPickerType {
        DEFAULT, LAUNCH, CURVE, DEADZONE, LANGUAGE, KEYBOARD, PADBUTT, INPUTKMJ, INPUTKEYBOARD, INPUTMOUSE, INPUTJOYSTICK, INPUTNONE, ANOLOG, CONSOLE, PADBUTT_W_TITLE
    }
    private CustomPickerType mType = CustomPickerType.DEFAULT;
    /**
     * True from a wheel's scroll start to its finish. It delays the keyboard category rebuild
     * until a fling stops, and makes setPickerColor skip events that report no change.
     */
    private boolean mIsScrolling = false;
    /**
     * These flags give each wheel its listeners only once, even though setType and
     * setKeyboardPicker run many times.
     */
    private boolean mFirstListenersAdded = false, mSecondListenersAdded = false;

    private View mCustomView;
    private TextView uiTextViewTitle;
    /**
     * The first wheel holds the main list. The second is shown only for INPUTKEYBOARD and then
     * lists the keys of the category chosen in the first.
     */
    public WheelView uiPickerFirst, uiPickerSecond;
    public Button uiButtonCancel, uiButtonDone;
/////////////////////////////////////////////////////////////////////////////////////////////////

    private RadioButton radioButtonLeft, radioButtonRight;
    private ViewGroup uiAnologSector;
    /**
     * Needs the layout inflated first. Labels the two radio buttons with the first two entries of
     * TitlesAnalog, so that array must have at least two items.
     */
    private void initializeAnalogView () {
        uiAnologSector = (ViewGroup) findViewById (R.id.picker_analog_sector);
        radioButtonLeft = (RadioButton) findViewById (R.id.mappingpicker_radio_left);
        radioButtonRight = (RadioButton) findViewById (R.id.mappingpicker_radio_right);

        radioButtonLeft.setText (TitlesAnalog [0]);
        radioButtonRight.setText (TitlesAnalog [1]);
    }

    public enum PickerViewType {
        DEFAULT, MAPPING, MACRO_EDITOR, MACRO_KEY, PROFILE_EDIT
    }
    private PickerViewType mViewType = PickerViewType.DEFAULT;
    /**
     * Console id used to pick macro images. PROFILE_EDIT compares it with 0xFF, cast to byte,
     * before showing the cancel button.
     */
    private byte mConsoleType = (byte)0x00;

    /**
     * Sectors of the inflated layout. setPickerView turns them on according to the mode.
     */
    private ViewGroup uiPickerBodySector, uiPickSelectSector, uiMappingSector, uiTerboSector, uiProfileSector, uiPickerDoneSector, uiMacroSector;
    private TextView uiTextViewPickerTitle, mButtonText1, mButtonText2, mButtonText3, mButtonText4;
    private TextView uiTextViewSelectTitle, uiSeekBarTurboText;
    private Button uiButton1, uiButton2, uiButton3, uiButton4;
    public SeekBar uiSeekBarTurbo;
    private String mProfileName;
    private EditText uiEditTextProfileName;

    /**
     * The order matters. initializeViews inflates the layout into this view, and the three later
     * steps find children with findViewById, which returns null before inflation.
     */
    public CustomPickerView (Context context) {
        super (context);
        initializeViews (context);
        initializeMappingView ();
        initializeMacroView ();
        initializeProfileView ();
    }

    /**
     * Rereads the non-final label arrays, for example after the app language changes.
     * TitlesMappingJoystick is refreshed by overwriting its only element, so the array object
     * stays the same. Final tables, drawables and keycode tables are not reloaded. Labels already
     * on screen change only when setType or setPickerView runs again.
     */
    public static void loadLocaleStrings () {
        TitlesDeadzone = sResources.getStringArray (R.array.array_deadzone_shape);
        TitlesAnalog = sResources.getStringArray (R.array.array_analog_alignment);
        TitlesInputKMJ = sResources.getStringArray (R.array.array_input_device);
        TitlesInputKeyboard = sResources.getStringArray (R.array.array_input_keyboard);
        TitlesMappingMouse = sResources.getStringArray (R.array.array_mouse_button);
        TitlesKeyboard = sResources.getStringArray (R.array.array_settings_keyboard);
        TitlesMappingJoystick [0] = sResources.getString (R.string.text_joystick_button);
        sTextMacroKey = sResources.getString (R.string.text_macro_key);
    }

    private void initializeViews (Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children to the picker
        // itself, and the call returns that root. mCustomView is the view handed to the activity
        // when the soft keyboard is hidden.
        mCustomView = inflater.inflate (R.layout.view_custom_picker, this);

        uiButtonCancel = (Button) findViewById (R.id.picker_button_cancel);
        uiButtonDone = (Button) findViewById (R.id.picker_button_done);

        // The buttons show upper-cased copies of the dialog strings.
        uiButtonDone.setText (sResources.getString (R.string.dialog_done).toUpperCase ());
        uiButtonCancel.setText (sResources.getString (R.string.dialog_cancel).toUpperCase ());

        // Clearing the transformation method makes the buttons show their text exactly as set,
        // with no extra transformation applied.
        uiButtonCancel.setTransformationMethod (null);
        uiButtonDone.setTransformationMethod (null);

        uiTextViewTitle = (TextView) findViewById (R.id.picker_textview_title);
        // INVISIBLE rather than GONE, so the title keeps its space in the layout until setupTitle
        // shows it.
        uiTextViewTitle.setVisibility (INVISIBLE);

        uiPickerFirst = (WheelView) findViewById (R.id.picker_picker_first);
        uiPickerSecond = (WheelView) findViewById (R.id.picker_picker_second);

        // Both wheels get the same background, foreground and shadow settings, so they look alike
        // when side by side.
        uiPickerFirst.setWheelBackground (R.drawable.wheel_bg_custom);
        uiPickerFirst.setWheelForeground (R.drawable.wheel_val_custom);
        uiPickerFirst.setShadowColor (0xFF000000, 0x88000000, 0x00000000);
        uiPickerSecond.setWheelBackground (R.drawable.wheel_bg_custom);
        uiPickerSecond.setWheelForeground (R.drawable.wheel_val_custom);
        uiPickerSecond.setShadowColor (0xFF000000, 0x88000000, 0x00000000);

        // Both wheels start on their first row.
        uiPickerFirst.setCurrentItem (0);
        uiPickerSecond.setCurrentItem (0);
    }

    /**
     * A null or empty title hides the text but keeps its space. Any other string is shown.
     */
    public void setupTitle (String p_title) {
        if (p_title == null || p_title.isEmpty ()) {
            uiTextViewTitle.setVisibility (INVISIBLE);
        } else {
            uiTextViewTitle.setText (p_title);
            uiTextViewTitle.setVisibility (VISIBLE);
        }
    }

    /**
     * Replaces the first wheel's adapter for the chosen list kind, then redraws it. mType is
     * stored before the switch because prepareTitles reads it and acts only for INPUTKEYBOARD.
     * Only INPUTKEYBOARD shows the second wheel, and every other case with its own branch hides
     * it. Listeners are attached on the first call alone, and they read mType when each event
     * fires.
     */
    public void setType (CustomPickerType p_type) {
        mType = p_type;
        // A fresh adapter is made on every call. For DEFAULT and LANGUAGE it is never attached,
        // and the old adapter stays.
        CustomPickerAdapter pickerAdapter = new CustomPickerAdapter (getContext ());
        switch (mType) {
            // Copies sTitlesAdsLaunch as it is at this moment, so an empty list gives an empty
            // wheel.
            case LAUNCH:
                // size and arrayString are declared in this case and assigned again in later
                // cases. A switch body is one scope in Java.
                int size = sTitlesAdsLaunch.size ();
                String [] arrayString = new String [size];
                sTitlesAdsLaunch.toArray (arrayString);

                uiPickerSecond.setVisibility (GONE);
                pickerAdapter.setupTextArray (arrayString);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                break;
            case DEADZONE:
                uiPickerSecond.setVisibility (GONE);
                pickerAdapter.setupTextArray (TitlesDeadzone);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                break;
            case INPUTKMJ:
                uiPickerSecond.setVisibility (GONE);
                pickerAdapter.setupTextArray (TitlesInputKMJ);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                break;
            case INPUTKEYBOARD:
                // Rebuilds the six static name lists for the keyboard layout id in Settings before
                // setKeyboardPicker(0) reads the letters list. The second wheel therefore starts
                // on letters, even though the first wheel's current row is not changed here.
                mIsScrolling = false;

                uiPickerSecond.setVisibility (VISIBLE);
                prepareTitles (Settings.GetInstance ().mKeyboardId);
                pickerAdapter.setupTextArray (TitlesInputKeyboard);
                uiPickerFirst.setViewAdapter (pickerAdapter);

                setKeyboardPicker (0);
                // The body sector is made visible for INPUTKEYBOARD, INPUTMOUSE, INPUTJOYSTICK,
                // KEYBOARD and PADBUTT_W_TITLE, and invisible for INPUTNONE. The other types leave
                // it as it was.
                uiPickerBodySector.setVisibility (VISIBLE);
                break;
            case INPUTMOUSE:
                uiPickerSecond.setVisibility (GONE);
                pickerAdapter.setupTextArray (TitlesMappingMouse);
                uiPickerFirst.setViewAdapter (pickerAdapter);

                uiPickerBodySector.setVisibility (VISIBLE);
                break;
            case INPUTJOYSTICK:
                uiPickerSecond.setVisibility (GONE);
                // Builds 34 labels numbered from 1, so row 0 shows the joystick label with 1 and
                // row 33 shows it with 34. translateResult returns 0x20000 | row, so a label's
                // number is its row plus one.
                String [] arrayJoystick = new String [34];
                for (int cnt = 0; cnt < arrayJoystick.length; cnt ++) {
                    arrayJoystick [cnt] = String.format ("%s %d", TitlesMappingJoystick [0], cnt + 1);
                }
                pickerAdapter.setupTextArray (arrayJoystick);
                uiPickerFirst.setViewAdapter (pickerAdapter);

                uiPickerBodySector.setVisibility (VISIBLE);
                break;
            case ANOLOG:
                uiPickerSecond.setVisibility (GONE);
                pickerAdapter.setupTextArray (TitlesAnalog);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                break;
            case PADBUTT:
                uiPickerSecond.setVisibility (GONE);
                // Every label is empty, which makes the adapter hide the text view and show only
                // the image. The item count comes from the text array, so it equals the image
                // count.
                size = sImagesGamepadButt.size ();
                arrayString = new String [size];
                for (int cnt = 0; cnt < arrayString.length; cnt ++) {
                    arrayString [cnt] = "";
                }
                pickerAdapter.setupTextArray (arrayString);

                Drawable [] arrayDrawable = new Drawable [size];
                sImagesGamepadButt.toArray (arrayDrawable);
                pickerAdapter.setupImageArray (arrayDrawable);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                break;
            case CURVE:
                uiPickerSecond.setVisibility (GONE);
                // Same image-only arrangement as PADBUTT, with six rows from the shared curve
                // drawables.
                arrayString = new String [ImagesCurve.length];
                for (int cnt = 0; cnt < arrayString.length; cnt ++) {
                    arrayString [cnt] = "";
                }
                pickerAdapter.setupTextArray (arrayString);
                pickerAdapter.setupImageArray (ImagesCurve);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                break;
            case KEYBOARD:
                uiPickerSecond.setVisibility (GONE);
                pickerAdapter.setupTextArray (TitlesKeyboard);
                uiPickerFirst.setViewAdapter (pickerAdapter);

                uiPickerBodySector.setVisibility (VISIBLE);
                break;
            case CONSOLE:
                uiPickerSecond.setVisibility (GONE);
                // Text and images shown together. Both arrays have four entries, so every row gets
                // its picture.
                pickerAdapter.setupTextArray (TitlesConsole);
                pickerAdapter.setupImageArray (ImagesConsole);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                break;
            case PADBUTT_W_TITLE:
                uiPickerSecond.setVisibility (GONE);

                // The text array is sized by the image list, and sImagesGamepadName is copied into
                // it by index. Both lists must be the same length for every row to get a label.
                size = sImagesGamepadButt.size ();
                arrayString = new String [size];
                sImagesGamepadName.toArray (arrayString);
                pickerAdapter.setupTextArray (arrayString);

                arrayDrawable = new Drawable [size];
                sImagesGamepadButt.toArray (arrayDrawable);
                pickerAdapter.setupImageArray (arrayDrawable);
                uiPickerFirst.setViewAdapter (pickerAdapter);
                uiPickerBodySector.setVisibility (VISIBLE);
                break;
            case INPUTNONE:
                uiPickerSecond.setVisibility (GONE);
                // Fills the wheel with the mouse labels but makes the body invisible.
                // translateResult returns 0x30000 for this type whatever row is current.
                pickerAdapter.setupTextArray (TitlesMappingMouse);
                uiPickerFirst.setViewAdapter (pickerAdapter);

                uiPickerBodySector.setVisibility (INVISIBLE);
                break;
            default:
                break;
        }

        // Cleared here too, so a change event after the adapter swap counts as not scrolling.
        mIsScrolling = false;
        uiPickerFirst.forceUpdateView (DEF_VISIBLE_ITEMS);
        // Later calls return here and keep a single set of listeners. Adding them on every setType
        // would run each handler once per earlier call.
        if (mFirstListenersAdded) {
            return;
        }
        mFirstListenersAdded = true;
        uiPickerFirst.addClickingListener (new OnWheelClickedListener () {
            @Override
            public void onItemClicked (WheelView wheel, int itemIndex) {
                // Animates the tapped row to the center, and that move reaches the changing
                // listener below.
                wheel.setCurrentItem (itemIndex, true);
                printLog ("uiPickerFirst.onItemClicked @ ", itemIndex);
            }
        });

        uiPickerFirst.addChangingListener (new OnWheelChangedListener () {
            @Override
            public void onChanged (WheelView wheel, int oldValue, int newValue) {
                // During a fling the category rebuild waits for onScrollingFinished. A tap or a
                // programmatic setCurrentItem rebuilds the second wheel at once, and equal old and
                // new values skip the rebuild.
                if (!mIsScrolling) {
                    if (mType == CustomPickerType.INPUTKEYBOARD && oldValue != newValue) {
                        setKeyboardPicker (newValue);
                    }
                }
                // Highlights only while the wheel is on screen, since setPickerColor works on its
                // child item views.
                if (wheel.isShown ()) {
                    setPickerColor (wheel, oldValue, newValue, (byte) PICKER_BUTTON_1);
                }
            }
        });
        uiPickerFirst.addScrollingListener (new OnWheelScrollListener () {
            @Override
            public void onScrollingStarted (WheelView wheel) {
                // Set at scroll start, so changing events during the fling skip the keyboard
                // rebuild and setPickerColor ignores no-change events.
                mIsScrolling = true;
                printLog ("uiPickerFirst.onScrollingStarted ", PICKER_BUTTON_1);
            }

            @Override
            public void onScrollingFinished (WheelView wheel) {
                mIsScrolling = false;
                printLog ("uiPickerFirst.onScrollingFinished ", PICKER_BUTTON_NONE);

                // Rebuilds the key list for the category where the fling stopped, a step the
                // changing listener skipped while mIsScrolling was true.
                if (mType == CustomPickerType.INPUTKEYBOARD) {
                    setKeyboardPicker (wheel.getCurrentItem ());
                }
            }
        });
    }

    /**
     * Shows in the second wheel the names for category value, 0 letters through 5 others, taken
     * from the lists prepareTitles filled. Any other value, or an empty list, leaves size at 0 and
     * changes nothing. The second wheel's listeners are added on its first successful fill only.
     */
    void setKeyboardPicker (int value) {
        int size = 0;
        String [] arrayString = null;
        switch (value) {
            case 0:
                size = sTitlesMappingABC.size ();
                arrayString = new String [size];
                sTitlesMappingABC.toArray (arrayString);
                break;
            case 1:
                size = sTitlesMapping123.size ();
                arrayString = new String [size];
                sTitlesMapping123.toArray (arrayString);
                break;
            case 2:
                size = sTitlesMappingSymbol.size ();
                arrayString = new String [size];
                sTitlesMappingSymbol.toArray (arrayString);
                break;
            case 3:
                size = sTitlesMappingNav.size ();
                arrayString = new String [size];
                sTitlesMappingNav.toArray (arrayString);
                break;
            case 4:
                size = sTitlesMappingNumpad.size ();
                arrayString = new String [size];
                sTitlesMappingNumpad.toArray (arrayString);
                break;
            case 5:
                size = sTitlesMappingMisc.size ();
                arrayString = new String [size];
                sTitlesMappingMisc.toArray (arrayString);
                break;
        }
        if (size > 0) {
            // If the current row lies past the end of the incoming list, the wheel moves to that
            // list's last row. Example: on the English symbols list at row 12, switching to
            // digits, which has 10 names, moves the second wheel to row 9.
            int row1 = uiPickerSecond.getCurrentItem ();
            if (size <= row1) {
                uiPickerSecond.setCurrentItem (size - 1);
            }

            CustomPickerAdapter pickerSecondAdapter = new CustomPickerAdapter (getContext ());
            pickerSecondAdapter.setupTextArray (arrayString);
            uiPickerSecond.setViewAdapter (pickerSecondAdapter);
            uiPickerSecond.forceUpdateView (DEF_VISIBLE_ITEMS);
            if (mSecondListenersAdded) {
                return;
            }
            mSecondListenersAdded = true;

            uiPickerSecond.addChangingListener (new OnWheelChangedListener () {
                @Override
                public void onChanged (WheelView wheel, int oldValue, int newValue) {
                    if (!mIsScrolling) {
                    }
                    // PICKER_BUTTON_2 is only a tag passed to setPickerColor, which hands it to
                    // printLog2.
                    if (wheel.isShown ()) {
                        setPickerColor (wheel, oldValue, newValue, (byte) PICKER_BUTTON_2);
                    }
                }
            });
            // As on the first wheel, a tap animates that row to the center.
            uiPickerSecond.addClickingListener (new OnWheelClickedListener () {
                @Override
                public void onItemClicked (WheelView wheel, int itemIndex) {
                    wheel.setCurrentItem (itemIndex, true);
                    printLog ("uiPickerSecond.onItemClicked @ ", itemIndex);
                }
            });
        }
    }

    /**
     * For INPUTKEYBOARD, empties the six shared name lists and refills them from the keycode
     * tables picked by layout id param. 1, 3, 4 and 5 select the tables marked by the case
     * comments, and any other value uses the English tables. Names come from
     * InputKeyMember.GetKeyName in table order, so list index equals table index, which
     * translateResult relies on. Every other type returns with the lists untouched.
     */
    void prepareTitles (int param) {
        switch (mType) {
            case INPUTKEYBOARD:
                sTitlesMappingABC.clear ();
                sTitlesMapping123.clear ();
                sTitlesMappingSymbol.clear ();
                sTitlesMappingNav.clear ();
                sTitlesMappingNumpad.clear ();
                sTitlesMappingMisc.clear ();

                // Narrowed to short for the switch. Any value other than 1, 3, 4 or 5 takes the
                // default branch.
                short type = (short) param;
                switch (type) {
                    case 1: // Language:Japan
                        for (String keycode : KeycodesABC_JP) {
                            sTitlesMappingABC.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesSymbol_JP) {
                            sTitlesMappingSymbol.add (InputKeyMember.GetKeyName (keycode));
                        }

                        // Digits, navigation and numpad come from the same tables in every branch.
                        // Only letters, symbols and others change with the layout.
                        for (String keycode : Keycodes123) {
                            sTitlesMapping123.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNav) {
                            sTitlesMappingNav.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNumpad) {
                            sTitlesMappingNumpad.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesOthers_JP) {
                            sTitlesMappingMisc.add (InputKeyMember.GetKeyName (keycode));
                        }
                        break;
                    case 3: // Language:German
                        for (String keycode : KeycodesABC_DE) {
                            sTitlesMappingABC.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesSymbol_DE) {
                            sTitlesMappingSymbol.add (InputKeyMember.GetKeyName (keycode));
                        }

                        for (String keycode : Keycodes123) {
                            sTitlesMapping123.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNav) {
                            sTitlesMappingNav.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNumpad) {
                            sTitlesMappingNumpad.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesOthers_DE) {
                            sTitlesMappingMisc.add (InputKeyMember.GetKeyName (keycode));
                        }
                        break;
                    case 4: // Language:French
                        for (String keycode : KeycodesABC_FR) {
                            sTitlesMappingABC.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesSymbol_FR) {
                            sTitlesMappingSymbol.add (InputKeyMember.GetKeyName (keycode));
                        }

                        for (String keycode : Keycodes123) {
                            sTitlesMapping123.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNav) {
                            sTitlesMappingNav.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNumpad) {
                            sTitlesMappingNumpad.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesOthers_FR) {
                            sTitlesMappingMisc.add (InputKeyMember.GetKeyName (keycode));
                        }
                        break;
                    case 5: // Language:Spain
                        for (String keycode : KeycodesABC_ES) {
                            sTitlesMappingABC.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesSymbol_ES) {
                            sTitlesMappingSymbol.add (InputKeyMember.GetKeyName (keycode));
                        }

                        for (String keycode : Keycodes123) {
                            sTitlesMapping123.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNav) {
                            sTitlesMappingNav.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNumpad) {
                            sTitlesMappingNumpad.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesOthers_ES) {
                            sTitlesMappingMisc.add (InputKeyMember.GetKeyName (keycode));
                        }
                        break;
                    default:
                        for (String keycode : KeycodesABC_EN) {
                            sTitlesMappingABC.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesSymbol_EN) {
                            sTitlesMappingSymbol.add (InputKeyMember.GetKeyName (keycode));
                        }

                        for (String keycode : Keycodes123) {
                            sTitlesMapping123.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNav) {
                            sTitlesMappingNav.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesNumpad) {
                            sTitlesMappingNumpad.add (InputKeyMember.GetKeyName (keycode));
                        }
                        for (String keycode : KeycodesOthers_EN) {
                            sTitlesMappingMisc.add (InputKeyMember.GetKeyName (keycode));
                        }
                        break;
                }
                break;
            case LAUNCH:
            case CURVE:
            case DEADZONE:
            case LANGUAGE:
            case INPUTKMJ:
            case KEYBOARD:
            case INPUTMOUSE:
            case PADBUTT:
            case INPUTJOYSTICK:
            case INPUTNONE:
            case ANOLOG:
            case PADBUTT_W_TITLE:
                break;
        }
    }

    /**
     * Turns the current wheel rows into one int. LAUNCH gives -1. INPUTKEYBOARD looks up the
     * keycode at row1 of the table for category row0 and layout param, and returns
     * InputKeyMember.GetKeyIndex of it. INPUTMOUSE and INPUTJOYSTICK put row0 over the tags
     * 0x10000 and 0x20000. Every other type, INPUTNONE included, gives 0x30000. param must be the
     * layout id used by prepareTitles, or the key comes from a different table than the labels
     * shown.
     */
    int translateResult (int param) {
        int translateValue = 0;
        int row0 = uiPickerFirst.getCurrentItem ();
        int row1 = uiPickerSecond.getCurrentItem ();
        switch (mType) {
            case LAUNCH:
                translateValue = -1;
                break;
            case INPUTKEYBOARD:
                // Stays empty when row1 lies past the end of the chosen table, and that empty
                // string is then passed to GetKeyIndex.
                String keycode = "";
                String [] keycodes;
                switch (row0) {
                    case 0://Letters
                        short type = (short) param;
                        switch (type) {
                            case 1: // Language:Japan
                                keycodes = KeycodesABC_JP;
                                break;
                            case 3: // Language:German
                                keycodes = KeycodesABC_DE;
                                break;
                            case 4: // Language:French
                                keycodes = KeycodesABC_FR;
                                break;
                            case 5: // Language:Spain
                                keycodes = KeycodesABC_ES;
                                break;
                            default:
                                keycodes = KeycodesABC_EN;
                                break;
                        }
                        break;
                    case 1://Digits
                        keycodes = Keycodes123;
                        break;
                    case 2://Symbols
                        type = (short) param;
                        switch (type) {
                            case 1: // Language:Japan
                                keycodes = KeycodesSymbol_JP;
                                break;
                            case 3: // Language:German
                                keycodes = KeycodesSymbol_DE;
                                break;
                            case 4: // Language:French
                                keycodes = KeycodesSymbol_FR;
                                break;
                            case 5: // Language:Spain
                                keycodes = KeycodesSymbol_ES;
                                break;
                            default:
                                keycodes = KeycodesSymbol_EN;
                                break;
                        }
                        break;
                    case 3://Navigation
                        keycodes = KeycodesNav;
                        break;
                    case 4://Numpad
                        keycodes = KeycodesNumpad;
                        break;
                    case 5://Others
                        type = (short) param;
                        switch (type) {
                            case 1: // Language:Japan
                                keycodes = KeycodesOthers_JP;
                                break;
                            case 3: // Language:German
                                keycodes = KeycodesOthers_DE;
                                break;
                            case 4: // Language:French
                                keycodes = KeycodesOthers_FR;
                                break;
                            case 5: // Language:Spain
                                keycodes = KeycodesOthers_ES;
                                break;
                            default:
                                keycodes = KeycodesOthers_EN;
                                break;
                        }
                        break;
                    default:
                        // An unknown category gives an empty table, so the empty keycode is the
                        // one looked up.
                        keycodes = new String [0];
                        break;
                }
                if (row1 < keycodes.length) {
                    keycode = keycodes [row1];
                }
                translateValue = InputKeyMember.GetKeyIndex (keycode);
                break;

            case INPUTMOUSE:
                // Example: the third mouse row, row0 2, gives 0x10002.
                translateValue = 0x10000 | row0;
                break;
            case INPUTJOYSTICK:
                // Example: row0 5, shown with the number 6, gives 0x20005.
                translateValue = 0x20000 | row0;
                break;

            case INPUTNONE:
            default:
                translateValue = 0x30000;
                break;
        }
        return translateValue;
    }

    /**
     * true checks the right radio button and false the left. Neither branch unchecks the other
     * button here.
     */
    void setAnalogState (boolean p_isRight) {
        if (p_isRight) {
            radioButtonRight.setChecked (true);
        } else {
            radioButtonLeft.setChecked (true);
        }
    }

    /**
     * Only the right button is read, so with neither checked the result is false, the same as
     * left.
     */
    boolean getAnalogState () {
        return radioButtonRight.isChecked ();
    }

    /**
     * GONE removes the analog sector from the layout rather than only hiding it.
     */
    void openAnalogView (boolean p_state) {
        if (p_state) {
            uiAnologSector.setVisibility (VISIBLE);
        } else {
            uiAnologSector.setVisibility (GONE);
        }
    }

    /**
     * Input kinds are numbered 0 keyboard, 1 mouse, 2 joystick, 3 none, as in setPickerInputValue.
     * The top buttons use another order, mouse 1, keyboard 2, joystick 3, none 4, because
     * setPickerView labels them TitlesInputKMJ[1], [0], [2], [3]. Any other value does nothing.
     */
    public void setInputButton (int p_parameter) {
        if (p_parameter == 1) {
            setType (CustomPickerType.INPUTMOUSE);
            guiUpdateButton (PICKER_BUTTON_1);
        } else if (p_parameter == 0) {
            setType (CustomPickerType.INPUTKEYBOARD);
            guiUpdateButton (PICKER_BUTTON_2);
        } else if (p_parameter == 2) {
            setType (CustomPickerType.INPUTJOYSTICK);
            guiUpdateButton (PICKER_BUTTON_3);
        } else if (p_parameter == 3) {
            setType (CustomPickerType.INPUTNONE);
            guiUpdateButton (PICKER_BUTTON_4);
        }
    }

    /**
     * Looks up the mapping controls and wires the turbo bar and the four top buttons. It runs once
     * from the constructor, after inflation.
     */
    private void initializeMappingView () {
        initializeAnalogView ();

        uiPickSelectSector = (ViewGroup) findViewById (R.id.picker_select_sector);
        uiMappingSector = (ViewGroup) findViewById (R.id.picker_button_sector);
        uiTerboSector = (ViewGroup) findViewById (R.id.picker_terbo_sector);
        uiPickerBodySector = (ViewGroup) findViewById (R.id.picker_body_sector);
        uiPickerDoneSector = (ViewGroup) findViewById (R.id.picker_done_sector);

        uiTextViewSelectTitle = (TextView) findViewById (R.id.picker_select_title);
        uiButton1 = (Button) findViewById (R.id.mappingpicker_button_1);
        uiButton2 = (Button) findViewById (R.id.mappingpicker_button_2);
        uiButton3 = (Button) findViewById (R.id.mappingpicker_button_3);
        uiButton4 = (Button) findViewById (R.id.mappingpicker_button_4);
        // The same views as uiButton1 to uiButton4, held again as TextView for the text and color
        // calls.
        mButtonText1 = (TextView) findViewById (R.id.mappingpicker_button_1);
        mButtonText2 = (TextView) findViewById (R.id.mappingpicker_button_2);
        mButtonText3 = (TextView) findViewById (R.id.mappingpicker_button_3);
        mButtonText4 = (TextView) findViewById (R.id.mappingpicker_button_4);
        uiTextViewPickerTitle = (TextView) findViewById (R.id.picker_body_title);

        uiSeekBarTurbo = (SeekBar) findViewById (R.id.mappingpicker_seekbar_turbo);
        uiSeekBarTurboText = (TextView) findViewById (R.id.mappingpicker_seekbar_turbo_text);
        // The label follows the bar: 0 shows nothing, 1 and 2 show 1x and 2x, and any larger value
        // shows 3x.
        uiSeekBarTurbo.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener () {
            @Override
            public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
                int val = uiSeekBarTurbo.getProgress ();
                if (val == 0) {
                    uiSeekBarTurboText.setText ("");
                } else if (val == 1) {
                    uiSeekBarTurboText.setText ("1x");
                } else if (val == 2) {
                    uiSeekBarTurboText.setText ("2x");
                } else {
                    uiSeekBarTurboText.setText ("3x");
                }
            }

            @Override
            public void onStartTrackingTouch (SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch (SeekBar seekBar) {
            }
        });
        uiButton1.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                // Resets the highlight on the wheel's current child views before the list behind
                // them changes.
                clearPickerColor (uiPickerFirst);

                setType (CustomPickerType.INPUTMOUSE);
                guiUpdateButton (PICKER_BUTTON_1);
                hideSoftKeyboard ();
                // In PROFILE_EDIT these buttons pick a console. setType has just made the body
                // visible for this input kind, so it is hidden again.
                if (mViewType == PickerViewType.PROFILE_EDIT) {
                    uiPickerBodySector.setVisibility (GONE);
                }
            }
        });
        // Same steps as button 1, switching to the keyboard lists and selecting button 2.
        uiButton2.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                clearPickerColor (uiPickerFirst);

                setType (CustomPickerType.INPUTKEYBOARD);
                guiUpdateButton (PICKER_BUTTON_2);
                hideSoftKeyboard ();
                if (mViewType == PickerViewType.PROFILE_EDIT) {
                    uiPickerBodySector.setVisibility (GONE);
                }
            }
        });
        // Same steps as button 1, switching to the 34 joystick rows and selecting button 3.
        uiButton3.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                clearPickerColor (uiPickerFirst);

                setType (CustomPickerType.INPUTJOYSTICK);
                guiUpdateButton (PICKER_BUTTON_3);
                hideSoftKeyboard ();
                if (mViewType == PickerViewType.PROFILE_EDIT) {
                    uiPickerBodySector.setVisibility (GONE);
                }
            }
        });
        // Same steps as button 1, switching to INPUTNONE and selecting button 4.
        uiButton4.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                clearPickerColor (uiPickerFirst);

                setType (CustomPickerType.INPUTNONE);
                guiUpdateButton (PICKER_BUTTON_4);
                hideSoftKeyboard ();
                if (mViewType == PickerViewType.PROFILE_EDIT) {
                    uiPickerBodySector.setVisibility (GONE);
                }
            }
        });
    }

    /**
     * Only turns sectors on and sets labels. It hides nothing shown by an earlier mode, except the
     * body title and body in PROFILE_EDIT. PROFILE_EDIT tests mConsoleType, so set the console
     * type before this call.
     */
    public void setPickerView (PickerViewType p_parameter) {
        mViewType = p_parameter;
        switch (mViewType) {
            case MAPPING:
                uiPickSelectSector.setVisibility (VISIBLE);
                uiMappingSector.setVisibility (VISIBLE);
                // Only MAPPING shows the turbo sector. MACRO_KEY differs from it only by that and
                // by its select title.
                uiTerboSector.setVisibility (VISIBLE);

                uiTextViewSelectTitle.setText (R.string.text_publish_label_console);
                // Button labels take TitlesInputKMJ entries 1, 0, 2, 3 in that order, matching the
                // input kinds that the button handlers and setInputButton assign.
                mButtonText1.setText (TitlesInputKMJ [1]);
                mButtonText2.setText (TitlesInputKMJ [0]);
                mButtonText3.setText (TitlesInputKMJ [2]);
                mButtonText4.setText (TitlesInputKMJ [3].toUpperCase ());
                uiTextViewPickerTitle.setText (TitlesInputKMJ [0]);
                break;
            case MACRO_KEY:
                uiPickSelectSector.setVisibility (VISIBLE);
                uiMappingSector.setVisibility (VISIBLE);

                uiTextViewSelectTitle.setText (R.string.text_trigger_type);
                mButtonText1.setText (TitlesInputKMJ [1]);
                mButtonText2.setText (TitlesInputKMJ [0]);
                mButtonText3.setText (TitlesInputKMJ [2]);
                mButtonText4.setText (TitlesInputKMJ [3].toUpperCase ());
                uiTextViewPickerTitle.setText (TitlesInputKMJ [0]);
                break;
            case MACRO_EDITOR:
                uiPickSelectSector.setVisibility (VISIBLE);
                // uiMacroSector is found by initializeMacroView, which the constructor runs before
                // this method can be called.
                uiMacroSector.setVisibility (VISIBLE);

                uiTextViewSelectTitle.setText (R.string.text_publish_label_console);
                uiTextViewPickerTitle.setText (R.string.text_popup_key);
                break;
            case PROFILE_EDIT:
                uiPickSelectSector.setVisibility (VISIBLE);
                uiMappingSector.setVisibility (VISIBLE);
                uiProfileSector.setVisibility (VISIBLE);

                uiTextViewSelectTitle.setText (R.string.text_popup_selectgametype);
                // The order PS3, PS4, XBOX ONE, XBOX 360 is the order that setConsoleButton and
                // getConsoleButton map to buttons 1 to 4.
                mButtonText1.setText ("PS3");
                mButtonText2.setText ("PS4");
                mButtonText3.setText ("XBOX ONE");
                mButtonText4.setText ("XBOX 360");
                uiTextViewPickerTitle.setVisibility (GONE);
                uiPickerBodySector.setVisibility (GONE);

                // The cancel button is made visible unless the console id is 0xFF. Nothing here
                // hides it in that case.
                if (mConsoleType != (byte)0xFF) {
                    uiButtonCancel.setVisibility (VISIBLE);
                }
                break;
        }
    }

    /**
     * Does nothing when buttonId equals the stored id, so a repeat call leaves the styles alone.
     * The id is stored in every mode, but the title and button styles change only in MAPPING,
     * MACRO_KEY and PROFILE_EDIT. The selected button gets the solid background and black text,
     * the others the border background and primary text.
     */
    public void guiUpdateButton (int buttonId) {
        if (mButtonId != buttonId) {
            mButtonId = buttonId;
            if (mViewType == PickerViewType.MAPPING || mViewType == PickerViewType.MACRO_KEY || mViewType == PickerViewType.PROFILE_EDIT) {
                if (mButtonId == PICKER_BUTTON_1) {
                    uiTextViewPickerTitle.setText (TitlesInputKMJ [1]);
                } else if (mButtonId == PICKER_BUTTON_2) {
                    uiTextViewPickerTitle.setText (TitlesInputKMJ [0]);
                } else if (mButtonId == PICKER_BUTTON_3) {
                    uiTextViewPickerTitle.setText (TitlesInputKMJ [2]);
                } else if (mButtonId == PICKER_BUTTON_4) {
                    uiTextViewPickerTitle.setText (TitlesInputKMJ [3]);
                }

                // PICKER_BUTTON_NONE matches no case, so only mButtonId changes and the buttons
                // keep their previous styles.
                switch (mButtonId) {
                    case PICKER_BUTTON_1:
                        uiButton1.setBackgroundResource (R.drawable.mp_popup_solid);
                        uiButton2.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton3.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton4.setBackgroundResource (R.drawable.mp_popup_border);

                        mButtonText1.setTextColor (uiColorBlack);
                        mButtonText2.setTextColor (uiColorPrimary);
                        mButtonText3.setTextColor (uiColorPrimary);
                        mButtonText4.setTextColor (uiColorPrimary);
                        break;
                    case PICKER_BUTTON_2:
                        uiButton1.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton2.setBackgroundResource (R.drawable.mp_popup_solid);
                        uiButton3.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton4.setBackgroundResource (R.drawable.mp_popup_border);

                        mButtonText1.setTextColor (uiColorPrimary);
                        mButtonText2.setTextColor (uiColorBlack);
                        mButtonText3.setTextColor (uiColorPrimary);
                        mButtonText4.setTextColor (uiColorPrimary);
                        break;
                    case PICKER_BUTTON_3:
                        uiButton1.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton2.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton3.setBackgroundResource (R.drawable.mp_popup_solid);
                        uiButton4.setBackgroundResource (R.drawable.mp_popup_border);

                        mButtonText1.setTextColor (uiColorPrimary);
                        mButtonText2.setTextColor (uiColorPrimary);
                        mButtonText3.setTextColor (uiColorBlack);
                        mButtonText4.setTextColor (uiColorPrimary);
                        break;
                    case PICKER_BUTTON_4:
                        uiButton1.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton2.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton3.setBackgroundResource (R.drawable.mp_popup_border);
                        uiButton4.setBackgroundResource (R.drawable.mp_popup_solid);

                        mButtonText1.setTextColor (uiColorPrimary);
                        mButtonText2.setTextColor (uiColorPrimary);
                        mButtonText3.setTextColor (uiColorPrimary);
                        mButtonText4.setTextColor (uiColorBlack);
                        break;
                }
            }
        }
    }

    /**
     * Id of the selected top button, 0 to 4, as guiUpdateButton last stored it. getConsoleButton
     * converts it back to a console byte.
     */
    public int mButtonId = 0;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private ImageView uiImageViewBackgroud;
    private ImageButton uiButtonLeft, uiButtonRight;
    /**
     * Macro division, 0 to 3, starting at 1. The arrow buttons keep it in that range, but
     * setDivisionIndex stores any value given.
     */
    private int mDivisioinIndex = 1;

    /**
     * Takes effect at the next setCurrentDivision call.
     */
    public void setDivisionIndex (int p_parameter) {
        mDivisioinIndex = p_parameter;
    }

    /**
     * Only stores the id. setConsoleButton also selects the matching top button.
     */
    public void setConsoleType (byte p_parameter) {
        mConsoleType = p_parameter;
    }

    private void initializeMacroView () {
        uiMacroSector = (ViewGroup) findViewById (R.id.picker_macro_sector);
        uiImageViewBackgroud = (ImageView) findViewById (R.id.macropicker_imageview_background);
        uiButtonLeft = (ImageButton) findViewById (R.id.macropicker_button_left);
        uiButtonRight = (ImageButton) findViewById (R.id.macropicker_button_right);
        uiButtonLeft.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                // Left steps down while the index is at least 1, so it never goes below 0. Both
                // wheels return to their first row after the list is rebuilt.
                if (mDivisioinIndex >= 1) {
                    mDivisioinIndex -= 1;
                    setCurrentDivision ();
                    uiPickerFirst.setCurrentItem (0);
                    uiPickerSecond.setCurrentItem (0);
                }
            }
        });
        uiButtonRight.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                // Right steps up while the index is below 3, so it never passes 3.
                if (mDivisioinIndex < 3) {
                    mDivisioinIndex += 1;
                    setCurrentDivision ();
                    uiPickerFirst.setCurrentItem (0);
                    uiPickerSecond.setCurrentItem (0);
                }
            }
        });
    }
    
    /**
     * Dims and disables the arrow that would leave the 0 to 3 range, then shows the matching
     * console image and rebuilds the titled gamepad list. An index outside 0 to 3 leaves the
     * arrows as they were.
     */
    public void setCurrentDivision () {
        switch (mDivisioinIndex) {
            case 0:
                uiButtonLeft.setEnabled (false);
                // Disabled arrows are drawn nearly transparent, at alpha 0.1.
                uiButtonLeft.setAlpha (0.1f);
                uiButtonRight.setEnabled (true);
                uiButtonRight.setAlpha (1.0f);
                break;
            case 1:
            case 2:
                uiButtonLeft.setEnabled (true);
                uiButtonLeft.setAlpha (1.0f);
                uiButtonRight.setEnabled (true);
                uiButtonRight.setAlpha (1.0f);
                break;
            case 3:
                uiButtonLeft.setEnabled (true);
                uiButtonLeft.setAlpha (1.0f);
                uiButtonRight.setEnabled (false);
                uiButtonRight.setAlpha (0.1f);
                break;
        }
        setConsoleImage (mDivisioinIndex);
        // MacroTableContent.setupMacro runs before setType, so the wheel is built from the shared
        // gamepad lists as they stand after that call.
        MacroTableContent.setupMacro (mDivisioinIndex);
        setType (CustomPickerType.PADBUTT_W_TITLE);
    }

    /**
     * Index 1, 2 and 3 pick the l, m and r images of the console in mConsoleType, and any other
     * index the full-pad image. A console id matching none of the four cases leaves the image
     * unchanged.
     */
    void setConsoleImage (int index) {
        switch (mConsoleType) {
            case Profile.CONSOLE_PS3:
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps3_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps3_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps3_r);
                } else {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps3);
                }
                break;
            case Profile.CONSOLE_XBOX360:
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xbox360_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xbox360_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xbox360_r);
                } else {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xbox360);
                }
                break;
            case Profile.CONSOLE_XBOXONE:
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xboxone_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xboxone_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xboxone_r);
                } else {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_xboxone);
                }
                break;
            case Profile.CONSOLE_PS4:
                if (index == 1) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps4_l);
                } else if (index == 2) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps4_m);
                } else if (index == 3) {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps4_r);
                } else {
                    uiImageViewBackgroud.setImageResource (R.drawable.createmacro_gamepad_ps4);
                }
                break;
        }
    }

    /**
     * Hands the picker's own root view to the activity's keyboard-hiding helper.
     */
    public void hideSoftKeyboard () {
        MainActivity.sMainActivity.hideSoftKeyboardAtView(mCustomView);
    }

    private void initializeProfileView () {
        uiProfileSector = (ViewGroup) findViewById (R.id.picker_profile_sector);
        uiEditTextProfileName = (EditText) findViewById (R.id.picker_profile_name);
        // Typed profile names are capped at 32 characters.
        uiEditTextProfileName.setFilters (new InputFilter[] {new InputFilter.LengthFilter (32)});
    }

    /**
     * mProfileName keeps the value passed in. getProfileName reads the field's current text
     * instead, so it returns the user's edits.
     */
    public void setProfileName (String p_text) {
        mProfileName = p_text;
        uiEditTextProfileName.setText (mProfileName);
    }

    public String getProfileName () {
        return uiEditTextProfileName.getText ().toString ();
    }

    /**
     * Stores the console id and selects the button that setPickerView(PROFILE_EDIT) labels with
     * that console. An unknown id passes PICKER_BUTTON_NONE, which sets mButtonId to 0 but leaves
     * the button styles unchanged.
     */
    public void setConsoleButton (byte p_consoleButton) {
        mConsoleType = p_consoleButton;
        if (mConsoleType == Profile.CONSOLE_PS3) {
            guiUpdateButton (PICKER_BUTTON_1);
        } else if (mConsoleType == Profile.CONSOLE_PS4) {
            guiUpdateButton (PICKER_BUTTON_2);
        } else if (mConsoleType == Profile.CONSOLE_XBOXONE) {
            guiUpdateButton (PICKER_BUTTON_3);
        } else if (mConsoleType == Profile.CONSOLE_XBOX360) {
            guiUpdateButton (PICKER_BUTTON_4);
        } else {
            guiUpdateButton (PICKER_BUTTON_NONE);
        }
    }
    
    /**
     * Maps the selected button back to a byte: button 1 gives 0x00, 2 gives 0x03, 3 gives 0x02, 4
     * gives 0x01, and none gives 0xFF. These equal the positions of PS3, PS4, XBOX ONE and XBOX
     * 360 in TitlesConsole. Example: after a tap on the button labeled XBOX ONE, mButtonId is 3
     * and this returns 0x02.
     */
    public byte getConsoleButton () {
        byte consoleButton = (byte)0xFF;
        if (mButtonId == PICKER_BUTTON_1) {
            consoleButton = (byte) 0x00;
        } else if (mButtonId == PICKER_BUTTON_2) {
            consoleButton = (byte) 0x03;
        } else if (mButtonId == PICKER_BUTTON_3) {
            consoleButton = (byte) 0x02;
        } else if (mButtonId == PICKER_BUTTON_4) {
            consoleButton = (byte) 0x01;
        }
        return consoleButton;
    }

    //////////////////////
    // Common functions //
    //////////////////////

    public void printLog (String TAG, int index) {
    }

    /**
     * Receives the wheel's counters and range values for each highlight pass. Its body is empty,
     * so the call has no effect beyond reading those values.
     */
    public void printLog2 (byte type, int oldValue, int newValue, int parentSize, int childSize, int firstItem, int getRangefirst, int getRangeLast) {
    }

    /**
     * Resets all children, then tints the child view taken as the wheel's center. The index starts
     * from the middle of five visible slots, 2, and becomes 3 when the value grew. It then shifts
     * down by as much as getRangefirst is below zero. Example: oldValue 0, newValue 1 and
     * getRangefirst -1 give 3 - 1 = 2. A negative index or a missing child tints nothing.
     */
    public void setPickerColor (WheelView wheel, int oldValue, int newValue, byte type) {
        int middleItemId = DEF_VISIBLE_ITEMS / 2;

        int getRangefirst = wheel.getRangefirst ();
        printLog2 (type, oldValue, newValue, wheel.getAllItemsCount (), wheel.getChildItemsCount (), wheel.getfirstItemCount (), getRangefirst, wheel.getRangeLast ());

        if (oldValue < newValue) {
            // scroll down
            middleItemId = DEF_VISIBLE_ITEMS / 2 + 1;
        } else if (oldValue > newValue) {
            // scroll up
        } else {
            // An unchanged value during a fling leaves the current highlight in place.
            if (mIsScrolling) {
                return;
            } else {
                // -DEF_VISIBLE_ITEMS / 2 - 1 is -3, because -5 / 2 truncates to -2. A -3 is
                // treated as -2, so with an unchanged value the shift is 2 and the tinted child
                // becomes index 0.
                if (getRangefirst == -DEF_VISIBLE_ITEMS / 2 - 1) {
                    getRangefirst = -DEF_VISIBLE_ITEMS / 2;
                }
            }
        }
        if (getRangefirst < 0) {
            middleItemId -= Math.abs (getRangefirst);
        }
        // Every child is reset first, so at most one row carries the focus color.
        clearPickerColor (wheel);
        if (middleItemId >= 0) {
            View middleItem = wheel.getChildItemView (middleItemId);

            if (middleItem != null) {
                printLog ("setPickerColor @ ", middleItemId);
                // Each child item must contain both wheel_item_text and wheel_item_image, as the
                // adapter's getItem also requires.
                TextView itemText = (TextView) middleItem.findViewById (R.id.wheel_item_text);
                ImageView itemImage = (ImageView) middleItem.findViewById (R.id.wheel_item_image);
                itemText.setTextColor (uiColorFocus);
                itemImage.setColorFilter (uiColorFocus);
            }
        }
    }

    /**
     * Restores the normal text color and removes the image tint on each child view the wheel holds
     * now. Slots that return null are skipped.
     */
    public void clearPickerColor (WheelView wheel) {
        int childSize = wheel.getChildItemsCount ();
        printLog ("clearPickerColor childSize ", childSize);

        for (int row = 0; row < childSize; row ++) {
            View childItem = wheel.getChildItemView (row);

            if (childItem != null) {
                TextView itemText = (TextView) childItem.findViewById (R.id.wheel_item_text);
                ImageView itemImage = (ImageView) childItem.findViewById (R.id.wheel_item_image);
                itemText.setTextColor (uiColorText);
                itemImage.clearColorFilter ();
            } else {
                printLog ("null area to clear @  ", row);
            }
        }
    }

    /**
     * Finds the category and row of a key index for the layout in Settings and moves both wheels
     * there. Categories are searched in row order and the first match wins. An index found nowhere
     * leaves both wheels unchanged. Example: with the English tables, the index of Key.D3 stops at
     * row0 1, row1 2.
     */
    private void setPickerInputKeyboard(int index){
        String keycode = "";
        String [] keycodes;
        short type = Settings.GetInstance ().mKeyboardId;
        // The loop bound is the first wheel's item count, so setType(INPUTKEYBOARD) must have run
        // first. Otherwise the rows searched follow whatever list is attached.
        for (int row0 = 0; row0 < uiPickerFirst.getAllItemsCount (); row0 ++) {
            switch (row0) {
                case 0://Letters
                    switch (type) {
                        case 1: // Language:Japan
                            keycodes = KeycodesABC_JP;
                            break;
                        case 3: // Language:German
                            keycodes = KeycodesABC_DE;
                            break;
                        case 4: // Language:French
                            keycodes = KeycodesABC_FR;
                            break;
                        case 5: // Language:Spain
                            keycodes = KeycodesABC_ES;
                            break;
                        default:
                            keycodes = KeycodesABC_EN;
                            break;
                    }
                    break;
                case 1://Digits
                    keycodes = Keycodes123;
                    break;
                case 2://Symbols
                    switch (type) {
                        case 1: // Language:Japan
                            keycodes = KeycodesSymbol_JP;
                            break;
                        case 3: // Language:German
                            keycodes = KeycodesSymbol_DE;
                            break;
                        case 4: // Language:French
                            keycodes = KeycodesSymbol_FR;
                            break;
                        case 5: // Language:Spain
                            keycodes = KeycodesSymbol_ES;
                            break;
                        default:
                            keycodes = KeycodesSymbol_EN;
                            break;
                    }
                    break;
                case 3://Navigation
                    keycodes = KeycodesNav;
                
                    break;
                case 4://Numpad
                    keycodes = KeycodesNumpad;
                    break;
                case 5://Others
                    switch (type) {
                        case 1: // Language:Japan
                            keycodes = KeycodesOthers_JP;
                            break;
                        case 3: // Language:German
                            keycodes = KeycodesOthers_DE;
                            break;
                        case 4: // Language:French
                            keycodes = KeycodesOthers_FR;
                            break;
                        case 5: // Language:Spain
                            keycodes = KeycodesOthers_ES;
                            break;
                        default:
                            keycodes = KeycodesOthers_EN;
                            break;
                    }
                    break;
                default:
                    keycodes = new String [0];
                    break;
            }
            
            // Within any one layout, no keycode string appears in two of the tables chosen here,
            // so at most one string matches.
            for (int row1=0; row1<keycodes.length; row1++){
                keycode = keycodes[row1];
                if(InputKeyMember.GetKeyIndex (keycode) == index){
                    // The first wheel moves first. Outside a scroll its changing listener swaps
                    // the second wheel to this category's list, so the row set next lands in that
                    // list.
                    uiPickerFirst.setCurrentItem(row0);
                    uiPickerSecond.setCurrentItem(row1);
                    return;
                }
            }
        }
    }

    /**
     * inputIndex follows setInputButton's numbering. 0 searches the keyboard tables by key index.
     * 1 and 2 set the first wheel directly to the mouse or joystick row, the same number
     * translateResult keeps in the low bits. Any other inputIndex changes nothing. Call this after
     * setType for the matching kind so the row refers to the right list.
     */
    public void setPickerInputValue (int inputIndex, int keyboardindex, int mouseIndex, int joystickIndex) {
        switch (inputIndex) {
            case 0:
                setPickerInputKeyboard(keyboardindex);
                break;
            case 1:
                uiPickerFirst.setCurrentItem (mouseIndex);
                break;
            case 2:
                uiPickerFirst.setCurrentItem (joystickIndex);
                break;
        }
    }

    /**
     * Wheel adapter holding parallel label and image arrays. The item count comes from the labels
     * alone, and images are used only when the image array is at least as long.
     */
    private class CustomPickerAdapter extends AbstractWheelTextAdapter {
        /**
         * Starts as an empty array, so an adapter never given labels reports zero items.
         */
        private String [] mArrayText = new String [0];
        private Drawable [] mArrayDrawable = null;

        // Layout id:view_wheel_item, textViewId:wheel_item_text
        protected CustomPickerAdapter (Context context) {
            // The item layout is view_wheel_item. The text view id is set next, so the base class
            // writes getItemText into wheel_item_text.
            super (context, R.layout.view_wheel_item, NO_RESOURCE);
            setItemTextResource (R.id.wheel_item_text);
        }

        @Override
        public View getItem (int index, View cachedView, ViewGroup parent) {
            View view = super.getItem (index, cachedView, parent);
            ImageView imageView = (ImageView) view.findViewById (R.id.wheel_item_image);
            TextView textView = (TextView) view.findViewById (R.id.wheel_item_text);

            // A shorter image array hides the image view on every row instead of indexing past its
            // end.
            if (mArrayDrawable != null && mArrayDrawable.length >= getItemsCount ()) {
                // The same Drawable objects can back several adapters, as the static curve and
                // console images do. Any filter left on one is cleared before it is shown.
                mArrayDrawable [index].clearColorFilter ();
                imageView.setImageDrawable (mArrayDrawable [index]);
                // An empty label hides the text view, so image-only lists such as PADBUTT and
                // CURVE show just the picture.
                if (mArrayText == null || mArrayText [index].isEmpty () ) {
                    textView.setVisibility (GONE);
                }
            } else {
                imageView.setVisibility (GONE);
            }

            return view;
        }

        @Override
        public int getItemsCount () {
            return mArrayText.length;
        }

        @Override
        protected CharSequence getItemText (int index) {
            return mArrayText [index];
        }

        public void setupTextArray (String [] p_arrayText) {
            mArrayText = p_arrayText;
        }

        public void setupImageArray (Drawable [] p_arrayDrawable) {
            mArrayDrawable = p_arrayDrawable;
        }
    }
}
