/*
 * Shows a form where the user writes a text reply to a post, attaches a game profile and uploads
 * both in the background. The caller must hand in the post through setOriginalPost before the view
 * is built, because initializeValues picks the top bar title from the post's subclass and the task
 * later reads its id. The attached profile is read from the Manager's upload group and profile
 * indices. Submit checks the input, then runs one ReplyTask at a time; mTask stays set until the
 * server listener reports back, which clears it and closes the screen.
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
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 这里的帖子可能是request也可能是reply。
 */

public class ReplyRequestFragment extends Fragment {

    private EditText uiEditTextDescription;
    private TextView uiTextViewProfileName;
    private TextView uiTextViewConsoleType;
    private ImageView uiImageViewProfile;

    private int mGameType;
    private Profile mProfile;
    /**
     * Post being answered; its concrete subclass decides the title and its id goes into the
     * upload.
     */
    private Post mPost;
    /**
     * Non-null while a submission is in flight; acts as the guard against a second submit.
     */
    private AsyncTask mTask = null;
    private Restful mRestful = Restful.getInstance();

    public ReplyRequestFragment () {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reply_request, container, false);

        uiEditTextDescription = (EditText) rootView.findViewById(R.id.reply_request_edit_description);
        uiTextViewProfileName = (TextView) rootView.findViewById(R.id.reply_request_textview_profile_name);
        uiTextViewConsoleType = (TextView) rootView.findViewById(R.id.reply_request_textview_game_type);
        uiImageViewProfile = (ImageView) rootView.findViewById(R.id.reply_request_imageview_custom);

