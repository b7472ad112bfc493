/*
 * Lets the user publish one local profile as a server post with a game name and description. The
 * profile comes from the Manager's upload group and profile indexes, which initializeValues reads
 * into the form each time the view is created; the select button opens a profile search fragment
 * in mode 1 unless setupMode(true) hid it. Submit requires a chosen profile and a non-empty game
 * name, then starts PublishTask under the single mTask lock. Any server reply releases the lock
 * and closes the form, and the bottom bar stays disabled from attach to detach.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Cover;
import com.syvira.gamepademulator.core.FileHandle;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.core.Profile;
import com.syvira.gamepademulator.gui.ProfileSearchTableFragment;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishProfileFragment extends Fragment
{
    private EditText uiEditTextGameName;
    private EditText uiEditTextDescription;
    private TextView uiTextViewConsoleType;
    private TextView uiTextViewProfileName;
    private ImageView uiImageViewProfile;

    /**
     * Read only in onCreateView, so it must be set through setupMode before the view is built; the
     * select row is hidden with INVISIBLE and keeps its space.
     */
    private boolean mIsFixed;   // The profile is fixed, can't select another valid profile.

    private int mGameType;
    private Profile mProfile;

    /**
     * Non-null while a publish request runs; it is the lock checked by isTaskBusy and is cleared
     * only through resetTask.
     */
    private AsyncTask mTask = null;
    private final Manager mManager = Manager.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish_profile, container, false);

        MainActivity.sMainActivity.setTopBarTitle(R.string.title_publish_profile);

        // Ui setups
        uiEditTextGameName = (EditText)view.findViewById(R.id.publish_profile_edit_gamename);
        uiEditTextDescription = (EditText)view.findViewById(R.id.publish_profile_edit_description);
        uiTextViewProfileName = (TextView)view.findViewById(R.id.publish_profile_textview_profile_name);
        uiTextViewConsoleType = (TextView)view.findViewById(R.id.publish_profile_textview_game_type);
        uiImageViewProfile = (ImageView)view.findViewById(R.id.publish_profile_imageview_custom);

        // Select and submit button
        final ViewGroup viewGroupSelect = (ViewGroup)view.findViewById(R.id.publish_profile_vg_select);

        if (mIsFixed) {
            viewGroupSelect.setVisibility(View.INVISIBLE);
        }

        final Button btnSelect = (Button)view.findViewById(R.id.publish_profile_button_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load the fragment container and push this to stack.
                ProfileSearchTableFragment profileSearchTableFragment = new ProfileSearchTableFragment();
                profileSearchTableFragment.setupMode(PublishProfileFragment.this, 1);
                MainActivity.sMainActivity.stackToFragment(profileSearchTableFragment);
            }
        });

        final Button btnSubmit = (Button)view.findViewById(R.id.publish_profile_button_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSubmit();
            }
        });

        final Button btnCancel = (Button)view.findViewById(R.id.publish_profile_button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.sMainActivity.popFragmentBackImmediate();
            }
        });

        // Runs after all views are looked up, because it writes into the console, name and image
        // views.
        initializeValues();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Paired with onDetach, which enables the bottom bar again, so it is off only while this
        // form is attached.
        MainActivity.sMainActivity.setBottomBarEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        MainActivity.sMainActivity.setBottomBarEnabled(true);
    }

    /**
     * Has an effect only when called before the view is created.
     */
    public void setupMode(boolean isFixed) {
        mIsFixed = isFixed;
    }

    /**
     * Initializes the ui values from the profile selected for upload.
     */
    private void initializeValues() {
        // A negative value in either index means no profile is chosen; both must be 0 or more to
        // load one.
        int pos = mManager.mUploadProfileIndex;
        int group = mManager.mUploadGroupIndex;

        if (pos >= 0 && group >= 0)
        {
            mProfile = mManager.GetGroup(group).GetProfile(pos);

            uiTextViewConsoleType.setText(mProfile.GetConsole());
            uiTextViewProfileName.setText(mProfile.mName);

            // The cover is looked up by the profile's picture id and cover GUID; with no match the
            // image view is cleared rather than keeping an older picture.
            Cover cover = mManager.GetCover(mProfile.mPictureId, mProfile.mCoverGuid);

            if (cover == null)
            {
                uiImageViewProfile.setImageBitmap(null);
            }
            else
            {
                uiImageViewProfile.setImageBitmap(cover.getImage());
            }
        }
        else
        {
            // A null profile is what later makes attemptSubmit refuse to publish.
            mProfile = null;
            uiTextViewConsoleType.setText("");
            uiTextViewProfileName.setText("");
            uiImageViewProfile.setImageBitmap(null);
        }
    }

    /**
     * Attempts to submit the form.
     */
    private void attemptSubmit() {
        // A second tap while a publish is running is ignored.
        if (isTaskBusy()) {
            return;
        }

        // Reset errors.
        uiEditTextGameName.setError(null);

        // Store values at the time of the submit attempt.
        String gameName = uiEditTextGameName.getText().toString();
        String description = uiEditTextDescription.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check if a profile is selected
        if (mProfile == null) {
            // A missing profile blocks publishing without setting any error text or focus, so the
            // form simply does nothing.
            cancel = true;
        }

        // Check for a valid game name.
        if (TextUtils.isEmpty(gameName)) {
            // Only the game name is required; an empty description is sent as an empty string.
            uiEditTextGameName.setError(getString(R.string.text_publish_error_title));
            focusView = uiEditTextGameName;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt to publish
            // and focus the first form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Publish the game profile to server.
            executeTask(new PublishTask(gameName, description,
                    Manager.getInstance().GetGameType(mProfile.mConsoleType), mProfile));
        }
    }

    /**
     * Whether a task is running; the lock is released by resetTask.
     */
    private boolean isTaskBusy() {
        return mTask != null;
    }

    private void executeTask(AsyncTask task) {
        // mTask is set before execute, so isTaskBusy already reports busy when the task starts;
        // the single null argument is ignored by doInBackground.
        mTask = task;
        mTask.execute((Void) null);
    }

    /**
     * Unlock ui.
     */
    private void resetTask() {
        mTask = null;
    }

    /**
     * Choose console type to do the next profile action.
     * @param index, console starts with index 0.
     */
    private void ChooseConsole(int index) {
        // Index order and game-type order differ: 0 gives 2 and PS3, 1 gives 4 and XBOX 360, 2
        // gives 5 and XBOX ONE, 3 gives 3 and PS4; any other index sets -1 and clears the label.
        switch (index) {
            case 0:
                mGameType = 2;
                uiTextViewConsoleType.setText("PS3");
                break;

            case 1:
                mGameType = 4;
                uiTextViewConsoleType.setText("XBOX 360");
                break;

            case 2:
                mGameType = 5;
                uiTextViewConsoleType.setText("XBOX ONE");
                break;

            case 3:
                mGameType = 3;
                uiTextViewConsoleType.setText("PS4");
                break;

            default:
                mGameType = -1;
                uiTextViewConsoleType.setText("");
                break;
        }
    }

    /**
     * Publishes a profile as a post on the server.
     */
    private class PublishTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        /**
         * These fields shadow the fragment's mGameType and mProfile; inside the task the names
         * refer to the values passed in at submit time.
         */
        private String mGameName;
        private String mDescription;
        private int mGameType;
        private Profile mProfile;

        PublishTask(String gameName, String description, int gameType, Profile profile) {
            mGameName = gameName;
            mDescription = description;
            mGameType = gameType;
            mProfile = profile;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            JSONObject jsonObjectArgument = new JSONObject();

            try {
                // postType is always 3 here; a JSONException is swallowed, so any key not yet
                // added is left out of the request.
                jsonObjectArgument.put("gameType", mGameType);
                jsonObjectArgument.put("postType", 3);
                jsonObjectArgument.put("title", mGameName);
                jsonObjectArgument.put("content", mDescription);
                jsonObjectArgument.put("profileName", mProfile.mName);
            } catch (JSONException e) { }

            Bitmap bitmap = Manager.getInstance().ProfileImageSource(mProfile);

            byte[] photo = null;

            // With no profile image, photo stays null and is passed as null to both the export and
            // the request.
            if (bitmap != null) {
                photo = Manager.CreatePngFromBitmapSource(bitmap);
            }

            byte[] export = FileHandle.getInstance().ExportProfileStream(mProfile, photo);

            // This task is the listener, so the reply arrives in onServerInteraction below.
            Restful.getInstance().ApiPostAddProfile(jsonObjectArgument, mProfile.mName,
                    export, photo, this);

            // Always true, so onPostExecute never releases the lock; that waits for
            // onServerInteraction or onCancelled.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String eventName, Object... aObject) {
            switch (eventName) {
                case "SERVER_RESPONSE_STATUS": {
                    // aObject[0] must be an Integer for this cast; a status of 0 or more shows
                    // nothing before the form closes.
                    int status = (int)aObject[0];
                    // Status < 0 means Failed
                    if (status < 0) {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                    }
                }
                break;

                case "SERVER_RESPONSE_ERROR": {
                    int status = (int)aObject[0];
                    MainActivity.sMainActivity.mayPromptServerError(status);
                }
                break;
            }

            // Runs for every server event, including failures and unknown names. The lock is
            // always cleared and the form closes, even after an error prompt, unless the user has
            // already left it.
            resetTask();

            if (isAdded())
                MainActivity.sMainActivity.popFragmentBackImmediate();
        }
    }
}
