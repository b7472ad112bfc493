/*
 * Hosts the whole app in one activity. It swaps fragments in a single container and keeps a USB
 * link to the device in step with the shared group and profile data in DeviceSystem. Fragments
 * send it string actions, which it turns into screen changes or transfers. On resume it opens the
 * device, and attach and detach events either run the full read in usbDeviceConnect and leave the
 * connect screen, or go back to the connect screen and drop cached fragments. A one-second
 * repeating task polls the device for changed data while synchronized and refreshes forum
 * notification badges while logged in. Uploads load the chosen group into the shared device group,
 * send it, and restore the earlier copy if the transfer fails or is cancelled.
 */
package com.syvira.gamepademulator;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.syvira.gamepademulator.core.DeviceSystem;
import com.syvira.gamepademulator.core.FileHandle;
import com.syvira.gamepademulator.core.Group;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.core.Protocol;
import com.syvira.gamepademulator.core.Settings;
import com.syvira.gamepademulator.gui.ConnectFragment;
import com.syvira.gamepademulator.gui.CopyTableFragment;
import com.syvira.gamepademulator.gui.CustomPickerView;
import com.syvira.gamepademulator.gui.GroupTableFragment;
import com.syvira.gamepademulator.gui.GuideFragment;
import com.syvira.gamepademulator.gui.LandscapeFragment;
import com.syvira.gamepademulator.gui.MacroEditorFragment;
import com.syvira.gamepademulator.gui.MappingEditorFragment;
import com.syvira.gamepademulator.gui.MappingRecyclerViewAdapter;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.gui.ProfileSegmentFragment;
import com.syvira.gamepademulator.gui.ProfilesCarouselFragment;
import com.syvira.gamepademulator.gui.SensitivityEditorFragment;
import com.syvira.gamepademulator.gui.SettingsFragment;
import com.syvira.gamepademulator.hid.UsbComm;
import com.syvira.gamepademulator.network.Restful;
import com.syvira.gamepademulator.social.ForumFragment;
import com.syvira.gamepademulator.social.LoginFragment;
import com.syvira.gamepademulator.social.OwnerFragment;
import com.syvira.gamepademulator.social.PostSearchFragment;
import com.syvira.gamepademulator.social.RegisterFragment;
import com.syvira.gamepademulator.social.SignInFragment;
import com.syvira.gamepademulator.social.ThreadTableFragment;
import com.syvira.gamepademulator.social.UiSingleton;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnMenuTabClickListener;
import com.twitter.sdk.android.core.Twitter;

import java.util.Locale;

/**
 * Implements OnFragmentInteractionListener, so fragments call back with an action string and
 * arguments through onFragmentInteraction instead of holding references to each other.
 */
