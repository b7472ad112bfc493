/*
 * Hosts the profile editor screen. It has a tab strip that swaps a mapping table, a macro table or
 * a sensitivity editor into one subview container, a carousel of eight profile boxes for the
 * current group, and a slide-down menu with copy and clear actions. Button images for each console
 * sit in static drawable tables that all instances share, and the popup and sensitivity editor are
 * also static so they can be closed without an instance. Profile data lives in the Manager, which
 * this class edits and saves, and outcomes go to the host activity as action strings through
 * OnFragmentInteractionListener.
 */
package com.syvira.gamepademulator.gui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import java.lang.reflect.Field;

public class ProfileSegmentFragment extends Fragment implements ViewPager.OnPageChangeListener
{
	/**
	 * Name shown when the edit popup opened; on Done it is compared with the name the picker
	 * returns to decide whether to rename.
	 */
	private String mProfileName;
	/**
	 * Loaded into the edit popup from the editing profile, then overwritten with the picker's
	 * choice on Done and later passed to changeConsole if the dialog is confirmed.
	 */
	private byte mConsoleType;
	/**
	 * Both popup builders store their popup here and their dismiss listeners set it back to null,
	 * so closePopupwindow can reach whichever popup is open.
	 */
	public static PopupWindow sPopupWindow;

