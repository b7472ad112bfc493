/*
 * Shows the signed-in user's account screen. When the view is created it fetches the account from
 * the server, then fills in the name and counters. It also lets the user rename the account,
 * change the avatar, log out, or open lists, settings and web pages by stacking new fragments on
 * the main activity. All server work goes through one AsyncTask slot, mTask, which the attempt
 * methods check so only one request runs at a time; each task's server callback frees the slot. A
 * successful account fetch chains into an avatar download, and a rename or a new avatar both start
 * an update that sends the name and image together.
 */
package com.syvira.gamepademulator.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.login.LoginManager;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.gui.SettingsFragment;
import com.syvira.gamepademulator.network.Member;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import java.io.InputStream;

/**
 * Account screen fragment; its host must implement OnFragmentInteractionListener, and server
 * results arrive through the inner task classes' OnServerListener callbacks.
 */
public class OwnerFragment extends Fragment {

    // HANDLER
    private OnFragmentInteractionListener mListener;

    // ASYNC TASK
    private AsyncTask mTask = null;

    // POJO
    private Member mMyAccount;
    /**
     * Last avatar bitmap, either downloaded or picked from the gallery; AccountChangeTask encodes
     * it to PNG on every account update.
     */
    private Bitmap mAvatar;

    // MEMBER VALUES
    private boolean mIsLogged = false;
    /**
     * Whether the expanded panel is open; updateLoggedStatus reapplies it to the toggle and forces
     * it to false when the user is not logged in.
     */
    private boolean mIsExpanded = false;

    // USER INTERFACE
    private View mView;
    /**
     * Captured in onCreateOptionsMenu and shown or hidden by updateLoggedStatus and attempLogout.
     */
    private MenuItem uiMenuItem;
    private ImageView uiImageViewUser;
    private ToggleButton uiToggleButtonExpand;
    private TextView uiTextViewDisplayName;
    private TextView uiTextViewCountFollower;
    private TextView uiTextViewCountFollowing;
    private TextView uiTextViewVideoLikes;
    private TextView uiTextViewProfileLikes;
    private TextView uiTextViewProfileShared;
    private TextView uiTextViewPostPublished;
    private ViewGroup uiViewGroupUnsigned;
    private ViewGroup uiViewGroupLogged;
    private ViewGroup uiViewGroupAdvance;
    private ViewGroup uiViewGroupExpand;

    // FRAGMENTS
    private ProfileSnapFragment mSubFragmentCloudProfiles;
    private ProfileSnapFragment mSubFragmentDownloadedProfiles;
    private PostSnapFragment mSubFragmentProfilePosts;
    private PostSnapFragment mSubFragmentVideoPosts;
    private VideoSnapFragment mSubFragmentSharedVideos;

    // INTENT CODES
    private static final int RESULT_LOAD_IMG = 100;


