/*
 * Edits one macro of the profile being edited: a trigger (a key, mouse button or joystick button
 * chosen in a popup picker) plus up to eight gamepad-button commands, each joined to the next by a
 * "next" operator with a delay or a "plus" operator. setupMacroValue copies the stored MacroInfo
 * into the parallel arrays mButtIds, mOperators and mDelays, and mTotalCommand counts the filled
 * slots before the first negative id. Click, picker and text handlers change those arrays and then
 * call updateUICommands or setForcus to redraw the rows. onPause writes the state back through
 * saveTrigger and saveCommandValues, which also packs a 16-byte button stream, and then saves the
 * profile. mInitialMacroIndex must be set before onCreateView, because it indexes
 * mEditingProfile.mMacros.
 */
package com.syvira.gamepademulator.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.InputJoystickMember;
import com.syvira.gamepademulator.core.InputKeyMember;
import com.syvira.gamepademulator.core.InputMouseMember;
import com.syvira.gamepademulator.core.MacroInfo;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.core.Settings;

import kankan.wheel.widget.WheelView;

public class MacroEditorFragment extends Fragment {

	/**
	 * Fixed number of command slots. Every per-slot array and loop below uses it, and the layout
	 * supplies eight rows whose view ids are numbered 1 to 8.
	 */
	private static final int LENGTH_OF_ARRAY = 8;
	
	private Context 						mContext;
	private OnFragmentInteractionListener	mListener;
	private View 							mView;
	/**
	 * Static so that closePopupwindow can be called without an instance. Every dismiss listener in
	 * this class sets it back to null.
	 */
	static public PopupWindow				sPopupWindow;

	private ImageView[]						uiImagesButt = new ImageView[LENGTH_OF_ARRAY];
	private ImageView[]						uiImagesOperator = new ImageView[LENGTH_OF_ARRAY];
	private EditText[]						uiEditTextsDelay = new EditText[LENGTH_OF_ARRAY];  
	private SeekBar[]						uiSeekBarsDelay = new SeekBar[LENGTH_OF_ARRAY];
	private ImageView[]						uiImagesDelete = new ImageView[LENGTH_OF_ARRAY];  

	private TextView						uiTextViewKMJType;
	private Button							uiButtonClear;
	private ViewGroup						uiImagesDivider1;
	private ViewGroup						uiImagesDivider2;

    /**
     * Read once, when the fragment object is constructed, so the fragment edits whichever profile
     * Manager held as its editing profile at that moment.
     */
    private Profile        	mEditingProfile = Manager.getInstance().mEditingProfile;
	/**
	 * Must be assigned by the caller before the view is created, because onCreateView passes it
	 * straight to setupMacroValue as an array index.
	 */
	public int				mInitialMacroIndex = -1;
	private int				mMacroIndex = -1;
	/**
	 * Stays -1 until setCommandValues or clearCommandValues copies the profile's console type into
	 * it. The button picker receives this value.
	 */
	private byte			mConsoleType = -1;
	/**
	 * Index of the first slot with a negative button id, or 8 when all slots are filled. Its range
	 * is 0 to 8.
	 */
	private int				mTotalCommand = 0;
	private int				mInputIndex = 3; 	// 0: Key, 1: Mouse, 2: Joystick, 3: None
	private int 			mKeyIndex = 0;
	private int				mMouseIndex = 0;
	private int				mJoystickIndex = 0;
	/**
	 * Parallel per-slot arrays. A negative button id marks an empty slot. Operator 1 means next
	 * and 2 means plus, and any other value is treated as unset. The delay is in milliseconds.
	 */
	private byte[]  		mButtIds = new byte[LENGTH_OF_ARRAY];
	private byte[]  		mOperators = new byte[LENGTH_OF_ARRAY];
	private short[]  		mDelays = new short[LENGTH_OF_ARRAY];
	/**
	 * Shown in any slot whose button id is not in MacroTableContent.MACRO_BUTTONS_LIST, which
	 * includes empty slots. As a field initializer it runs at construction, so
	 * CustomPickerView.sResources must already be set.
	 */
	private Drawable		mDrawableMacroKeyEmpty = 
								ResourcesCompat.getDrawable(
                                        CustomPickerView.sResources, R.drawable.mapping_add_focus_l, null);
	
    /**
     * Dismisses and forgets the shared popup. When no popup is open, the call does nothing.
     */
    static public void closePopupwindow() {

        if (null != sPopupWindow) {
            sPopupWindow.dismiss();
            sPopupWindow = null;
        }
    }

