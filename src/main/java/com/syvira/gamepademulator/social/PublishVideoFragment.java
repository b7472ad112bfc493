/*
 * Shows a form for a game name, a description, a YouTube link or id and a choice of four console
 * buttons, and posts them to the server through Restful. The console buttons call ChooseConsole,
 * which records a game type in mGameType and highlights one button. attemptSubmit reduces the link
 * to an 11-character id, checks the id and the name, and only then starts a PublishTask carrying
 * copies of the values. mTask marks the request as in flight until the server callback or a cancel
 * clears it. The callback prompts on server errors and closes the screen, and the bottom bar stays
 * disabled while the fragment is attached.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.graphics.Color;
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

import com.syvira.gamepademulator.AppConstants;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.common.ExtConverter;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishVideoFragment extends Fragment {
    private EditText uiEditTextGameName;
    private EditText uiEditTextDescription;
    private EditText uiEditTextYoutubeLink;
    private Button uiButtonPS3, uiButtonPS4, uiButtonXbox360, uiButtonXboxOne;

    /**
     * Game type for the post, written only by ChooseConsole. It holds 2 after onCreateView because
     * PS3 is selected first.
     */
    private int mGameType;

    /**
     * Non-null while a PublishTask is outstanding. attemptSubmit uses it to ignore taps until the
     * server callback or a cancel resets it.
     */
    private AsyncTask mTask = null;

    public PublishVideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_publish_video, container, false);

        MainActivity.sMainActivity.setTopBarTitle(R.string.title_publish_video);

        // setup gui
        uiEditTextGameName = (EditText) rootView.findViewById(R.id.publish_video_edit_gamename);
        uiEditTextDescription = (EditText) rootView.findViewById(R.id.publish_video_edit_description);
        // The user may type either a bare id or a full link here; attemptSubmit decides which by
        // length.
        uiEditTextYoutubeLink = (EditText) rootView.findViewById(R.id.publish_video_edit_youtube);

        uiButtonPS3 = (Button) rootView.findViewById(R.id.publish_video_button_ps3);
        uiButtonPS4 = (Button) rootView.findViewById(R.id.publish_video_button_ps4);
        uiButtonXbox360 = (Button) rootView.findViewById(R.id.publish_video_button_xbox360);
        uiButtonXboxOne = (Button) rootView.findViewById(R.id.publish_video_button_xboxone);

        Button buttonSubmit = (Button) rootView.findViewById(R.id.publish_video_button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSubmit();
            }
        });

        Button buttonCancel = (Button) rootView.findViewById(R.id.publish_video_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.sMainActivity.popFragmentBackImmediate();
            }
        });

        // Must follow the button lookups above, since it wires their listeners and calls
        // ChooseConsole, which restyles all four buttons.
        initializeControls();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for the onCreateOptionsMenu override below to be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_menu_1a, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Undone in onDetach, so the bottom bar is disabled exactly while this fragment is
        // attached.
        MainActivity.sMainActivity.setBottomBarEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.sMainActivity.setBottomBarEnabled(true);
    }

    /**
     * Button indices are PS3 0, Xbox 360 1, Xbox One 2 and PS4 3. They are not in screen order,
     * and ChooseConsole turns each into its game type.
     */
    private void initializeControls() {
        // initialize controls

        uiButtonPS3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseConsole(0);
            }
        });

        uiButtonPS4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseConsole(3);
            }
        });

        uiButtonXbox360.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseConsole(1);
            }
        });

        uiButtonXboxOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseConsole(2);
            }
        });

        // Starts with PS3 chosen, so mGameType is 2 and one button is filled before the user taps
        // anything.
        ChooseConsole(0);
    }

    /**
     * Attempts to submit the publish request
     */
    private void attemptSubmit() {
        // A second tap while the first request is still outstanding does nothing.
        if (isTaskBusy()) return;

        // Reset errors.
        uiEditTextGameName.setError(null);
        // Both error marks are cleared first so that each attempt shows only its own failures.
        uiEditTextYoutubeLink.setError(null);

        // Store values at the time of the submit attempt.
        String gameName = uiEditTextGameName.getText().toString();
        String description = uiEditTextDescription.getText().toString();
        // Captured as typed. It is replaced below when its length shows it is not already a bare
        // id.
        String youtubeId = uiEditTextYoutubeLink.getText().toString();

        // Anything other than a bare 11-character id is treated as a URL.
        if (!TextUtils.isEmpty(youtubeId) && youtubeId.length() != 11) {
            // Reached for any non-empty entry whose length is not 11. For example, a full watch
            // link goes to ExtConverter, but so does a mistyped 10-character id. The field is read
            // again here and holds the same text as youtubeId.
            youtubeId = ExtConverter.ExtractYoutubeIdFromUrl(uiEditTextYoutubeLink.getText().toString());
        }

        boolean cancel = false;
        View focusView = null;

        // Check for a valid YouTube id.
        if (TextUtils.isEmpty(youtubeId) || youtubeId.length() != 11) {
            // Fails on an empty field or on any id, typed or extracted, that is not exactly 11
            // characters. A 12-character entry is therefore sent to the extractor and rejected
            // here unless that returns 11 characters.
            uiEditTextYoutubeLink.setError(getString(R.string.text_publish_error_youtube));
            focusView = uiEditTextYoutubeLink;
            cancel = true;
        }

        // This check runs after the YouTube check, so when both fail both fields show errors but
        // focus lands on the name field.
        if (TextUtils.isEmpty(gameName)) {
            uiEditTextGameName.setError(getString(R.string.text_publish_error_title));
            focusView = uiEditTextGameName;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit and focus a form field
            // with an error.
            focusView.requestFocus();
        } else {
            // The PublishTask gets the extracted id, not the raw field text, and a copy of
            // mGameType, so later console taps cannot alter this request.
            executeTask(new PublishTask(gameName, description, mGameType, youtubeId));
        }
    }

    /**
     * Asynchronous task that posts the video to the server.
     */
    private class PublishTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        private String mGameName;
        private String mDescription;
        private int mGameType;
        private String mYoutubeId;

        PublishTask(String gameName, String description, int gameType, String youtubeId) {
            mGameName = gameName;
            mDescription = description;
            mGameType = gameType;
            mYoutubeId = youtubeId;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The body carries the game type, a fixed postType of 4, the name as title, the
            // description as content and the bare id under videoUrl.
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("gameType", mGameType);
                jobj.put("postType", 4);
                jobj.put("title", mGameName);
                jobj.put("content", mDescription);
                jobj.put("videoUrl", mYoutubeId);
            } catch (JSONException ex){

            }

            // The reply is delivered to onServerInteraction on this task, which is passed in as
            // the listener.
            Restful.getInstance().ApiPostAddText(jobj, this);

            // Always true, so the branch in onPostExecute never runs and mTask stays set until
            // onServerInteraction or onCancelled clears it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling clears mTask so that submit works again.
            resetTask();
        }

        @Override
        public void onServerInteraction(String funcName, Object... values) {
            // Both handled cases cast values[0] to Integer and throw if it is anything else. A
            // status of 0 or more is silent, while a negative one such as -2 is passed to
            // mayPromptServerError. Unmatched names still fall through to the reset below.
            switch (funcName) {
                case "SERVER_RESPONSE_STATUS":
                    int status = (Integer) values[0];

                    if (status < 0) {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                    }

                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((Integer) values[0]);
                    break;
            }

            // Every callback, whether success or error, clears the busy state and leaves this
            // screen, unless the user has already left it.
            resetTask();

            if (isAdded())
                MainActivity.sMainActivity.popFragmentBackImmediate();
        }
    }

    private boolean isTaskBusy() {
        // Only checks whether mTask has been cleared, not whether the AsyncTask has finished.
        return mTask != null;
    }

    private void executeTask(AsyncTask task) {
        // Setting mTask before execute makes the busy check true before the background work
        // starts.
        mTask = task;
        mTask.execute((Void) null);
    }

    private void resetTask() {
        mTask = null;
    }

    /**
     * Index 0 sets type 2 (PS3), 1 sets 4 (Xbox 360), 2 sets 5 (Xbox One) and 3 sets 3 (PS4). The
     * chosen button becomes filled with black text, and the rest get the border and the primary
     * colour. Any other index sets -1 and leaves all four unhighlighted.
     */
    private void ChooseConsole(int index) {
        switch(index) {
            case 0:
                mGameType = 2;
                uiButtonPS3.setBackgroundResource(R.drawable.button_fill);
                uiButtonPS4.setBackgroundResource(R.drawable.button_border);
                uiButtonXbox360.setBackgroundResource(R.drawable.button_border);
                uiButtonXboxOne.setBackgroundResource(R.drawable.button_border);

                uiButtonPS3.setTextColor(Color.BLACK);
                uiButtonPS4.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXbox360.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXboxOne.setTextColor(AppConstants.GuiColor.sPrimary);
                break;
            case 1:
                mGameType = 4;
                uiButtonPS3.setBackgroundResource(R.drawable.button_border);
                uiButtonPS4.setBackgroundResource(R.drawable.button_border);
                uiButtonXbox360.setBackgroundResource(R.drawable.button_fill);
                uiButtonXboxOne.setBackgroundResource(R.drawable.button_border);

                uiButtonPS3.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonPS4.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXbox360.setTextColor(Color.BLACK);
                uiButtonXboxOne.setTextColor(AppConstants.GuiColor.sPrimary);
                break;
            case 2:
                mGameType = 5;
                uiButtonPS3.setBackgroundResource(R.drawable.button_border);
                uiButtonPS4.setBackgroundResource(R.drawable.button_border);
                uiButtonXbox360.setBackgroundResource(R.drawable.button_border);
                uiButtonXboxOne.setBackgroundResource(R.drawable.button_fill);

                uiButtonPS3.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonPS4.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXbox360.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXboxOne.setTextColor(Color.BLACK);
                break;
            case 3:
                mGameType = 3;
                uiButtonPS3.setBackgroundResource(R.drawable.button_border);
                uiButtonPS4.setBackgroundResource(R.drawable.button_fill);
                uiButtonXbox360.setBackgroundResource(R.drawable.button_border);
                uiButtonXboxOne.setBackgroundResource(R.drawable.button_border);

                uiButtonPS3.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonPS4.setTextColor(Color.BLACK);
                uiButtonXbox360.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXboxOne.setTextColor(AppConstants.GuiColor.sPrimary);
                break;
            default:
                mGameType = -1;
                uiButtonPS3.setBackgroundResource(R.drawable.button_border);
                uiButtonPS4.setBackgroundResource(R.drawable.button_border);
                uiButtonXbox360.setBackgroundResource(R.drawable.button_border);
                uiButtonXboxOne.setBackgroundResource(R.drawable.button_border);

                uiButtonPS3.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonPS4.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXbox360.setTextColor(AppConstants.GuiColor.sPrimary);
                uiButtonXboxOne.setTextColor(AppConstants.GuiColor.sPrimary);
                break;
        }
    }
}