    public OwnerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called, so there would be no logout item.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fixes the screen to portrait and sets the top bar title before inflating the layout.
        MainActivity.sMainActivity.setCurrentOrientationPortrait();
        MainActivity.sMainActivity.setTopBarUpperCase(R.string.topbar_account);
        mView = inflater.inflate(R.layout.fragment_owner, container, false);
        // Order matters: controls must be looked up before initializeValues hides the panels, and
        // both must happen before the account fetch, whose callback writes to these views.
        initializeControls();
        initializeValues();
        // Starts the server fetch; until its callback runs updateLoggedStatus, the unsigned,
        // logged and advance panels all stay hidden.
        attemptGetAccount();
        return mView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Any host that does not implement the listener interface fails fast here, at attach
            // time.
            throw new RuntimeException(context.toString());
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the listener here is what makes the task callbacks skip UI work once the
        // fragment has left its activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);
        // -------------------------------------------------------------
        uiMenuItem = menu.getItem(0);
        // Replaces the icon of the first menu item with the logout icon; the reference is kept so
        // the item can be hidden while the user is signed out.
        uiMenuItem.setIcon(R.drawable.action_bar_logout_normal);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Selecting this item only opens a confirmation dialog; the logout itself waits for
            // the positive button.
            case R.id.tb_one_first:
                promptLogout();
                break;
            default:
                // Any other item goes to the default handling, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a successful pick from changeAvatar's gallery request is handled; a cancelled
            // pick or a null intent is ignored.
            if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                // Any failure from here on, including a missing stream or a null bitmap from a
                // failed decode, is caught below and leaves the old avatar in place.
                InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                Bitmap selectedImage;
                try {
                    selectedImage = BitmapFactory.decodeStream(imageStream);
                } finally {
                    // Closing in finally releases the stream even when decoding throws.
                    imageStream.close();
                }
                // The image is resized to exactly 300x400 whenever either side exceeds its limit,
                // without keeping the aspect ratio. For example, 600x400 becomes 300x400 and
                // 200x500 also becomes 300x400, while 250x350 is kept as it is.
                if (selectedImage.getWidth() > 300 || selectedImage.getHeight() > 400)
                    mAvatar = Bitmap.createScaledBitmap(selectedImage, 300, 400, false);
                else
                    mAvatar = selectedImage;
                uiImageViewUser.setImageBitmap(mAvatar);
                // Uploads the new avatar at once; if another task is busy the new image only shows
                // locally and is not sent.
                attemptChangeAccount();
            }
        } catch (Exception ex) {
            // Do nothing
        }
    }


    /**
     * The attempt methods use this to serialise all server requests through the one mTask slot.
     */
    public boolean isTaskBusy() {
        return (mTask != null);
    }

    public void executeTask(AsyncTask task) {
        mTask = task;
        // The tasks ignore their parameters, so a single null is passed.
        mTask.execute((Void) null);
    }

    /**
     * Called from the task callbacks and from onCancelled; until it runs, isTaskBusy stays true.
     */
    public void resetTask() {
        mTask = null;
    }


    private void attemptGetAccount() {
        if (isTaskBusy() == false) {
            // The result arrives through AccountGetTask.onServerInteraction, which sets mMyAccount
            // and mIsLogged and refreshes the UI.
            executeTask(new AccountGetTask());
        }
    }


    private void attemptUserImage() {
        // A picture id of zero or less is taken to mean there is no stored image, so nothing is
        // downloaded.
        if (mMyAccount.mPictureId > 0) {
            if (isTaskBusy() == false) {
                executeTask(new UserImageGetTask());
            }
        }
    }


    private void attemptChangeAccount() {
        if (isTaskBusy() == false) {
            // Sends the current mMyAccount name together with mAvatar; the rename dialog and the
            // gallery pick both end up here.
            executeTask(new AccountChangeTask());
        }
    }


    private void attempLogout() {
        if (isTaskBusy() == false) {
            // When already signed out there is nothing to log out from, so the logout item is
            // simply hidden.
            if (mIsLogged == false) {
                uiMenuItem.setVisible(false);
            } else {
                // The stored sign-in keys are cleared first, so the next launch does not sign in
                // again automatically, before the Facebook session and the server session are
                // ended.
                removeAutoSignIn();

                LoginManager.getInstance().logOut();
                executeTask(new LogoutTask());
            }
        }
    }


    private void removeAutoSignIn() {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
        editor = sharedPreferences.edit();
        // Removes only the two sign-in keys and leaves other preferences untouched; apply writes
        // them asynchronously.
        editor.remove("signin_type");
        editor.remove("signin_openId");
        editor.apply();
    }


    private void initializeControls() {
        uiViewGroupUnsigned = (ViewGroup) mView.findViewById(R.id.owner_viewgroup_unsigned);
        uiViewGroupLogged = (ViewGroup) mView.findViewById(R.id.owner_viewgroup_logged);
        uiViewGroupAdvance = (ViewGroup) mView.findViewById(R.id.owner_viewgroup_advance);
        uiViewGroupExpand = (ViewGroup) mView.findViewById(R.id.owner_viewgroup_expand);
        uiTextViewDisplayName = (TextView) mView.findViewById(R.id.owner_textview_user);
        uiTextViewCountFollower = (TextView) mView.findViewById(R.id.owner_textview_follower);
        uiTextViewCountFollowing = (TextView) mView.findViewById(R.id.owner_textview_following);
        uiTextViewVideoLikes = (TextView) mView.findViewById(R.id.owner_textview_video_likes);
        uiTextViewProfileLikes = (TextView) mView.findViewById(R.id.owner_textview_profile_likes);
        uiTextViewProfileShared = (TextView) mView.findViewById(R.id.owner_textview_profile_shared);
        uiTextViewPostPublished = (TextView) mView.findViewById(R.id.owner_textview_post_published);


        // A long press on the avatar opens the gallery through changeAvatar; returning true
        // consumes the press.
        uiImageViewUser = (ImageView) mView.findViewById(R.id.owner_imageview_user);
        uiImageViewUser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeAvatar();
                return true;
            }
        });


        uiToggleButtonExpand = (ToggleButton) mView.findViewById(R.id.owner_togglebutton_expand);
        uiToggleButtonExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton toggleButton = (ToggleButton) view;

                // Turning the toggle on both shows the panel and builds new child fragments;
                // turning it off only hides them, so they stay in place until the next expand
                // replaces them.
                if (toggleButton.isChecked()) {
                    mIsExpanded = true;
                    uiViewGroupExpand.setVisibility(View.VISIBLE);
                    setupSubFragments();
                } else {
                    mIsExpanded = false;
                    uiViewGroupExpand.setVisibility(View.GONE);
                }
            }
        });


        // SIGN-IN BUTTON


        Button buttonSignIn = (Button) mView.findViewById(R.id.owner_button_signin);
        // Adds the underline flag to the button's existing paint flags without clearing them.
        buttonSignIn.setPaintFlags(buttonSignIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Sign-in is passed to the host activity as a named action rather than handled
                    // inside this fragment.
                    mListener.onFragmentInteraction("ACTION_SIGN_IN");
                }
            }
        });


        // FOLLOWER INTERACTION


        ViewGroup vgFollower = (ViewGroup) mView.findViewById(R.id.owner_viewgroup_follower);
        vgFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follower list opens only when the count is above zero; mode 1 asks
                // MemberTableFragment for followers and mode 2 below asks for following.
                if (mMyAccount.mCountFollowers > 0) {
                    MemberTableFragment fragment = new MemberTableFragment();
                    fragment.setupMode(1);

                    MainActivity.sMainActivity.stackToFragment(fragment);
                }
            }
        });


        // FOLLOWING INTERACTION


        ViewGroup vgFollowing = (ViewGroup) mView.findViewById(R.id.owner_viewgroup_following);
        vgFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMyAccount.mCountFollowing > 0) {
                    MemberTableFragment fragment = new MemberTableFragment();
                    fragment.setupMode(2);

                    MainActivity.sMainActivity.stackToFragment(fragment);
                }
            }
        });

        // MORE

        Button buttonMoreSharedVideos = (Button) mView.findViewById(R.id.owner_button_more_shared_videos);
        buttonMoreSharedVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each More button passes a mode one higher than the snapshot fragment in the same
                // section gets in setupSubFragments. The pairs are 3 and 4 for videos and cloud
                // profiles, 5 and 6 for downloaded profiles and profile posts, and 9 and 10 for
                // video posts.
                VideoMoreFragment fragment = new VideoMoreFragment();
                fragment.setupMode(4);

                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        Button buttonMoreCloudProfiles = (Button) mView.findViewById(R.id.owner_button_more_cloud_profiles);
        buttonMoreCloudProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileMoreFragment fragment = new ProfileMoreFragment();
                fragment.setupMode(4);

                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        Button buttonMoreDownloadedProfiles = (Button) mView.findViewById(R.id.owner_button_more_downloaded_profiles);
        buttonMoreDownloadedProfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileMoreFragment fragment = new ProfileMoreFragment();
                fragment.setupMode(6);

                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        Button buttonMoreProfilePosts = (Button) mView.findViewById(R.id.owner_button_more_profile_posts);
        buttonMoreProfilePosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostMoreFragment fragment = new PostMoreFragment();
                fragment.setupMode(6);


                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        Button buttonMoreVideoPosts = (Button) mView.findViewById(R.id.owner_button_more_video_posts);
        buttonMoreVideoPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostMoreFragment fragment = new PostMoreFragment();
                fragment.setupMode(10);

                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        // RENAME


        ImageView imageViewAccount = (ImageView) mView.findViewById(R.id.owner_imageview_account);
        imageViewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rename dialog opens only after a successful account fetch, because
                // renameAccount and the update task both read mMyAccount.
                if (mIsLogged && mMyAccount != null)
                    renameAccount();
            }
        });


        // CHANGE SETTINGS


        ImageView imageViewDevice = (ImageView) mView.findViewById(R.id.owner_imageview_device);
        imageViewDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment fragment = new SettingsFragment();
                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        // TERMS & AGREEMENTS


        ImageView imageViewTerms = (ImageView) mView.findViewById(R.id.owner_imageview_terms);
        imageViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageFragment fragment = new WebPageFragment();
                // WebPageFragment mode 2 is used for the terms icon and mode 1 for the policy icon
                // below.
                fragment.setupMode(2);
                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        // PRIVACY POLICY


        ImageView imageViewPolicy = (ImageView) mView.findViewById(R.id.owner_imageview_policy);
        imageViewPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageFragment fragment = new WebPageFragment();
                fragment.setupMode(1);
                MainActivity.sMainActivity.stackToFragment(fragment);
            }
        });


        // USER GUIDE


        mView.findViewById(R.id.owner_imageview_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The user guide, like sign-in, is handled by the host activity through the
                    // listener.
                    mListener.onFragmentInteraction("ACTION_USER_GUIDE");
                }
            }
        });
    }


    private void initializeValues() {
        // Hides all three panels until the first account response tells updateLoggedStatus which
        // ones to show.
        uiViewGroupUnsigned.setVisibility(View.GONE);
        uiViewGroupLogged.setVisibility(View.GONE);
        uiViewGroupAdvance.setVisibility(View.GONE);
    }


    private void updateLoggedStatus() {
        // Posting to the UI thread lets this be called from the server callbacks; if the caller is
        // already on the UI thread, runOnUiThread runs the block at once.
        MainActivity.sMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In the logged branch every counter comes from mMyAccount, which is set in the
                // same callback just before mIsLogged becomes true.
                if (mIsLogged) {
                    uiTextViewDisplayName.setText(mMyAccount.mUsername);
                    uiTextViewCountFollower.setText(String.valueOf(mMyAccount.mCountFollowers));
                    uiTextViewCountFollowing.setText(String.valueOf(mMyAccount.mCountFollowing));
                    uiTextViewVideoLikes.setText(String.valueOf(mMyAccount.mCountVideoLike));
                    uiTextViewProfileLikes.setText(String.valueOf(mMyAccount.mCountProfileLike));
                    uiTextViewProfileShared.setText(String.valueOf(mMyAccount.mCountProfileShare));
                    uiTextViewPostPublished.setText(String.valueOf(mMyAccount.mCountPostPublished));
                    uiViewGroupUnsigned.setVisibility(View.GONE);
                    uiViewGroupLogged.setVisibility(View.VISIBLE);
                    // Restores the expand state on each refresh; if it was open, the child
                    // fragments are rebuilt so they load data for the current account.
                    uiToggleButtonExpand.setChecked(mIsExpanded);
                    if (mIsExpanded) {
                        uiViewGroupExpand.setVisibility(View.VISIBLE);
                        setupSubFragments();
                    } else
                        uiViewGroupExpand.setVisibility(View.GONE);

                    uiMenuItem.setVisible(true);
                } else {
                    uiViewGroupUnsigned.setVisibility(View.VISIBLE);
                    uiViewGroupLogged.setVisibility(View.GONE);
                    uiMenuItem.setVisible(false);
                    // Signing out collapses the panel, so the next login starts collapsed.
                    mIsExpanded = false;
                }
                // The advance panel shows in both states, once any account or logout response has
                // arrived.
                uiViewGroupAdvance.setVisibility(View.VISIBLE);
            }
        });
    }


    private void setupSubFragments() {
        // Does nothing while collapsed, so calls from updateLoggedStatus add no fragments to
        // hidden containers.
        if (mIsExpanded) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // SHARED VIDEOS

            mSubFragmentSharedVideos = new VideoSnapFragment();
            mSubFragmentSharedVideos.setupMode(3);
            // replace swaps out any fragment left in the container by an earlier expand, so
            // repeated expands do not stack snapshots.
            transaction.replace(R.id.owner_container_shared_videos, mSubFragmentSharedVideos);

            // THEATER PROFILES

            mSubFragmentCloudProfiles = new ProfileSnapFragment();
            mSubFragmentCloudProfiles.setupMode(3);
            transaction.replace(R.id.owner_container_cloud_profiles, mSubFragmentCloudProfiles);

            mSubFragmentDownloadedProfiles = new ProfileSnapFragment();
            mSubFragmentDownloadedProfiles.setupMode(5);
            transaction.replace(R.id.owner_container_downloaded_profiles, mSubFragmentDownloadedProfiles);


            // MY POSTS


            mSubFragmentProfilePosts = new PostSnapFragment();
            mSubFragmentProfilePosts.setupMode(5);
            transaction.replace(R.id.owner_container_profile_posts, mSubFragmentProfilePosts);

            mSubFragmentVideoPosts = new PostSnapFragment();
            mSubFragmentVideoPosts.setupMode(9);
            transaction.replace(R.id.owner_container_video_posts, mSubFragmentVideoPosts);


            // FINALIZE

            transaction.commit();
        }
    }


    private void renameAccount() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeGreen);
        alertDialogBuilder.setTitle(R.string.dialog_profile_rename);
        final EditText editTextName = new EditText(getContext());
        editTextName.setText(mMyAccount.mUsername);
        editTextName.setTextColor(0xFFFFFFFF);
        // Caps the new name at 50 characters while typing.
        editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        alertDialogBuilder.setView(editTextName);
        // -------------------------------------------------------------
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editTextName.getText().toString();
                // The name is written into the account and the header before the server answers;
                // if a task is busy, attemptChangeAccount skips the upload and the change stays
                // local.
                mMyAccount.mUsername = name;
                // UPDATE INTERFACE
                uiTextViewDisplayName.setText(name);
                attemptChangeAccount();
            }
        });
        // -------------------------------------------------------------
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // -------------------------------------------------------------
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    private void changeAvatar() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back in onActivityResult under RESULT_LOAD_IMG.
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }


    private void promptLogout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
        alertDialogBuilder.setTitle(R.string.dialog_logout);
        alertDialogBuilder.setMessage(R.string.message_logout);
        // -------------------------------------------------------------
        alertDialogBuilder.setPositiveButton(R.string.dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Runs the logout and then closes the dialog; if a task is busy, attempLogout does
                // nothing and the dialog still closes.
                attempLogout();
                dialogInterface.cancel();
            }
        });
        // -------------------------------------------------------------
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // -------------------------------------------------------------
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Ends the server session; whatever notification comes back, the user is treated as logged
     * out.
     */
    private class LogoutTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            // The request reports back through this object's onServerInteraction. Returning true
            // keeps the task slot held, because onPostExecute resets only on false.
            Restful.getInstance().ApiUserLogout(this);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result == false)
                resetTask();
        }


        @Override
        protected void onCancelled() {
            resetTask();
        }


        @Override
        public void onServerInteraction(String notifyName, Object... value) {
            // The notification name and values are not read: any reply marks the user signed out,
            // refreshes the UI if the fragment is still attached, and frees the slot.
            mIsLogged = false;
            if (mListener != null)
                updateLoggedStatus();
            resetTask();
        }
    }


    /**
     * Sends the current name and avatar in one update request.
     */
    private class AccountChangeTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            // The image is always sent under the same file name, together with the PNG bytes made
            // from mAvatar.
            String storeName = "person.png";
            byte[] imageData = Manager.CreatePngFromBitmapSource(mAvatar);
            // The reply comes back through onServerInteraction, which is what frees the task slot.
            Restful.getInstance().ApiUserUpdate(mMyAccount.mUsername, storeName, imageData, this);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result == false)
                resetTask();
        }


        @Override
        protected void onCancelled() {
            resetTask();
        }


        @Override
        public void onServerInteraction(String notifyName, Object... value) {
            // Each branch ends in resetTask. A status reply has no per-status handling, and an
            // error code goes to the main activity's mayPromptServerError.
            switch (notifyName) {
                case "SERVER_RESPONSE_STATUS":
                    int status = (int) value[0];
                    switch (status) {
                        default:
                            break;
                    }
                    resetTask();
                    break;
                // -------------------------------------------------------------

                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) value[0]);
                    resetTask();
                    break;
                // -------------------------------------------------------------

                default:
                    resetTask();
                    break;
            }
        }
    }


    /**
     * Downloads the avatar for the fetched account using its picture id and checksum.
     */
    private class UserImageGetTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            // The reply arrives through onServerInteraction; the slot stays busy until then.
            Restful.getInstance().ApiUserDownloadImage(mMyAccount.mPictureId, mMyAccount.mPictureChecksum, this);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result == false)
                resetTask();
        }


        @Override
        protected void onCancelled() {
            resetTask();
        }


        @Override
        public void onServerInteraction(String notifyName, Object... value) {
            switch (notifyName) {
                case "SERVER_DOWNLOAD_IMAGE":
                    int status = (int) value[0];
                    switch (status) {
                        // Status 0 carries the bitmap in value[1]. It is stored and shown only
                        // while the fragment is attached, and the slot is freed either way.
                        case 0:
                            if (mListener != null) {
                                mAvatar = (Bitmap) value[1];
                                // A final local copy is captured so the posted Runnable shows
                                // exactly this bitmap, even if mAvatar changes before it runs.
                                final Bitmap avatar = mAvatar;
                                MainActivity.sMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uiImageViewUser.setImageBitmap(avatar);
                                    }
                                });
                            }
                            resetTask();
                            break;
                        // -------------------------------------------------------------

                        default:
                            resetTask();
                            break;
                    }
                    break;
                // -------------------------------------------------------------

                case "SERVER_RESPONSE_ERROR":
                    // An error reply frees the slot just like any other reply, after offering the
                    // error code to the main activity.
                    MainActivity.sMainActivity.mayPromptServerError((int) value[0]);
                    resetTask();
                    break;
                // -------------------------------------------------------------

                default:
                    resetTask();
                    break;
            }
        }
    }


    /**
     * Loads the signed-in account; its callback decides the logged state for the whole screen.
     */
    private class AccountGetTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            // The result is handled in onServerInteraction, not in onPostExecute.
            Restful.getInstance().ApiUserGetAccount(this);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (result == false)
                resetTask();
        }


        @Override
        protected void onCancelled() {
            resetTask();
        }


        @Override
        public void onServerInteraction(String notifyName, Object... value) {
            // Both values are cleared before the switch, so any reply other than SERVER_USER_GET
            // with status 0 leaves the screen signed out.
            mIsLogged = false;
            mMyAccount = null;
            // -------------------------------------------------------------
            switch (notifyName) {
                case "SERVER_USER_GET":
                    int status = (int) value[0];
                    switch (status) {

                        case 0:
                            // value[1] holds the account object when status is 0.
                            mMyAccount = (Member) value[1];

                            // SHARE MY ACCOUNT ACROSS MY APP
                            UiSingleton uiSingleton = UiSingleton.getInstance();
                            // Publishes the account through UiSingleton so other screens can read
                            // it.
                            uiSingleton.setMyAccount(mMyAccount);



                            // -------------------------------------------------------------
                            mIsLogged = true;
                            // The slot must be freed before attemptUserImage, which skips its
                            // request while a task is busy; in the other order the avatar would
                            // never be fetched.
                            resetTask();
                            attemptUserImage();
                            break;
                        // -------------------------------------------------------------

                        default:
                            // A non-zero status frees the slot, and with the values cleared above
                            // the user shows as signed out.
                            resetTask();
                            break;
                    }
                    break;
                // -------------------------------------------------------------
                case "SERVER_RESPONSE_ERROR":
                    // An error also leaves the user signed out after the code is offered to the
                    // main activity; other notification names fall through without freeing the
                    // slot.
                    MainActivity.sMainActivity.mayPromptServerError((int) value[0]);
                    resetTask();
                    break;
            }
            // -------------------------------------------------------------
            if (mListener != null) {
                // The UI refreshes only while the fragment is attached, and runs after every
                // notification, successful or not.
                updateLoggedStatus();
            }
            // -------------------------------------------------------------
        }
    }
}
