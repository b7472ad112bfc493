/*
 * Shows the eight hotkey slots (F1 to F8) of the current group as a paging carousel and lets the
 * user create, rename, re-cover, delete or mark as startup the profile in the centred slot. Most
 * of the shared state lives in the Manager singleton: when paging settles, setEditingProfile
 * pushes the pager position into it, and the edit actions then read and change its current group
 * and profile indices. After each change the affected slot is flagged in the adapter's
 * mArrayIsChanged and guiUpdateCurrentItem posts a refresh, so only flagged pages are redrawn. A
 * toolbar toggle slides down a menu panel with copy, download and clear actions for the whole
 * group. The host activity must implement OnFragmentInteractionListener and receives action
 * strings for work done outside this fragment.
 */
package com.syvira.gamepademulator.gui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.syvira.gamepademulator.AppDimen;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.core.Cover;
import com.syvira.gamepademulator.core.DeviceSystem;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.UUID;

public class ProfilesCarouselFragment extends Fragment implements ViewPager.OnPageChangeListener
{
	/**
	 * Request code that changeCover sends with the gallery pick; onActivityResult handles only
	 * results carrying this code.
	 */
	private static final int RESULT_LOAD_IMG = 100;

	private OnFragmentInteractionListener mListener;
	private View mView;
	private final Manager mManager = Manager.getInstance();
	private ViewPagerAdapter mAdapter;
	/**
	 * Page index last reported by onPageScrolled; onPageSelected uses it as the base when it skips
	 * an extra page on a fast fling.
	 */
	private int mPosition;
	/**
	 * Set in setViewPagerSpeed, where it replaces the pager's own scroller so page changes take a
	 * fixed duration.
	 */
	private FixedSpeedScroller mScroller;

	/**
	 * uiContainer passes its touches on to the pager, and uiViewOuter/uiViewInner form the
	 * slide-down group menu.
	 */
	private ViewGroup uiContainer;
	private ViewGroup uiViewOuter;
	private ViewGroup uiViewInner;
	private ProfileViewPager uiViewPager;

	/**
	 * True while the group menu is open; the toolbar option toggles it and guiExitMenu clears it.
	 */
	private boolean mIsExpanded = false;
	private MenuItem uiMenuItemProfileEdit;
	private MenuItem uiMenuItemGroupUpload;

	/**
	 * Static, so it is shared by every instance and holds at most one picker at a time; it is
	 * cleared both by closePopupwindow and by the popup's own dismiss listener.
	 */
	public static PopupWindow sPopupWindow;

	/**
	 * Nulls the field after dismissing, so a second call, or a call after the user has already
	 * dismissed the popup, does nothing.
	 */
	public static void closePopupwindow()
	{
		if (sPopupWindow != null)
		{
			sPopupWindow.dismiss();
			sPopupWindow = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_profiles_carousel, container, false);
		// Controls must be set up first, because initializeValues reaches guiUpdateCurrentItem,
		// which uses mAdapter and uiViewPager.
		initializeControls();
		initializeValues();
		return mView;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		} else
		{
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Every listener call in this class checks for null, so after detach those actions are
		// skipped.
		mListener = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.topbar_menu, menu);

		uiMenuItemProfileEdit = menu.findItem(R.id.tb_menu_option);
		uiMenuItemGroupUpload = menu.findItem(R.id.tb_menu_group_view);

		uiMenuItemGroupUpload.setIcon(R.drawable.bar_upload);
		uiMenuItemGroupUpload.setVisible(true);

		// The icon update needs uiMenuItemProfileEdit, so it can only run after the lookup above.
		guiUpdateTopToolbar();
		uiMenuItemProfileEdit.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
		case R.id.tb_menu_group_view:
			if (null != mListener)
			{
				// The menu is closed before control passes to the host for the upload of the
				// current group.
				closeUiViewOuter();
				mListener.onFragmentInteraction("ACTION_GROUP_UPLOAD", mManager.mCurrentGroupIndex);
			}
			result = true;
			break;
		case R.id.tb_menu_option:
			// The flag is flipped before the animation is built, so the start and end callbacks
			// below read the new state.
			mIsExpanded = !mIsExpanded;

			// The panel's measured height is the slide distance: expanding moves it from -height
			// down to 0, and collapsing moves it back up from 0 to -height.
			final int height = uiViewInner.getMeasuredHeight();