public class MainActivity extends AppCompatActivity
        implements OnFragmentInteractionListener {

    /**
     * Shared singletons. The activity reads current group and profile indexes and the in-use group
     * from mManager, and login state and notification counts from uiSingleton.
     */
    private final Manager mManager = Manager.getInstance();
    private final UiSingleton uiSingleton = UiSingleton.getInstance();

    /**
     * Set in onCreate to the latest instance. Static methods such as onUsbInteraction use it, and
     * so does every dialog built here as its context.
     */
    public static MainActivity sMainActivity;

    /**
     * Key in "language_country" form from getCountryLanguage. onConfigurationChanged compares
     * against it to detect a locale change.
     */
    private String mCountryLanguage;

    private ViewGroup mViewGroupTopBar;
    private ViewGroup mViewGroupContainer;
    private TextView uiTextViewTopBarTitle;
    private BottomBar mBottomBar;
    /**
     * Bottom bar position recorded after each tab selection. It is -1 until the first one, so the
     * leave-position-1 check in the tab listener cannot fire on the first selection.
     */
    private int mLastTabIndex = -1;

    /**
     * Cached fragments reused by the switch methods. usbDeviceDetached nulls the group table,
     * carousel and owner fragments, so they are rebuilt after the next connection.
     */
    private ConnectFragment mConnectFragment;
    private GroupTableFragment mGroupTableFragment;
    private ProfilesCarouselFragment mProfilesCarouselFragment;
    private ForumFragment mForumFragment;
    private OwnerFragment mOwnerFragment;
    private SignInFragment mSignInFragment;

    /**
     * mActiveFragment is the base screen last placed by a switch or replace; fragments pushed with
     * stackToFragment do not change it. mBackPressFragment is registered by fragments through
     * setBackPressFragment and gets back presses first.
     */
    private Fragment mActiveFragment;
    private Fragment mBackPressFragment;

    private Handler mHandlerRepeat;
    /**
     * Threshold, counted in one-second ticks, for refreshing the notification count. Starting the
     * counter at threshold minus 3 makes the first refresh after login come on the fifth tick: the
     * checks see 27, 28, 29, 30, and then 31 > 30 triggers.
     */
    public static int TIMER_NOTIFICATION = 30;
    private int mTimerNotificationCount = TIMER_NOTIFICATION - 3;
    /**
     * Runs on the main thread once per second while the activity is resumed, and reposts itself at
     * its end. onPause removes it and scheduleHandler starts it again.
     */
    private Runnable mRunnableRepeat = new Runnable() {
        @Override
        public void run() {

            // update notification in forum
            if (mIsSynchronized) {
                // Each tick asks the device whether its data changed. Only a set status flag makes
                // usbUpdateDeviceData read everything again.
                usbUpdateDeviceData(false);
            }

            if (UiSingleton.getInstance().isLogged()) {
                // After a refresh the counter is reset to 0 and then incremented to 1. The next
                // refresh therefore comes when the check reaches 31, about 31 ticks later.
                if (mTimerNotificationCount > TIMER_NOTIFICATION) {
                    mTimerNotificationCount = 0;
                    uiSingleton.attempCountNotification();
                }
                ++mTimerNotificationCount;

                if (mActiveFragment instanceof ForumFragment &&
                        mActiveFragment.isVisible()) {
                    ((ForumFragment) mActiveFragment).updateNotification();
                }

                // Position 2 is the forum tab, the one switchToForum selects. Its badge shows the
                // count held by uiSingleton.
                if (mBottomBar != null && mBottomBar.isShown()) {
                    mBottomBar.updateSelectedBadge(2, uiSingleton.getNotificationCount());
                }

            } else {

                // Logging out rearms the counter, so the next login again gets a refresh within
                // five ticks. The empty string clears the badge.
                mTimerNotificationCount = TIMER_NOTIFICATION - 3;

                if (mBottomBar != null && mBottomBar.isShown()) {
                    mBottomBar.updateSelectedBadge(2, "");
                }
            }

            mHandlerRepeat.postDelayed(mRunnableRepeat, 1 * 1000);
        }
    };
    /**
     * Kept so mayPromptServerError shows at most one internet-failure dialog at a time. It is
     * cleared when that dialog's OK button is pressed.
     */
    private AlertDialog mAlertDialogServer;

    private UsbComm mComm;
    /**
     * mIsConnected means openDevice succeeded. mIsSynchronized means a full read in
     * usbDeviceConnect or usbUpdateDeviceData finished with no error; it is public so other
     * classes can read it.
     */
    private boolean mIsConnected;
    public boolean mIsSynchronized;

    /**
     * Lifecycle flags checked before screen changes. mIsStopped blocks fragment changes driven by
     * USB events after onStop, and mIsPaused together with it keeps attempExitConnectFragment from
     * leaving the connect screen.
     */
    private boolean mIsStopped;
    private boolean mIsPaused;

    /**
     * The order matters. The configuration is loaded before social setup and USB init, and
     * resetDeviceGroup fills the device group with four default profiles before the layout is set.
     * Fragments created later therefore always find a populated group, even with no device
     * attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        sMainActivity = this;

        Configuration config = getResources().getConfiguration();
        mCountryLanguage = getCountryLanguage(config);
        // AppDimen is initialized before setupUiTopBar runs, because setTopBarEnabled may read its
        // pixel coefficient.
        AppDimen.initialize(this);

        mHandlerRepeat = new Handler();

        FileHandle fileHandle = FileHandle.getInstance();
        int configRead = fileHandle.loadConfiguration();
        // loadConfiguration returns -1 when no saved configuration could be read, which marks a
        // first run. On a first run connectDevice adopts the device's group as the in-use group
        // without comparing the two.
        mManager.mIsBrandNew = (configRead == -1);

        setupSocialNetworks();
        handleIntent(getIntent());

        mComm = UsbComm.getInstance();
        // Only init happens here; the device itself is opened in onResume.
        mComm.init(sMainActivity);

        mIsSynchronized = false;
        resetDeviceGroup();

        setContentView(R.layout.activity_main);

        mViewGroupTopBar = (ViewGroup) findViewById(R.id.toolbar_viewgroup);
        mViewGroupContainer = (ViewGroup) findViewById(R.id.fragment_container);

        setupUiTopBar();
        // The bottom bar is attached with savedInstanceState so the library can restore its
        // selection. Both bars start hidden until a device is synchronized.
        setupUiBottomBar(savedInstanceState);

        // Check that the activity is using the layout version with the fragment_container Framelayout
        if (mViewGroupContainer != null) {

            // However if we are being restored from a previous state, then we don't need to do anything and should return
            // or else we could end up with overlapping fragments.
            if (savedInstanceState != null) {
                return;
            }

            // A fresh start shows the connect screen. It stays until connectDevice or a tab
            // selection replaces it.
            mConnectFragment = new ConnectFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, mConnectFragment)
                    .commit();

            mActiveFragment = mConnectFragment;
        }
    }

    /**
     * Clears the stopped flag so USB events may change screens again. It then lets the visible
     * carousel or landscape fragment re-apply orientation, since rotation may have changed while
     * the activity was stopped.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        mIsStopped = false;

        if (mActiveFragment instanceof ProfilesCarouselFragment && mProfilesCarouselFragment.isVisible()) {
            // Only when orientation follows the sensor; a portrait lock set by
            // setCurrentOrientationPortrait is left alone.
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                mProfilesCarouselFragment.setCurrentOrientation();
            }
        }
        if (mActiveFragment instanceof LandscapeFragment) {
            ((LandscapeFragment) mActiveFragment).guiMayPortraitPresent(sMainActivity.getCurrentOrientation());
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The openDevice result picks the path. Failure runs the detach routine, which shows the
        // connect screen; success with no synchronized data runs the attach routine, which reads
        // the device.
        boolean isOpenDevice = mComm.openDevice();

        if (!isOpenDevice) {
            usbDeviceDetached();
        } else {
            // When already synchronized, the data read before the pause is kept and the polling
            // task picks up changes made on the device.
            if (!mIsSynchronized) {
                usbDeviceAttached();
            }
        }

        // The timer restarts after USB handling. mIsPaused is cleared only below, so a resume that
        // follows a pause reaches attempExitConnectFragment with mIsPaused still true; it then
        // marks the connect screen connected instead of leaving it.
        scheduleHandler();

        mActivityVisible = true;
        mIsPaused = false;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stops the polling loop, so no USB status reads or badge updates happen while paused.
        mHandlerRepeat.removeCallbacks(mRunnableRepeat);

        mActivityVisible = false;
        mIsPaused = true;
    }

    /**
     * True between onResume and onPause, read by other classes through getActivityVisible.
     */
    private boolean mActivityVisible;

    public boolean getActivityVisible() {
        return mActivityVisible;
    }

    /**
     * The registered back-press fragment gets the first chance to close an inner view. Only when
     * it declines does the default handling pop the stack or finish the activity.
     */
    @Override
    public void onBackPressed() {

        setResult(RESULT_CANCELED);

        if (!onFragmentBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {

        // Set before saving, so USB events arriving during or after stop no longer run fragment
        // transactions.
        mIsStopped = true;

        FileHandle fileHandle = FileHandle.getInstance();
        // The configuration is written on every stop, so edits made in the app are on disk even if
        // the process is killed afterwards.
        fileHandle.saveConfiguration();

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        mComm.close();

        super.onDestroy();
    }

    /**
     * The toolbar's home arrow pops one back-stack entry. With an empty stack the result is false
     * and the event goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                handled = popFragmentBackImmediate();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Shows the up arrow whenever a screen is stacked. With an empty stack it hides the arrow,
        // except while the group table is active, where the previous arrow state is kept.
        ActionBar actionBar = sMainActivity.getSupportActionBar();
        if (actionBar != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.bar_previous);
            } else if (mActiveFragment != mGroupTableFragment) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only a change of language or country is acted on: the picker's cached locale strings are
        // reloaded and the activity finishes. Any other change, such as rotation, passes through
        // with no action here.
        super.onConfigurationChanged(newConfig);
        String newCountry = getCountryLanguage(newConfig);
        if (!mCountryLanguage.equals(newCountry)) {
            mCountryLanguage = newCountry;
            CustomPickerView.loadLocaleStrings();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (mActiveFragment != null) {
            mActiveFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles search intents, both from the launch intent and from onNewIntent. The query is
     * stored in the recent-suggestions store of the named provider authority; other intents are
     * ignored.
     */
    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            String query = intent.getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.syvira.gamepademulator.PostSuggestionsProvider", 1);

            suggestions.saveRecentQuery(query, null);
        }
    }

    // Custom Methods
    private void setupSocialNetworks() {

        // Twitter and the Restful client are set up once in onCreate, before any fragment is
        // created.
        Twitter.initialize(this);

        Restful.getInstance().initialize(getApplicationContext());
    }

    private void setupUiTopBar() {

        // The toolbar becomes the support action bar, so getSupportActionBar in setTopBarEnabled
        // and onPrepareOptionsMenu returns it. The custom title TextView is used in place of the
        // default title.
        Toolbar upperToolBar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(upperToolBar);

        uiTextViewTopBarTitle = (TextView) upperToolBar.findViewById(R.id.tb_textview_title);

        setTopBarEnabled(false);
    }

    /**
     * Enabling shows the bar and pushes the fragment container down by the bar's height. Disabling
     * makes the bar invisible and removes the padding.
     */
    private void setTopBarEnabled(boolean enabled) {

        if (enabled) {

            mViewGroupTopBar.setVisibility(View.VISIBLE);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);

            // Measured height is 0 before the first layout pass, so 64 dp is used instead,
            // converted with AppDimen's coefficient; for example, 64 × 3.0 gives 192 px.
            int height = mViewGroupTopBar.getMeasuredHeight();
            if (height == 0) {
                height = (int) (AppDimen.sCoeffDpToPixels * 64);
            }

            mViewGroupContainer.setPadding(0, height, 0, 0);

        } else {

            // INVISIBLE, not GONE, so the bar keeps its space in the layout while the container
            // padding drops to zero.
            mViewGroupTopBar.setVisibility(View.INVISIBLE);

            mViewGroupContainer.setPadding(0, 0, 0, 0);
        }
    }

    private void setupUiBottomBar(Bundle savedInstanceState) {

        // Tabs come from the menu resource, and selection is wired to the switch methods. The bar
        // stays hidden until setBottomBarEnabled(true).
        mBottomBar = BottomBar.attach(this, savedInstanceState);

        mBottomBar.noTabletGoodness();
        mBottomBar.setMaxFixedTabs(4);

        mBottomBar.setItemsFromMenu(R.menu.bottombar_menu, new OnMenuTabClickListener() {

            @Override
            public void onMenuTabSelected(@IdRes int menuItemId) {

                // Selections that arrive before any fragment is active, such as a restored bar
                // state, are ignored.
                if (mActiveFragment != null) {

                    // Owner and current form one if-chain and forum and groups a second. Each id
                    // matches only one branch, so one switch runs per selection.
                    if (menuItemId == R.id.bb_menu_owner) {
                        switchToOwner();

                    } else if (menuItemId == R.id.bb_menu_current) {
                        // The current tab always resets to group 0, profile 0 before showing the
                        // carousel.
                        Manager.getInstance().setCurrent(0, 0);
                        switchToProfilesCarousel();
                    }

                    if (menuItemId == R.id.bb_menu_forum) {

                        // The forum is rebuilt only when it is not already active, because
                        // switchToForum creates a new fragment on each call.
                        if (mActiveFragment != mForumFragment) switchToForum();

                    } else if (menuItemId == R.id.bb_menu_groups) {

                        switchToGroups();
                    }

                    // Leaving position 1 for any other tab offers to upload the in-use group if it
                    // no longer matches the device group.
                    if (mLastTabIndex == 1 && mBottomBar.getCurrentTabPosition() != 1) {

                        mayPromptUploadGroup();
                    }

                    mLastTabIndex = mBottomBar.getCurrentTabPosition();
                }
            }

            @Override
            public void onMenuTabReSelected(@IdRes int menuItemId) {
            }
        });

        mBottomBar.hide();
        mBottomBar.useDarkTheme();
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.appPrimary));
    }

    public void setBottomBarEnabled(boolean enabled) {

        if (enabled) {
            mBottomBar.show();
        } else {
            mBottomBar.hide();
        }
    }

    /**
     * Both plain title setters use 18 sp. setTopBarProfileTitle below uses 15 sp, and
     * setTopBarUpperCase upper-cases the string resource with the default locale.
     */
    public void setTopBarTitle(String text) {

        uiTextViewTopBarTitle.setText(text);
        uiTextViewTopBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 18);
    }

    public void setTopBarTitle(@StringRes int resourceId) {

        uiTextViewTopBarTitle.setText(getString(resourceId));
        uiTextViewTopBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 18);
    }

    public void setTopBarUpperCase(@StringRes int resourceId) {

        uiTextViewTopBarTitle.setText(getString(resourceId).toUpperCase());
        uiTextViewTopBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 18);
    }

    public void setTopBarProfileTitle(String text) {

        uiTextViewTopBarTitle.setText(text);
        uiTextViewTopBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 15);
    }

    public void setBottomBarPosition(final int position) {

        // Runs on the UI thread so background callbacks can call it. mLastTabIndex is updated to
        // match, so the next call of the tab listener compares against this selection.
        runOnUiThread(new Runnable() {
            public void run() {

                mBottomBar.selectTabAtPosition(position, false);
                mLastTabIndex = position;
            }
        });
    }

    // Fragment transition
    public boolean popFragmentBackImmediate() {

        // Pops one back-stack entry right away and reports whether anything was popped. The home
        // button uses the result to decide whether the superclass should handle the event.
        boolean skipSuper = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {

            fragmentManager.popBackStackImmediate();

            fragmentManager.beginTransaction().commitAllowingStateLoss();

            skipSuper = true;
        }
        return skipSuper;
    }

    private void replaceFragment(final Fragment fragment, final int orientation) {

        // Switches the base screen: it clears the whole back stack, locks portrait when
        // orientation is 1, replaces the container content and records the fragment as active.
        // Nothing happens when the fragment is already active, checked at call time.
        if (mActiveFragment != fragment) {

            // runOnUiThread runs at once on the main thread and posts otherwise. From a background
            // thread, mActiveFragment therefore changes only when the post runs.
            runOnUiThread(new Runnable() {
                public void run() {

                    FragmentManager fragmentManager = getSupportFragmentManager();

                    if (fragmentManager.getBackStackEntryCount() > 0) {

                        // An inclusive pop with a null name removes every stacked entry, so no
                        // stacked editor stays under the new base screen.
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    if (orientation == 1) {

                        setCurrentOrientationPortrait();

                    } else if (orientation == 2) {
                    }

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment);
                    // commitAllowingStateLoss lets the switch happen even after state was saved,
                    // for example from a USB event while stopping. The change may then be missing
                    // after a restore.
                    transaction.commitAllowingStateLoss();

                    mActiveFragment = fragment;
                }
            });
        }
    }

    public void stackToFragment(final Fragment fragment) {

        // Pushes a screen over the current one with a back-stack entry, so the home arrow or back
        // returns to the screen below. mActiveFragment keeps pointing at the base screen.
        runOnUiThread(new Runnable() {
            public void run() {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    private void switchToGroups() {

        if (mGroupTableFragment == null) mGroupTableFragment = new GroupTableFragment();

        if (mActiveFragment != mGroupTableFragment) {

            // The profile index is clamped to the device group's range before the table refreshes.
            // With 4 profiles, an index of 7 or -1 becomes 0.
            int index = mManager.mCurrentProfileIndex;
            if (index < 0 || index >= DeviceSystem.GetInstance().mDeviceGroup.mProfileAmount) {
                index = 0;
                mManager.mCurrentProfileIndex = index;
            }

            // Data is refreshed before the replace, so the table shows the clamped selection.
            mGroupTableFragment.updateData();

            replaceFragment(mGroupTableFragment, 1);
        }
    }

    private void switchToProfilesCarousel() {

        if (mProfilesCarouselFragment == null) {
            mProfilesCarouselFragment = new ProfilesCarouselFragment();
        }

        if (mActiveFragment != mProfilesCarouselFragment) {
            // Orientation 0 leaves the requested orientation as it is; groups, owner and sign-in
            // pass 1 and lock portrait.
            replaceFragment(mProfilesCarouselFragment, 0);
        }
    }

    private void switchToOwner() {

        if (mOwnerFragment == null) mOwnerFragment = new OwnerFragment();

        if (mActiveFragment != mOwnerFragment) {

            replaceFragment(mOwnerFragment, 1);
        }
    }

    private void switchToSignIn() {

        // Creates a fresh sign-in fragment on each call, and clears stored notifications first so
        // no count from the previous session remains.
        if (mActiveFragment != mSignInFragment) {

            // remove notification
            UiSingleton.getInstance().removeNotificationAll();

            mSignInFragment = new SignInFragment();

            replaceFragment(mSignInFragment, 1);
        }
    }

    private void switchToForum() {

        // Always creates a new ForumFragment and shows both bars. It moves the bar to position 2
        // only if it is not already there.
        setTopBarEnabled(true);
        setBottomBarEnabled(true);

        mForumFragment = new ForumFragment();

        replaceFragment(mForumFragment, 1);
        if (mBottomBar.getCurrentTabPosition() != 2) setBottomBarPosition(2);
    }

    private void stackToProfilesCarousel() {

        // Reuses the cached carousel and pushes it onto the back stack, so back returns to the
        // group table. mActiveFragment is not changed.
        if (mProfilesCarouselFragment == null) {
            mProfilesCarouselFragment = new ProfilesCarouselFragment();
        }

        stackToFragment(mProfilesCarouselFragment);
    }

    private void switchToLandscape() {

        // Unlike replaceFragment, this runs directly on the calling thread, keeps the back stack
        // and does not lock orientation. A new landscape fragment is made each time, and both bars
        // are hidden.
        setTopBarEnabled(false);
        setBottomBarEnabled(false);

        LandscapeFragment landscapeFragment = new LandscapeFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, landscapeFragment);
        transaction.commitAllowingStateLoss();

        mActiveFragment = landscapeFragment;
    }

    private void switchToPortrait() {

        // Restores the cached carousel with both bars. The active fragment is recorded by tab:
        // position 0 records the group table and any other position the carousel. Either way,
        // changeProfileCover and setProfileStartup forward to the carousel.
        setTopBarEnabled(true);
        setBottomBarEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, mProfilesCarouselFragment);
        transaction.commitAllowingStateLoss();

        if (mBottomBar.getCurrentTabPosition() == 0) {

            mActiveFragment = mGroupTableFragment;

        } else {

            mActiveFragment = mProfilesCarouselFragment;
        }
    }

    private void stackToProfileSegment() {

        ProfileSegmentFragment profileSegmentFragment = new ProfileSegmentFragment();
        stackToFragment(profileSegmentFragment);
    }

    private void stackToMappingEditor(byte bttnId) {

        MappingEditorFragment mappingEditorFragment = new MappingEditorFragment();
        // The button id is set on the new editor before it is pushed, so it opens on that button.
        mappingEditorFragment.mInitialBttnId = bttnId;

        stackToFragment(mappingEditorFragment);
    }

    public void stackToMacroEditor(int macroIndex) {

        MacroEditorFragment macroEditorFragment = new MacroEditorFragment();
        // The macro index is set before the push; the method is public so other classes can open a
        // macro directly.
        macroEditorFragment.mInitialMacroIndex = macroIndex;

        stackToFragment(macroEditorFragment);
    }

    private void stackToCopyTo(boolean isCopyGroup) {

        CopyTableFragment copyFragment = new CopyTableFragment();
        // True selects the group-copy mode; both callers in this activity pass true.
        copyFragment.setupType(isCopyGroup);

        stackToFragment(copyFragment);
    }

    private void stackToUserGuide() {

        GuideFragment guideFragment = new GuideFragment();

        stackToFragment(guideFragment);
    }

    private void stackToAtenLogin() {

        LoginFragment loginFragment = new LoginFragment();

        stackToFragment(loginFragment);
    }

    private void stackToAtenRegister() {

        RegisterFragment loginFragment = new RegisterFragment();

        stackToFragment(loginFragment);
    }

    private void stackToPostThread(Object threadTopic) {

        ThreadTableFragment threadFragment = new ThreadTableFragment();
        // The topic arrives as a plain Object, taken from args[0] of ACTION_THREAD_POST, and is
        // handed to the thread fragment before it is pushed.
        threadFragment.setTopicPost(threadTopic);

        stackToFragment(threadFragment);
    }

    // USB Methods
    public int usbDeviceConnect() {

        // Runs the full read: connection info and model check, then status, system settings and
        // every profile. Each stage runs only while error is still 0, so the first non-zero code
        // is returned and later stages are skipped. mIsSynchronized becomes true only on a clean
        // run. The data read replaces the shared device group in DeviceSystem.
        int error = 0;

        // Check device is opened
        if (!mComm.isDeviceOpened()) {
            // Fixed code returned when the device is not open; every later stage is skipped.
            error = -16777216;
        }

        Protocol protocol = new Protocol();
        DeviceSystem deviceSystem = DeviceSystem.GetInstance();

        // Get connecting info
        if (error == 0) {
            error = protocol.ProcessConnectionInfo();
            if (error == 0) {
                // Protocol.sResponseData is static and is overwritten by each Process call, so
                // each reply is parsed before the next request.
                deviceSystem.ParseDeviceInfo(Protocol.sResponseData);

                // verify device, model id
                int modelID = deviceSystem.VerifyDeviceInfo();
                // A negative model id from verification becomes its own fixed error code. Data
                // already parsed stays in DeviceSystem.
                if (modelID < 0) {
                    error = -33554433;
                }
            }
        }

        // Prepare group getting
        if (error == 0) {
            error = protocol.ProcessStatusGet();
        }

        // Obtain common setting, ver, profile amount
        if (error == 0) {
            error = protocol.ProcessSystemGet();
        }

        // Processing common setting
        if (error == 0) {

            // VerifyStructure may set mNeedReset. When it does, version patching and the copy into
            // group and settings are skipped, and the defaults applied after the profile loop take
            // their place.
            deviceSystem.ParseStructure(Protocol.sResponseData);

            deviceSystem.VerifyStructure();

            if (!deviceSystem.mNeedReset) {

                deviceSystem.PatchVersion(deviceSystem.mGroupVersion);

                // copy common setting
                deviceSystem.UpdateDeviceGroup();
                deviceSystem.UpdateSettings();
            }
        }

        // Obtain all profiles
        if (error == 0) {

            // The profile count comes from the system data just parsed. Each profile is requested
            // by index cast to a byte.
            for (int p = 0; p < deviceSystem.mDeviceGroup.mProfileAmount; p++) {

                protocol.PrepareProfileGet((byte) p);
                error = protocol.ProcessProfileGet();
                if (error != 0) {
                    break;
                }

                Profile prf = deviceSystem.mDeviceGroup.mProfiles[p];
                prf.ParseStructure(Protocol.sResponseData, 1);

                // The OR keeps an earlier reset request. If the system structure already asked for
                // a reset, the loop stops right after parsing profile 0.
                deviceSystem.mNeedReset |= prf.VerifyStructure();
                if (deviceSystem.mNeedReset) {
                    break;
                }

                prf.PatchVersion(deviceSystem.mGroupVersion);

                // Each profile that passes verification goes through ProfileCoverGuid before the
                // next one is requested.
                Manager.getInstance().ProfileCoverGuid(prf);
            }

            if (deviceSystem.mNeedReset) {

                // A reset puts both the device group and the settings back to defaults. The flag
                // is cleared only when no transfer error occurred, so after a failed read it stays
                // set.
                deviceSystem.mDeviceGroup.ResetToDefault();
                Settings.GetInstance().ResetToDefault();

                if (error == 0) {
                    deviceSystem.mNeedReset = false;
                }
            }
        }

        // Synchronized
        if (error == 0) {

            mIsSynchronized = true;
        }

        return error;
    }

    private int usbUploadDeviceData() {

        // Writes the shared device group to the device: system settings first, then each profile
        // in index order, stopping at the first failure. Callers load the group to send into the
        // device group beforehand and restore it when the result is non-zero.
        int error = 0;

        // Check device is opened
        if (!mComm.isDeviceOpened()) {
            error = -16777216;
        }

        Protocol protocol = new Protocol();
        DeviceSystem deviceSystem = DeviceSystem.GetInstance();

        // Prepare common setting with group data
        if (error == 0) {

            // setup: update device group <- device system
            deviceSystem.PrepareUploadGroup();
            // The two Prepare calls move group and settings data into the system structure.
            // GetUpdatedStructure then produces the bytes sent with the request.
            deviceSystem.PrepareUploadSettings();

            // setup: device system package <- structure
            protocol.PrepareSystemSet(deviceSystem.GetUpdatedStructure());

            // change common setting
            error = protocol.ProcessSystemSet();
        }

        if (error == 0) {

            for (int p = 0; p < deviceSystem.mDeviceGroup.mProfileAmount; p++) {

                protocol.PrepareProfileSet((byte) p, deviceSystem.mDeviceGroup.mProfiles[p].GetUpdatedStructure());
                // Profiles before a failing one have already been sent when the loop stops, so
                // after an error the device can hold new data for some profiles and old data for
                // the rest.
                error = protocol.ProcessProfileSet();

                if (error != 0) {
                    break;
                }
            }
        }

        return error;
    }

    public int usbUploadDeviceSettings() {

        // Same first stage as usbUploadDeviceData, without the profile loop; used when only
        // settings are sent.
        int error = 0;

        // Check device is opened
        if (!mComm.isDeviceOpened()) {
            error = -16777216;
        }

        Protocol protocol = new Protocol();
        DeviceSystem deviceSystem = DeviceSystem.GetInstance();

        // Prepare common setting with group data
        if (error == 0) {

            // setup: update device group <- device system
            deviceSystem.PrepareUploadGroup();
            deviceSystem.PrepareUploadSettings();

            // setup: device system package <- structure
            protocol.PrepareSystemSet(deviceSystem.GetUpdatedStructure());

            // change common setting
            error = protocol.ProcessSystemSet();
        }

        return error;
    }

    public int usbUpdateDeviceData(boolean forceRefresh) {

        // Polls for changes made on the device. It reads the status and, when the flag is set or
        // forceRefresh is true, reads system data and all profiles again. Unlike usbDeviceConnect
        // it neither verifies structures nor resets to defaults.
        int error = 0;

        // Check device is opened
        if (!mComm.isDeviceOpened()) {
            error = -16777216;
        }

        Protocol protocol = new Protocol();

        // Read the device status
        if (error == 0) {

            error = protocol.ProcessStatusGet();
        }

        if (error == 0) {

            // status byte 2 flags changed data on the device
            boolean updating = true;
            if (!forceRefresh) {
                byte uc[] = new byte[8];
                // The status reply must hold at least 8 bytes, or arraycopy throws. Only the value
                // 1 starts a read; any other value, such as 0, skips it.
                System.arraycopy(Protocol.sResponseData, 0, uc, 0, uc.length);

                updating = (uc[2] == 1);
            }

            if (updating) {

                if (error == 0) {
                    error = protocol.ProcessSystemGet();
                }

                if (error == 0) {

                    DeviceSystem deviceSystem = DeviceSystem.GetInstance();

                    deviceSystem.ParseStructure(Protocol.sResponseData);

                    deviceSystem.PatchVersion(deviceSystem.mGroupVersion);

                    // copy common setting
                    deviceSystem.UpdateDeviceGroup();
                    deviceSystem.UpdateSettings();

                    for (int p = 0; p < deviceSystem.mDeviceGroup.mProfileAmount; p++) {

                        protocol.PrepareProfileGet((byte) p);
                        error = protocol.ProcessProfileGet();

                        if (error != 0) {
                            break;
                        }

                        Profile prf = deviceSystem.mDeviceGroup.mProfiles[p];
                        prf.ParseStructure(Protocol.sResponseData, 1);

                        prf.PatchVersion(deviceSystem.mGroupVersion);

                        Manager.getInstance().ProfileCoverGuid(prf);
                    }

                    if (error == 0) {

                        mIsSynchronized = true;

                        // After a clean read the in-use group is refreshed from the device. With
                        // group 0 current and the carousel as the base screen, every stacked
                        // screen is cleared so the carousel itself shows the new data.
                        deviceSystem.UpdateInUseGroup();

                        // move back to current
                        if (mManager.mCurrentGroupIndex == 0 && mActiveFragment == mProfilesCarouselFragment) {

                            FragmentManager fragmentManager = getSupportFragmentManager();
                            if (fragmentManager.getBackStackEntryCount() > 0) {

                                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                fragmentManager.beginTransaction().commit();
                            }
                        }
                    }
                }
            }
        }

        return error;
    }

    private void usbDeviceAttached() {

        // Does nothing once synchronized. Otherwise it opens the device if needed and, unless
        // stopped, either reads it through connectDevice or shows the connect screen with a
        // not-connected status.
        if (!mIsSynchronized) {

            if (!mIsConnected) {
                mIsConnected = mComm.openDevice();
            }

            if (!mIsStopped) {

                if (mIsConnected) {

                    connectDevice();

                } else {

                    setTopBarEnabled(false);
                    setBottomBarEnabled(false);

                    if (mConnectFragment == null) mConnectFragment = new ConnectFragment();

                    if (mActiveFragment != mConnectFragment) {

                        closeAllPopupwindow();
                        replaceFragment(mConnectFragment, 1);
                    }

                    mConnectFragment.setStatus(mIsConnected);
                }
            }
        }
    }

    private void usbDeviceDetached() {

        // Both flags are cleared and the device closed even while stopped; only the screen change
        // waits for a started activity. The cached group table, carousel and owner fragments are
        // dropped, so they are rebuilt from fresh data.
        mIsConnected = false;
        mIsSynchronized = false;

        mComm.closeDevice();

        if (!mIsStopped) {

            setTopBarEnabled(false);
            setBottomBarEnabled(false);

            if (mConnectFragment == null) mConnectFragment = new ConnectFragment();

            if (mActiveFragment != mConnectFragment) {

                closeAllPopupwindow();
                // Unlike replaceFragment, mActiveFragment is set before the transaction, and the
                // transaction runs directly on the calling thread.
                mActiveFragment = mConnectFragment;

                FragmentManager fragmentManager = getSupportFragmentManager();

                // Every stacked screen is cleared before the connect screen replaces the base one.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                setCurrentOrientationPortrait();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, mConnectFragment);
                transaction.commitAllowingStateLoss();

                mGroupTableFragment = null;
                mProfilesCarouselFragment = null;
                mOwnerFragment = null;
            }

            mConnectFragment.setStatus(mIsConnected);
        }
    }

    public static void onUsbInteraction(String tag) {

        // Static entry for USB events. The tag string selects attach or detach, and any other tag
        // does nothing. Events that arrive before onCreate has set an active fragment are ignored.
        if (tag.equals("mUsbReceiver usbAttached")) {

            if (sMainActivity.mActiveFragment != null) {

                sMainActivity.usbDeviceAttached();
            }

        } else if (tag.equals("mUsbReceiver usbDetached")) {

            if (sMainActivity.mActiveFragment != null) {

                sMainActivity.usbDeviceDetached();
            }
        }
    }

    public void resetDeviceGroup() {

        // Installs a default group: 4 profiles, startup profile 0, version 1. Slots 0 to 3 get
        // default profiles with hotkeys 1 to 4 and names "Profile 1" to "Profile 4". Slots 4 to 7
        // are set to null, so mProfiles must hold at least 8 entries.
        Group group = DeviceSystem.GetInstance().mDeviceGroup;

        group.mProfileAmount = 4;
        group.mStartupID = 0;
        group.mVersion = 1;

        for (int p = 0; p < 8; p++) {

            if (p < group.mProfileAmount) {

                Profile profile = new Profile();
                profile.GetDefaultPs3Profile();

                profile.mHotkey = (byte) (1 + p);
                profile.mName = String.format("Profile %d", 1 + p);

                group.mProfiles[p] = profile;

            } else {

                group.mProfiles[p] = null;
            }
        }
    }

    public void hideSoftKeyboard() {
        // Hides the keyboard for whichever view has focus; with no focused view, nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboardAtView(View view) {

        // Same, but for the window of a given view, for callers that hold the edit field; a null
        // view is ignored.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        if (view != null) {

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onFragmentInteraction(String action, Object... args) {

        // Central dispatcher. Each case casts args[0] to the type its sender must pass (Integer,
        // Byte, or a plain Object for thread posts). Unknown actions do nothing; a wrong argument
        // type throws ClassCastException.
        switch (action) {
            case "ACTION_CONNECT":
                // ACTION_CONNECT leads to the forum screen, the same place
                // attempExitConnectFragment goes.
                switchToForum();
                break;

            case "ACTION_GROUP_DELETE":
                // Uses the cached group table directly, so it relies on that fragment existing
                // when the action arrives.
                mGroupTableFragment.deleteGroup((Integer) args[0]);
                break;

            case "ACTION_GROUP_UPLOAD":
                uploadGroup((Integer) args[0]);
                break;

            case "ACTION_GROUP_SELECTED":
                stackToProfilesCarousel();
                break;

            case "ACTION_PROFILE_SEGMENT":
                stackToProfileSegment();
                break;

            case "ACTION_MAPPING_SELECTED":
                stackToMappingEditor((Byte) args[0]);
                break;

            case "ACTION_MACRO_SELECTED":
                stackToMacroEditor((Integer) args[0]);
                break;

            case "ACTION_COPY_GROUP":
                stackToCopyTo(true);
                break;

            case "ACTION_COPY_GROUP_X":
                // The given group is made current first, so the copy table works from it.
                mManager.setCurrentGroup((Integer) args[0]);
                stackToCopyTo(true);
                break;

            case "ACTION_GROUP_COPY":
                groupCopy((Integer) args[0]);
                break;

            case "ACTION_COPY_BACK":
                popFragmentBackImmediate();
                break;

            case "ACTION_SETTINGS_UPLOAD":
                uploadSettings();
                break;

            case "ACTION_USER_GUIDE":
                stackToUserGuide();
                break;

            case "ACTION_LANDSCAPE":
                // Orientation actions are ignored while stopped. Portrait is also refused while
                // the connect screen is active.
                if (!mIsStopped) switchToLandscape();
                break;

            case "ACTION_PORTRAIT":
                if (!mIsStopped && mActiveFragment != mConnectFragment) switchToPortrait();
                break;

            case "ACTION_SIGN_IN":
                switchToSignIn();
                break;

            case "ACTION_ATEN_LOGIN":
                stackToAtenLogin();
                break;

            case "ACTION_ATEN_REGISTER":
                stackToAtenRegister();
                break;

            case "ACTION_LOGIN_SUCCEED":
                // Only login type 1 pops a stacked screen; types 0 and 2 leave the screens as they
                // are.
                int openIdType = (Integer) args[0];
                switch (openIdType) {
                    case 0:
                        break;

                    case 1:
                        popFragmentBackImmediate();
                        break;

                    case 2:
                        break;
                }
                break;

            case "ACTION_LOGGED_IN":
                // After login, tab 2 rebuilds the forum and tab 3 switches to the owner screen
                // unless it is already active. Other tabs are left as they are.
                int tabPosition = mBottomBar.getCurrentTabPosition();
                switch (tabPosition) {

                    case 2:
                        switchToForum();
                        break;

                    case 3:
                        switchToOwner();
                        break;
                }
                break;

            case "ACTION_THREAD_POST":
                stackToPostThread(args[0]);
                break;
        }
    }

    private void connectDevice() {

        // Resets the selection to group 0, profile 0, runs the full read, and picks the next
        // screen from mIsSynchronized rather than from the returned code. On a first run the
        // device's group becomes the in-use group. Otherwise the connect screen stays up when the
        // device group differs from the in-use group and closes when they match.
        mManager.setCurrent(0, 0);
        usbDeviceConnect();

        if (mIsSynchronized) {

            if (mManager.mIsBrandNew) {

                // only update InUseGroup when brandnew
                DeviceSystem.GetInstance().UpdateInUseGroup();
                mManager.mIsBrandNew = false;

                attempExitConnectFragment();

            } else {

                // compare device group and InUseGroup
                if (!DeviceSystem.GetInstance().mDeviceGroup.ComparesTo(
                        mManager.GetInUseGroup(), true)) {

                    if (mConnectFragment == null) mConnectFragment = new ConnectFragment();

                    if (mActiveFragment != mConnectFragment) {
                        replaceFragment(mConnectFragment, 1);
                    }
                    mConnectFragment.setStatus(mIsConnected);

                } else {

                    attempExitConnectFragment();
                }
            }
        }

        if (!mIsSynchronized) {

            if (mConnectFragment != null) mConnectFragment.setStatus(false);
        }
    }

    private void attempExitConnectFragment() {

        // Leaves the connect screen for a new forum screen, but only while the activity is started
        // and resumed. Otherwise it only marks the connect fragment connected, if that is showing.
        // The back stack is not cleared here, unlike in replaceFragment.
        if (mIsStopped == true || mIsPaused == true) {

            if (mActiveFragment == mConnectFragment) mConnectFragment.setStatus(true);

            return;
        }

        setTopBarEnabled(true);
        setBottomBarEnabled(true);

        mForumFragment = new ForumFragment();
        final Fragment fragment = mForumFragment;

        runOnUiThread(new Runnable() {
            public void run() {

                FragmentManager fragmentManager = getSupportFragmentManager();

                setCurrentOrientationPortrait();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commitAllowingStateLoss();

                mActiveFragment = fragment;
            }
        });
        // The bar moves to the forum tab only when it is not already there.
        if (mBottomBar.getCurrentTabPosition() != 2) setBottomBarPosition(2);
    }

    private void groupCopy(int index) {

        // Copies the current group into slot index. For the same slot it only pops. An index at or
        // beyond the list size appends a duplicate and warns when DuplicateGroup returns -1. An
        // existing slot is overwritten from mEditingGroup's bytes after confirmation. When no
        // group is current (index below 0), the target index becomes current with profile 0.
        if (index == mManager.mCurrentGroupIndex) {

            popFragmentBackImmediate();

        } else {

            if (index >= mManager.mListGroup.size()) {

                int mIndexGroup = mManager.DuplicateGroup(mManager.mCurrentGroupIndex);
                if (mIndexGroup == -1) {

                    GroupTableFragment.checkShowWarning();

                }

                if (mManager.mCurrentGroupIndex < 0) {

                    mManager.setCurrent(mIndexGroup, 0);
                }

                popFragmentBackImmediate();

            } else {

                final int mIndexGroup = index;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        sMainActivity, R.style.DialogThemeRed);
                alertDialogBuilder.setTitle(R.string.dialog_overwrite_group);
                alertDialogBuilder.setMessage(R.string.message_overwrite_group);

                alertDialogBuilder.setPositiveButton(R.string.dialog_button_overwrite,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Group group = mManager.GetGroup(mIndexGroup);
                                group.ParseStructure(mManager
                                        .mEditingGroup
                                        .GetUpdatedStructure(), 0);

                                if (mManager.mCurrentGroupIndex < 0) {
                                    mManager.setCurrent(mIndexGroup, 0);
                                }

                                // Both buttons pop the copy screen, whether or not the group was
                                // overwritten.
                                dialog.cancel();
                                popFragmentBackImmediate();
                            }
                        });

                alertDialogBuilder.setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                popFragmentBackImmediate();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    public int downloadGroup(int index) {

        // Reads the device into slot index without losing the shared device group, whose bytes are
        // saved first because usbDeviceConnect overwrites it. For index 0 the new data stays on
        // success and the saved copy returns on failure. For any other index the read group goes
        // into that slot on success, and the device group is restored in both cases.
        Group eGroup = mManager.GetGroup(index);
        Group sGroup = new Group();
        Group dGroup = DeviceSystem.GetInstance().mDeviceGroup;

        // save dGroup into sGroup
        sGroup.ParseStructure(dGroup.GetStructureBytes(), 0);

        int error = usbDeviceConnect();

        if (index == 0) {

            // copy sGroup back to dGroup when error occurs
            if (error != 0) {
                dGroup.ParseStructure(sGroup.GetStructureBytes(), 0);
            }
        } else {

            // copy dGroup to eGroup
            if (error == 0) {
                eGroup.ParseStructure(dGroup.GetUpdatedStructure(), 0);
            }

            // copy sGroup back to dGroup
            dGroup.ParseStructure(sGroup.GetStructureBytes(), 0);
        }

        return error;
    }

    private void uploadGroup(int index) {

        // Sends group index to the device after confirmation; a group with 0 profiles only gets an
        // information dialog. The device group is swapped for the chosen group before the dialog,
        // because usbUploadDeviceData sends the device group. The saved copy is restored on cancel
        // or failure.
        Group uGroup = mManager.GetGroup(index);

        if (uGroup.mProfileAmount == 0) {

            AlertDialog.Builder alertDialogBuilderAlarm = new AlertDialog.Builder(
                    sMainActivity, R.style.DialogThemeGreen);
            alertDialogBuilderAlarm.setTitle(R.string.dialog_information);
            alertDialogBuilderAlarm.setMessage(R.string.message_upload_empty);

            alertDialogBuilderAlarm.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });

            AlertDialog alertDialogAlarm = alertDialogBuilderAlarm.create();
            alertDialogAlarm.show();
            return;
        }

        final Group prvGroup = new Group();
        final Group dGroup = DeviceSystem.GetInstance().mDeviceGroup;

        prvGroup.ParseStructure(dGroup.GetStructureBytes(), 0);
        dGroup.ParseStructure(uGroup.GetUpdatedStructure(), 0);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                sMainActivity, R.style.DialogThemeRed);

        alertDialogBuilder.setTitle(R.string.dialog_upload_group);
        alertDialogBuilder.setMessage(R.string.message_upload_group);

        alertDialogBuilder.setPositiveButton(R.string.text_upload,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // The transfer runs on the UI thread inside the click handler.
                        int error = usbUploadDeviceData();

                        if (error == 0) {

                            AlertDialog.Builder alertDialogBuilderWaiting = new AlertDialog.Builder(
                                    sMainActivity, R.style.DialogThemeRed);

                            alertDialogBuilderWaiting.setTitle(R.string.dialog_upload_group_wait);
                            alertDialogBuilderWaiting.setMessage(R.string.message_upload_group_wait);

                            final AlertDialog alertDialog = alertDialogBuilderWaiting.create();
                            // A wait dialog that cannot be cancelled stays 6 seconds. The success
                            // dialog follows, and the carousel re-applies orientation if it is
                            // visible.
                            alertDialog.setCancelable(false);
                            alertDialog.show();

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    alertDialog.dismiss();

                                    if (mProfilesCarouselFragment != null && mProfilesCarouselFragment.isVisible()) {
                                        mProfilesCarouselFragment.setCurrentOrientation();
                                    }

                                    AlertDialog.Builder alertDialogBuilderSuccess = new AlertDialog.Builder(
                                            sMainActivity, R.style.DialogThemeGreen);
                                    alertDialogBuilderSuccess.setTitle(R.string.dialog_upload_success);
                                    alertDialogBuilderSuccess.setMessage(R.string.message_upload_group_success);

                                    alertDialogBuilderSuccess.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    AlertDialog alertDialogSuccess = alertDialogBuilderSuccess.create();
                                    alertDialogSuccess.show();
                                }
                            }, 6 * 1000);

                            // The in-use group is updated right away, before the 6-second wait
                            // ends. Later comparisons in mayPromptUploadGroup and connectDevice
                            // therefore see the uploaded data.
                            mManager.GetInUseGroup().ParseStructure(dGroup.GetUpdatedStructure(), 0);

                        } else {

                            dGroup.ParseStructure(prvGroup.GetUpdatedStructure(), 0);

                            AlertDialog.Builder alertDialogBuilderFail = new AlertDialog.Builder(
                                    sMainActivity, R.style.DialogThemeRed);
                            alertDialogBuilderFail.setTitle(R.string.dialog_warning);
                            String msg = getResources().getString(R.string.message_error_transfer);
                            // The code is negated and printed as 8 hex digits. For the not-open
                            // code -16777216, -error is 16777216, which shows as " (error:
                            // 01000000)".
                            msg += String.format(" (error: %08x)", -error);
                            alertDialogBuilderFail.setMessage(msg);

                            alertDialogBuilderFail.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialogFail = alertDialogBuilderFail.create();
                            alertDialogFail.show();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dGroup.ParseStructure(prvGroup.GetUpdatedStructure(), 0);
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void uploadSettings() {

        // Sends only the settings stage. Success shows a dialog that cannot be cancelled and
        // closes after 2 seconds; failure shows the transfer error with the same hex format as
        // uploadGroup.
        int error = usbUploadDeviceSettings();
        if (error == 0) {

            AlertDialog.Builder alertDialogBuilderWaiting = new AlertDialog.Builder(
                    sMainActivity, R.style.DialogThemeGreen);

            alertDialogBuilderWaiting.setTitle(R.string.dialog_information);
            alertDialogBuilderWaiting.setMessage(R.string.message_upload_waiting);

            final AlertDialog alertDialog = alertDialogBuilderWaiting.create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    alertDialog.dismiss();
                }
            }, 2 * 1000);

        } else {

            AlertDialog.Builder alertDialogBuilderFail = new AlertDialog.Builder(
                    sMainActivity, R.style.DialogThemeRed);
            alertDialogBuilderFail.setTitle(R.string.dialog_warning);
            String msg = getResources().getString(R.string.message_error_transfer);
            msg += String.format(" (error: %08x)", -error);
            alertDialogBuilderFail.setMessage(msg);

            alertDialogBuilderFail.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialogFail = alertDialogBuilderFail.create();
            alertDialogFail.show();
        }
    }

    public int getCurrentOrientation() {

        // Returns Configuration's current ORIENTATION_ value from the resources, not the requested
        // orientation.
        return getResources().getConfiguration().orientation;
    }

    public void setCurrentOrientationPortrait() {

        // Portrait that follows the sensor, so reverse portrait is also allowed. It is applied
        // before the connect screen, the forum screen and portrait-locked tabs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void setCurrentOrientationSensor() {

        // Free rotation is refused while the connect screen is active, so it keeps its portrait
        // lock.
        if (mActiveFragment != mConnectFragment) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void scheduleHandler() {

        // Removing first keeps a single loop running even when this is called twice without a
        // pause. The first tick comes after 1 second.
        mHandlerRepeat.removeCallbacks(mRunnableRepeat);
        mHandlerRepeat.postDelayed(mRunnableRepeat, 1 * 1000);
    }

    private void mayPromptUploadGroup() {


        // Offers an upload when synchronized, when the device group differs from the in-use group,
        // and when the in-use group has profiles. Upload swaps the in-use group into the device
        // group and sends it, restoring the previous device group on failure. Cancel copies the
        // device group into the in-use group, so the prompt stays away until the two differ again.
        if (mIsSynchronized && !DeviceSystem.GetInstance().mDeviceGroup.ComparesTo(
                mManager.GetInUseGroup(), true)
                && mManager.GetInUseGroup().mProfileAmount != 0) {

            AlertDialog.Builder alertDialogBuilderCompare = new AlertDialog.Builder(
                    sMainActivity, R.style.DialogThemeRed);
            alertDialogBuilderCompare.setTitle(R.string.dialog_warning);
            alertDialogBuilderCompare.setMessage(R.string.message_current_compare);

            alertDialogBuilderCompare.setPositiveButton(R.string.text_upload, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    Group prvGroup = new Group();
                    Group dGroup = DeviceSystem.GetInstance().mDeviceGroup;

                    prvGroup.ParseStructure(dGroup.GetStructureBytes(), 0);
                    // prvGroup keeps the previous device group bytes for the rollback in the
                    // failure branch.
                    dGroup.ParseStructure(mManager.GetInUseGroup().GetUpdatedStructure(), 0);

                    int error = usbUploadDeviceData();

                    if (error == 0) {

                        AlertDialog.Builder alertDialogBuilderWaiting = new AlertDialog.Builder(
                                sMainActivity, R.style.DialogThemeRed);

                        alertDialogBuilderWaiting.setTitle(R.string.dialog_upload_group_wait);
                        alertDialogBuilderWaiting.setMessage(R.string.message_upload_group_wait);

                        final AlertDialog alertDialogWaiting = alertDialogBuilderWaiting.create();
                        alertDialogWaiting.setCancelable(false);
                        alertDialogWaiting.show();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                alertDialogWaiting.dismiss();

                                AlertDialog.Builder alertDialogBuilderSuccess = new AlertDialog.Builder(
                                        sMainActivity, R.style.DialogThemeGreen);
                                alertDialogBuilderSuccess.setTitle(R.string.dialog_upload_success);
                                alertDialogBuilderSuccess.setMessage(R.string.message_upload_group_success);

                                alertDialogBuilderSuccess.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alertDialogSuccess = alertDialogBuilderSuccess.create();
                                alertDialogSuccess.show();
                            }
                        }, 6 * 1000);

                    } else {

                        dGroup.ParseStructure(prvGroup.GetUpdatedStructure(), 0);

                        AlertDialog.Builder alertDialogBuilderFail = new AlertDialog.Builder(
                                sMainActivity, R.style.DialogThemeRed);
                        alertDialogBuilderFail.setTitle(R.string.dialog_warning);
                        String msg = getResources().getString(R.string.message_error_transfer);
                        msg += String.format(" (error: %08x)", -error);
                        alertDialogBuilderFail.setMessage(msg);

                        alertDialogBuilderFail.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialogFail = alertDialogBuilderFail.create();
                        alertDialogFail.show();
                    }
                }
            });

            alertDialogBuilderCompare.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    mManager.GetInUseGroup().ParseStructure(
                            DeviceSystem.GetInstance().mDeviceGroup.GetUpdatedStructure(), 0);
                    dialog.cancel();
                }
            });

            AlertDialog alertDialogCompare = alertDialogBuilderCompare.create();
            alertDialogCompare.show();
        }
    }

    public void mayPromptServerError(final int statusCode) {

        // Maps status codes to dialogs on the UI thread. -2 shows a session failure, and -1000 or
        // below shows the internet-failure dialog. Anything else, such as -1, -3 or 200, shows
        // nothing.
        runOnUiThread(new Runnable() {
            public void run() {

                if (statusCode <= -2) {

                    if (statusCode == -2) {

                        AlertDialog.Builder alertDialogBuilderUnmatch = new AlertDialog.Builder(
                                sMainActivity, R.style.DialogThemeRed);
                        alertDialogBuilderUnmatch.setTitle(R.string.dialog_warning);
                        alertDialogBuilderUnmatch.setMessage(R.string.message_session_failed);

                        alertDialogBuilderUnmatch.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialogUnmatch = alertDialogBuilderUnmatch.create();
                        alertDialogUnmatch.show();

                    } else if (statusCode <= -1000) {

                        // A dialog that is already showing blocks a second one, so repeated
                        // failures do not stack dialogs.
                        if (mAlertDialogServer == null || !mAlertDialogServer.isShowing()) {

                            AlertDialog.Builder alertDialogBuilderUpdate = new AlertDialog.Builder(
                                    sMainActivity, R.style.DialogThemeGreen);

                            alertDialogBuilderUpdate.setTitle(R.string.dialog_warning);
                            alertDialogBuilderUpdate.setMessage(R.string.message_internet_failed);
                            alertDialogBuilderUpdate.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    mAlertDialogServer = null;
                                }
                            });

                            mAlertDialogServer = alertDialogBuilderUpdate.create();
                            mAlertDialogServer.show();
                        }
                    }
                }
            }
        });
    }

    public void promptServerUnmatched() {

        // Always shows the server version warning, posted to the UI thread so callers on other
        // threads can use it.
        runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder alertDialogBuilderAlarm = new AlertDialog.Builder(
                        sMainActivity, R.style.DialogThemeGreen);
                alertDialogBuilderAlarm.setTitle(R.string.dialog_warning);
                alertDialogBuilderAlarm.setMessage(R.string.message_server_version);

                alertDialogBuilderAlarm.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialogAlarm = alertDialogBuilderAlarm.create();
                alertDialogAlarm.show();
            }
        });

    }

    public void prepareCountNotification() {

        // Sets the counter to threshold minus 1, so the repeating task refreshes the count on its
        // third tick: the checks see 29, then 30, then 31.
        mTimerNotificationCount = TIMER_NOTIFICATION - 1;
    }

    private String getCountryLanguage(Configuration config) {

        // Builds a key like "en_US" from the configuration locale; with an empty country it
        // becomes "en_".
        Locale locale = config.locale;
        return String.format("%s_%s", locale.getLanguage(), locale.getCountry());
    }

    public void changeProfileCover() {

        // Forwards to the carousel when either the carousel or the group table is the active base
        // screen; otherwise nothing happens.
        if (mActiveFragment == mProfilesCarouselFragment) {
            mProfilesCarouselFragment.changeCover();

        } else if (mActiveFragment == mGroupTableFragment) {
            mProfilesCarouselFragment.changeCover();
        }
    }

    public void setProfileStartup() {

        // Same routing as changeProfileCover, forwarding the startup-profile change to the
        // carousel.
        if (mActiveFragment == mProfilesCarouselFragment) {
            mProfilesCarouselFragment.setProfileStartup();

        } else if (mActiveFragment == mGroupTableFragment) {
            mProfilesCarouselFragment.setProfileStartup();
        }
    }

    public void closeAllPopupwindow() {

        // Closes popups held by six fragment and adapter classes through their static methods. The
        // detach and attach routines call it before the connect screen replaces the current one.
        MappingRecyclerViewAdapter.closePopupwindow();
        SensitivityEditorFragment.closePopupwindow();
        MacroEditorFragment.closePopupwindow();

        SettingsFragment.closePopupwindow();
        ProfilesCarouselFragment.closePopupwindow();
        ProfileSegmentFragment.closePopupwindow();
    }

    public void watchYoutubeVideo(String id) {

        // The app URI scheme is tried first. When no activity handles it,
        // ActivityNotFoundException falls back to the web address.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));

        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    public boolean onFragmentBackPressed() {

        // Only the registered fragment can consume back, and only while it is visible. Each
        // supported type's closeUiViewOuter reports whether it closed something; any other type
        // leaves the result false.
        boolean isProcessed = false;

        if (mBackPressFragment != null && mBackPressFragment.isVisible()) {

            if (mBackPressFragment instanceof ProfilesCarouselFragment) {

                isProcessed = ((ProfilesCarouselFragment) mBackPressFragment).closeUiViewOuter();

            } else if (mBackPressFragment instanceof GroupTableFragment) {

                isProcessed = ((GroupTableFragment) mBackPressFragment).closeUiViewOuter();

            } else if (mBackPressFragment instanceof ProfileSegmentFragment) {

                isProcessed = ((ProfileSegmentFragment) mBackPressFragment).closeUiViewOuter();

            } else if (mBackPressFragment instanceof PostSearchFragment) {

                isProcessed = ((PostSearchFragment) mBackPressFragment).closeUiViewOuter();
            }
        }

        return isProcessed;
    }

    public void setBackPressFragment(Fragment fragment) {

        // The reference is kept until replaced. onFragmentBackPressed checks visibility, so a
        // registered fragment that is no longer shown is skipped.
        mBackPressFragment = fragment;
    }

    public void closeSensitivityEditorFragment() {

        // Delegates to ProfileSegmentFragment's static closer, so other classes can close the
        // sensitivity editor through the activity.
        ProfileSegmentFragment.closeSensitivityEditorFragment();
    }
}
