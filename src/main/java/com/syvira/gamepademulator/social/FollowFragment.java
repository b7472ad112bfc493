/*
 * Shows another member's profile counts, picture and a follow toggle for the id given to
 * setMemberId, talking to the server through a chain of AsyncTasks. When the view is created, a
 * follow check runs first. Its reply sets the toggle and starts an account fetch, which fills the
 * text views and picture and decides whether the toggle is shown. Adding or removing a follow also
 * chains into that same account fetch, so the counts refresh. All tasks share the single mTask
 * slot, which stays set through a whole chain, so no second request can start while one is in
 * flight.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.Member;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

public class FollowFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private View mView;
    private ToggleButton uiToggleButtonFollow;
    private TextView uiTextViewDisplayName;
    private TextView uiTextViewCountFollower;
    private TextView uiTextViewVideoLikes;
    private TextView uiTextViewProfileLikes;
    private TextView uiTextViewProfileShared;
    private TextView uiTextViewPostPublished;
    private NetworkImageView uiImageViewUser;
    /**
     * Id of the member whose profile is shown. Every server call here passes it, so it must be set
     * before onCreateView starts the first check; otherwise the field's default of 0 is sent.
     */
    private int mMemberId;
    /**
     * Last account fetched for mMemberId. Each server callback nulls it first, and only a
     * successful account reply sets it again, so after any failure updateLoggedStatus leaves the
     * views unchanged.
     */
    private Member mMember;
    /**
     * Taken from the Restful singleton when the fragment object is constructed, and used to load
     * the member picture.
     */
    private final ImageLoader mImageLoaderCookie = Restful.getInstance().getCookieImageLoader();

    /**
     * The one in-flight request, or null when idle. A follow task hands the slot straight to the
     * next task without clearing it, so the fragment counts as busy until the whole chain ends.
     */
    private AsyncTask mTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setups the orientation.
        MainActivity.sMainActivity.setCurrentOrientationPortrait();

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_follow, container, false);

        // Controls must be looked up before initializeValues and the first task touch them.
        initializeControls();
        initializeValues();

        // Reads whether the member is already followed; that reply then fetches the account, so
        // this one call fills the whole screen.
        attempCheckFollow();

        return mView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; otherwise attaching fails
        // with a RuntimeException carrying the context's string form.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Wait for the response from the server.
    public boolean isTaskBusy() {
        return (mTask != null);
    }

    /**
     * Records the task before starting it, so isTaskBusy is true as soon as the request is issued.
     * The (Void) null argument reaches doInBackground as a one-element params array that the tasks
     * ignore.
     */
    public void executeTask(AsyncTask asyncTask) {
        this.mTask = asyncTask;
        mTask.execute((Void) null);
    }

    public void resetTask() {
        this.mTask = null;
    }

    private void attempCheckFollow() {
        if (!isTaskBusy()) {
            executeTask(new FollowCheckTask());
        }
    }

    /**
     * Runs after a click has already flipped the toggle to checked. If a request is still pending,
     * the click is undone by unchecking the toggle rather than queued.
     */
    private void attempAddFollow() {
        if (!isTaskBusy()) {
            executeTask(new FollowAddTask());
        } else {
            uiToggleButtonFollow.setChecked(false);
        }
    }

    /**
     * Mirror of attempAddFollow: a click that unchecked the toggle while busy is put back to
     * checked.
     */
    private void attempDeleteFollow() {
        if (!isTaskBusy()) {
            executeTask(new FollowDeleteTask());
        } else {
            uiToggleButtonFollow.setChecked(true);
        }
    }

    private void attemptGetAccount() {
        if (!isTaskBusy()) {
            executeTask(new AccountGetTask());
        }
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView starts the follow
     * check with this id.
     */
    public void setMemberId(final int memberId) {
        this.mMemberId = memberId;
    }

    private void initializeControls() {
        // Get the TextView
        uiTextViewDisplayName = (TextView) mView.findViewById(R.id.follow_textview_user);
        uiTextViewCountFollower = (TextView) mView.findViewById(R.id.follow_textview_follower);
        uiTextViewVideoLikes = (TextView) mView.findViewById(R.id.follow_textview_video_likes);
        uiTextViewProfileLikes = (TextView) mView.findViewById(R.id.follow_textview_profile_likes);
        uiTextViewProfileShared = (TextView) mView.findViewById(R.id.follow_textview_profile_shared);
        uiTextViewPostPublished = (TextView) mView.findViewById(R.id.follow_textview_post_published);
        uiImageViewUser = (NetworkImageView) mView.findViewById(R.id.follow_imageview_user);
        uiToggleButtonFollow = (ToggleButton) mView.findViewById(R.id.follow_togglebutton_follow);
        // A ToggleButton flips its checked state before onClick fires, so isChecked here is the
        // state the user asked for: checked means follow and unchecked means unfollow.
        uiToggleButtonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton tb = (ToggleButton) view;
                if (tb.isChecked()) {
                    attempAddFollow();
                } else {
                    attempDeleteFollow();
                }
            }
        });

    }

    private void initializeValues() {
        // The toggle stays hidden until the account reply decides whether this member may be
        // followed.
        uiToggleButtonFollow.setVisibility(View.INVISIBLE);
    }

    private void updateLoggedStatus() {
        // Nothing to show when no member was received.
        if (mMember == null) {
            return;
        }
        uiTextViewDisplayName.setText(mMember.mUsername);
        // Counts go through String.valueOf because an int passed to setText would be taken as a
        // string resource id.
        uiTextViewCountFollower.setText(String.valueOf(mMember.mCountFollowers));
        uiTextViewVideoLikes.setText(String.valueOf(mMember.mCountVideoLike));
        uiTextViewProfileLikes.setText(String.valueOf(mMember.mCountProfileLike));
        uiTextViewProfileShared.setText(String.valueOf(mMember.mCountProfileShare));
        uiTextViewPostPublished.setText(String.valueOf(mMember.mCountPostPublished));
        uiImageViewUser.setImageUrl(mMember.mUserImageUrl, mImageLoaderCookie);
    }

    // It has to finish posting before several actions can proceed.
    private class FollowDeleteTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        public FollowDeleteTask() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // This can be another thread.
            Restful.getInstance().ApiFollowDelete(mMemberId, this);
            // The request is handed off with this task as its listener and true is returned at
            // once, so onPostExecute never clears the slot. Only the server callback or
            // cancellation ends the task.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String intent, Object... values) {
            mMember = null;
            switch (intent) {
                case "SERVER_RESPONSE_STATUS":
                    int status = (int) values[0];
                    // A status of 0 or above counts as success and chains to the account fetch,
                    // keeping mTask set so the counts refresh before anything else can run.
                    if (status >= 0) {
                        executeTask(new AccountGetTask());
                    } else {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                        // On a rejected unfollow the toggle goes back to checked, because the
                        // click had already unchecked it.
                        uiToggleButtonFollow.setChecked(true);
                        resetTask();
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) values[0]);
                    resetTask();
                    break;
            }
        }
    }

    private class FollowAddTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        public FollowAddTask() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // This can be another thread.
            Restful.getInstance().ApiFollowAdd(mMemberId, this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String intent, Object... values) {
            mMember = null;
            switch (intent) {
                case "SERVER_RESPONSE_STATUS":
                    int status = (int) values[0];
                    if (status >= 0) {
                        executeTask(new AccountGetTask());
                    } else {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                        // On a rejected follow the toggle goes back to unchecked, undoing the
                        // click.
                        uiToggleButtonFollow.setChecked(false);
                        resetTask();
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) values[0]);
                    resetTask();
                    break;
            }
        }
    }

    private class FollowCheckTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        public FollowCheckTask() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // This can be another thread.
            Restful.getInstance().ApiFollowCheck(mMemberId, this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String intent, Object... values) {
            mMember = null;
            switch (intent) {
                case "SERVER_RESPONSE_STATUS":
                    int status = (int) values[0];
                    // Only a status of exactly 0 marks the member as followed. Any other value,
                    // negative ones included, leaves the toggle unchecked, and the account fetch
                    // runs in either case.
                    uiToggleButtonFollow.setChecked((status == 0));
                    executeTask(new AccountGetTask());
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) values[0]);
                    resetTask();
                    break;
            }
        }
    }

    private class AccountGetTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        public AccountGetTask() {

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // This can be another thread.
            Restful.getInstance().ApiUserGetAccount(mMemberId, this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String intent, Object... values) {
            mMember = null;
            switch (intent) {
                // values[0] is a result code; when it is 0, values[1] holds the Member.
                case "SERVER_USER_GET":
                    int code = (int) values[0];
                    switch (code) {
                        case 0:
                            mMember = (Member) values[1];
                            // Viewing one's own profile hides the toggle; for anyone else it is
                            // shown unless the user type is 2. Both branches still fill the
                            // profile views and free the task slot.
                            if (!UiSingleton.getInstance().isMyself(mMember)) {
                                // User type 2 cannot be followed.
                                if (mMember.mUserType == 2) {
                                    uiToggleButtonFollow.setVisibility(View.INVISIBLE);
                                } else {
                                    uiToggleButtonFollow.setVisibility(View.VISIBLE);
                                }
                                updateLoggedStatus();
                                resetTask();
                            } else {
                                uiToggleButtonFollow.setVisibility(View.INVISIBLE);
                                updateLoggedStatus();
                                resetTask();
                            }
                            break;
                        default:
                            // For a non-zero code mMember is still null, so updateLoggedStatus
                            // returns without touching the views.
                            updateLoggedStatus();
                            resetTask();
                            break;
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) values[0]);
                    updateLoggedStatus();
                    resetTask();
                    break;
                // Any other intent also ends the chain, so the fragment does not stay busy.
                default:
                    updateLoggedStatus();
                    resetTask();
                    break;
            }
        }
    }
}