			ObjectAnimator animation;
			if (mIsExpanded)
			{
				// Syncs Manager to the page under the pager before the menu opens.
				setEditingProfile();
				animation = ObjectAnimator.ofFloat(uiViewInner, "translationY", -height, 0);
			} else
			{
				animation = ObjectAnimator.ofFloat(uiViewInner, "translationY", 0, -height);
			}
			animation.setDuration(200);
			animation.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					// When expanding, the outer panel is shown at the start so the slide is
					// visible, this fragment is registered for back presses and the screen is
					// locked to portrait.
					if (mIsExpanded)
					{
						guiUpdateTopToolbar();
						uiViewOuter.setVisibility(View.VISIBLE);
						MainActivity.sMainActivity.setBackPressFragment(ProfilesCarouselFragment.this);
						MainActivity.sMainActivity.setCurrentOrientationPortrait();
					}
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					// When collapsing, the panel is hidden only at the end so it stays visible
					// while sliding away; the orientation rule for the current slot then applies
					// again.
					if (!mIsExpanded)
					{
						guiUpdateTopToolbar();
						uiViewOuter.setVisibility(View.INVISIBLE);
						MainActivity.sMainActivity.setBackPressFragment(null);
						setCurrentOrientation();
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
			animation.start();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The current slot is synced first, so that guiMayLandscapePresent tests the slot that is
		// really shown.
		setEditingProfile();
		guiMayLandscapePresent(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	private void guiUpdateTopToolbar()
	{
		final ActionBar actionbar = MainActivity.sMainActivity.getSupportActionBar();
		if (null != actionbar)
		{
			// The expanded state is shown by swapping the option icon.
			if (mIsExpanded)
				uiMenuItemProfileEdit.setIcon(R.drawable.bar_expand_focus);
			else
				uiMenuItemProfileEdit.setIcon(R.drawable.bar_expand);
		}
	}

	private void guiMayLandscapePresent(int orientation)
	{
		// A negative profile index means the current slot is empty; only an occupied slot in
		// landscape makes the host switch to its landscape view.
		if (0 <= mManager.mCurrentProfileIndex)
		{
			switch (orientation)
			{
			case Configuration.ORIENTATION_LANDSCAPE:
				if (null != mListener)
					mListener.onFragmentInteraction("ACTION_LANDSCAPE");
				break;
			default:
				break;
			}
		}
	}

	public void setCurrentOrientation()
	{
		// An empty slot keeps the screen in portrait. An occupied slot follows the sensor, and if
		// the device is already in landscape the host is told right away instead of waiting for a
		// configuration change.
		if (0 > mManager.mCurrentProfileIndex)
		{
			MainActivity.sMainActivity.setCurrentOrientationPortrait();
		} else
		{
			MainActivity.sMainActivity.setCurrentOrientationSensor();
			guiMayLandscapePresent(MainActivity.sMainActivity.getCurrentOrientation());
		}
	}

	private void initializeControls()
	{
		uiViewPager = (ProfileViewPager) mView.findViewById(R.id.viewpager_profile);
		uiContainer = (ViewGroup) mView.findViewById(R.id.viewgroup_profiles_container);
		uiViewOuter = (ViewGroup) mView.findViewById(R.id.viewgroup_profiles_outer);
		uiViewInner = (ViewGroup) mView.findViewById(R.id.viewgroup_profiles_inner);

		// The view starts collapsed with no back-press handler, even when it is recreated while
		// the menu was open.
		mIsExpanded = false;
		uiViewOuter.setVisibility(View.INVISIBLE);
		MainActivity.sMainActivity.setBackPressFragment(null);

		// Touches on the wider container are passed to the pager, so swipes beside the centred
		// page still move the carousel.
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

		// A pager keeps this many pages on each side of the current one, so with eight pages every
		// page stays attached and the transformer can scale all visible neighbours.
		uiViewPager.setOffscreenPageLimit(7);
		// Passing true makes the pager draw its pages in reverse order.
		uiViewPager.setPageTransformer(true, new ViewPageTransformer());

		uiViewPager.addOnPageChangeListener(this);
		// Each page change scrolls for 250 ms, through the scroller installed by reflection.
		setViewPagerSpeed(250);

		Button buttonGroupCopy = (Button) mView.findViewById(R.id.button_group_copy);
		buttonGroupCopy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every menu button closes the menu first, without animation, and then acts.
				guiExitMenu();
				if (null != mListener)
					mListener.onFragmentInteraction("ACTION_COPY_GROUP");
			}
		});

