/*
 * Binds two parallel sets of controls, one for hip settings and one whose fields end in _ads, to
 * the Profile that Manager exposes as its editing profile. Each numeric setting pairs a SeekBar,
 * whose tag holds the value shown at progress 0, with an EditText. bundledSeekBarValueChanged*
 * copies progress into the text, and bundledEditTextLostFocus* parses the text back, clamps it
 * through the SeekBar and rewrites it. setupSensitivity* loads profile values into the controls
 * and saveSensitivityValue* writes them back; Manager.saveEditingProfile persists the result on
 * Save, after a reset and in onPause. Deadzone shape, curve shape and the ads launch button are
 * picked in a CustomPickerView held by the static sPopupWindow, and deadzone and curve details are
 * passed to child DeadzoneFragment and BallisticsFragment instances.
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
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Ballistics;
import com.syvira.gamepademulator.core.ControllerButton;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import kankan.wheel.widget.WheelView;

/**
 * @class <b>SensitivityEditorFragment</b> <br>
 *        <p/>
 *        Fragment for config editing viewing.<br>
 *        </p>
 */
public class SensitivityEditorFragment extends Fragment
{
	///Listener
	//////////////////////////////////////////////////////////////////////////
	
	private OnFragmentInteractionListener mListener;
	
	//Views
	//////////////////////////////////////////////////////////////////////////
	
	/** Foundation View of fragment */
	private View mView;

	/** Controller setting save notice */
	TextView uiWarningTextSaved;
	/** Button to save current sensitivty settings */
	Button uiButtonSensitivitySave;
	/** Button to set default configuration */
	Button uiButtonSensitivityRestor;
	/** To manage the invert Options */
	SwitchCompat uiSwitchInvertMouse;
	/** Button for lock controller axis */
	ImageView uiImageViewLock;
	/** SeekBar for control controller x-axis */
	SeekBar uiSeekBarSensitivityX;
	/** SeekBar for control controller y-axis */
	SeekBar uiSeekBarSensitivityY;
	/** EditText for display controller x-axis sensitivity value */
	EditText uiEditTextSensitivityX;
	/** EditText for display controller y-axis sensitivity value */
	EditText uiEditTextSensitivityY;
	/** EditText for display acceleration degree */
	EditText uiEditTextAccExponent;
	/** EditText for display acceleration diagonal */
	EditText uiEditTextDiagonalAccel;
	/** SeekBar for indicating acceleration degree */
	SeekBar uiSeekBarAccExponent;
	/** SeekBar for indicating acceleration diagonal */
	SeekBar uiSeekBarDiagonalAccel;
	/** Button for display deadzone type */
	Button uiButtonDeadzoneType;
	
	/** Button for display curve type */
	ImageView uiImageViewCurveType;
	
	/**
	 * Shows the name of the profile's ads launch button, looked up from the stored one-based value
	 * by updateUILaunchButton. Tapping it opens the launch picker.
	 */
	Button uiButtonAdsLaunch_ads;
	/** EditText for display ads delay */
	EditText uiEditTextAdsDelay_ads;
	/** EditText for display ads acceleration exponent */
	EditText uiEditTextAccExponent_ads;
	/** EditText for display ads acceleration diagonal */
	EditText uiEditTextDiagonalAccel_ads;
	/** SeekBar for save ads Sensitivity value of *X* axis */
	SeekBar uiSeekBarSensitivityX_ads;
	/** SeekBar for save ads sensitivity value */
	SeekBar uiSeekBarSensitivityY_ads;
	/** EditText for display *x-axis* ads sensitivity  */
	EditText uiEditTextSensitivityX_ads;
	/** EditText for display *y-axis* ads sensitivity  */
	EditText uiEditTextSensitivityY_ads;
	/** SeekBar for ads acceleration exponent */
	SeekBar uiSeekBarAccExponent_ads;
	/** SeekBar for ads acceleration diagonal */
	SeekBar uiSeekBarDiagonalAccel_ads;
	/**
	 * Covers the ads controls while uiSwitchAdsSame_ads is checked, and is hidden while that
	 * switch is off; the checked-change listener and setupSensitivity_ads both keep it in step
	 * with the switch.
	 */
	private View uiViewAdsMask_ads;
	/** button for show deadzone type */
	Button uiButtonDeadzoneType_ads;
	/** button for show curve type */
	ImageView uiImageViewCurveType_ads;
	/** Button for lock/unlock view */
	ImageView uiImageViewLock_ads;
	/**
	 * Checked means the ads settings follow hip, so saveSensitivityValue_ads stores mAdsEnable as
	 * the inverse of this switch.
	 */
	SwitchCompat uiSwitchAdsSame_ads;
	/**
	 * Built in code by initializeControls_ads rather than taken from the layout, and never
	 * attached to a view in this class. It only holds and clamps the delay range 0..800 behind
	 * uiEditTextAdsDelay_ads.
	 */
	SeekBar uiSeekBarAdsDelay_ads;

	/**
	 * Child fragments created and placed into layout containers by initializeControls. They stay
	 * null until then, which is why the setup and save methods check them before use.
	 */
	DeadzoneFragment mDeadzoneFragment;
	BallisticsFragment mBallisticsFragment;
	/**
	 * Ads counterparts of the two hip child fragments, created by initializeControls_ads and
	 * placed into the ads containers.
	 */
	DeadzoneFragment mDeadzoneFragment_ads;
	BallisticsFragment mBallisticsFragment_ads;
	
	//Data
	//////////////////////////////////////////////////////////////////////////
	
	/** Image of locked */
	private final Drawable mDrawableLock=ResourcesCompat.getDrawable( CustomPickerView.sResources,R.drawable.content_keymander_lock,null );
	/** Image of unlocked */
	private final Drawable mDrawableUnlock = ResourcesCompat.getDrawable(CustomPickerView.sResources,R.drawable.content_keymander_unlock,null);
	
	/** profile for editing */
	private Profile mEditingProfile = Manager.getInstance().mEditingProfile;
	/** Popup window of the currently shown picker */
	public static PopupWindow sPopupWindow;
	/** X/Y sensitivity lock flag. if true, Y sensitivity follows X. */
	private boolean  mIsXYLocked = false; 
	/** Index for deadzone shape */
	private int mIndexDeadzoneShape = 0;
	/** Index for curve shape */
	private int mIndexCurveShape = 0;
	/**
	 * Ads copies of the lock flag and picker indices. They are kept apart from the hip ones so
	 * that each tab keeps its own lock and its own picker selection.
	 */
	private boolean mIsXYLocked_ads=false;
	private int mIndexDeadzoneShape_ads=0;
	private int mIndexCurveShape_ads=0;
	
	
	//Constructor Methods
	//////////////////////////////////////////////////////////////////////////
	
	public SensitivityEditorFragment()
	{
		// Required empty public constructor
	}

	//Public Static Methods
	//////////////////////////////////////////////////////////////////////////
	
	public static void closePopupwindow()
	{
		// The null check lets this be called when no picker is open, and lets it be called more
		// than once.
		if(sPopupWindow != null)
		{
			// Dismissing runs the popup's OnDismissListener, which also clears sPopupWindow.
			sPopupWindow.dismiss();
			// Cleared here as well, so a second call does nothing even if no dismiss listener was
			// set.
			sPopupWindow = null;

		}
	}
	
	//Public Methods
	//////////////////////////////////////////////////////////////////////////

	public void clearViewFlag()
	{
		// With the flag cleared, the next onPause skips saving until onCreateView sets it again.
		sHasView = false;
	}
	
	/** Whether the fragment view has been created */
	private boolean sHasView;
	