	public static final byte[] IMAGE_BUTTONS_LIST =
			{
					0,
					1,
					2,
					3,
					4,
					5,
					6,
					7,
					8,
					9,
					10,
					12,
					13,
					11,
					14,
					15,
					16,
					17,
					18,
					19,
					20,
					24,
					22,
					21,
					23,
					26
			};
	/**
	 * Read during class initialisation from MainActivity.sMainActivity, so that reference must
	 * already be set when this class is first loaded or every drawable table below fails to build.
	 */
	static final Resources sResources = MainActivity.sMainActivity.getResources();
	/**
	 * The console tables share one slot layout, given by the index comment beside each entry, so a
	 * single index picks the matching image for any console. The drawables are single shared
	 * objects, so a color filter set on one shows wherever that drawable is drawn until
	 * resetColorFilter clears it.
	 */
	static final Drawable[] ImagesPadButtPS3 =
			{
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_circle, null),// 0
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_cross, null),// 1
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_rectangle, null),// 2
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_triangle, null),// 3
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_l1, null), //4
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_l2, null), //5
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_r1, null), //6
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_r2, null), //7
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_select, null), //8
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_start, null), //9
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_ps, null), //10
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_up, null), //11
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_left, null), //12
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_down, null), //13
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_right, null), //14
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_l_press, null), //15
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_l_up, null), //16
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_l_left, null), //17
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_l_down, null), //18
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_l_right, null),//19
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_r_press, null), //20
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_r_up, null), //21
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_r_left, null), //22
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_r_down, null), //23
					ResourcesCompat.getDrawable(sResources, R.drawable.ps3_r_right, null) //24
			};
	/**
	 * Public and two entries longer than the other tables (27 against 25), so indexes 25 and 26
	 * are valid only in this table.
	 */
	public static final Drawable[] ImagesPadButtPS4 =
			{
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_circle, null),// 0
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_cross, null),// 1
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_rectangle, null),// 2
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_triangle, null),// 3
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_l1, null), //4
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_l2, null), //5
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_r1, null), //6
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_r2, null), //7
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_share, null), //8
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_option, null), //9
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_ps, null), //10
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_up, null), //11
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_left, null), //12
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_down, null), //13
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_right, null), //14
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_l_press, null), //15
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_l_up, null), //16
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_l_left, null), //17
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_l_down, null), //18
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_l_right, null),//19
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_r_press, null), //20
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_r_up, null), //21
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_r_left, null), //22
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_r_down, null), //23
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_r_right, null), //24
					ResourcesCompat.getDrawable(sResources, R.drawable.ps4_pad, null), //25
					ResourcesCompat.getDrawable(sResources, R.drawable.icon_turn_assist, null)//26
			};
	/**
	 * Same slot layout, except that entries 4 and 5 hold the l2 and l1 images and entries 6 and 7
	 * hold r2 and r1, the reverse of the PS tables.
	 */
	static final Drawable[] ImagesPadButtXBox360 =
			{
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_b, null),// 0
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_a, null),// 1
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_x, null),// 2
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_y, null),// 3
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_l2, null), //4
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_l1, null), //5
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_r2, null), //6
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_r1, null), //7
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_share, null), //8
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_option, null), //9
					ResourcesCompat.getDrawable(sResources, R.drawable.xbox360, null), //10
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_up, null), //11
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_left, null), //12
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_down, null), //13
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_right, null), //14
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_l_press, null), //15
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_l_up, null), //16
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_l_left, null), //17
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_l_down, null), //18
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_l_right, null),//19
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_r_press, null), //20
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_r_up, null), //21
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_r_left, null), //22
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_r_down, null), //23
					ResourcesCompat.getDrawable(sResources, R.drawable.x360_r_right, null) //24
			};
	/**
	 * Same slot layout as the Xbox 360 table, including its reversed order for entries 4 to 7.
	 */
	static final Drawable[] ImagesPadButtXBoxOne =
			{
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_b, null),// 0
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_a, null),// 1
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_x, null),// 2
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_y, null),// 3
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_l2, null), //4
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_l1, null), //5
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_r2, null), //6
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_r1, null), //7
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_share, null), //8
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_option, null), //9
					ResourcesCompat.getDrawable(sResources, R.drawable.xboxone, null), //10
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_up, null), //11
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_left, null), //12
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_down, null), //13
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_right, null), //14
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_l_press, null), //15
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_l_up, null), //16
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_l_left, null), //17
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_l_down, null), //18
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_l_right, null),//19
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_r_press, null), //20
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_r_up, null), //21
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_r_left, null), //22
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_r_down, null), //23
					ResourcesCompat.getDrawable(sResources, R.drawable.xone_r_right, null) //24
			};
	/**
	 * Walks all four tables and removes any tint, returning every shared drawable to its plain
	 * look.
	 */
	public static void resetColorFilter()
	{
		for (int i = 0; i < ImagesPadButtPS3.length; i++)
		{
			ImagesPadButtPS3[i].clearColorFilter();
		}
		for (int i = 0; i < ImagesPadButtPS4.length; i++)
		{
			ImagesPadButtPS4[i].clearColorFilter();
		}
		for (int i = 0; i < ImagesPadButtXBox360.length; i++)
		{
			ImagesPadButtXBox360[i].clearColorFilter();
		}
		for (int i = 0; i < ImagesPadButtXBoxOne.length; i++)
		{
			ImagesPadButtXBoxOne[i].clearColorFilter();
		}
	}
	/**
	 * Does nothing when no popup is open; dismissing also fires the popup's own dismiss listener,
	 * which clears the same field.
	 */
	public static void closePopupwindow()
	{
		if (sPopupWindow != null)
		{
			sPopupWindow.dismiss();
			sPopupWindow = null;
		}
	}

	/**
	 * Only drops the static reference; it commits no fragment transaction, so the next
	 * switchToSensitivityEditor builds a fresh editor.
	 */
	public static void closeSensitivityEditorFragment()
	{
		if (mSensitivityEditorFragment != null)
		{
			mSensitivityEditorFragment = null;
		}
	}

	/**
	 * Static, so one instance of this fragment can reuse an editor made by another. onCreateView,
	 * onPause and changeConsole all check it for null before using it.
	 */
	public static SensitivityEditorFragment mSensitivityEditorFragment;

	/**
	 * Set in onAttach and cleared in onDetach. The copy button and the carousel click handler
	 * check it for null before calling it.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * True while the slide-down menu is open or opening. The option item toggles it, and
	 * guiExitMenu resets it.
	 */
	private boolean mIsExpanded = false;
	private MappingTableFragment mMappingTableFragment;
	private MacroTableFragment mMacroTableFragment;
	/**
	 * The subview fragment last committed into fragment_subview. The switch methods compare
	 * against it to skip a redundant replace, and setSegmentsBackground uses it to pick the
	 * underlined tab.
	 */
	private Fragment mActiveFragment;
	private Button uiButtonMapping;
	private Button uiButtonMacro;
	private Button uiButtonSensitivity;
	private Button uiButtonCopyTo;
	private Button uiButtonClear;
	private ViewPagerAdapter mAdapter;
	/**
	 * The scroller that setViewPagerSpeed put into the pager.
	 */
	private FixedSpeedScroller mScroller;
	/**
	 * Cached root view. It is kept across onCreateView calls, so the tab fragments and the
	 * carousel are built once per instance.
	 */
	private View mView;
	private ViewGroup uiViewOuter;
	private ViewGroup uiViewInner;
	private ViewGroup uiContainer;
	private ProfileViewPager uiViewPager;
	private MenuItem uiMenuItemConsole;
	private MenuItem uiMenuItemProfileExpend;
	/**
	 * Index of the first visible page, as reported by onPageScrolled.
	 */
	private int mPosition;
	private final Manager mManager = Manager.getInstance();

	public ProfileSegmentFragment()
	{
		// Required empty public constructor
	}
	/**
	 * Creates the shared editor on first use, then replaces the subview only if the editor is not
	 * already shown, so tapping the active tab commits no transaction.
	 */
	private void switchToSensitivityEditor()
	{
		if (mSensitivityEditorFragment == null)
		{
			mSensitivityEditorFragment = new SensitivityEditorFragment();
		}
		if (mActiveFragment != mSensitivityEditorFragment)
		{
			// replace removes whatever fragment sits in fragment_subview, including the mapping
			// table that initializeValues added.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_subview, mSensitivityEditorFragment);
			ft.commit();
			mActiveFragment = mSensitivityEditorFragment;
			setSegmentsBackground();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called, and the two menu items that
		// guiUpdateTopToolbar reads stay null.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The first call inflates the view and builds the controls. Later calls keep the cached
		// view and only refresh the tab fragments that already exist, so they show profile changes
		// made while this screen was away.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.fragment_profile_segment, container, false);
			initializeControls();
			initializeValues();
		}
		else
		{
			if (mMappingTableFragment != null)
			{
				mMappingTableFragment.updateData();
			}
			if (mMacroTableFragment != null)
			{
				mMacroTableFragment.updateData();
			}
			if (mSensitivityEditorFragment != null)
			{
				mSensitivityEditorFragment.initializeValues();
			}
		}

		// Copy profile to
		uiButtonCopyTo = (Button) mView.findViewById(R.id.profile_item_button_copy_to);
		// setOnClickListener replaces any earlier listener, so attaching it again on each
		// onCreateView still leaves a single handler.
		uiButtonCopyTo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The menu is closed first so it is not left open behind the pushed search
				// fragment.
				mIsExpanded = false;
				guiExitMenu();
				if (mListener != null)
				{
					ProfileSearchTableFragment profileFragment = new ProfileSearchTableFragment();
					profileFragment.setupMode(null, 4);
					MainActivity.sMainActivity.stackToFragment(profileFragment);
				}
			}
		});
		// Clear profile
		uiButtonClear = (Button) mView.findViewById(R.id.profile_item_button_clear);
		uiButtonClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mIsExpanded = false;
				guiExitMenu();
				// clearProfile only shows a confirmation; the profile is deleted in that dialog's
				// positive button.
				clearProfile();
			}
		});

		// Runs on every onCreateView so the title follows renames made while this screen was away.
		setTitleBar();

		return mView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Throws at attach time if the host does not implement the interface, so mListener is
		// either null or a valid listener.
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MainActivity.sMainActivity.hideSoftKeyboard();
		// Because the editor field is static, this also runs for an editor made by another
		// instance. The editor's values are saved before the editing profile is saved, and only
		// after that is its view flag cleared.
		if (mSensitivityEditorFragment != null)
		{
			mSensitivityEditorFragment.saveSensitivityValue();
			mSensitivityEditorFragment.saveSensitivityValue_ads();
			Manager.getInstance().saveEditingProfile();
			mSensitivityEditorFragment.clearViewFlag();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
		// Leaving the editor releases the shared sensitivity editor, so it is not saved into the
		// next profile opened.
		MainActivity.sMainActivity.closeSensitivityEditorFragment();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.topbar_menu, menu);

		// The option item opens and closes the slide-down menu; guiUpdateTopToolbar sets its icon
		// from mIsExpanded.
		uiMenuItemProfileExpend = menu.findItem(R.id.tb_menu_option);
		uiMenuItemProfileExpend.setVisible(true);

		uiMenuItemConsole = menu.findItem(R.id.tb_menu_group_view);
		uiMenuItemConsole.setIcon(R.drawable.bar_keymander_gamepad);
		uiMenuItemConsole.setVisible(true);

		// Sets the icons as soon as the menu is inflated, because the menu may be rebuilt while
		// the slide-down panel is still open.
		guiUpdateTopToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			// Flips the flag first and then animates the inner panel by its own measured height.
			// Opening moves it from -h to 0, so with h at 300 pixels it starts fully above its
			// resting place and slides down into view. The outer backdrop appears when opening
			// starts and hides only when closing ends, so the panel is never shown without it.
			case R.id.tb_menu_option:
				MainActivity.sMainActivity.hideSoftKeyboard();
				mIsExpanded = !mIsExpanded;
				ObjectAnimator animator;
				// If the panel has not been laid out yet, h is 0 and the animation moves nothing.
				int h = uiViewInner.getMeasuredHeight();
				if (mIsExpanded)
				{
					animator = ObjectAnimator.ofFloat(uiViewInner, "translationY", -h, 0);
				}
				else
				{
					animator = ObjectAnimator.ofFloat(uiViewInner, "translationY", 0, -h);
				}
				animator.setDuration(200);
				animator.addListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
						if (mIsExpanded)
						{
							guiUpdateTopToolbar();
							uiViewOuter.setVisibility(View.VISIBLE);
							// While the menu is open, this fragment is registered for the
							// activity's back presses; closeUiViewOuter reports whether a press
							// closed the menu.
							MainActivity.sMainActivity.setBackPressFragment(ProfileSegmentFragment.this);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						if (!mIsExpanded)
						{
							guiUpdateTopToolbar();
							uiViewOuter.setVisibility(View.INVISIBLE);
							MainActivity.sMainActivity.setBackPressFragment(null);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{
					}
				});
				animator.start();
				break;
			// Closes the slide-down menu before opening the edit popup, so the popup does not
			// cover an open menu.
			case R.id.tb_menu_group_view:
				MainActivity.sMainActivity.hideSoftKeyboard();
				closeUiViewOuter();
				ProfileEdit();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void initializeControls()
	{

		// The backdrop starts hidden and the fragment starts unregistered for back presses, which
		// matches mIsExpanded being false.
		uiViewOuter = (ViewGroup) mView.findViewById(R.id.viewprofile_profiles_outer);
		uiViewInner = (ViewGroup) mView.findViewById(R.id.viewprofile_profiles_inner);
		uiViewOuter.setVisibility(View.INVISIBLE);
		MainActivity.sMainActivity.setBackPressFragment(null);

		uiViewPager = (ProfileViewPager) mView.findViewById(R.id.viewpager_profile);
		uiViewPager.setVisibility(View.INVISIBLE);
		uiContainer = (ViewGroup) mView.findViewById(R.id.viewprofile_profiles_container);
		// Touches anywhere in the container are forwarded to the pager, so the whole container
		// works as the swipe area, not just the pager's own bounds.
		uiContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return uiViewPager.dispatchTouchEvent(event);
			}
		});

		mAdapter = new ViewPagerAdapter();
		uiViewPager.setAdapter(mAdapter);
		// Keeps up to seven pages alive on each side. With eight pages, every page stays created,
		// and changes reach them through getItemPosition redraws rather than rebuilds.
		uiViewPager.setOffscreenPageLimit(7);
		uiViewPager.setPageTransformer(true, new ViewPageTransformer());
		uiViewPager.addOnPageChangeListener(this);
		// Must run after uiViewPager is found, because it puts a new scroller into that instance.
		// Each page change then takes 250 ms.
		setViewPagerSpeed(250);

		uiButtonMapping = (Button) mView.findViewById(R.id.button_segment_mapping);
		// A null transformation method shows the label's case as written instead of the button's
		// default all-caps form.
		uiButtonMapping.setTransformationMethod(null);
		uiButtonMapping.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				switchToMapping();
			}
		});

		uiButtonMacro = (Button) mView.findViewById(R.id.button_segment_macro);
		uiButtonMacro.setTransformationMethod(null);
		uiButtonMacro.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				switchToMacro();
			}
		});

		uiButtonSensitivity = (Button) mView.findViewById(R.id.button_segment_sensitivity);
		uiButtonSensitivity.setTransformationMethod(null);
		uiButtonSensitivity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				switchToSensitivityEditor();
			}
		});
		// Tapping the backdrop outside the panel closes the menu at once, without the slide
		// animation.
		uiViewOuter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MainActivity.sMainActivity.hideSoftKeyboard();
				guiExitMenu();
			}
		});
	}

	/**
	 * Adds the mapping table with add rather than replace, since the subview is empty on the first
	 * onCreateView. If the activity has no fragment_container, this does nothing, mActiveFragment
	 * stays null and no tab is underlined.
	 */
	private void initializeValues()
	{
		// Check that the activity is using the layout version with
		// the fragment_container FrameLayout
		if (getActivity().findViewById(R.id.fragment_container) != null)
		{
			mMappingTableFragment = new MappingTableFragment();

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_subview, mMappingTableFragment)
					.commit();

			mActiveFragment = mMappingTableFragment;
			setSegmentsBackground();
		}
	}

	private void setTitleBar()
	{
		String title = Manager.getInstance().mEditingProfile.mName;
		MainActivity.sMainActivity.setTopBarProfileTitle(title);
	}

	/**
	 * Same pattern as switchToSensitivityEditor: create the table once, and commit only when it is
	 * not already active.
	 */
	private void switchToMapping()
	{
		if (mMappingTableFragment == null)
		{
			mMappingTableFragment = new MappingTableFragment();
		}
		if (mActiveFragment != mMappingTableFragment)
		{
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_subview, mMappingTableFragment);
			ft.commit();
			mActiveFragment = mMappingTableFragment;
			setSegmentsBackground();
		}
	}

	/**
	 * Same pattern for the macro table, which is not created until its tab is first tapped.
	 */
	private void switchToMacro()
	{
		if (mMacroTableFragment == null)
		{
			mMacroTableFragment = new MacroTableFragment();
		}
		if (mActiveFragment != mMacroTableFragment)
		{
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_subview, mMacroTableFragment);
			ft.commit();
			mActiveFragment = mMacroTableFragment;
			setSegmentsBackground();
		}
	}
	/**
	 * Each branch sets all three buttons, so the old underline is cleared when the new one is
	 * drawn. The checks run in the order mapping, sensitivity, macro.
	 */
	private void setSegmentsBackground()
	{
		if (mActiveFragment == mMappingTableFragment)
		{
			uiButtonMapping.setBackgroundResource(R.drawable.green_underline);
			uiButtonMacro.setBackgroundColor(getResources().getColor(R.color.appBackground));
			uiButtonSensitivity.setBackgroundColor(getResources().getColor(R.color.appBackground));

		}
		else if (mActiveFragment == mSensitivityEditorFragment)
		{
			uiButtonMapping.setBackgroundColor(getResources().getColor(R.color.appBackground));
			uiButtonMacro.setBackgroundColor(getResources().getColor(R.color.appBackground));
			uiButtonSensitivity.setBackgroundResource(R.drawable.green_underline);
		}
		else if (mActiveFragment == mMacroTableFragment)
		{
			uiButtonMapping.setBackgroundColor(getResources().getColor(R.color.appBackground));
			uiButtonMacro.setBackgroundResource(R.drawable.green_underline);
			uiButtonSensitivity.setBackgroundColor(getResources().getColor(R.color.appBackground));
		}
	}
	/*****
	 * ControlBar
	 *****/
	private void guiUpdateTopToolbar()
	{
		// Every console case sets the same icon, and a console type that matches no case leaves
		// the icon unchanged. Both menu items are used without a null check, so this must not run
		// before onCreateOptionsMenu.
		ActionBar ab = MainActivity.sMainActivity.getSupportActionBar();
		if (ab != null)
		{
			final byte console = Manager.getInstance().mEditingProfile.mConsoleType;
			switch (console)
			{
				case Profile.CONSOLE_PS3:
					uiMenuItemConsole.setIcon(R.drawable.bar_keymander_gamepad);
					break;
				case Profile.CONSOLE_XBOX360:
					uiMenuItemConsole.setIcon(R.drawable.bar_keymander_gamepad);
					break;
				case Profile.CONSOLE_XBOXONE:
					uiMenuItemConsole.setIcon(R.drawable.bar_keymander_gamepad);
					break;
				case Profile.CONSOLE_PS4:
					uiMenuItemConsole.setIcon(R.drawable.bar_keymander_gamepad);
					break;
			}
		}

		if (mIsExpanded)
		{
			uiMenuItemProfileExpend.setIcon(R.drawable.bar_expand_focus);
		}
		else
		{
			uiMenuItemProfileExpend.setIcon(R.drawable.bar_expand);
		}
	}

	/**
	 * Writes the new console into the editing profile, then rebuilds each tab that already exists
	 * in a fixed order. For the mapping table, the list is prepared and the console image set
	 * before the mapping is set up and the table refreshed; for the macro table, the button images
	 * are set up before the refresh. The toolbar is updated and the profile saved last, so the
	 * change is stored at once.
	 */
	void changeConsole(byte console)
	{
		Profile profile = Manager.getInstance().mEditingProfile;
		profile.mConsoleType = console;

		if (mMappingTableFragment != null)
		{
			MappingTableContent.prepareList(0);
			mMappingTableFragment.setConsoleImage();
			MappingTableContent.setupMapping();
			mMappingTableFragment.updateData();
		}

		if (mMacroTableFragment != null)
		{
			MacroTableContent.setupButtImages();
			mMacroTableFragment.updateData();
		}

		if (mSensitivityEditorFragment != null)
		{
			mSensitivityEditorFragment.initializeValues();
		}

		guiUpdateTopToolbar();
		Manager.getInstance().saveEditingProfile();
	}
	/**
	 * Refreshes only the mapping table. It runs after a popup closes and after a confirmed console
	 * change.
	 */
	void updateBackground()
	{
		if (mMappingTableFragment != null)
		{
			mMappingTableFragment.updateData();
		}
	}

	/**
	 * Builds a full-screen popup for renaming the profile and changing its console. Cancel and
	 * Done both hide the keyboard and close through popupDelayDismiss. On Done, a console value of
	 * -1 from the picker skips both the rename and the console change; a rename is applied at
	 * once, while a console change waits for the user to confirm an alert dialog.
	 */
	private void ProfileEdit()
	{
		final CustomPickerView pickerView = new CustomPickerView(getContext());
		sPopupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		sPopupWindow.setOutsideTouchable(true);
		sPopupWindow.setFocusable(true);
		// An empty BitmapDrawable background is set so that setOutsideTouchable takes effect and a
		// touch outside the content dismisses the popup.
		sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				sPopupWindow = null;
			}
		});

		pickerView.setupTitle(CustomPickerView.sResources.getString(R.string.text_popup_configprofile));
		mConsoleType = mManager.mEditingProfile.mConsoleType;
		// When a box is selected, the name comes from that profile's entry in the group; otherwise
		// it comes from the editing profile.
		mProfileName = (mManager.mCurrentProfileIndex >= 0) ? mManager.mEditingGroup.mProfiles[mManager.mCurrentProfileIndex].mName : mManager.mEditingProfile.mName;
		pickerView.setConsoleType(mConsoleType);
		pickerView.setPickerView(CustomPickerView.PickerViewType.PROFILE_EDIT);
		pickerView.setConsoleButton(mConsoleType);
		pickerView.setProfileName(mProfileName);
		pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickerView.hideSoftKeyboard();
				popupDelayDismiss();
			}
		});
		pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String profileName = pickerView.getProfileName();
				mConsoleType = pickerView.getConsoleButton();
				pickerView.hideSoftKeyboard();
				popupDelayDismiss();
				if (mConsoleType != -1)
				{
					if (mProfileName != profileName)
					{
						saveProfileName(profileName);
						setTitleBar();
					}
					// Compared with the stored console, not with the one captured when the popup
					// opened, so picking the current console again shows no dialog.
					if (mConsoleType != Manager.getInstance().mEditingProfile.mConsoleType)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
						alertDialogBuilder.setTitle(R.string.dialog_alert);
						alertDialogBuilder.setMessage(R.string.message_change_gametype);
						alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});
						alertDialogBuilder.setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Cancelling the dialog leaves the console as it was, but any
								// rename made above has already been applied.
								changeConsole(mConsoleType);
								setTitleBar();
								updateBackground();
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
			}

		});
		sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Renames only when a profile is selected; with mCurrentProfileIndex below 0 nothing changes.
	 * The name goes through a 32-byte UTF-8 buffer and back, so the stored name is limited to what
	 * that buffer holds. The group entry and the editing profile then get the same resulting
	 * string.
	 */
	private void saveProfileName(String str)
	{
		String name = str;
		final int currentProfileIndex = mManager.mCurrentProfileIndex;
		if (currentProfileIndex >= 0)
		{
			byte[] bytes = new byte[32];
			ExtConverter.UTF8GetBytes(name, bytes, 0, 32);
			name = ExtConverter.ToUTF8String(bytes, 0, 32);
			mManager.mEditingGroup.mProfiles[currentProfileIndex].mName = name;
			mManager.mEditingProfile.mName = name;
		}
	}
	/**
	 * The Handler is bound to the calling thread's looper, so 100 ms later the popup is closed on
	 * that thread and then the mapping table is refreshed.
	 */
	void popupDelayDismiss()
	{
		Handler mHandlerAutoLunch = new Handler();
		mHandlerAutoLunch.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				ProfileSegmentFragment.closePopupwindow();
				updateBackground();
			}
		}, 100);
	}

	/**
	 * Closes the menu at once, without the slide animation, and clears the back-press registration
	 * and the expand icon.
	 */
	private void guiExitMenu()
	{
		mIsExpanded = false;
		uiViewOuter.setVisibility(View.INVISIBLE);
		MainActivity.sMainActivity.setBackPressFragment(null);
		guiUpdateTopToolbar();
	}

	/*****
	 * ViewPager
	 ****/
	@Override
	public void onPageSelected(final int position)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		mPosition = position;
	}


	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Uses reflection to replace ViewPager's private mScroller field with a FixedSpeedScroller
	 * that has an accelerating interpolator, so every page change takes the given duration. If the
	 * field cannot be found or set, the exception is swallowed and the pager keeps its default
	 * scroller.
	 */
	private void setViewPagerSpeed(int duration)
	{
		try
		{
			final Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
			mScrollerField.setAccessible(true);
			mScroller = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
			mScrollerField.set(uiViewPager, mScroller);
			mScroller.setFixedDuration(duration);

		}
		catch (NoSuchFieldException | IllegalAccessException e)
		{
			// keep the default scroller
		}
	}

	/**
	 * Passes the centred page index to Manager.setCurrent as the box index in the current group.
	 * The carousel click handler then reads mCurrentProfileIndex to tell an empty box from a
	 * filled one.
	 */
	private void setEditingProfile()
	{
		final int box_index = uiViewPager.getCurrentItem();
		mManager.setCurrent(mManager.mCurrentGroupIndex, box_index);
	}

	/**
	 * Shown when an empty box is tapped: a bottom popup that picks a console for a new profile.
	 * The picker's first wheel position is cast straight to a console type byte, so the wheel
	 * order must match the Profile console constants.
	 */
	private void prepareEditProfile()
	{
		/* Device pop up menu to pick up model */
		final CustomPickerView pickerView = new CustomPickerView(getContext());
		final PopupWindow popupWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				sPopupWindow = null;
			}
		});
		sPopupWindow = popupWindow;

		/* Exit */
		pickerView.setupTitle(CustomPickerView.sResources.getString(R.string.dialog_profile_new));
		pickerView.setType(CustomPickerView.CustomPickerType.CONSOLE);
		pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProfileSegmentFragment.closePopupwindow();
			}
		});

		/* Done */
		pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final byte consoleType = (byte) pickerView.uiPickerFirst.getCurrentItem();
				createProfile(consoleType);
				ProfileSegmentFragment.closePopupwindow();
			}
		});

		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Starts from the default profile for the chosen console; a type that matches no case leaves
	 * the profile as the constructor made it. The box index is passed plus one, the same offset
	 * that clearProfile removes with mHotkey - 1 to map a profile back to its page.
	 */
	private void createProfile(byte consoleType)
	{
		Profile profile = new Profile();
		switch (consoleType)
		{
			case Profile.CONSOLE_PS3:
				profile.GetDefaultPs3Profile();
				break;
			case Profile.CONSOLE_XBOX360:
				profile.GetDefaultXbox360Profile();
				break;
			case Profile.CONSOLE_XBOXONE:
				profile.GetDefaultXboxOneProfile();
				break;
			case Profile.CONSOLE_PS4:
				profile.GetDefaultPs4Profile();
				break;
		}

		profile.mName = "Profile";
		mManager.mCurrentProfileIndex = mManager.mEditingGroup.AddProfile(profile, (byte) (mManager.mCurrentProfileBoxIndex + 1));
		// Fills the Manager's editing profile by parsing the new profile's structure, then marks
		// and redraws that box in the carousel.
		mManager.mEditingProfile.ParseStructure(profile.GetUpdatedStructure());

		guiUpdateCurrentItem();
	}


	private void clearProfile()
	{
		/*
		* AlertDialog for clearing the profile
		*/
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
		alertDialogBuilder.setTitle(R.string.dialog_clear_profile);
		alertDialogBuilder.setMessage(R.string.message_clear_profile);

		alertDialogBuilder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The group's startup ID is read before and after the delete, because deleting can
				// change it. If it moved to a valid profile, that profile's page is marked for
				// redraw; for example, a profile with hotkey 3 maps to page 2.
				final Group group = mManager.mEditingGroup;

				final byte startupIDCurrent = group.mStartupID;
				group.DeleteProfile(mManager.mCurrentProfileIndex);
				mManager.mCurrentProfileIndex = -1;
				final byte startUpIDChanged = group.mStartupID;

				/* If StartUp changed, just make it to show change */
				if ((startupIDCurrent != startUpIDChanged) && (startUpIDChanged >= 0) && (startUpIDChanged < group.mProfileAmount))
				{
					int index = (group.mProfiles[startUpIDChanged].mHotkey - 1);
					mAdapter.mArrayIsChanged[index] = true;
				}

				dialog.cancel();

				// After the profile is deleted, the host receives ACTION_COPY_BACK.
				mListener.onFragmentInteraction("ACTION_COPY_BACK");
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * ===========================================================================
	 * PRIVATE CLASS & METHOD
	 * ========================================================================
	 */
	private void guiUpdateCurrentItem()
	{
		// Box indexes outside the adapter's eight pages are ignored. The refresh is posted to run
		// after this call returns: notifyDataSetChanged makes the pager call getItemPosition for
		// each page, which redraws marked pages and clears their flags, and setCurrentItem then
		// jumps to the box without animation.
		final int position = mManager.mCurrentProfileBoxIndex;
		if ((position >= 0) && (position < mAdapter.mArrayIsChanged.length))
		{
			mAdapter.mArrayIsChanged[position] = true;
			new Handler().post(new Runnable()
			{
				@Override
				public void run()
				{
					mAdapter.notifyDataSetChanged();
					uiViewPager.setCurrentItem(position, false);
				}
			});
		}
	}

	/**
	 * Shrinks and pulls in the side pages so neighbouring profile boxes peek in beside the centred
	 * one.
	 */
	class ViewPageTransformer implements ViewPager.PageTransformer
	{
		private static final float SCALE_REMAIN = 0.5f;
		private static final float SCALE_MIN = 0.5f;

		/**
		 * Pages one or more positions away sit at half size, shifted toward the centre by a
		 * quarter of ww, where ww is 90% of the page width. Between those limits, scale and shift
		 * change linearly: with a width of 400, ww is 360, and at position 0.4 the scale is 1 -
		 * 0.5 * 0.4 = 0.8 and the shift is -360 * 0.25 * 0.4 = -36 pixels. At position -1 the
		 * middle formula gives the same +0.25 ww as the left branch, so pages move smoothly at the
		 * edges.
		 */
		public void transformPage(View view, float position)
		{
			int w = view.getWidth();// Size of view
			int ww = w * 9 / 10;
			if (position <= -1.0f)
			{
				// left page
				view.setTranslationX(ww * SCALE_REMAIN / 2);
				view.setScaleX(SCALE_MIN);
				view.setScaleY(SCALE_MIN);
			}
			else if (position < 1.0f) // (-1, 1)
			{
				// center page
				view.setTranslationX(-ww * SCALE_REMAIN / 2 * position);
				float shrink = SCALE_REMAIN * position; //[-scale_remain, scale_remain]
				// Both branches give 1 minus the size of shrink, so a page the same distance to
				// the left or right gets the same scale.
				if (position < 0)
				{// left
					view.setScaleX(1 + shrink);
					view.setScaleY(1 + shrink);
				}
				else
				{
					view.setScaleX(1 - shrink);
					view.setScaleY(1 - shrink);
				}
			}
			else
			{
				// right page
				view.setTranslationX(-ww * SCALE_REMAIN / 2);
				view.setScaleX(SCALE_MIN);
				view.setScaleY(SCALE_MIN);
			}
		}
	}

	/**
	 * One carousel page. It inflates the profile box layout into itself and sizes the box from the
	 * AppDimen carousel dimensions; mIndex is the page it currently shows and is set again on each
	 * getView.
	 */
	class ItemView extends RelativeLayout
	{
		ProfileBoxView uiBox;
		int mIndex;

		public ItemView(Context context)
		{
			super(context);
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.pager_item_profile, this);
			{
				uiBox = (ProfileBoxView) findViewById(R.id.profilebox_pager_item);
				ViewGroup.LayoutParams params = uiBox.getLayoutParams();
				params.width = (int) AppDimen.sCarouselProfileWidth;
				params.height = (int) AppDimen.sCarouselProfileHeight;
				uiBox.setLayoutParams(params);
			}
		}
	}

	/**
	 * Always has eight pages, one for each box. mArrayIsChanged marks pages whose box must be
	 * redrawn on the next notifyDataSetChanged.
	 */
	class ViewPagerAdapter extends RecyclerPagerAdapter
	{
		/**
		 * getCount is called while this field is initialised; it returns a constant and reads no
		 * adapter state, so the array is sized correctly.
		 */
		boolean[] mArrayIsChanged = new boolean[getCount()];

		@Override
		public View getView(int position, View view, ViewGroup container)
		{
			// Reuses the recycled ItemView when one is passed in and creates one otherwise, then
			// redraws it because the page index may differ.
			ItemView itemView = (ItemView) view;
			if (itemView == null)
			{
				itemView = new ItemView(container.getContext());
			}
			itemView.mIndex = position;
			drawItem(itemView);
			return itemView;
		}

		@Override
		public int getCount()
		{
			return 8;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Returns the superclass's position unchanged so the pager keeps the page object.
			// Marked pages are redrawn in place here instead of being recreated.
			int resultPosition = super.getItemPosition(object);
			ItemView itemView = (ItemView) object;
			if (mArrayIsChanged[itemView.mIndex])
			{
				drawItem(itemView);
				mArrayIsChanged[itemView.mIndex] = false;
			}
			return resultPosition;
		}

		/**
		 * Reads the group's profile map to find which profile sits in this box. Map values 0 to 7
		 * pick a profile; any other value, or a page past the end of the map, shows an empty box.
		 * The hotkey label runs from F1 on page 0 to F8 on page 7, and each draw replaces the
		 * box's click listener.
		 */
		private void drawItem(final ItemView itemView)
		{
			final int index = itemView.mIndex;
			final ProfileBoxView pf = itemView.uiBox;
			final int group_index = mManager.mCurrentGroupIndex;
			Group group = mManager.mListGroup.get(group_index);
			int[] map = group.getProfilesMapArray();
			if ((index >= 0) && (index < map.length))
			{
				if ((map[index] >= 0) && (map[index] < 8))
				{
					pf.setProfile(group.mProfiles[map[index]], group_index, map[index], String.format("Group %d", group_index));
				}
				else
				{
					pf.setProfile(null, -1, -1, "");
				}
			}
			else
			{
				pf.setProfile(null, -1, -1, "");
			}

			pf.setHotkey(String.format("F%d", index + 1));

			pf.uiLayoutInner.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only the centred page reacts; tapping a side page does nothing. An empty box
					// opens the new-profile popup, while a filled one asks the host to open the
					// segment editor and switches to portrait.
					if (index == uiViewPager.getCurrentItem())
					{
						setEditingProfile();
						if (mManager.mCurrentProfileIndex < 0)
						{
							prepareEditProfile();
						}
						else
						{
							if (mListener != null)
							{
								mListener.onFragmentInteraction("ACTION_PROFILE_SEGMENT");
								MainActivity.sMainActivity.setCurrentOrientationPortrait();
							}
						}
					}
				}
			});
		}

	}

	/**
	 * Back-press handler: closes the menu and returns true when it was open, so the caller knows
	 * the press was used, and returns false otherwise.
	 */
	public boolean closeUiViewOuter()
	{
		boolean handled = false;
		if (mIsExpanded)
		{
			guiExitMenu();
			handled = true;
		}
		return handled;
	}
}