    /**
     * Warns about a half-set macro: commands without a trigger (mInputIndex 3), or a trigger
     * without commands. onPause calls this before its own save, so the half-set values are saved
     * first. The dialog buttons act later: Continue reopens the editor on the same macro, and
     * Discard wipes the macro and saves again.
     */
    public void popup_warning_dialog() {

		// 1: commands set but no trigger key
		// 2: trigger key set but no commands

		int showExitPrompt = 0;
		
		// Example: 2 commands with mInputIndex 3 gives 1, and 0 commands with mInputIndex 0 gives
		// 2. When both parts are set or both are empty, the result is 0 and no dialog appears.
		if (mTotalCommand != 0 && mInputIndex == 3)
			showExitPrompt = 1;
		else if (mTotalCommand == 0 && mInputIndex != 3)
			showExitPrompt = 2;

		if (showExitPrompt != 0) {
			AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(
					MainActivity.sMainActivity,  R.style.DialogThemeRed);
	
			if (showExitPrompt == 1)
				alertDialogBuilder.setTitle(R.string.dialog_set_trigger_key);
			else
				alertDialogBuilder.setTitle(R.string.dialog_set_key_command);
	
			if (showExitPrompt == 1)
				alertDialogBuilder.setMessage(R.string.message_macro_no_trigerkey);
			else
				alertDialogBuilder.setMessage(R.string.message_macro_no_keycommand);
	
			//Continue button
			alertDialogBuilder.setPositiveButton(R.string.dialog_button_continue,new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					MainActivity.sMainActivity.stackToMacroEditor(mMacroIndex);
				}
			});
			//Discard button
			alertDialogBuilder.setNegativeButton(R.string.dialog_button_discard,new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Setting mInputIndex to 3 first makes saveTrigger write type 3 with value -1.
					// Clearing the slots makes saveCommandValues write empty slots and a stream
					// that begins with the -1 terminator.
					mInputIndex = 3;
					clearCommandValues(mEditingProfile.mConsoleType);
					saveTrigger();
					saveCommandValues();
					Manager.getInstance().saveEditingProfile();
					dialog.cancel();
				}
			});
	
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
    
    // ----------------------------------------------------
	// Override Functions
	// ----------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

	}
	
	// fragment UI
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_macro_editor, container, false);

		// Order matters. setupMacroValue fills the state, initializeControls looks up views and
		// attaches listeners, and initializeValues draws the state. Drawing before the lookups
		// would hit null view fields.
		setupMacroValue(mInitialMacroIndex);
		initializeControls();
		initializeValues();

		// Top bar
		MainActivity.sMainActivity.setTopBarTitle(String.format("%s %d", getString(R.string.title_create_macro), mMacroIndex + 1));

		// The soft keyboard then overlays the window instead of resizing or panning it.
		MainActivity.sMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		return mView;
	}
 
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// The host context must implement the listener, otherwise attaching throws. onDetach
		// clears the stored reference.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnConnectFragmentInteractionListener");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// On every pause, shows the prompt, writes the trigger and the commands into the MacroInfo
		// and persists the profile. Leaving the editor therefore keeps edits without an explicit
		// save.
		popup_warning_dialog();
		saveTrigger();
		saveCommandValues();
		Manager.getInstance().saveEditingProfile();
		MainActivity.sMainActivity.hideSoftKeyboard();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	// ----------------------------------------------------
	// View Initialize
	// ----------------------------------------------------
	public void initializeControls()  {
		uiTextViewKMJType = (TextView) mView.findViewById(R.id.macro_editor_textview_add);
		uiButtonClear = (Button) mView.findViewById(R.id.macro_button_clear);
		// Confirming calls saveTriggerValue with type 3 and needClear true. That writes "no
		// trigger" into the MacroInfo at once and empties the in-memory slots, and
		// initializeValues redraws. The emptied commands reach the profile at the next save, in
		// onPause.
		uiButtonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				AlertDialog.Builder alertDialogBuilder =
						new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);

				alertDialogBuilder.setTitle(R.string.dialog_alert);
				alertDialogBuilder.setMessage(R.string.message_clear_macro);

				// Confirm
				alertDialogBuilder.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveTriggerValue((byte)3, (byte)-1, true);
						initializeValues();
						dialog.cancel();
					}
				});

				// Cancel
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

		uiTextViewKMJType.setClickable(true);
		// Tapping the trigger label opens a MACRO_KEY picker in a bottom popup, preset to the
		// current trigger through setInputButton and setPickerInputValue.
		uiTextViewKMJType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				MainActivity.sMainActivity.hideSoftKeyboard();

				final CustomPickerView pickerView = new CustomPickerView(mContext);

				sPopupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				sPopupWindow.setOutsideTouchable(true);
				sPopupWindow.setFocusable(true);
				sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						sPopupWindow = null;
					}
				});

				pickerView.setPickerView(CustomPickerView.PickerViewType.MACRO_KEY);

				updateUIKMJType();

				pickerView.setInputButton(mInputIndex);

				pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closePopupwindow();
					}
				});
				
				pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)	{

						// The first wheel's position is used directly as the mouse or joystick
						// index. The keyboard case instead uses translateResult with the
						// configured keyboard id. The second wheel is read, but its value is not
						// used.
						int index = pickerView.uiPickerFirst.getCurrentItem();  
						pickerView.uiPickerSecond.getCurrentItem();
						int ButtonIdVal = pickerView.mButtonId;

						// The picker's mButtonId numbering (1 mouse, 2 key, 3 joystick) differs
						// from mInputIndex (0 key, 1 mouse, 2 joystick). This maps one onto the
						// other, and any other id leaves 3, meaning none.
						int inputIndex = 3;
						
						// 1: Mouse, 2: Key, 3: Joystick
						if (ButtonIdVal == 1) {
							mMouseIndex = index;
							inputIndex = 1;
						} else if (ButtonIdVal == 2) {
							int keyId = pickerView.translateResult(Settings.GetInstance().mKeyboardId);
							// Only the low 16 bits of the translated result are kept as the key
							// index.
							mKeyIndex = keyId & 0x0ffff;
							inputIndex = 0;
						} else if (ButtonIdVal == 3) {
							mJoystickIndex = index;
							inputIndex = 2;
						}
						
						// Converts the chosen index back into the stored type and USB-code pair.
						// saveTriggerValue writes that pair and then decodes it again through
						// setTrigger. The none case stores -1.
						byte kmType;
						byte kmValue;
						switch (inputIndex) {
						case 0: kmType = 0; kmValue = InputKeyMember.GetUsbCode(mKeyIndex); break;
						case 1: kmType = 1; kmValue = InputMouseMember.GetUsbCode(mMouseIndex); break;  
						case 2: kmType = 2; kmValue = InputJoystickMember.GetUsbCode(mJoystickIndex); break;  
						default: kmType = 3; kmValue = (byte)-1; break;  
						}
						
						// needClear is false here, so choosing a trigger never erases the existing
						// commands.
						saveTriggerValue(kmType, kmValue, false);
						
						updateUIKMJType();
						closePopupwindow();
						updateClearButton();

					}
				});

				pickerView.setPickerInputValue(mInputIndex, mKeyIndex, mMouseIndex, mJoystickIndex);

				sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
				sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
			}
		});

		uiImagesButt[0] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn1);
		uiImagesButt[1] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn2);
		uiImagesButt[2] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn3);
		uiImagesButt[3] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn4);
		uiImagesButt[4] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn5);
		uiImagesButt[5] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn6);
		uiImagesButt[6] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn7);
		uiImagesButt[7] = (ImageView) mView.findViewById(R.id.macro_editor_image_bttn8);
		
		uiImagesOperator[0] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator1);
		uiImagesOperator[1] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator2);
		uiImagesOperator[2] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator3);
		uiImagesOperator[3] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator4);
		uiImagesOperator[4] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator5);
		uiImagesOperator[5] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator6);
		uiImagesOperator[6] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator7);
		uiImagesOperator[7] = (ImageView) mView.findViewById(R.id.macro_editor_image_operator8);
		
		uiEditTextsDelay[0] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay1);
		uiEditTextsDelay[1] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay2);
		uiEditTextsDelay[2] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay3);
		uiEditTextsDelay[3] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay4);
		uiEditTextsDelay[4] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay5);
		uiEditTextsDelay[5] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay6);
		uiEditTextsDelay[6] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay7);
		uiEditTextsDelay[7] = (EditText) mView.findViewById(R.id.macro_editor_edittext_delay8);
		
		uiImagesDelete[0] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete1);  
		uiImagesDelete[1] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete2);  
		uiImagesDelete[2] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete3);  
		uiImagesDelete[3] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete4);  
		uiImagesDelete[4] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete5);  
		uiImagesDelete[5] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete6);  
		uiImagesDelete[6] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete7);  
		uiImagesDelete[7] = (ImageView) mView.findViewById(R.id.macro_editor_image_delete8);  
 			
		uiImagesDivider1 = (ViewGroup) mView.findViewById(R.id.macro_editor_viewgroup_divider1);  
		uiImagesDivider2 = (ViewGroup) mView.findViewById(R.id.macro_editor_viewgroup_divider2); 
		
		// These SeekBars are created in code and not added to any view here. Each acts as a 0 to
		// 99 model for one delay field, where progress p stands for (p+1)*10 ms: 0 gives 10 ms and
		// 99 gives 1000 ms.
		for (int index = 0; index < LENGTH_OF_ARRAY; index++) {
			final SeekBar seekBarDelay = new SeekBar(getContext()); 
			uiSeekBarsDelay[index] = seekBarDelay; 
			seekBarDelay.setMax(99);
			seekBarDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
  
                public void onProgressChanged(SeekBar seekBar, int progress,
  
                      boolean fromUser) {
					// Any progress change, including setProgress calls from updateUICommand and
					// bundledEditTextLostFocus, rewrites the paired text field.
					bundledSeekBarValueChanged(seekBarDelay);
      
                 }

                public void onStartTrackingTouch(SeekBar seekBar) {
				}
 
                 public void onStopTrackingTouch(SeekBar seekBar) {
				}
 
            });

			final EditText editTextDelay = uiEditTextsDelay[index]; 
			
			// Typed delay text reaches mDelays only on focus loss, the Enter key or the IME Done
			// action. Text left in a field without one of these is not stored.
			editTextDelay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			            public void onFocusChange(View v, boolean hasFocus) { 
                             if (!hasFocus)
                            	 bundledEditTextLostFocus(editTextDelay);
                          }
                       }
            ); 
			
			editTextDelay.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;
					// If the event is a key-down event on the "enter" button
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						bundledEditTextLostFocus(editTextDelay);
						ret = true;
					}
					return ret;
				}
			});

			editTextDelay.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean ret = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						bundledEditTextLostFocus(editTextDelay);
						MainActivity.sMainActivity.hideSoftKeyboard();
						ret = true;
					}
					return ret;
				} 
			});

			// Makes the keyboard show a Done key, whose action the editor-action listener above
			// handles.
			editTextDelay.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
		}
 
 			
		// The final copies index and i capture this slot's position for the listeners created in
		// this iteration.
		for (int loopIndex = 0; loopIndex < LENGTH_OF_ARRAY; loopIndex++) {
			final int index = loopIndex;
			
			uiImagesButt[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					
					MainActivity.sMainActivity.hideSoftKeyboard();

					final CustomPickerView pickerView = new CustomPickerView(getContext());
					
					// Highlights the tapped slot before the picker opens.
					setForcus(index);

					sPopupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					sPopupWindow.setOutsideTouchable(true);
					sPopupWindow.setFocusable(true);
					sPopupWindow.setBackgroundDrawable(new BitmapDrawable());

					sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// Besides forgetting the popup, dismissal resets the colour filter
							// kept by ProfileSegmentFragment.
							ProfileSegmentFragment.resetColorFilter();
							sPopupWindow = null;
						}
					});

					pickerView.setConsoleType(mConsoleType);
					pickerView.setDivisionIndex(0);
					pickerView.setCurrentDivision();
					pickerView.setPickerView(CustomPickerView.PickerViewType.MACRO_EDITOR);
					pickerView.setType(CustomPickerView.CustomPickerType.PADBUTT_W_TITLE);
 
					pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pickerView.clearPickerColor(pickerView.uiPickerFirst);
							closePopupwindow();
						}
					});

					pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)	{

							// Rows at or past the number of gamepad images are the empty choice
							// and delete the slot. Lower rows map to a button id through
							// MACRO_BUTTONS_CURRENT.
							int result = pickerView.uiPickerFirst.getCurrentItem();
							int rowEmpty = CustomPickerView.sImagesGamepadButt.size();

							pickerView.clearPickerColor(pickerView.uiPickerFirst);

							if (result >= rowEmpty) {

								// Delete this button
								for (int cnt = index; cnt < LENGTH_OF_ARRAY - 1; cnt++) {
									mButtIds[cnt] = mButtIds[cnt + 1];
									mOperators[cnt] = mOperators[cnt + 1];
									mDelays[cnt] = mDelays[cnt + 1];
								}
								mButtIds[LENGTH_OF_ARRAY - 1] = (byte) -1;
							} else {
								// Update command
								mButtIds[index] = MacroTableContent.MACRO_BUTTONS_CURRENT[result];
							}

							// Recounts from the first negative id. When the count grew, because
							// the spare slot after the last command was filled, focus moves to the
							// next slot. Example: count 2, pick slot 2, count becomes 3 and focus
							// moves to slot 3.
							int cntorg = mTotalCommand;

							mTotalCommand = LENGTH_OF_ARRAY;

							for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
								if (mButtIds[cnt] < 0) {
									mTotalCommand = cnt;
									break;
								}
							}

							updateUICommands();

							if (cntorg < mTotalCommand) {
								setForcus(index + 1);
							} else {
								setForcus(index);
							}

							closePopupwindow();
							updateClearButton();
						}  
					});

					// Presets the wheel to this slot's button. An id that is not found leaves row
					// 0.
					setPickerMacroButton(pickerView.uiPickerFirst, mButtIds[index]);

					sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
					sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
				}
			});

			final int i = loopIndex; 
			// Toggles between next (1) and plus (2). Plus hides the delay field. Any other value,
			// including 2, becomes next and shows the delay through updateUICommand.
			uiImagesOperator[loopIndex].setOnClickListener(new View.OnClickListener() {
				@Override
  
				public void onClick(View paramView) {
 
					MainActivity.sMainActivity.hideSoftKeyboard();
					
					// 1: next, 2: plus (toggle)
					switch (mOperators[i]) {
				 	case 1:
				 			mOperators[i] = 2;
				 			uiImagesOperator[i].setImageDrawable(MacroRecyclerViewAdapter.sDrawableOperatorPlus);
				 			uiEditTextsDelay[i].setVisibility(View.INVISIBLE);
				 			updateImeAction();
				 			break;
				 	case 2:
				 	default: mOperators[i] = 1;
				 			 updateUICommand(i);
				 			 updateImeAction();
							 break;
					}
				}
			});
 
			uiImagesDelete[loopIndex].setOnClickListener(new View.OnClickListener() {
				@Override
  
				public void onClick(View paramView) {
  
					MainActivity.sMainActivity.hideSoftKeyboard();
					
					// Delete icons are clickable only for cnt < mTotalCommand, so the count is at
					// least 1 before the decrement. Example: count 3 and delete slot 0 gives count
					// 2, slots 0 and 1 take the old slots 1 and 2, and slot 2 becomes -1.
					clearAllForcus();

					mTotalCommand--;

					for (int cnt = i; cnt < mTotalCommand; cnt++) {
						mButtIds[cnt] = mButtIds[cnt + 1];
						mOperators[cnt] = mOperators[cnt + 1];
						mDelays[cnt] = mDelays[cnt + 1];
					}

					mButtIds[mTotalCommand] = -1;

 					updateUICommands();

 					setForcus(i);
 					
 					closePopupwindow();
 					updateClearButton();
				}
			});


		}	
	}
	
	// Refresh UI from current values
	private void initializeValues() {
		updateUIKMJType();
		updateUICommands();
		updateClearButton();
	}
	
	// ---------------------------------------------------------------------------------
	// Functions
	// ---------------------------------------------------------------------------------
	public void setupMacroValue(int macroIndex) {

		mMacroIndex = macroIndex ;
		final MacroInfo macro = mEditingProfile.mMacros[mMacroIndex];

		if (macro != null) {
			setTrigger(macro.mKmType, macro.mKmValue);
			setCommandValues(mEditingProfile.mConsoleType, macro.mButtIds, macro.mOperators , macro.mDelays);
		} else {
			setTrigger((byte)3, (byte)0);
			clearCommandValues(mEditingProfile.mConsoleType);
		}

	}
	
	/**
	 * Decodes a stored trigger into picker indices. Only the index for the given type changes, and
	 * the other indices keep their previous values.
	 */
	void setTrigger(byte kmType, byte kmValue) {
		switch (kmType) {
		case 0: mInputIndex = 0; mKeyIndex = InputKeyMember.GetKeyIndex(kmValue); break;
		case 1: mInputIndex = 1; mMouseIndex = InputMouseMember.GetMouseButtonIndex(kmValue); break;
		case 2: mInputIndex = 2; mJoystickIndex = InputJoystickMember.GetJoystickButtonIndex(kmValue); break;
		default: mInputIndex = 3; break;
	 	}
	}
	
	/**
	 * Inverse of setTrigger. When the slot has no MacroInfo it returns without writing, so no
	 * macro is created here.
	 */
	void saveTrigger() {
		final MacroInfo macro = mEditingProfile.mMacros[mMacroIndex];
		if (macro == null)
			return;

		switch (mInputIndex) {
		case 0: macro.mKmType = 0; macro.mKmValue = InputKeyMember.GetUsbCode(mKeyIndex); break;
		case 1: macro.mKmType = 1; macro.mKmValue = InputMouseMember.GetUsbCode(mMouseIndex); break;  
		case 2: macro.mKmType = 2; macro.mKmValue = InputJoystickMember.GetUsbCode(mJoystickIndex); break;  
		default: macro.mKmType = 3; macro.mKmValue = (byte)-1; break;  
		}
	}
	

	/**
	 * Copies eight slots from the source arrays, which must each hold at least eight entries. The
	 * count becomes the index of the first negative id. Example: ids [5,7,-1,3,...] give count 2,
	 * and slot 3 is kept but lies outside the count.
	 */
	void setCommandValues(byte consoleType, byte[] buttIds, byte[] operators, short[] delays){

  		if (mConsoleType != consoleType)  {
  			mConsoleType = consoleType;
  		}

  		int index = LENGTH_OF_ARRAY;

  		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
  			mButtIds[cnt] = buttIds[cnt];
  			mOperators[cnt] = operators[cnt];
 			mDelays[cnt] = delays[cnt];
  			
 			if (mButtIds[cnt] < 0 && index > cnt)
				index = cnt;
 		}


  		mTotalCommand = index;

	}
	
	/**
	 * Empties every slot: id -1, operator -1, delay 50 ms, count 0.
	 */
	void clearCommandValues(byte consoleType) {
  		if (mConsoleType != consoleType)  {
  			mConsoleType = consoleType;
 		}

  		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
  			mButtIds[cnt] = (byte) -1;
  			mOperators[cnt] = (byte) -1;
 			mDelays[cnt] = (short)50;
 		}

  		mTotalCommand = 0;
 	}
	
	/**
	 * Copies the slots into the MacroInfo, then packs a stream. For each slot up to the first -1
	 * id it writes the button id, then 25 for plus or (byte)(delay/10 + 128) for next. Slots with
	 * any other operator add only their id. A -1 terminator follows. Example: id 4 next 50 ms, id
	 * 9 plus, then empty gives [4, (byte)133, 9, 25, -1, 0, ...].
	 */
	void saveCommandValues() {
		final MacroInfo macro = mEditingProfile.mMacros[mMacroIndex];
		if (macro == null)
			return;

		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
			macro.mButtIds[cnt] = mButtIds[cnt];
			macro.mOperators[cnt] = mOperators[cnt];
 			macro.mDelays[cnt] = mDelays[cnt];
 		}	
		
		int pos = 0;
		byte[] butts = new byte[16];

		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
			if (mButtIds[cnt] == -1)
				break;
			
			butts[pos] = mButtIds[cnt]; pos++;

			if (mOperators[cnt] == 2) { // plus (toggle)
				butts[pos] = 25; pos++;
			} else if (mOperators[cnt] == 1) { // next, with delay
				butts[pos] = (byte) (mDelays[cnt] / 10 + 128); pos++;
			}
		}
	
		butts[pos] = -1;

		// Copies all 16 bytes, including the zero padding after the terminator.
		System.arraycopy(butts, 0, macro.mButtons, 0, 16);
	} 
	
	/**
	 * The title is a key name, a mouse title, a joystick number counted from 1 with surrounding
	 * spaces, or empty for none. Titles under 5 characters get a fixed 46 dp width, and longer
	 * ones wrap content. Example: joystick index 0 gives " 1 ", which has 3 characters, so the
	 * width is 46 dp.
	 */
	void updateUIKMJType() {
		
		String title;

		switch (mInputIndex) {
		case 0: title = InputKeyMember.GetKeyName(mKeyIndex); break;
		case 1: title = CustomPickerView.TitlesMappingMouse[mMouseIndex]; break;  
		case 2: title = String.format(" %d ", mJoystickIndex + 1); break;
		default: title = ""; break;
		}
 
		uiTextViewKMJType.setText(title);
		
		if (mInputIndex == 3)
			uiTextViewKMJType.setBackgroundResource(R.drawable.mapping_add_focus_s);
		else
			uiTextViewKMJType.setBackgroundResource(CustomPickerView.BgImagesInputKMJ[mInputIndex]);
			
		ViewGroup.LayoutParams params = uiTextViewKMJType.getLayoutParams();
 
		if (title.length() < 5) {
			params.width = (int) (46 * AppDimen.sCoeffDpToPixels);
		} else {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		uiTextViewKMJType.setLayoutParams(params);
	}
	
	/**
	 * Clear stays visible while either a trigger or at least one command is set.
	 */
	void updateClearButton() {
		if (mTotalCommand <= 0 && mInputIndex == 3)
			uiButtonClear.setVisibility(View.INVISIBLE);
		else
			uiButtonClear.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Button images are visible up to and including index mTotalCommand, so one spare slot follows
	 * the last command as an add target. Example count 3: images 0 to 3 are visible, operators 0
	 * to 2 are visible, operators 0 and 1 are active, and operator 2 is dimmed with its delay
	 * hidden.
	 */
	void updateUICommands() {
 
		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {

			if (cnt > mTotalCommand)
				uiImagesButt[cnt].setVisibility(View.INVISIBLE);  
			else
				uiImagesButt[cnt].setVisibility(View.VISIBLE);  
			
			setButtonButtImage(cnt, mButtIds[cnt] );

			if (cnt >= mTotalCommand || cnt==7)
				uiImagesOperator[cnt].setVisibility(View.INVISIBLE);  
			else
				uiImagesOperator[cnt].setVisibility(View.VISIBLE);
				
			if (cnt + 1 >= mTotalCommand) {
				uiImagesOperator[cnt].setClickable(false);
				uiImagesOperator[cnt].setAlpha(0.5f);
					
				uiImagesOperator[cnt].setImageDrawable(MacroRecyclerViewAdapter.sDrawableOperatorNext); 
					
				uiEditTextsDelay[cnt].setVisibility(View.INVISIBLE);
			} else {
					
				uiImagesOperator[cnt].setClickable(true);  
				uiImagesOperator[cnt].setAlpha(1f);

				switch (mOperators[cnt]) {
				case 1: // next
					updateUICommand(cnt);
					break;
				case 2: // plus (toggle)
					uiImagesOperator[cnt].setImageDrawable(MacroRecyclerViewAdapter.sDrawableOperatorPlus);
					uiEditTextsDelay[cnt].setVisibility(View.INVISIBLE);
					break;
				default:
					// An unset operator on a slot that has a following command defaults to next,
					// and this default is written back into mOperators.
					mOperators[cnt] = 1;
					updateUICommand(cnt);
					break;
				}
			}

			if (cnt >= mTotalCommand || cnt == 8) { //INVISIBLE
				uiImagesDelete[cnt].setVisibility(View.INVISIBLE);  
				uiImagesDelete[cnt].setClickable(false);
			} else { //VISIBLE 
				uiImagesDelete[cnt].setVisibility(View.VISIBLE);  
				uiImagesDelete[cnt].setClickable(true);
			}

			// Recomputed on each pass of the loop. Divider 1 appears from 3 commands and divider 2
			// from 6.
			uiImagesDivider1.setVisibility(View.INVISIBLE);  //Divider1
			uiImagesDivider2.setVisibility(View.INVISIBLE);  //Divider2
  
			if (mTotalCommand >= 3)
				uiImagesDivider1.setVisibility(View.VISIBLE);  //Divider1
			
			if (mTotalCommand >= 6)
				uiImagesDivider2.setVisibility(View.VISIBLE);  //Divider2
		
		}
		
		updateImeAction();
	}
 
	/**
	 * Sets the seek progress to delay/10 - 1, and the seek listener writes (p+1)*10 into the
	 * field. Example: 50 gives progress 4 and the text "50". The SeekBar clamps progress into 0 to
	 * 99, and delays at or below 10 or above 1000 get the bound as text.
	 */
	void updateUICommand(int index) {

		uiImagesOperator[index].setImageDrawable(MacroRecyclerViewAdapter.sDrawableOperatorNext); 
		uiEditTextsDelay[index].setVisibility(View.VISIBLE);
		
		uiSeekBarsDelay[index].setProgress(mDelays[index] / 10 - 1);

		if (mDelays[index] <= 10) {
			uiEditTextsDelay[index].setText(String.format("%d", 10));
		} else if (mDelays[index] > 1000) {
			uiEditTextsDelay[index].setText(String.format("%d", 1000));
		}
  	}

	/**
	 * Re-applies the Done action to all eight delay fields.
	 */
	void updateImeAction() {
		
		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++)
	 		uiEditTextsDelay[cnt].setImeOptions(EditorInfo.IME_ACTION_DONE); 
	}
 
	/**
	 * Searches MACRO_BUTTONS_LIST for the id and takes the image at the same position in
	 * sImagesMacroButt. An id that is not found, such as -1, gets the empty drawable.
	 */
	void setButtonButtImage(int index, byte buttId) {
  
   		boolean find = false;

		for (int cnt = 0; cnt < MacroTableContent.MACRO_BUTTONS_LIST.length; cnt++) {
  			if (MacroTableContent.MACRO_BUTTONS_LIST[cnt] == buttId) {
  				uiImagesButt[index].setImageDrawable(MacroTableContent.sImagesMacroButt.get(cnt));
  				find = true;
  				break;
  			}
  		}
		
		if (!find) 
			uiImagesButt[index].setImageDrawable(mDrawableMacroKeyEmpty);
 	}
	
	/**
	 * Finds the paired field by object identity and writes (progress+1)*10. This does not update
	 * mDelays.
	 */
	private void bundledSeekBarValueChanged(SeekBar sender) {
    	 EditText textField = null;
    	
	 		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
	 			if (sender == uiSeekBarsDelay[cnt]) { 
	 				textField = uiEditTextsDelay[cnt]; 
	 				break;
	 			}
	 		} 
	 	 		        
	 		if (textField != null) {
		   		textField.setText(String.format("%d", (sender.getProgress() + 1) * 10));
				} 
		
   }
	
	/**
	 * Non-numeric text parses as 0. The value is clamped to 10 to 1000, stored, and the text is
	 * then redisplayed rounded down to a multiple of 10. Example: "237" stores 237, sets progress
	 * 22 and shows "230". Example: "abc" stores 10.
	 */
	private void bundledEditTextLostFocus(EditText sender) {
		int value = 0;

		try {
			value = Integer.parseInt(sender.getText().toString());
		} catch (NumberFormatException numberFormatException) {
		}

		SeekBar slider = null;

		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) {
 
			if (sender != uiEditTextsDelay[cnt])
				continue;
 			
			
			slider = uiSeekBarsDelay[cnt]; 
			value = value < 10 ? 10 : value > 1000 ? 1000 : value;
			mDelays[cnt] = (short) value;
			break;
		}	 
		
		if (slider != null) {
			slider.setProgress(value / 10 - 1);
			String textValue = String.format("%d", (slider.getProgress() + 1) * 10);
			if (!sender.getText().toString().equals(textValue))
				sender.setText(textValue);
		}

	 }

	
	/**
	 * Writes the type and value straight into the MacroInfo and decodes them again into indices.
	 * For type 3 it sets "none" and, when needClear is true, empties the in-memory commands. When
	 * the slot has no MacroInfo, nothing changes, including mInputIndex.
	 */
	void saveTriggerValue(byte kmType, byte kmValue, boolean needClear) {
		final MacroInfo macro = mEditingProfile.mMacros[mMacroIndex];
		if (macro != null) {
			macro.mKmType = kmType;
			macro.mKmValue = kmValue;
			setTrigger(macro.mKmType, macro.mKmValue);
			if (kmType == 3) {
	 			setTrigger((byte)3, (byte)0);
				if (needClear)
	 				clearCommandValues(mEditingProfile.mConsoleType);
	 		}
		}
	}
	
	/**
	 * Removes the tint from every slot image.
	 */
	void clearAllForcus() {
		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++) 
			uiImagesButt[cnt].clearColorFilter();
	}
	
	/**
	 * Applies the same visibility rule as updateUICommands, visible up to index mTotalCommand.
	 * Only the slot at index gets the focus background, and other visible empty slots are tinted
	 * gray. An index beyond the count leaves no slot focused.
	 */
	void setForcus(int index) { 

		for (int cnt = 0; cnt < LENGTH_OF_ARRAY; cnt++)  {
			uiImagesButt[cnt].clearColorFilter();
  
			if (cnt > mTotalCommand) { //INVISIBLE
				uiImagesButt[cnt].setVisibility(View.INVISIBLE); 
				uiImagesButt[cnt].setBackgroundResource(R.drawable.macro_button_border);
			} else { //VISIBLE 
				uiImagesButt[cnt].setVisibility(View.VISIBLE);
				if (index == cnt) {
					uiImagesButt[cnt].setBackgroundResource(R.drawable.macro_button_focus);
				} else {
					uiImagesButt[cnt].setBackgroundResource(R.drawable.macro_button_border);
					if (mButtIds[cnt] == -1)
						uiImagesButt[cnt].setColorFilter(getResources().getColor(R.color.appGray));
	    		}
			}
  		}
 	}
 
	/**
	 * Finds the wheel row whose entry in MACRO_BUTTONS_CURRENT equals buttId. When there is no
	 * match, row 0 is used.
	 */
	private void setPickerMacroButton(WheelView pickerView, byte buttId) {
		int index = 0;

		for (int cnt = 0; cnt < MacroTableContent.MACRO_BUTTONS_CURRENT.length; cnt++) {
			if (buttId == MacroTableContent.MACRO_BUTTONS_CURRENT[cnt]) {
				index = cnt;
				break;
			}
  		}
		

		pickerView.setCurrentItem(index);
	}

};