	//Public Override Methods
	//////////////////////////////////////////////////////////////////////////
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_sensitivity_editor, container, false);

		// Hip controls are set up first because this step assigns uiWarningTextSaved, and the ads
		// listeners and the later value loading all touch that view.
		initializeControls();

		initializeControls_ads();
		
		// Runs after both control sets exist, because it sets IME options, length filters and
		// editor actions on EditTexts from both tabs.
		initializeEditTexts();
		
		// Loads the profile last. The setProgress calls inside fire the SeekBar listeners, which
		// write into the EditTexts and the notice view, so every field above must already be
		// assigned.
		initializeValues();
		
		// Marks the controls as ready, so onPause may read them back into the profile.
		sHasView = true;
		
		return mView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host activity must implement OnFragmentInteractionListener; otherwise attaching
		// fails at once with a RuntimeException naming the context.
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString()
					+ " must implement OnConnectFragmentInteractionListener");
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Moving focus to another EditText makes whichever field is being edited lose focus. Its
		// focus listener then commits the typed text into the SeekBar before the values are saved
		// below. If the exponent field itself has focus, focus goes to the diagonal field instead,
		// so the exponent still loses focus.
		if (uiEditTextAccExponent.isFocused())
			uiEditTextDiagonalAccel.requestFocus();
		else
			uiEditTextAccExponent.requestFocus();
		
		// The keyboard is hidden while pausing so it does not stay on screen after the fragment
		// leaves.
		MainActivity.sMainActivity.hideSoftKeyboard();
		
		// Saving reads every control, so it runs only after onCreateView has set the flag and
		// before onDetach or clearViewFlag clears it.
		if(sHasView)
		{
			// Both tabs are copied into the in-memory profile first; saveEditingProfile then
			// persists the combined result.
			saveSensitivityValue();
			saveSensitivityValue_ads();
			Manager.getInstance().saveEditingProfile();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Clearing the flag on detach stops a later pause from saving through controls that belong
		// to a view no longer attached.
		sHasView = false;
		mListener = null;
	}

	//Private Methods
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initialize soft keyboard information
	 */
	private void initializeEditTexts() 
	{
		// Sets the whole host window so the keyboard neither resizes nor pans it, for as long as
		// the activity runs and not only while this fragment is shown.
		MainActivity.sMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		// A Done action on each of the nine fields lets the keyboard's action key commit the value
		// through the listeners set below.
		uiEditTextAccExponent.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextDiagonalAccel.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextSensitivityX.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextSensitivityY.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextAdsDelay_ads.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextAccExponent_ads.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextDiagonalAccel_ads.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextSensitivityX_ads.setImeOptions(EditorInfo.IME_ACTION_DONE);
		uiEditTextSensitivityY_ads.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Each field accepts at most three characters, so typed input tops out at 999, or -99 with
		// a sign. The commit step then clamps it into the SeekBar range.
		uiEditTextAccExponent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextDiagonalAccel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextSensitivityX.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextSensitivityY.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextAdsDelay_ads.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextAccExponent_ads.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextDiagonalAccel_ads.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextSensitivityX_ads.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		uiEditTextSensitivityY_ads.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
		
		
		// A Done action commits the same way a focus loss does, then hides the keyboard. Returning
		// true consumes the action; any other action returns false and keeps its default handling.
		uiEditTextAccExponent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	bundledEditTextLostFocus(uiEditTextAccExponent);
	            	MainActivity.sMainActivity.hideSoftKeyboard();
	                return true;
	            }
	            return false;
	        }
	    });
		uiEditTextDiagonalAccel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	bundledEditTextLostFocus(uiEditTextDiagonalAccel);
	            	MainActivity.sMainActivity.hideSoftKeyboard();
	                return true;
	            }
	            return false;
	        }
	    });
		uiEditTextSensitivityX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	bundledEditTextLostFocus(uiEditTextSensitivityX);
	            	MainActivity.sMainActivity.hideSoftKeyboard();
	                return true;
	            }
	            return false;
	        }
	    });
		uiEditTextSensitivityY.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	bundledEditTextLostFocus(uiEditTextSensitivityY);
	            	MainActivity.sMainActivity.hideSoftKeyboard();
	                return true;
	            }
	            return false;
	        }
	    });
		
		// The ads fields route to bundledEditTextLostFocus_ads, which knows the ads SeekBars
		// including the delay holder.
		uiEditTextAdsDelay_ads.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					bundledEditTextLostFocus_ads(uiEditTextAdsDelay_ads);
					MainActivity.sMainActivity.hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});
		uiEditTextAccExponent_ads.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					bundledEditTextLostFocus_ads(uiEditTextAccExponent_ads);
					MainActivity.sMainActivity.hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});
		uiEditTextDiagonalAccel_ads.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					bundledEditTextLostFocus_ads(uiEditTextDiagonalAccel_ads);
					MainActivity.sMainActivity.hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});
		uiEditTextSensitivityX_ads.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					bundledEditTextLostFocus_ads(uiEditTextSensitivityX_ads);
					MainActivity.sMainActivity.hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});
		uiEditTextSensitivityY_ads.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					bundledEditTextLostFocus_ads(uiEditTextSensitivityY_ads);
					MainActivity.sMainActivity.hideSoftKeyboard();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Initialize control of hip sensitivity tab<br>
	 * - uiSwitchInvertMouse : Switch for mouse invert<br>
	 * - uiSeekBarAccExponent : SeekBar for acceleration exponent<br>
	 * - uiEditTextAccExponent : EditText for  acceleration exponent<br>
	 * - uiSeekBarDiagonalAccel : SeekBar for change acceleration diagonal<br> 
	 * - uiEditTextDiagonalAccel : EditText for acceleration diagonal<br>
	 * - uiImageViewLock : The image for lock the controller to round<br>
	 * - uiSeekBarSensitivityX : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY : SeekBar for change y axis sensitivity<br>
	 * - uiEditTextSensitivityX : EditText for  x axis sensitivity<br> 
	 * - uiEditTextSensitivityY : EditText for y axis sensitivity<br> 
	 * - uiButtonDeadzoneType : The special button for show deadzone type<br> 
	 * - uiImageViewCurveType : The special button for show curve type<br>
	 * - uiButtonSensitivityRestor : Button for default sensitivity setting<br> 
	 * - uiButtonSensitivitySave : Button for save sensitivity setting to profile
	 */
	private void initializeControls() 
	{
		// The views come from the inflated layout in mView, so this runs only after onCreateView
		// has inflated it.
		uiSwitchInvertMouse = (SwitchCompat) mView.findViewById(R.id.aim_switch_invert_mouse);
		uiSeekBarAccExponent = (SeekBar) mView.findViewById(R.id.aim_seekbar_ingame_acceleration);
		uiEditTextAccExponent = (EditText) mView.findViewById(R.id.aim_edittext_ingame_acceleration);
		uiSeekBarDiagonalAccel = (SeekBar) mView.findViewById(R.id.aim_seekbar_diagonal_acceleration);
		uiEditTextDiagonalAccel = (EditText) mView.findViewById(R.id.aim_edittext_diagonal_acceleration);
		uiImageViewLock = (ImageView)mView.findViewById(R.id.aim_imageview_lock);
		uiSeekBarSensitivityX = (SeekBar) mView.findViewById(R.id.aim_seekbar_sensitivity_x);
		uiSeekBarSensitivityY = (SeekBar) mView.findViewById(R.id.aim_seekbar_sensitivity_y);
		uiEditTextSensitivityX = (EditText) mView.findViewById(R.id.aim_edittext_sensitivity_x);
		uiEditTextSensitivityY = (EditText) mView.findViewById(R.id.aim_edittext_sensitivity_y);
		uiButtonDeadzoneType = (Button) mView.findViewById(R.id.aim_button_deadzone_shape);
		uiImageViewCurveType = (ImageView)mView.findViewById(R.id.aim_imageview_curve_type);
		  
		//toggle xy lock if clicked 
		uiImageViewLock.setClickable(true);
		// Each tap flips the hip lock and hides the saved notice, because the settings now differ
		// from what was last stored.
		uiImageViewLock.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setXYLock(!mIsXYLocked);
				uiWarningTextSaved.setVisibility(View.INVISIBLE);
			}
		});
		
		// The saved notice starts hidden. It is shown only after an explicit save or a confirmed
		// reset, and any later change hides it again.
		uiWarningTextSaved = (TextView) mView.findViewById(R.id.sensitivity_warning_saved);
		uiWarningTextSaved.setVisibility(View.INVISIBLE);
		uiButtonSensitivitySave = (Button) mView.findViewById(R.id.sensitivity_button_save);
		// Copies both tabs into the profile and persists them, without waiting for onPause.
		uiButtonSensitivitySave.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				saveSensitivityValue();
				saveSensitivityValue_ads();
				Manager.getInstance().saveEditingProfile(); 
				uiWarningTextSaved.setVisibility(View.VISIBLE);
			}
		});
		
		//Reset values on click. 
		uiButtonSensitivityRestor = (Button) mView.findViewById(R.id.sensitivity_button_restor);
		// Restoring defaults needs confirmation in a dialog, because it overwrites every hip and
		// ads setting in the profile.
		uiButtonSensitivityRestor.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
				alertDialogBuilder.setTitle(R.string.dialog_reset_default);
				alertDialogBuilder.setMessage(R.string.message_reset_default);
				alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog; the profile and the controls stay as
						// they were.
						dialog.cancel();
					}
				});
				alertDialogBuilder.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Order matters. Defaults are written into the profile, persisted, then
						// pushed back into the controls, and only then are the child fragments
						// refreshed from the same profile fields.
						resetSensitivity();
						Manager.getInstance().saveEditingProfile();
						initializeValues();
						// Both deadzone fragments get the reset shape index (0) and the default
						// deadzone values (18, 18, 13) directly, then rebuild their own controls.
						mDeadzoneFragment.updateDeadzoneValues(mIndexDeadzoneShape, mEditingProfile.mHipDeadzoneX, mEditingProfile.mHipDeadzoneY, mEditingProfile.mHipDeadzone45);
						mDeadzoneFragment.initializeValues();
						mDeadzoneFragment_ads.updateDeadzoneValues(mIndexDeadzoneShape_ads, mEditingProfile.mAdsDeadzoneX, mEditingProfile.mAdsDeadzoneY, mEditingProfile.mAdsDeadzone45);
						mDeadzoneFragment_ads.initializeValues();
						// The curve fragments rebuild from the state that setupSensitivity* just
						// gave them through resetCurveValues, since ballistics were turned off by
						// the reset.
						mBallisticsFragment.initializeValues();
						mBallisticsFragment_ads.initializeValues();
						uiWarningTextSaved.setVisibility(View.VISIBLE);
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		

		// Progress 0..99 plus the tag's minimum of 1 gives shown values 1..100.
		uiSeekBarAccExponent.setMax(99);
		// The tag stores the value shown at progress 0. Every conversion in this class adds it
		// when reading a value and subtracts it when writing one.
		uiSeekBarAccExponent.setTag(1);
		uiSeekBarAccExponent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Fires for user drags and for setProgress calls made in code alike, so loading
				// values from the profile also fills the text field.
				bundledSeekBarValueChanged(uiSeekBarAccExponent);
			}
		});
		// Leaving the field commits the typed text. Gaining focus does nothing.
		uiEditTextAccExponent.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) 
			{
				if(!b)
					bundledEditTextLostFocus(uiEditTextAccExponent);
			}
		});
		// A hardware Enter key press commits on key down and is consumed; every other key passes
		// through.
		uiEditTextAccExponent.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus(uiEditTextAccExponent);
					return true;
				}
				return false;
			}
		});

		
		uiSeekBarDiagonalAccel.setMax(99);
		uiSeekBarDiagonalAccel.setTag(1);
		uiSeekBarDiagonalAccel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				bundledSeekBarValueChanged(uiSeekBarDiagonalAccel);
			}
		});
		uiEditTextDiagonalAccel.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) 
			{
				if(!b)
					bundledEditTextLostFocus(uiEditTextDiagonalAccel);
			}
		});
		uiEditTextDiagonalAccel.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus(uiEditTextDiagonalAccel);
					return true;
				}
				return false;
			}
		});
		
		// Progress 0..199 plus minimum 1 gives sensitivities 1..200. The result fits the short
		// fields saveSensitivityValue writes.
		uiSeekBarSensitivityX.setMax(199);
		uiSeekBarSensitivityX.setTag(1);
		uiSeekBarSensitivityX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				bundledSeekBarValueChanged(uiSeekBarSensitivityX);
			}
		});
		uiEditTextSensitivityX.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) 
			{
				if(!b)
					bundledEditTextLostFocus(uiEditTextSensitivityX);
			}
		});
		uiEditTextSensitivityX.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus(uiEditTextSensitivityX);
					return true;
				}
				return false;
			}
		});

		
		uiSeekBarSensitivityY.setMax(199);
		uiSeekBarSensitivityY.setTag(1);
		uiSeekBarSensitivityY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				bundledSeekBarValueChanged(uiSeekBarSensitivityY);
			}
		});
		uiEditTextSensitivityY.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) 
			{
				if(!b)
					bundledEditTextLostFocus(uiEditTextSensitivityY);
			}
		});
		uiEditTextSensitivityY.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus(uiEditTextSensitivityY);
					return true;
				}
				return false;
			}
		});

		
		// A new DeadzoneFragment replaces whatever occupies the container each time the view is
		// created. It is added through the activity's fragment manager, not a child fragment
		// manager.
		mDeadzoneFragment = new DeadzoneFragment();
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.aim_container_deadzone, mDeadzoneFragment).commit();
		// With no transformation method the button shows the shape name exactly as given in
		// DEADZONE_SHAPE_NAMES, with no case change.
		uiButtonDeadzoneType.setTransformationMethod(null);
		uiButtonDeadzoneType.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// The keyboard is hidden before the popup opens so it cannot sit over the picker.
				MainActivity.sMainActivity.hideSoftKeyboard();
				
				Context context = getContext();
				// A fresh picker is built on every tap; its buttons and selection are wired below,
				// before the popup is shown.
				final CustomPickerView pickerView = new CustomPickerView(context);
				
				// Full-width and as tall as its content. The final true makes the popup focusable,
				// so it takes key and touch input.
				sPopupWindow = new PopupWindow(pickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			    sPopupWindow.setOutsideTouchable(true);
			    sPopupWindow.setFocusable(true);
			    // A background drawable is set so that touches outside the popup can dismiss it.
			    sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			    // However the popup closes, by Done, Cancel or an outside touch, the static
			    // reference is dropped here.
			    sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						sPopupWindow = null;
					}
				});
			    
			    
			    // Sets the picker to list deadzone shapes; its position is the mIndexDeadzoneShape
			    // value used below.
			    pickerView.setType(CustomPickerView.CustomPickerType.DEADZONE);
			    
			    pickerView.uiButtonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopupwindow();
					}
				});
			    pickerView.uiButtonDone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Stores the picker position (0..2), not the profile flag.
						// saveSensitivityValue maps it to 0, 2 or 4 later.
						mIndexDeadzoneShape = pickerView.uiPickerFirst.getCurrentItem();
						uiButtonDeadzoneType.setText(SensitivityFragment.DEADZONE_SHAPE_NAMES[mIndexDeadzoneShape]);
						
						// Only the child fragment's shape changes now; the profile is updated on
						// the next save.
						mDeadzoneFragment.updateDeadzoneShape(mIndexDeadzoneShape);
						uiWarningTextSaved.setVisibility(View.INVISIBLE);
						closePopupwindow();
					}
				});
			    
			    // Opens the picker on the shape that is currently chosen.
			    pickerView.uiPickerFirst.setCurrentItem(mIndexDeadzoneShape);
			    
			    sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			    // The picker view is used as the anchor token, and the popup sits at the bottom
			    // edge.
			    sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		
		mBallisticsFragment = new BallisticsFragment();
		// The curve fragment is configured before it is added, with false here for this tab's
		// embedded preview.
		mBallisticsFragment.setupEditable(false);
		getActivity().getSupportFragmentManager().beginTransaction()
		.replace(R.id.aim_container_curve, mBallisticsFragment).commit();
		
		
		uiImageViewCurveType.setClickable(true);
		uiImageViewCurveType.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				
				Context context = getContext();
				final CustomPickerView pickerView = new CustomPickerView(context);
				
				sPopupWindow = new PopupWindow(pickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			    sPopupWindow.setOutsideTouchable(true);
			    sPopupWindow.setFocusable(true);
			    sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			    sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						sPopupWindow = null;
					}
				});
			    
			    
			    // Sets the picker to list curve images; its position is the same index used with
			    // CustomPickerView.ImagesCurve.
			    pickerView.setType(CustomPickerView.CustomPickerType.CURVE);
			    
			    pickerView.uiButtonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// The curve images are shared static drawables, so their color filter is
						// cleared on cancel too; otherwise the picker's tinting would stay on
						// them.
						CustomPickerView.resetImagesCurveColorFilter();
						closePopupwindow();
					}
				});
			    pickerView.uiButtonDone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						mIndexCurveShape = pickerView.uiPickerFirst.getCurrentItem();
						// The picker position doubles as the index into ImagesCurve, so the
						// preview image matches the chosen row.
						uiImageViewCurveType.setImageDrawable(CustomPickerView.ImagesCurve[mIndexCurveShape]);
						
						// Picker positions map to curve shapes by adding one and wrapping:
						// position 0 gives shape 1, position 4 gives shape 5, and position 5 gives
						// shape 0. setupSensitivity reverses this, so shape 0 goes back to
						// position 5.
						mBallisticsFragment.changeCurveShape((mIndexCurveShape+1)>=6?0:mIndexCurveShape+1);
						uiWarningTextSaved.setVisibility(View.INVISIBLE);
						
						CustomPickerView.resetImagesCurveColorFilter();
						closePopupwindow();
					}
				});
			    
			    pickerView.uiPickerFirst.setCurrentItem(mIndexCurveShape);
			    
			    sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			    sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		// Opens the full curve editor stacked over this screen; it is flagged true here, while the
		// ads tab passes false.
		Button buttonCurveEdit = (Button)mView.findViewById(R.id.aim_button_curve_edit);
		buttonCurveEdit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				CurveEditorFragment editor = new CurveEditorFragment();
				editor.setupEditingMode(true);
				MainActivity.sMainActivity.stackToFragment(editor);
			}
		});
		
	}
	
	
	/**
	 * Public so callers can reload every control from mEditingProfile. It runs on view creation
	 * and again after a confirmed reset.
	 */
	public void initializeValues()
	{
		// Hip, then ads, then the launch button titles; setupSensitivity_ads already sets the
		// launch button text as well.
		setupSensitivity();
		setupSensitivity_ads();
		updateUILaunchButton_ads();
	}
	
	
	/**
	 * Initialize control value of seek bar of zero if progress was 0 at start<br>
	 * - uiSeekBarSensitivityX : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY : SeekBar for change y axis sensitivity<br>
	 * @param seekBar sensitivity seekbar
	 */
	private void initializeSeekBarZero(SeekBar seekBar)
	{
		// Setting a SeekBar to the progress it already has does not notify its listener. A new
		// SeekBar starts at 0, so a profile value equal to the minimum would leave the EditText
		// empty unless the sync is called by hand here.
		if (seekBar.getProgress() == 0)
		{
			bundledSeekBarValueChanged(seekBar);
			// Both variants are called because the caller may pass a hip or an ads SeekBar. Each
			// variant matches by identity and ignores SeekBars it does not own.
			bundledSeekBarValueChanged_ads(seekBar);
		}
	}
	
	/**
	 * bundle value change event to EditText <br>
	 * - uiSeekBarSensitivityX : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY : SeekBar for change y axis sensitivity<br>
	 * - uiEditTextSensitivityX : EditText for  x axis sensitivity<br> 
	 * - uiEditTextSensitivityY : EditText for y axis sensitivity<br> 
	 * - uiEditTextAccExponent : EditText for  acceleration exponent<br>
	 * - uiEditTextDiagonalAccel : EditText for acceleration diagonal<br>
	 * @param seekBar sensitivity seekbar
	 */
	private void bundledSeekBarValueChanged(SeekBar seekBar)
	{
		EditText editText = null;
		// Read before the lookup. The cast expects an Integer tag, which every SeekBar given here
		// gets when it is set up.
		int valueMin =  (int)seekBar.getTag();
		
		// The SeekBar is matched by identity to its paired hip EditText; any other SeekBar leaves
		// editText null.
		if (seekBar == uiSeekBarSensitivityX)
			editText = uiEditTextSensitivityX;
		else if (seekBar == uiSeekBarSensitivityY)
			editText = uiEditTextSensitivityY;
		else if (seekBar == uiSeekBarAccExponent)
			editText = uiEditTextAccExponent;
		else if (seekBar == uiSeekBarDiagonalAccel)
			editText = uiEditTextDiagonalAccel;
		
		
		// SeekBars that belong to the ads tab fall through here without any effect.
		if(editText != null)
		{
			// With tag 1 and progress 29 the field shows "30".
			editText.setText(String.format("%d", seekBar.getProgress() + valueMin));
			// While locked, moving X also moves Y. Y's own listener fires on that setProgress and
			// writes Y's text, and the next line then copies X's text over it.
			if(seekBar == uiSeekBarSensitivityX && mIsXYLocked)
			{
				uiSeekBarSensitivityY.setProgress(uiSeekBarSensitivityX.getProgress());
				uiEditTextSensitivityY.setText(uiEditTextSensitivityX.getText());				
			}
			// Any change from a listener counts as unsaved, so the saved notice is hidden.
			uiWarningTextSaved.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * bundle value change event to SeekBar<br>
	 * - uiSeekBarSensitivityX : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY : SeekBar for change y axis sensitivity<br>
	 * - uiEditTextSensitivityX : EditText for x axis sensitivity<br> 
	 * - uiEditTextSensitivityY : EditText for y axis sensitivity<br> 
	 * - uiEditTextAccExponent : EditText for  acceleration exponent<br>
	 * - uiEditTextDiagonalAccel : EditText for acceleration diagonal<br>
	 * @param editText sensitivity EditText
	 */
	private void bundledEditTextLostFocus(EditText editText)
	{
		SeekBar seekBar = null;
		int newVlue;
		try
		{
		    // The whole text must parse as an int; with at most three characters it cannot
		    // overflow.
		    newVlue = Integer.parseInt(editText.getText().toString());
		}
		catch(NumberFormatException e)
		{
			// Empty or non-numeric text becomes 0, which the clamp below raises to the SeekBar's
			// minimum, for example "1" for sensitivity.
			newVlue =  0;
		}
		
		if (editText == uiEditTextSensitivityX)
			seekBar = uiSeekBarSensitivityX;
		else if (editText == uiEditTextSensitivityY)
			seekBar = uiSeekBarSensitivityY;
		else if (editText == uiEditTextAccExponent)
			seekBar = uiSeekBarAccExponent;
		else if (editText == uiEditTextDiagonalAccel)
			seekBar = uiSeekBarDiagonalAccel;
		
		if(seekBar != null)
		{
			int valueMin = (int)seekBar.getTag();
			// setProgress clamps to 0..max. Typing 250 for sensitivity gives progress 249, which
			// is cut to 199 and shown as 200; typing 0 gives -1, which is raised to 0 and shown as
			// 1.
			seekBar.setProgress(newVlue - valueMin);
			String str = String.format("%d", seekBar.getProgress() + valueMin);
			// The text is rewritten only when clamping changed the value, so a valid entry is left
			// as typed.
			if(!editText.getText().toString().equals(str))
				editText.setText(str);
			// Keeps Y equal to X when X is committed while locked, as the SeekBar path does.
			if(editText == uiEditTextSensitivityX && mIsXYLocked)
			{
				uiSeekBarSensitivityY.setProgress(uiSeekBarSensitivityX.getProgress());
				uiEditTextSensitivityY.setText(uiEditTextSensitivityX.getText());				
			}
		}		
	}
	
	/**
	 * Set lock button state<br>
	 * - uiSeekBarSensitivityY : SeekBar for change y axis sensitivity<br>
	 * - uiSeekBarSensitivityX : SeekBar for change x axis sensitivity<br> 
	 * - uiEditTextSensitivityY : EditText for y axis sensitivity<br> 
	 * - uiEditTextSensitivityX : EditText for  x axis sensitivity<br> 
	 * @param lock if true, Y button locked otherwise unlocked
	 */
	private void setXYLock(boolean lock)
	{
		// The flag is updated first, so listeners triggered by the copy below already see the new
		// lock state.
		mIsXYLocked = lock;
		
		//lock view
		if(lock)
		{
			uiImageViewLock.setImageDrawable(mDrawableLock);		
			// While locked, Y cannot be edited directly; it only follows X.
			uiEditTextSensitivityY.setEnabled(false);
			uiSeekBarSensitivityY.setEnabled(false);
			// Y is made equal to X at once on locking. Its listener fires on the progress change
			// and the text is then copied from X.
			uiSeekBarSensitivityY.setProgress(uiSeekBarSensitivityX.getProgress());
			uiEditTextSensitivityY.setText(uiEditTextSensitivityX.getText());
		}
		else
		{
			// Unlocking only re-enables Y; it keeps the value it had copied from X.
			uiImageViewLock.setImageDrawable(mDrawableUnlock);
			uiEditTextSensitivityY.setEnabled(true);
			uiSeekBarSensitivityY.setEnabled(true);
		}
	}

	/**
	 * Reset default hip and ads sensitivity <br>
	 * -- hip related reset default value --<br>
	 * mEditingProfile.mIsMouseInvent = false<br>
	 * mEditingProfile.mIsRightAnalog = false<br>
	 * mEditingProfile.mHipSensitivityX = 30<br>
	 * mEditingProfile.mHipSensitivityY = 30<br>
	 * mEditingProfile.mHipSmart =	22<br>
	 * mEditingProfile.mHipFlagUnlock = false<br>
	 * mEditingProfile.mHipDiagonalAcceleration = 80<br>
	 * mEditingProfile.mHipAccelExponent = 50<br>
	 * mEditingProfile.mHipBallisticsShape = 1<br>
	 * mEditingProfile.mHipBallisticsPoints<br>
	 * mEditingProfile.mHipFlagDeadzoneShape = 0	/ deadzone shape<br>
	 * mEditingProfile.mHipDeadzoneX = 18<br>
	 * mEditingProfile.mHipDeadzoneY = 18<br>
	 * mEditingProfile.mHipDeadzone45 = 13<br>
	 * -- ads related reset default value --<br>
	 * mEditingProfile.mAdsEnable = false<br>
	 * mEditingProfile.mAdslaunchButton = 5<br>
	 * mEditingProfile.mAdsDelay = 23<br>
	 * mEditingProfile.mAdsSensitivityX = 30<br>
	 * mEditingProfile.mAdsSensitivityY = 30<br>
	 * mEditingProfile.mAdsSmart = 0	 <br>
	 * mEditingProfile.mAdsFlagUnlock = false<br>
	 * mEditingProfile.mAdsDiagonalAcceleration = 80<br>
	 * mEditingProfile.mAdsAccelExponent = 50<br>
	 * mEditingProfile.mAdsBallisticsShape = 1<br>
	 * mEditingProfile.mAdsBallisticsPoints<br>
	 * mEditingProfile.mAdsFlagDeadzoneShape = 0	/ deadzone shape<br>
	 * mEditingProfile.mAdsDeadzoneX = 18<br>
	 * mEditingProfile.mAdsDeadzoneY = 18<br>
	 * mEditingProfile.mAdsDeadzone45 = 13<br>
	 */
	void resetSensitivity() 
	{
		// Local lock flags and picker indices go back to their first positions before the profile
		// fields are overwritten.
		mIsXYLocked = false; 
		mIndexDeadzoneShape = 0;
		mIndexCurveShape = 0;
		mIsXYLocked_ads=false;
		mIndexDeadzoneShape_ads=0;
		mIndexCurveShape_ads=0;
        
		// Only the profile fields are reset here; the controls change when initializeValues runs
		// afterwards.
		mEditingProfile.mIsMouseInvent = false;
		mEditingProfile.mIsRightAnalog = false;
		//hip related values
		mEditingProfile.mHipSensitivityX = 30;
        mEditingProfile.mHipSensitivityY = 30;
        mEditingProfile.mHipSmart =	22;
        mEditingProfile.mHipFlagUnlock = false;
        mEditingProfile.mHipDiagonalAcceleration = 80;
        mEditingProfile.mHipAccelExponent = 50;	
        mEditingProfile.mHipBallisticsEnable=false;
        mEditingProfile.mHipBallisticsShape = 1;
        // Copies 24 default curve points into the existing array, so the profile's array must hold
        // at least 24 entries.
        System.arraycopy(Ballistics.DEFAULT_POINTS, 0, mEditingProfile.mHipBallisticsPoints, 0, 24);
        mEditingProfile.mHipFlagDeadzoneShape = 0;	// deadzone shape
        mEditingProfile.mHipDeadzoneX = 18;		//deadzone *x-axis*
        mEditingProfile.mHipDeadzoneY = 18;		//deadzone *Y-axis*
        mEditingProfile.mHipDeadzone45 = 13;
        //ads related values
        mEditingProfile.mAdsEnable=false;
        // Stored one-based, so updateUILaunchButton shows the button at index 4.
        mEditingProfile.mAdslaunchButton=5;
        mEditingProfile.mAdsDelay=23;
        mEditingProfile.mAdsSensitivityX = 30;
        mEditingProfile.mAdsSensitivityY = 30;
        // Unlike the hip value of 22, the ads value here is reset to 0.
        mEditingProfile.mAdsSmart = 0;
        mEditingProfile.mAdsFlagUnlock = false;
        mEditingProfile.mAdsDiagonalAcceleration = 80;
        mEditingProfile.mAdsAccelExponent = 50;	
        mEditingProfile.mAdsBallisticsEnable=false;
        mEditingProfile.mAdsBallisticsShape = 1;
        System.arraycopy(Ballistics.DEFAULT_POINTS, 0, mEditingProfile.mAdsBallisticsPoints, 0, 24);
        mEditingProfile.mAdsFlagDeadzoneShape = 0;	// deadzone shape
        mEditingProfile.mAdsDeadzoneX = 18;		//deadzone *x-axis*
        mEditingProfile.mAdsDeadzoneY = 18;		//deadzone *Y-axis*
        mEditingProfile.mAdsDeadzone45 = 13;
	}
	
	/**
	 * Update UI sensitivy value from profile<br>
	 * - uiWarningTextSaved : The warning text<br>
	 * - mIsXYLocked : default xy locked<br> 
	 * - mIndexDeadzoneShape : index of deadzone<br>
	 * - mDeadzoneFragment : DeadzoneFragment object<br>
	 * - mBallisticsFragment : BallisticsFragment object<br>
	 */
	void setupSensitivity()
	{
		
		//reset curve image color filters
		CustomPickerView.resetImagesCurveColorFilter();
		
		//invert mouse
		uiSwitchInvertMouse.setChecked(mEditingProfile.mIsMouseInvent);
		
		//update lock
		setXYLock(!mEditingProfile.mHipFlagUnlock);

		//in game sensitivity
		uiSeekBarSensitivityX.setProgress(mEditingProfile.mHipSensitivityX - (int)uiSeekBarSensitivityX.getTag());
		// Covers a stored X sensitivity of 1, which maps to progress 0 and would not fire the
		// listener.
		initializeSeekBarZero(uiSeekBarSensitivityX);
		
		// When locked, Y is not read from the profile; setXYLock and the X listener have already
		// copied X into Y.
		if (!mIsXYLocked)
		{

			uiSeekBarSensitivityY.setProgress(mEditingProfile.mHipSensitivityY - (int)uiSeekBarSensitivityY.getTag());
			initializeSeekBarZero(uiSeekBarSensitivityY);
		}
		
		//in game acceleration
		uiSeekBarAccExponent.setProgress(mEditingProfile.mHipAccelExponent - (int)uiSeekBarAccExponent.getTag());
		// A stored exponent of 1 maps to progress 0, so it needs the manual sync.
		initializeSeekBarZero(uiSeekBarAccExponent);
		
		//diagonal acceleration
		uiSeekBarDiagonalAccel.setProgress(mEditingProfile.mHipDiagonalAcceleration - (int)uiSeekBarDiagonalAccel.getTag());
		initializeSeekBarZero(uiSeekBarDiagonalAccel);
		

		//deadzone
		switch(mEditingProfile.mHipFlagDeadzoneShape)
		{
			// Profile flags map to picker positions: 0 becomes 0, 2 becomes 1, 4 becomes 2. Any
			// other flag falls back to position 0.
			case 0:
				mIndexDeadzoneShape = 0;
				break;
			case 2:
				mIndexDeadzoneShape = 1;
				break;
			case 4:
				mIndexDeadzoneShape = 2;
				break;
			default :
				mIndexDeadzoneShape = 0;
		}
		
		// The mapped position is always 0..2, so it is a valid index into the names array.
		uiButtonDeadzoneType.setText(SensitivityFragment.DEADZONE_SHAPE_NAMES[mIndexDeadzoneShape]);
		
		if(mDeadzoneFragment != null)
		{
			// The child fragment receives the shape position and the raw deadzone values straight
			// from the profile.
			mDeadzoneFragment.setupDeadzoneValues(mIndexDeadzoneShape, mEditingProfile.mHipDeadzoneX, mEditingProfile.mHipDeadzoneY, mEditingProfile.mHipDeadzone45);
		}
		

		//ballistic
		if(mEditingProfile.mHipBallisticsEnable)
		{
			// A stored shape of 3 selects picker position 2; shape 0 gives -1, which wraps to
			// position 5. This is the inverse of the mapping used in the curve picker's Done
			// handler.
			mIndexCurveShape = mEditingProfile.mHipBallisticsShape - 1;
			if(mIndexCurveShape < 0)
				mIndexCurveShape = 5;
			
			if(mBallisticsFragment != null)
				mBallisticsFragment.setupCurveValues(mEditingProfile.mHipBallisticsShape, mEditingProfile.mHipBallisticsPoints);
		}
		else 
		{
			// With ballistics off, the first picker image is shown and the child fragment is reset
			// rather than loaded.
			mIndexCurveShape = 0;
			
			if(mBallisticsFragment != null)
				mBallisticsFragment.resetCurveValues();
		}
		
		// Runs in both branches so the curve fragment rebuilds its view from whichever state was
		// just set.
		if(mBallisticsFragment != null)
			mBallisticsFragment.initializeValues();
		// The preview image uses the picker index chosen above, so it matches what the picker
		// would preselect.
		uiImageViewCurveType.setImageDrawable(CustomPickerView.ImagesCurve[mIndexCurveShape]);
		
	}
	
	/**
	 * Save UI sensitivy value to profile<br>
	 * - uiSwitchInvertMouse : Switch for mouse invert<br>
	 * - mIsXYLocked : default xy locked<br> 
	 * - uiSeekBarSensitivityX : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY : SeekBar for change y axis sensitivity<br>
	 * - uiSeekBarAccExponent : SeekBar for acceleration exponent<br>
	 * - uiSeekBarDiagonalAccel : SeekBar for acceleration diagonal<br>
	 * - mIndexDeadzoneShape : index of deadzone<br>
	 * - mDeadzoneFragment : DeadzoneFragment object<br>
	 * - mBallisticsFragment : BallisticsFragment object<br>
	 */
	void saveSensitivityValue()
	{
		// Writes into mEditingProfile, the Profile that Manager held as its editing profile when
		// this fragment was constructed.
		mEditingProfile.mIsMouseInvent = uiSwitchInvertMouse.isChecked();
		
		// The profile stores an unlock flag, the inverse of the lock flag this class keeps.
		mEditingProfile.mHipFlagUnlock = !mIsXYLocked;
		// Value is progress plus the minimum, 1..200, so it fits a short without loss.
		mEditingProfile.mHipSensitivityX = (short) (uiSeekBarSensitivityX.getProgress() + (int)uiSeekBarSensitivityX.getTag());
		mEditingProfile.mHipSensitivityY = (short) (uiSeekBarSensitivityY.getProgress() + (int)uiSeekBarSensitivityY.getTag());
		// Value is 1..100, inside the byte range, so the cast keeps it exact.
		mEditingProfile.mHipAccelExponent = (byte) (uiSeekBarAccExponent.getProgress() + (int)uiSeekBarAccExponent.getTag());
		mEditingProfile.mHipDiagonalAcceleration = (byte) (uiSeekBarDiagonalAccel.getProgress() + (int)uiSeekBarDiagonalAccel.getTag());
		
		// deadzone shape
		switch(mIndexDeadzoneShape)
		{
			// Inverse of the load mapping: picker position 1 becomes flag 2, position 2 becomes
			// flag 4, anything else becomes 0.
			case 1:
				mEditingProfile.mHipFlagDeadzoneShape = 2;
				break;
			case 2:
				mEditingProfile.mHipFlagDeadzoneShape = 4;
				break;
			default:
				mEditingProfile.mHipFlagDeadzoneShape = 0;
		}
		
		if(mDeadzoneFragment != null)
		{
			// The deadzone SeekBars are read with a fixed minimum of 1 added, so progress 17
			// stores 18.
			mEditingProfile.mHipDeadzoneX = (byte)(mDeadzoneFragment.uiSeekBarX.getProgress() + 1);
			mEditingProfile.mHipDeadzoneY = (byte)(mDeadzoneFragment.uiSeekBarY.getProgress() + 1);
			mEditingProfile.mHipDeadzone45 = (byte)(mDeadzoneFragment.uiSeekBar45.getProgress() + 1);
		}
		
		if(mBallisticsFragment != null)
		{
			// The curve is saved only while the curve preview is on screen (isShown needs the view
			// and all its ancestors visible and attached). Otherwise the stored curve fields stay
			// as they were.
			if(uiImageViewCurveType.isShown())
			{
				// The fragment fills the points array in place and returns the shape. A negative
				// result turns ballistics off and resets the shape to 1.
				int shape = mBallisticsFragment.saveCurveValues(mEditingProfile.mHipBallisticsPoints);
				if(shape < 0)
				{
					mEditingProfile.mHipBallisticsEnable = false;
					mEditingProfile.mHipBallisticsShape = 1;
				}
				else
				{
					mEditingProfile.mHipBallisticsEnable = true;
					mEditingProfile.mHipBallisticsShape = (byte)shape;
				}
			}
		}

	}
	
	
	/**
	 * Initialize control of aim down sight sensitivity tab<br>
	 * - uiViewAdsMask_ads : Mask view for aim down sight<br>
	 * - uiSwitchAdsSame_ads : Switch view for ads same as hip<br>
	 * - uiButtonAdsLaunch_ads : Button view for ads launch key<br>
	 * - uiSeekBarAdsDelay_ads : SeekBar for ads delay<br>
	 * - uiEditTextAdsDelay_ads : EditText for ads delay<br>
	 * - uiSeekBarAccExponent_ads : SeekBar for acceleration exponent<br>
	 * - uiEditTextAccExponent_ads : EditText for  acceleration exponent<br>
	 * - uiSeekBarDiagonalAccel_ads : SeekBar for change acceleration diagonal<br>
	 * - uiEditTextDiagonalAccel_ads : EditText for acceleration diagonal<br>
	 * - uiImageViewLock_ads : The image for lock the controller to round<br>
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis sensitivity<br>
	 * - uiEditTextSensitivityX_ads : EditText for  x axis sensitivity<br> 
	 * - uiEditTextSensitivityY_ads : EditText for y axis sensitivity<br> 
	 * - uiButtonDeadzoneType_ads : The special button for show deadzone type<br> 
	 * - uiImageViewCurveType_ads : The special button for show curve type<br>
	 */
	private void initializeControls_ads() 
	{	
		// Same structure as initializeControls, but for the ads fields; it runs after it, so
		// uiWarningTextSaved is already assigned.
		uiViewAdsMask_ads = mView.findViewById(R.id.ads_view_ads_mask);
		uiSwitchAdsSame_ads = (SwitchCompat)mView.findViewById(R.id.ads_switch_same);
		uiSwitchAdsSame_ads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the mask over the ads controls, unchecked hides it, and either
				// change hides the saved notice.
				if(isChecked) uiViewAdsMask_ads.setVisibility(View.VISIBLE);
				else uiViewAdsMask_ads.setVisibility(View.INVISIBLE);						
						
				uiWarningTextSaved.setVisibility(View.INVISIBLE);
			}
		});
		uiButtonAdsLaunch_ads = (Button)mView.findViewById(R.id.ads_button_launch);
		// Not part of the layout: this SeekBar exists only so the delay can reuse the
		// progress-plus-tag conversion and the range clamping.
		uiSeekBarAdsDelay_ads = new SeekBar(getContext());
		uiEditTextAdsDelay_ads = (EditText)mView.findViewById(R.id.ads_edittext_delay);
		uiSeekBarAccExponent_ads = (SeekBar) mView.findViewById(R.id.ads_seekbar_ingame_acceleration);
		uiEditTextAccExponent_ads = (EditText) mView.findViewById(R.id.ads_edittext_ingame_acceleration);
		uiSeekBarDiagonalAccel_ads = (SeekBar) mView.findViewById(R.id.ads_seekbar_diagonal_acceleration);
		uiEditTextDiagonalAccel_ads = (EditText) mView.findViewById(R.id.ads_edittext_diagonal_acceleration);
		uiImageViewLock_ads = (ImageView)mView.findViewById(R.id.ads_imageview_lock);
		uiSeekBarSensitivityX_ads = (SeekBar) mView.findViewById(R.id.ads_seekbar_sensitivity_x);
		uiSeekBarSensitivityY_ads = (SeekBar) mView.findViewById(R.id.ads_seekbar_sensitivity_y);
		uiEditTextSensitivityX_ads = (EditText) mView.findViewById(R.id.ads_edittext_sensitivity_x);
		uiEditTextSensitivityY_ads = (EditText) mView.findViewById(R.id.ads_edittext_sensitivity_y);
		uiButtonDeadzoneType_ads = (Button) mView.findViewById(R.id.ads_button_deadzone_shape);
		uiImageViewCurveType_ads = (ImageView)mView.findViewById(R.id.ads_imageview_curve_type);


		
		//xy lock if clicked 
		uiImageViewLock_ads.setClickable(true);
		// Each tap flips the ads lock on its own, with no effect on the hip lock.
		uiImageViewLock_ads.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setXYLock_ads(!mIsXYLocked_ads);
				uiWarningTextSaved.setVisibility(View.INVISIBLE);
			}
		});
		
		
		
		//ads launch button
		uiButtonAdsLaunch_ads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.sMainActivity.hideSoftKeyboard();
				Context context = getContext();
				final CustomPickerView pickerView = new CustomPickerView(context);
				
				sPopupWindow = new PopupWindow(pickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			    sPopupWindow.setOutsideTouchable(true);
			    sPopupWindow.setFocusable(true);
			    sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			    sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						sPopupWindow = null;
					}
				});
			    
			    pickerView.setType(CustomPickerView.CustomPickerType.LAUNCH);
			    
			    pickerView.uiButtonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						closePopupwindow();
					}
				});
			    pickerView.uiButtonDone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker position indexes LAUNCH_BUTTONS_INDEX, because
						// updateUILaunchButton_ads builds the picker titles in that same order.
						int indexLaunch = pickerView.uiPickerFirst.getCurrentItem();
						
						//select value
						if(indexLaunch < SensitivityFragment.LAUNCH_BUTTONS_INDEX.length)
						{
							// Stored one-based: an array entry of 4 saves 5, and
							// updateUILaunchButton subtracts one again to find the name.
							mEditingProfile.mAdslaunchButton = (byte)(SensitivityFragment.LAUNCH_BUTTONS_INDEX[indexLaunch] + 1);
							updateUILaunchButton();
						}
						uiWarningTextSaved.setVisibility(View.INVISIBLE);
						closePopupwindow();

					}
				});
			    
			  //update launch buttons
    			setPickerLaunchButton(pickerView.uiPickerFirst, mEditingProfile.mAdslaunchButton);
			    
			    sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			    sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		//ads delay control
		uiSeekBarAdsDelay_ads.setMax(800);
		// A minimum of 0 with max 800 gives delays 0..800, which fit the short field
		// saveSensitivityValue_ads writes.
		uiSeekBarAdsDelay_ads.setTag(0);
		uiSeekBarAdsDelay_ads.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				bundledSeekBarValueChanged_ads(uiSeekBarAdsDelay_ads);
			}
		});
		uiEditTextAdsDelay_ads.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) {
				if(!b)
					bundledEditTextLostFocus_ads(uiEditTextAdsDelay_ads);
			}
		});
		uiEditTextAdsDelay_ads.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus_ads(uiEditTextAdsDelay_ads);
					return true;
				}
				return false;
			}
		});
			
		

		// Same 1..100 range as the hip exponent.
		uiSeekBarAccExponent_ads.setMax(99);
		uiSeekBarAccExponent_ads.setTag(1);
		uiSeekBarAccExponent_ads.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				bundledSeekBarValueChanged_ads(uiSeekBarAccExponent_ads);
			}
		});
		uiEditTextAccExponent_ads.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) {
				if(!b)
					bundledEditTextLostFocus_ads(uiEditTextAccExponent_ads);
			}
		});
		uiEditTextAccExponent_ads.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus_ads(uiEditTextAccExponent_ads);
					return true;
				}
				return false;
			}
		});
		

		// Same 1..100 range as the hip diagonal value.
		uiSeekBarDiagonalAccel_ads.setMax(99);
		uiSeekBarDiagonalAccel_ads.setTag(1);
		uiSeekBarDiagonalAccel_ads.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				bundledSeekBarValueChanged_ads(uiSeekBarDiagonalAccel_ads);
			}
		});
		uiEditTextDiagonalAccel_ads.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View view, boolean b) 
			{
				if(!b)
					bundledEditTextLostFocus_ads(uiEditTextDiagonalAccel_ads);
			}
		});
		uiEditTextDiagonalAccel_ads.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus_ads(uiEditTextDiagonalAccel_ads);
					return true;
				}
				return false;
			}
		});
		

		// Same 1..200 range as the hip X sensitivity.
		uiSeekBarSensitivityX_ads.setMax(199);
		uiSeekBarSensitivityX_ads.setTag(1);
		uiSeekBarSensitivityX_ads.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				bundledSeekBarValueChanged_ads(uiSeekBarSensitivityX_ads);			
			}
		});
		uiEditTextSensitivityX_ads.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(!b)
					bundledEditTextLostFocus_ads(uiEditTextSensitivityX_ads);						
			}
		});
		uiEditTextSensitivityX_ads.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus_ads(uiEditTextSensitivityX_ads);
					return true;
				}
				return false;
			}
		});
		

		uiSeekBarSensitivityY_ads.setMax(199);
		uiSeekBarSensitivityY_ads.setTag(1);
		uiSeekBarSensitivityY_ads.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				bundledSeekBarValueChanged_ads(uiSeekBarSensitivityY_ads);
			}
		});
		uiEditTextSensitivityY_ads.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(!b)
					bundledEditTextLostFocus_ads(uiEditTextSensitivityY_ads);						
				
			}
		});
		uiEditTextSensitivityY_ads.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					bundledEditTextLostFocus_ads(uiEditTextSensitivityY_ads);
					return true;
				}
				return false;
			}
		});


		// Second DeadzoneFragment for the ads container, with its own shape and values.
		mDeadzoneFragment_ads = new DeadzoneFragment();
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ads_container_deadzone, mDeadzoneFragment_ads).commit();
		
		uiButtonDeadzoneType_ads.setTransformationMethod(null);
		uiButtonDeadzoneType_ads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				Context context = getContext();
				final CustomPickerView pickerView = new CustomPickerView(context);
				
				sPopupWindow = new PopupWindow(pickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			    sPopupWindow.setOutsideTouchable(true);
			    sPopupWindow.setFocusable(true);
			    sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			    sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						sPopupWindow = null;
					}
				});
			    
			    
			    pickerView.setType(CustomPickerView.CustomPickerType.DEADZONE);
			    
			    pickerView.uiButtonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopupwindow();
					}
				});
			    pickerView.uiButtonDone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						mIndexDeadzoneShape_ads = pickerView.uiPickerFirst.getCurrentItem();
						uiButtonDeadzoneType_ads.setText(SensitivityFragment.DEADZONE_SHAPE_NAMES[mIndexDeadzoneShape_ads]);
						
						// Only the ads deadzone fragment changes here; the profile's ads flag is
						// written on the next save.
						mDeadzoneFragment_ads.updateDeadzoneShape(mIndexDeadzoneShape_ads);
						uiWarningTextSaved.setVisibility(View.INVISIBLE);
						closePopupwindow();
					}
				});
			    
			    pickerView.uiPickerFirst.setCurrentItem(mIndexDeadzoneShape_ads);
			    
			    sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			    sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		
		
		mBallisticsFragment_ads = new BallisticsFragment();
		// Configured like the hip curve fragment before being added to the ads container.
		mBallisticsFragment_ads.setupEditable(false);
		getActivity().getSupportFragmentManager().beginTransaction()
		.replace(R.id.ads_container_curve, mBallisticsFragment_ads).commit();
		
		
		uiImageViewCurveType_ads.setClickable(true);
		uiImageViewCurveType_ads.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				Context context = getContext();
				final CustomPickerView pickerView = new CustomPickerView(context);
				
				sPopupWindow = new PopupWindow(pickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			    sPopupWindow.setOutsideTouchable(true);
			    sPopupWindow.setFocusable(true);
			    sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			    sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						sPopupWindow = null;
					}
				});
			    
			    
			    pickerView.setType(CustomPickerView.CustomPickerType.CURVE);
			    
			    pickerView.uiButtonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						CustomPickerView.resetImagesCurveColorFilter();
						closePopupwindow();
					}
				});
			    pickerView.uiButtonDone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						mIndexCurveShape_ads = pickerView.uiPickerFirst.getCurrentItem();
						uiImageViewCurveType_ads.setImageDrawable(CustomPickerView.ImagesCurve[mIndexCurveShape_ads]);
						
						// Same wrap as the hip picker: position 5 gives shape 0, positions 0..4
						// give shapes 1..5.
						mBallisticsFragment_ads.changeCurveShape((mIndexCurveShape_ads+1)>=6?0:mIndexCurveShape_ads+1);
						uiWarningTextSaved.setVisibility(View.INVISIBLE);
						
						CustomPickerView.resetImagesCurveColorFilter();
						closePopupwindow();
					}
				});
			    pickerView.uiPickerFirst.setCurrentItem(mIndexCurveShape_ads);
			    
			    sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			    sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		Button buttonCurveEdit = (Button)mView.findViewById(R.id.ads_button_curve_edit);
		buttonCurveEdit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				CurveEditorFragment editor = new CurveEditorFragment();
				// The editor is flagged false for the ads tab, while the hip tab passes true.
				editor.setupEditingMode(false);
				MainActivity.sMainActivity.stackToFragment(editor);
			}
		});
		
	}
	
	
	/**
	 * bundle value change event to EditText <br>
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis ads sensitivity<br> 
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis ads sensitivity<br>
	 * - uiEditTextSensitivityX_ads : EditText for  x axis ads sensitivity<br> 
	 * - uiEditTextSensitivityY_ads : EditText for y axis ads sensitivity<br> 
	 * - uiEditTextAccExponent_ads : EditText for  acceleration exponent<br>
	 * - uiEditTextDiagonalAccel_ads : EditText for acceleration diagonal<br>
	 * - uiEditTextAdsDelay_ads : EditText for ads delay<br>
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis sensitivity<br>
	 * - uiSeekBarAccExponent_ads : SeekBar for acceleration exponent<br>
	 * - uiSeekBarDiagonalAccel_ads : SeekBar for acceleration diagonal<br>
	 * - uiSeekBarAdsDelay_ads : SeekBar for ads delay<br>
	 * @param seekBar attached seekBar
	 */
	private void bundledSeekBarValueChanged_ads(SeekBar seekBar)
	{
		// Read before the lookup; the delay holder's tag is 0, the other ads SeekBars use 1.
		int valueMin =  (int)seekBar.getTag();
		EditText editText = null;
		
		// Five SeekBars are matched here, including the hidden delay holder, so a delay change
		// also rewrites the delay text.
		if (seekBar == uiSeekBarSensitivityX_ads)
			editText = uiEditTextSensitivityX_ads;
		else if (seekBar == uiSeekBarSensitivityY_ads)
			editText = uiEditTextSensitivityY_ads;
		else if (seekBar == uiSeekBarAccExponent_ads)
			editText = uiEditTextAccExponent_ads;
		else if (seekBar == uiSeekBarDiagonalAccel_ads)
			editText = uiEditTextDiagonalAccel_ads;
		else if (seekBar == uiSeekBarAdsDelay_ads)
			editText = uiEditTextAdsDelay_ads;
		
		if(editText != null)
		{
			// Delay progress 23 with tag 0 shows "23"; sensitivity progress 29 with tag 1 shows
			// "30".
			editText.setText(String.format("%d", seekBar.getProgress() + valueMin));
			if(seekBar == uiSeekBarSensitivityX_ads && mIsXYLocked_ads)
			{
				uiSeekBarSensitivityY_ads.setProgress(uiSeekBarSensitivityX_ads.getProgress());
				uiEditTextSensitivityY_ads.setText(uiEditTextSensitivityX_ads.getText());				
			}
			uiWarningTextSaved.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * bundle value change event to SeekBar<br>
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis ads sensitivity<br> 
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis ads sensitivity<br>
	 * - uiEditTextSensitivityX_ads : EditText for  x axis ads sensitivity<br> 
	 * - uiEditTextSensitivityY_ads : EditText for y axis ads sensitivity<br> 
	 * - uiEditTextAccExponent_ads : EditText for  acceleration exponent<br>
	 * - uiEditTextDiagonalAccel_ads : EditText for acceleration diagonal<br>
	 * - uiEditTextAdsDelay_ads : EditText for ads delay<br>
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis sensitivity<br>
	 * - uiSeekBarAccExponent_ads : SeekBar for acceleration exponent<br>
	 * - uiSeekBarDiagonalAccel_ads : SeekBar for acceleration diagonal<br>
	 * - uiSeekBarAdsDelay_ads : SeekBar for ads delay<br>
	 * @param editText sensitivity EditText
	 */
	private void bundledEditTextLostFocus_ads(EditText editText)
	{
		SeekBar seekBar = null;
		int newVlue;
		try
		{
		    // Parsing and the fallback to 0 work the same as in the hip version.
		    newVlue = Integer.parseInt(editText.getText().toString());
		}
		catch(NumberFormatException e)
		{
			newVlue =  0;
		}
		
		if (editText == uiEditTextSensitivityX_ads)
			seekBar = uiSeekBarSensitivityX_ads;
		else if (editText == uiEditTextSensitivityY_ads)
			seekBar = uiSeekBarSensitivityY_ads;
		else if (editText == uiEditTextAccExponent_ads)
			seekBar = uiSeekBarAccExponent_ads;
		else if (editText == uiEditTextDiagonalAccel_ads)
			seekBar = uiSeekBarDiagonalAccel_ads;
		else if (editText == uiEditTextAdsDelay_ads)
			seekBar = uiSeekBarAdsDelay_ads;
		
		if(seekBar != null)
		{
			int valueMin = (int)seekBar.getTag();
			// Delay input of 900 is clamped to progress 800 and rewritten as "800"; an empty delay
			// becomes 0, which is within range.
			seekBar.setProgress(newVlue - valueMin);
			
			String str = String.format("%d", seekBar.getProgress() + valueMin);
			if(!editText.getText().toString().equals(str))
				editText.setText(str);
			
			if(editText == uiEditTextSensitivityX_ads && mIsXYLocked_ads)
			{
				uiSeekBarSensitivityY_ads.setProgress(uiSeekBarSensitivityX_ads.getProgress());
				uiEditTextSensitivityY_ads.setText(uiEditTextSensitivityX_ads.getText());				
			}
		}
		
	}
	
	/**
	 * Set lock button state<br>
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis sensitivity<br>
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis sensitivity<br> 
	 * - uiEditTextSensitivityY_ads : EditText for y axis sensitivity<br> 
	 * - uiEditTextSensitivityX_ads : EditText for  x axis sensitivity<br> 
	 * @param lock if true, Y button locked otherwise unlocked
	 */
	private void setXYLock_ads(boolean lock)
	{
		// Mirrors setXYLock, but on the ads flag and the ads controls.
		mIsXYLocked_ads = lock;
		
		//lock view
		if(lock)
		{
			uiImageViewLock_ads.setImageDrawable(mDrawableLock);		
			uiEditTextSensitivityY_ads.setEnabled(false);
			uiSeekBarSensitivityY_ads.setEnabled(false);
			uiSeekBarSensitivityY_ads.setProgress(uiSeekBarSensitivityX_ads.getProgress());
			uiEditTextSensitivityY_ads.setText(uiEditTextSensitivityX_ads.getText());
		}
		else
		{
			uiImageViewLock_ads.setImageDrawable(mDrawableUnlock);
			uiEditTextSensitivityY_ads.setEnabled(true);
			uiSeekBarSensitivityY_ads.setEnabled(true);
		}
	}
	
	/**
	 * Update UI sensitivy value from profile<br>
	 * - mEditingProfile.mAdsEnable : default ads enable
	 * - uiSeekBarAdsDelay_ads : SeekBar for ads delay<br>
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis ads sensitivity<br> 
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis ads sensitivity<br>
	 * - uiSeekBarAccExponent_ads : SeekBar for acceleration exponent<br>
	 * - uiSeekBarDiagonalAccel_ads : SeekBar for acceleration diagonal<br>
	 * - mIndexDeadzoneShape_ads : index of deadzone<br>
	 * - mDeadzoneFragment_ads : DeadzoneFragment object<br>
	 * - mBallisticsFragment_ads : BallisticsFragment object<br>
	 */
	void setupSensitivity_ads()
	{
		//reset curve image color filters
		CustomPickerView.resetImagesCurveColorFilter();
		
		// mAdsEnable true means separate ads settings, so the "same" switch is turned off and the
		// mask hidden; false does the reverse.
		if(mEditingProfile.mAdsEnable)
		{
			uiSwitchAdsSame_ads.setChecked(false);
			uiViewAdsMask_ads.setVisibility(View.INVISIBLE);
		}
		else
		{
			uiSwitchAdsSame_ads.setChecked(true);
			uiViewAdsMask_ads.setVisibility(View.VISIBLE);
		}
		
		// A stored delay of 0 maps to progress 0, so the next call fills the text by hand.
		uiSeekBarAdsDelay_ads.setProgress(mEditingProfile.mAdsDelay - (int)uiSeekBarAdsDelay_ads.getTag());
		initializeSeekBarZero(uiSeekBarAdsDelay_ads);
		
		//update lock
		setXYLock_ads(!mEditingProfile.mAdsFlagUnlock);

		//ads sensitivity
		uiSeekBarSensitivityX_ads.setProgress(mEditingProfile.mAdsSensitivityX - (int)uiSeekBarSensitivityX_ads.getTag());
		// setXYLock_ads ran just before, so a locked Y follows through the X listener.
		initializeSeekBarZero(uiSeekBarSensitivityX_ads);
		
		if (!mIsXYLocked_ads)
		{
			uiSeekBarSensitivityY_ads.setProgress(mEditingProfile.mAdsSensitivityY - (int)uiSeekBarSensitivityY_ads.getTag());
			initializeSeekBarZero(uiSeekBarSensitivityY_ads);
		}
		
		//ads acceleration
		uiSeekBarAccExponent_ads.setProgress(mEditingProfile.mAdsAccelExponent - (int)uiSeekBarAccExponent_ads.getTag());
		initializeSeekBarZero(uiSeekBarAccExponent_ads);
		
		//diagonal acceleration
		uiSeekBarDiagonalAccel_ads.setProgress(mEditingProfile.mAdsDiagonalAcceleration - (int)uiSeekBarDiagonalAccel_ads.getTag());
		initializeSeekBarZero(uiSeekBarDiagonalAccel_ads);	
		
		//deadzone
		switch(mEditingProfile.mAdsFlagDeadzoneShape)
		{
			// Same flag-to-position mapping as the hip tab: 0, 2 and 4 become 0, 1 and 2, and
			// anything else becomes 0.
			case 0:
				mIndexDeadzoneShape_ads = 0;
				break;
			case 2:
				mIndexDeadzoneShape_ads = 1;
				break;
			case 4:
				mIndexDeadzoneShape_ads = 2;
				break;
			default :
				mIndexDeadzoneShape_ads = 0;
		}
		
		uiButtonDeadzoneType_ads.setText(SensitivityFragment.DEADZONE_SHAPE_NAMES[mIndexDeadzoneShape_ads]);
		
		if(mDeadzoneFragment_ads != null)
			mDeadzoneFragment_ads.setupDeadzoneValues(mIndexDeadzoneShape_ads, mEditingProfile.mAdsDeadzoneX, mEditingProfile.mAdsDeadzoneY, mEditingProfile.mAdsDeadzone45);
		

		//ballistic
		if(mEditingProfile.mAdsBallisticsEnable)
		{
			// Same shape-to-position rule as hip, with shape 0 wrapping to position 5.
			mIndexCurveShape_ads = mEditingProfile.mAdsBallisticsShape - 1;
			if(mIndexCurveShape_ads < 0)
				mIndexCurveShape_ads = 5;
			
			if(mBallisticsFragment_ads != null)
				mBallisticsFragment_ads.setupCurveValues(mEditingProfile.mAdsBallisticsShape, mEditingProfile.mAdsBallisticsPoints);
		}
		else 
		{
			mIndexCurveShape_ads = 0;
			
			if(mBallisticsFragment_ads != null)
				mBallisticsFragment_ads.resetCurveValues();
		}
		
		if(mBallisticsFragment_ads != null)
			mBallisticsFragment_ads.initializeValues();
		uiImageViewCurveType_ads.setImageDrawable(CustomPickerView.ImagesCurve[mIndexCurveShape_ads]);
		
		
		// Refreshes the launch button text from the profile's stored value.
		updateUILaunchButton();
	}
	
	/**
	 * Save UI ads sensitivy value to profile<br>
	 * - uiSwitchAdsSame_ads : Switch for ads same as hip<br>
	 * - uiSeekBarAdsDelay_ads : SeekBar for ads delay<br>
	 * - mIsXYLocked_ads : ads xy locked<br> 
	 * - uiSeekBarSensitivityX_ads : SeekBar for change x axis sensitivity<br> 
	 * - uiSeekBarSensitivityY_ads : SeekBar for change y axis sensitivity<br>
	 * - uiSeekBarAccExponent_ads : SeekBar for acceleration exponent<br>
	 * - uiSeekBarDiagonalAccel_ads : SeekBar for acceleration diagonal<br>
	 * - mIndexDeadzoneShape_ads : index of deadzone<br>
	 * - mDeadzoneFragment_ads : DeadzoneFragment object<br>
	 * - mBallisticsFragment_ads : BallisticsFragment object<br>
	 */
	void saveSensitivityValue_ads()
	{
		// A checked "same" switch saves mAdsEnable as false.
		mEditingProfile.mAdsEnable = !uiSwitchAdsSame_ads.isChecked();
		
		mEditingProfile.mAdsFlagUnlock = !mIsXYLocked_ads;
		mEditingProfile.mAdsSensitivityX = (short)(uiSeekBarSensitivityX_ads.getProgress() + (int)uiSeekBarSensitivityX_ads.getTag());
		mEditingProfile.mAdsSensitivityY = (short)(uiSeekBarSensitivityY_ads.getProgress() + (int)uiSeekBarSensitivityY_ads.getTag());
		mEditingProfile.mAdsAccelExponent = (byte)(uiSeekBarAccExponent_ads.getProgress() + (int)uiSeekBarAccExponent_ads.getTag());
		mEditingProfile.mAdsDiagonalAcceleration = (byte)(uiSeekBarDiagonalAccel_ads.getProgress() + (int)uiSeekBarDiagonalAccel_ads.getTag());
		// The delay holder's progress plus tag 0 gives 0..800, stored as a short.
		mEditingProfile.mAdsDelay = (short)(uiSeekBarAdsDelay_ads.getProgress() + (int)uiSeekBarAdsDelay_ads.getTag());
		
		// deadzone shape
		switch(mIndexDeadzoneShape_ads)
		{
			case 1:
				mEditingProfile.mAdsFlagDeadzoneShape = 2;
				break;
			case 2:
				mEditingProfile.mAdsFlagDeadzoneShape = 4;
				break;
			default:
				mEditingProfile.mAdsFlagDeadzoneShape = 0;
		}
		
		if(mDeadzoneFragment_ads != null)
		{
			mEditingProfile.mAdsDeadzoneX = (byte)(mDeadzoneFragment_ads.uiSeekBarX.getProgress() + 1);
			mEditingProfile.mAdsDeadzoneY = (byte)(mDeadzoneFragment_ads.uiSeekBarY.getProgress() + 1);
			mEditingProfile.mAdsDeadzone45 = (byte)(mDeadzoneFragment_ads.uiSeekBar45.getProgress() + 1);
		}
		
		if(mBallisticsFragment_ads != null)
		{
			// As in the hip save, the ads curve is written only while its preview is shown.
			if(uiImageViewCurveType_ads.isShown())
			{
				int shape = mBallisticsFragment_ads.saveCurveValues(mEditingProfile.mAdsBallisticsPoints);
				if(shape < 0)
				{
					mEditingProfile.mAdsBallisticsEnable = false;
					mEditingProfile.mAdsBallisticsShape = 1;
				}
				else
				{
					mEditingProfile.mAdsBallisticsEnable = true;
					mEditingProfile.mAdsBallisticsShape = (byte)shape;
				}
			}
		}
	}
	
	/**
	 * update ads key button as profile value<br>
	 */
	void updateUILaunchButton()
	{
		// Converts the one-based stored value to the zero-based index that GetName expects,
		// together with the profile's console type.
		int index = mEditingProfile.mAdslaunchButton - 1;
		String buttonName = ControllerButton.BUTTONS.GetName(index, mEditingProfile.mConsoleType);
		uiButtonAdsLaunch_ads.setText(buttonName);
		
	}
	
	/**
	 * update ads launch buttons as profile value<br>
	 * 
	 */
	public void updateUILaunchButton_ads()
	{
		// Rebuilds the shared static title list so the launch picker lists names for the current
		// console type, in LAUNCH_BUTTONS_INDEX order. Picker position i therefore stands for
		// LAUNCH_BUTTONS_INDEX[i].
		CustomPickerView.sTitlesAdsLaunch.clear();
		for(byte buttIndex : SensitivityFragment.LAUNCH_BUTTONS_INDEX)
		{
			CustomPickerView.sTitlesAdsLaunch.add(ControllerButton.BUTTONS.GetName(buttIndex, mEditingProfile.mConsoleType));
		}
		
		// Same lookup as updateUILaunchButton, so the button text matches the titles just built.
		int index = mEditingProfile.mAdslaunchButton - 1;
		String buttonName = ControllerButton.BUTTONS.GetName(index, mEditingProfile.mConsoleType);
		
		uiButtonAdsLaunch_ads.setText(buttonName);
		
	}
	
	/**
	 * set ads launch button value to pickerview<br>
	 * 
	 */
	private void setPickerLaunchButton(WheelView pickerView, byte mAdslaunchButton)
	{
		// If the stored value matches no entry, the picker opens on the first item.
		int index = 0;
		for(int cnt = 0; cnt < SensitivityFragment.LAUNCH_BUTTONS_INDEX.length; cnt++)
		{
			// Compares against the one-based stored form: an entry of 4 matches a stored value of
			// 5.
			if(mAdslaunchButton == (byte)(SensitivityFragment.LAUNCH_BUTTONS_INDEX[cnt]+1))
			{
				index = cnt;
				break;
			}
		}
		// Selects the found position, so the wheel opens on the button currently stored in the
		// profile.
		pickerView.setCurrentItem(index);
	}
	
}