        Button buttonSelect = (Button) rootView.findViewById(R.id.reply_request_button_select);
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileSearchTableFragment newFragment = new ProfileSearchTableFragment();
                // The search screen is given this fragment and mode 1, then pushed on the fragment
                // stack; the chosen profile is read back through the Manager indices when this
                // view is rebuilt.
                newFragment.setupMode(ReplyRequestFragment.this, 1);
                MainActivity.sMainActivity.stackToFragment(newFragment);
            }
        });

        Button buttonSubmit = (Button) rootView.findViewById(R.id.reply_request_button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSubmit();
            }
        });

        Button buttonCancel = (Button) rootView.findViewById(R.id.reply_request_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sMainActivity.popFragmentBackImmediate();
            }
        });

        initializeControls();
        // Runs on every view creation, so returning from the search screen refreshes the shown
        // profile.
        initializeValues();
        return rootView;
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
        // The bottom bar stays off for as long as this fragment is attached and is turned back on
        // in onDetach.
        MainActivity.sMainActivity.setBottomBarEnabled(false);
    }

    @Override
    public void onDetach () {
        super.onDetach();
        MainActivity.sMainActivity.setBottomBarEnabled(true);
    }

    /**
     * Must be called before the fragment is shown; with no post set, no title is chosen and the
     * upload would fail when it reads the post id.
     */
    public void setOriginalPost (Post original) {
        mPost = original;
    }

    private void initializeControls () {

    }

    private void initializeValues () {
        // Original posts get a title naming their kind, while every reply subclass shares the
        // comment title; any other type leaves the title unchanged.
        if (mPost instanceof Post.PostRequestProfile) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_reply_request);
        } else if (mPost instanceof Post.PostShareProfile) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_reply_profile);
        } else if (mPost instanceof Post.PostShareVideo) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_reply_video);
        } else if (mPost instanceof Post.PostRequestReply) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_reply_comment);
        } else if (mPost instanceof Post.PostProfileReply) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_reply_comment);
        } else if (mPost instanceof Post.PostVideoReply) {
            MainActivity.sMainActivity.setTopBarTitle(R.string.title_reply_comment);
        }
        Manager gameProfileManager = Manager.getInstance();
        int focusProfileIndex = gameProfileManager.mUploadProfileIndex;
        int focusGroupIndex = gameProfileManager.mUploadGroupIndex;
        // A negative value in either index means no profile has been picked, so the fields are
        // blanked and submit is blocked by the null profile.
        if (focusProfileIndex >= 0 && focusGroupIndex >= 0) {
            mProfile = gameProfileManager.GetGroup(focusGroupIndex).GetProfile(focusProfileIndex);

            uiTextViewConsoleType.setText(mProfile.GetConsole());
            uiTextViewProfileName.setText(mProfile.mName);
            Cover cover = gameProfileManager.GetCover(mProfile.mPictureId, mProfile.mCoverGuid);
            // A profile without a matching cover shows an empty image rather than a stale one.
            if (cover == null) {
                uiImageViewProfile.setImageBitmap(null);
            } else {
                uiImageViewProfile.setImageBitmap(cover.getImage());
            }
        } else {
            mProfile = null;
            uiTextViewConsoleType.setText("");
            uiTextViewProfileName.setText("");
            uiImageViewProfile.setImageBitmap(null);
        }
    }

    private void attemptSubmit () {
        // Ignores taps while an earlier reply is still uploading.
        if (isTaskBusy()) {
            return;
        }

        uiEditTextDescription.setError(null);
        String description = uiEditTextDescription.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // An empty description sets an error on the field and moves focus there.
        if (TextUtils.isEmpty(description)) {
            uiEditTextDescription.setError(getString(R.string.text_reply_error_message));
            focusView = uiEditTextDescription;
            cancel = true;
        }
        // A missing profile also blocks submit, but shows no error and moves no focus.
        if (mProfile == null) {
            cancel = true;
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // The profile is passed into the task so the upload uses the one picked at submit
            // time.
            executeTask(new ReplyTask(description, mProfile));
        }
    }

    private boolean isTaskBusy () {
        return mTask != null;
    }

    /**
     * The single null parameter satisfies execute's varargs; ReplyTask ignores its params.
     */
    private void executeTask (AsyncTask newTask) {
        mTask = newTask;
        mTask.execute((Void) null);
    }

    private void resetTask () {
        mTask = null;
    }

    /**
     * Builds the upload payload on a background thread and receives the server's answer through
     * OnServerListener, which is where the task really ends.
     */
    private class ReplyTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        private String mDescription;
        private Profile mProfile;

        ReplyTask (String description, Profile profile) {
            mDescription = description;
            mProfile = profile;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The JSON summary carries the post id, the reply text and the profile name.
            JSONObject summaryDict = new JSONObject();
            try {
                summaryDict.put("postId", mPost.mPostId);
                summaryDict.put("content", mDescription);
                summaryDict.put("profileName", mProfile.mName);
            } catch (JSONException e) {
                // Never run to here
            }

            Bitmap imageSource = Manager.getInstance().ProfileImageSource(mProfile);
            // With no image source, no preview is made and a null preview is passed both to the
            // profile export and to the upload.
            byte[] previewData = (imageSource == null ? null : Manager.CreatePngFromBitmapSource(imageSource));
            byte[] profileData = FileHandle.getInstance().ExportProfileStream(mProfile, previewData);
            // The request is handed to Restful with this task as listener; the result arrives
            // later in onServerInteraction, not through this method's return value.
            Restful.getInstance().ApiPostReplyAddProfile(summaryDict, mProfile.mName, profileData, previewData, this);

            // Always true, so onPostExecute never clears mTask; clearing waits for the server
            // callback.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (! success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches the server, so the busy flag is cleared here to allow
            // another submit.
            resetTask();
        }

        @Override
        public void onServerInteraction(String msg, Object... args) {
            switch (msg) {
                case "SERVER_RESPONSE_STATUS":
                    int responseCode = (int) args[0];
                    // Only a negative status is treated as an error worth prompting; zero or
                    // positive codes pass silently.
                    if (responseCode < 0) {
                        MainActivity.sMainActivity.mayPromptServerError(responseCode);
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) args[0]);
                    break;
            }
            // Every message, including ones not matched above, clears the busy flag and closes the
            // screen.
            resetTask();
            // If the user has already left this fragment, no pop is done, so a screen that is not
            // this one is not removed.
            if (isAdded())
                MainActivity.sMainActivity.popFragmentBackImmediate();
        }
    }
}