		Button buttonGroupDownload = (Button) mView.findViewById(R.id.button_group_download);
		buttonGroupDownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				guiExitMenu();
				if (null != mListener)
					guiPopupDownloadCurrent();
			}
		});

		Button buttonGroupClear = (Button) mView.findViewById(R.id.button_group_clear);
		buttonGroupClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				guiExitMenu();
				if (null != mListener)
					guiPopupClearCurrent();
			}
		});

		// A tap on the dimmed area around the panel closes the menu.
		uiViewOuter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				guiExitMenu();
			}
		});
	}

	private void initializeValues()
	{
		// Group 0 gets its own fixed title; any other group's number is formatted into the title
		// string.
		if (0 == mManager.mCurrentGroupIndex)
		{
			MainActivity.sMainActivity.setTopBarUpperCase(R.string.title_profiles_current);
		} else
		{
			MainActivity.sMainActivity.setTopBarTitle(String.format(getString(R.string.title_profiles_group),
					mManager.mCurrentGroupIndex));
		}

		guiUpdateCurrentItem();

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Holds the left-hand page of the pair being scrolled between, which is the lower index of
		// the two.
		mPosition = position;
	}

	/**
	 * On a fast fling, moves one page beyond the selection. For example, when flinging from page 3
	 * towards page 4, onPageScrolled reports 3, so a speed below -1800 jumps to 3 + 2 = 5. When
	 * flinging from 3 towards 2 it reports 2, so a speed above 1800 jumps to 2 - 1 = 1; this
	 * backward skip is not done from page 0.
	 */
	@Override
	public void onPageSelected(int position)
	{
		// on a fast fling, move one page further in the fling direction
		if (uiViewPager.getSpeed() < -1800)
		{
			uiViewPager.setCurrentItem(mPosition + 2);
			// The speed is reset so the selection caused by setCurrentItem does not skip again.
			uiViewPager.setSpeed(0);
		} else if (uiViewPager.getSpeed() > 1800 && mPosition > 0)
		{
			uiViewPager.setCurrentItem(mPosition - 1);
			uiViewPager.setSpeed(0);
		}
	}

	/**
	 * Syncing only when the pager is idle keeps intermediate pages passed during a swipe or skip
	 * out of Manager.
	 */
	@Override
	public void onPageScrollStateChanged(int state)
	{
		// set editing and current profile ONLY to non-scrolling state
		if (state == ViewPager.SCROLL_STATE_IDLE)
		{
			setEditingProfile();
			setCurrentOrientation();
		}
	}

	/**
	 * Decodes the picked image and stores it as the current profile's cover, then mirrors the
	 * cover ids into the editing profile and redraws the slot.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK && null != data)
			{
				Uri imageUri = data.getData();
				InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
				Bitmap selectedImage;
				try
				{
					// The stream is closed in the finally block even if decoding throws.
					selectedImage = BitmapFactory.decodeStream(imageStream);
				} finally
				{
					if (null != imageStream)
						imageStream.close();
				}

				if (0 <= mManager.mCurrentProfileIndex)
				{
					Profile profile = mManager.mEditingGroup.mProfiles[mManager.mCurrentProfileIndex];
					// coverIndex chooses the branch below: 0 means a new cover is made, and a
					// negative value means the existing cover is overwritten in place.
					int coverIndex = 0;

					Cover cover = mManager.GetCover(profile.mPictureId, profile.mCoverGuid);
					if (null != cover)
					{
						coverIndex = -1;
					}

					// If the profile already has a cover, its ids are cleared and FindCoverProfile
					// decides the branch: a result of 0 or more makes a new cover, and a negative
					// result reuses the existing one.
					if (0 > coverIndex)
					{
						profile.mPictureId = 0;
						profile.mCoverGuid = Cover.EMPTY_UUID;
						if (null != cover)
						{
							coverIndex = mManager.FindCoverProfile(cover.mPictureId, cover.mGuid);
						}
					}

					// A new cover gets picture id 0 and a random GUID, is added to Manager's cover
					// list and is linked to the profile by that GUID.
					if (0 <= coverIndex)
					{
						cover = new Cover();
						cover.mPictureId = 0;
						cover.mGuid = UUID.randomUUID();
						cover.saveImageFile(selectedImage);
						mManager.mListCover.add(cover);
						profile.mPictureId = 0;
						profile.mCoverGuid = cover.mGuid;
					} else
					{
						// Overwriting keeps the cover's ids, so the profile is re-linked with the
						// same values that were cleared above.
						cover.saveImageFile(selectedImage);
						profile.mPictureId = cover.mPictureId;
						profile.mCoverGuid = cover.mGuid;
					}

					// Copied so that the editing profile matches the stored profile whichever
					// branch ran.
					mManager.mEditingProfile.mPictureId = cover.mPictureId;
					mManager.mEditingProfile.mCoverGuid = cover.mGuid;

					guiUpdateCurrentItem();
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Uses reflection to swap the pager's private scroller for a FixedSpeedScroller with the given
	 * duration; if the field cannot be found or set, the exception is caught and the pager keeps
	 * its own scroller.
	 */
	private void setViewPagerSpeed(int duration)
	{
		try
		{
			Class<?> viewpager = ViewPager.class;
			Field scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			mScroller = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
			scroller.set(uiViewPager, mScroller);

			mScroller.setFixedDuration(duration);
		} catch (NoSuchFieldException e)
		{
		} catch (IllegalAccessException e)
		{
		}
	}

	/**
	 * Makes the centred pager page Manager's current slot within the current group; the other
	 * methods here read Manager's current indices after this call.
	 */
	private void setEditingProfile()
	{
		int boxIndex = uiViewPager.getCurrentItem();
		mManager.setCurrent(mManager.mCurrentGroupIndex, boxIndex);
	}

	/**
	 * Opens a full-screen picker popup for a new profile; Done passes the chosen console type and
	 * name to createProfile, and both buttons close the popup.
	 */
	private void prepareEditProfile()
	{
		final CustomPickerView pickerView = new CustomPickerView(getContext());
		sPopupWindow = new PopupWindow(pickerView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		sPopupWindow.setOutsideTouchable(true);
		sPopupWindow.setFocusable(true);
		sPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				sPopupWindow = null;
			}
		});

		pickerView.setupTitle(CustomPickerView.sResources.getString(R.string.dialog_profile_new));
		// -1 means no console is selected yet; if Done is pressed with that value, createProfile
		// creates nothing and the popup still closes.
		pickerView.setConsoleType((byte) -1);
		pickerView.setPickerView(CustomPickerView.PickerViewType.PROFILE_EDIT);
		pickerView.setConsoleButton((byte) -1);
		pickerView.setProfileName(getString(R.string.text_profile));
		pickerView.uiButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				closePopupwindow();
			}
		});

		pickerView.uiButtonDone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String profileName = pickerView.getProfileName();
				byte consoleType = pickerView.getConsoleButton();
				createProfile(consoleType, profileName);
				closePopupwindow();
			}
		});

		sPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		sPopupWindow.showAtLocation(pickerView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds a profile with the defaults for the console type and inserts it into the editing
	 * group; a type matching no case leaves the profile as constructed, and -1 does nothing.
	 */
	private void createProfile(byte consoleType, String profileName)
	{
		if (-1 != consoleType)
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

			profile.mName = profileName;
			// The slot argument is one more than the zero-based box index, so box 0 becomes slot
			// 1. The returned profile index becomes current, and the editing profile is filled
			// from the new profile's structure.
			mManager.mCurrentProfileIndex = mManager.mEditingGroup.AddProfile(profile,
					(byte) (mManager.mCurrentProfileBoxIndex + 1));
			mManager.mEditingProfile.ParseStructure(profile.GetUpdatedStructure());
			guiUpdateCurrentItem();
		}
	}

	/**
	 * Needs an occupied current slot, because the profile array is indexed with
	 * mCurrentProfileIndex when the dialog is built.
	 */
	private void renameProfile()
	{
		setEditingProfile();
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity,
				R.style.DialogThemeGreen);
		alertDialogBuilder.setTitle(R.string.dialog_profile_rename);

		final EditText editTextName = new EditText(getContext());
		editTextName.setText(mManager.mEditingGroup.mProfiles[mManager.mCurrentProfileIndex].mName);
		editTextName.setTextColor(Color.WHITE);
		// The filter limits characters, while the stored name is bounded in bytes by the round
		// trip below.
		editTextName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		alertDialogBuilder.setView(editTextName);

		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String profileName = editTextName.getText().toString();
				if (0 <= mManager.mCurrentProfileIndex)
				{

					// The name is encoded into a 32-byte buffer and decoded back, so the name that
					// is stored and shown matches what that buffer holds, which matters for
					// multibyte characters.
					byte[] nameByte = new byte[32];
					ExtConverter.UTF8GetBytes(profileName, nameByte, 0, nameByte.length);
					profileName = ExtConverter.ToUTF8String(nameByte, 0, nameByte.length);

					mManager.mEditingGroup.mProfiles[mManager.mCurrentProfileIndex].mName = profileName;
					mManager.mEditingProfile.mName = profileName;
					guiUpdateCurrentItem();
				}
			}
		});

		alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Cancelling puts back the orientation rule for the current slot.
				setCurrentOrientation();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Launches a gallery pick; the chosen image is handled in onActivityResult.
	 */
	public void changeCover()
	{
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
	}

	/**
	 * Makes the current profile the group's startup profile and redraws both the old and the new
	 * startup slots.
	 */
	public void setProfileStartup()
	{
		if ((0 <= mManager.mCurrentGroupIndex) && (0 <= mManager.mCurrentProfileIndex))
		{
			Group group = mManager.mEditingGroup;
			if (null != group)
			{
				byte oldIndex = group.mStartupID;
				byte newIndex = (byte) mManager.mCurrentProfileIndex;
				if (oldIndex != newIndex)
				{
					group.mStartupID = newIndex;
					// The old startup profile's slot is found from its hotkey, which is one-based:
					// hotkey 3 flags box 2. The range check skips the case where no startup
					// profile was set.
					if ((oldIndex >= 0) && (oldIndex < group.mProfileAmount))
					{
						int boxID = group.mProfiles[oldIndex].mHotkey - 1;
						mAdapter.mArrayIsChanged[boxID] = true;
					}
				}
				guiUpdateCurrentItem();
			}
		}
	}

	/**
	 * After confirmation, deletes the current profile and clears the current index, so the slot
	 * redraws as empty.
	 */
	private void deleteProfile()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity,
				R.style.DialogThemeRed);
		alertDialogBuilder.setTitle(R.string.dialog_warning);
		alertDialogBuilder.setMessage(R.string.message_delete_profile);
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Group group = mManager.mEditingGroup;
				byte oldIndex = group.mStartupID;
				group.DeleteProfile(mManager.mCurrentProfileIndex);
				// The group may pick a new startup profile when the deleted one was the startup;
				// if so, the new startup's slot is flagged so its marker is drawn.
				mManager.mCurrentProfileIndex = -1;
				byte newIndex = group.mStartupID;
				if (oldIndex != newIndex)
				{
					if ((newIndex >= 0) && (newIndex < group.mProfileAmount))
					{
						int boxID = group.mProfiles[newIndex].mHotkey - 1;
						mAdapter.mArrayIsChanged[boxID] = true;
					}

				}
				guiUpdateCurrentItem();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				setCurrentOrientation();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Closes the menu at once without the slide animation and unregisters the back-press handler.
	 */
	private void guiExitMenu()
	{
		mIsExpanded = false;
		uiViewOuter.setVisibility(View.INVISIBLE);
		MainActivity.sMainActivity.setBackPressFragment(null);
		guiUpdateTopToolbar();
	}

	/**
	 * Returns true only if an open menu was closed, so the caller can treat the back press as
	 * handled.
	 */
	public boolean closeUiViewOuter()
	{
		boolean result;
		if (mIsExpanded)
		{
			guiExitMenu();
			result = true;
		} else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Flags the current slot and refreshes the pager. When the box index is outside 0 to 7,
	 * nothing is posted, and slots flagged earlier wait for the next refresh.
	 */
	private void guiUpdateCurrentItem()
	{
		final int pos = mManager.mCurrentProfileBoxIndex;
		if ((0 <= pos) && (pos < mAdapter.mArrayIsChanged.length))
		{
			mAdapter.mArrayIsChanged[pos] = true;
			// The Handler is created on the main thread, so the refresh is posted to run after the
			// current callback or dialog click has returned.
			Handler refresh = new Handler();
			refresh.post(new Runnable()
			{
				public void run()
				{
					// notifyDataSetChanged makes the pager call getItemPosition for each page, and
					// that is where flagged pages are redrawn. The pager then jumps to the slot
					// without animation.
					mAdapter.notifyDataSetChanged();
					uiViewPager.setCurrentItem(pos, false);
					setCurrentOrientation();
				}
			});
		}
	}

	/**
	 * Asks for confirmation, downloads the current group through the activity, then shows a second
	 * dialog with the result.
	 */
	private void guiPopupDownloadCurrent()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity,
				R.style.DialogThemeRed);
		alertDialogBuilder.setTitle(R.string.dialog_download_group);
		alertDialogBuilder.setMessage(R.string.message_download_group_new2);
		alertDialogBuilder.setPositiveButton(R.string.text_download, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				int result = MainActivity.sMainActivity.downloadGroup(mManager.mCurrentGroupIndex);
				if (0 == result)
				{
					// A result of 0 means success; group 0 also makes DeviceSystem update its
					// in-use group.
					if (0 == mManager.mCurrentGroupIndex)
						DeviceSystem.GetInstance().UpdateInUseGroup();
					// Every slot may have changed, so all eight are flagged before the refresh.
					for (int i = 0; i < mAdapter.mArrayIsChanged.length; i++)
					{
						mAdapter.mArrayIsChanged[i] = true;
					}
					guiUpdateCurrentItem();
				}
				dialog.cancel();

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity,
						R.style.DialogThemeGreen);
				if (0 == result)
				{
					alertDialogBuilder.setTitle(R.string.dialog_download_success);
					alertDialogBuilder.setMessage(R.string.message_download_group_success);
				} else
				{
					alertDialogBuilder.setTitle(R.string.dialog_warning);
					String errorMessage = getResources().getString(R.string.message_error_transfer);
					// The error code is shown negated as eight hex digits: a result of -5 appears
					// as "(error: 00000005)".
					errorMessage += String.format(" (error: %08x)", -result);
					alertDialogBuilder.setMessage(errorMessage);
				}
				alertDialogBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * After confirmation, has DeviceSystem clear the current group and redraws all eight slots.
	 */
	private void guiPopupClearCurrent()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity,
				R.style.DialogThemeRed);
		alertDialogBuilder.setTitle(R.string.dialog_clear_group);
		alertDialogBuilder.setMessage(R.string.message_clear_group);
		alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				DeviceSystem.GetInstance().ClearDeviceGroup(mManager.mCurrentGroupIndex);
				for (int i = 0; i < mAdapter.mArrayIsChanged.length; i++)
				{
					mAdapter.mArrayIsChanged[i] = true;
				}
				guiUpdateCurrentItem();
				dialog.cancel();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Fixed eight-page adapter, one page per hotkey slot; each page's contents come from the
	 * current group in Manager.
	 */
	class ViewPagerAdapter extends RecyclerPagerAdapter
	{
		/**
		 * getCount returns a constant, so calling it while the field is initialised yields 8.
		 */
		boolean[] mArrayIsChanged = new boolean[getCount()];

		@Override
		public View getView(int position, View reusingView, ViewGroup container)
		{
			ItemView view = (ItemView) reusingView;
			if (null == view)
			{
				view = new ItemView(container.getContext());
			}
			view.mIndex = position;
			drawItem(view);
			return view;
		}

		@Override
		public int getCount()
		{
			return 8;
		}

		/**
		 * Keeps the base class's position but redraws a flagged page in place and clears its flag,
		 * so a refresh redraws only the changed slots.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			int position = super.getItemPosition(object);
			final ItemView view = (ItemView) object;
			if (mArrayIsChanged[view.mIndex])
			{
				drawItem(view);
				mArrayIsChanged[view.mIndex] = false;
			}
			return position;
		}

		/**
		 * Fills a slot from the group's box-to-profile map: an entry from 0 to 7 shows that
		 * profile, and anything else, or a box beyond the map, shows an empty box.
		 */
		private void drawItem(ItemView view)
		{
			final ProfilesCarouselFragment fragment = ProfilesCarouselFragment.this;
			final int index = view.mIndex;
			final ProfileBoxView box = view.uiBox;
			int groupIndex = fragment.mManager.mCurrentGroupIndex;
			Group group = fragment.mManager.mListGroup.get(groupIndex);
			int[] profilesMap = group.getProfilesMapArray();
			if ((0 <= index) && (index < profilesMap.length) && (0 <= profilesMap[index])
					&& (profilesMap[index] < 8))
			{
				box.setProfile(group.mProfiles[profilesMap[index]], groupIndex, profilesMap[index],
						String.format("Group %d", groupIndex));
			} else
			{
				box.setProfile(null, -1, -1, "");
			}

			// Slot labels are one-based: box 0 is F1 and box 7 is F8.
			String hotkey = String.format("F%d", index + 1);
			box.setHotkey(hotkey);

			box.uiLayoutInner.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only the centred page reacts to a tap. An empty slot opens the new-profile
					// picker; an occupied one sends ACTION_PROFILE_SEGMENT to the host and locks
					// the screen to portrait.
					if (index == fragment.uiViewPager.getCurrentItem())
					{
						fragment.setEditingProfile();
						if (0 > fragment.mManager.mCurrentProfileIndex)
						{
							prepareEditProfile();
						} else if (null != fragment.mListener)
						{
							fragment.mListener.onFragmentInteraction("ACTION_PROFILE_SEGMENT");
							MainActivity.sMainActivity.setCurrentOrientationPortrait();
						}
					}
				}
			});
		}
	}

	/**
	 * One carousel page; mIndex is its slot and is set again each time the adapter binds the view.
	 */
	class ItemView extends RelativeLayout
	{
		int mIndex;
		ProfileBoxView uiBox;

		public ItemView(Context context)
		{
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.pager_item_profile, this);

			uiBox = (ProfileBoxView) findViewById(R.id.profilebox_pager_item);

			uiBox.setViewType(1);
			ViewGroup.LayoutParams params = uiBox.getLayoutParams();
			// The box takes the carousel dimensions from AppDimen instead of the size in the
			// layout file.
			params.width = (int) AppDimen.sCarouselProfileWidth;
			params.height = (int) AppDimen.sCarouselProfileHeight;
			uiBox.setLayoutParams(params);

		}
	}

	/**
	 * Scales pages from full size at the centre down to half size one page away, and moves side
	 * pages inwards so they overlap the centre.
	 */
	class ViewPageTransformer implements ViewPager.PageTransformer
	{
		private static final float SCALE_MIN = 0.5f;
		private static final float SCALE_REMAIN = 1f - SCALE_MIN;

		@Override
		public void transformPage(View view, float position)
		{
			// The shift is based on 90% of the carousel width: for a width of 400 that is 360, so
			// the largest shift is 360 * 0.5 / 2 = 90.
			int pageWidth = (int) (AppDimen.sCarouselProfileWidth * 9.0f / 10.0f);

			// Pages at one position or more to either side are held at half scale with the largest
			// shift, which matches the value at exactly ±1, so there is no jump.
			if (position <= -1f)
			{
				view.setTranslationX(pageWidth * SCALE_REMAIN / 2f);
				view.setScaleX(SCALE_MIN);
				view.setScaleY(SCALE_MIN);
			} else if (position < 1f)
			{ // (-1,1)
				// Scale falls linearly: with the 360 width, position 0.5 gives a shift of -45 and
				// a scale of 1 - 0.25 = 0.75, and position -0.5 gives +45 and 0.75.
				view.setTranslationX(-pageWidth * SCALE_REMAIN / 2f * position);
				float scale = SCALE_REMAIN * position;
				if (position < 0f)
				{
					view.setScaleX(1f + scale);
					view.setScaleY(1f + scale);
				} else
				{ // [0,1)
					view.setScaleX(1f - scale);
					view.setScaleY(1f - scale);
				}
			} else
			{ // [1,+Infinity)
				// This page is way off-screen to the right.
				view.setTranslationX(-pageWidth * SCALE_REMAIN / 2f);
				view.setScaleX(SCALE_MIN);
				view.setScaleY(SCALE_MIN);
			}
		}
	}
}
