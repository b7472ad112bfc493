/*
 * Drives the sign-in screen. On view creation it asks the server for the current account; if no
 * one is signed in, it checks the server version and then either replays a saved sign-in or shows
 * the manual buttons. Server calls run as AsyncTask subclasses that share one slot, mTask. Each
 * task's OnServerListener callback either chains the next task into that slot or clears it, so a
 * chain such as captcha, login and account fetch keeps the fragment busy from start to end.
 * Facebook sign-in feeds its access token into that same chain. Twitter sign-in only fetches the
 * account details and shows them in a dialog.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.Member;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;

import retrofit2.Call;

public class SignInFragment extends Fragment {
    // UI references.
    private View uiView;
    /**
     * Facebook SDK login button whose click is triggered from attemptFacebookLogin; its results
     * arrive through mFacebookCallbackManager.
     */
    private LoginButton uiLoginButtonFacebook;
    private Button uiButtonFacebook;
    /**
     * Loading frame, hidden by showManualSignIn once the buttons should be usable.
     */
    private ViewGroup uiViewGroupLoading;


    /**
     * The single running-task slot: non-null means busy, and every attempt method and most button
     * handlers check it through isTaskBusy before starting anything.
     */
    private AsyncTask mTask = null;
    private CallbackManager mFacebookCallbackManager;
    /**
     * Open id type and token of the login attempt in progress; LoginTask, backupAutoSignIn and the
     * registration hand-off all read these values, so attemptOpenIdLogin must set them first.
     */
    private int mOpenIdType;
    private String mOpenIdToken;
    private String mOpenIdFirstName;
    private String mOpenIdLastName;
    private String mOpenIdEmail;
    /**
     * Set to true when VersionTask receives status 1.
     */
    private boolean mIsServerMatched = false;
    private OnFragmentInteractionListener mListener;
    /**
     * Holds R.id.sign_in_facebook or R.id.sign_in_twitter while that provider's external flow is
     * pending, so onActivityResult knows where to send the result; onCreateView skips the account
     * check unless it is 0.
     */
    private int mCurrentButtonId = 0; // 0 for normal, not login yet
    /**
     * Loaded from preferences in restoreAutoSignIn. Any value above 0 means a saved sign-in
     * exists, and showManualSignIn sets it back to -1.
     */
    private int mAutoType = -1; // 1 for normal, 2 for facebook
    private String mAutoUserId;
    private String mAutoPassword;
    private String mAutoOpenId;

    /**
     * The fields keep their values when the view is recreated, so a pending provider flow
     * (mCurrentButtonId not 0) is not interrupted by a new account check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.sMainActivity.setTopBarTitle(R.string.title_signin_aten);
        uiView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        restoreAutoSignIn();
        initializeControls();

        // Starts the chain AccountGetTask, then VersionTask, then auto login or manual sign-in.
        if (mCurrentButtonId == 0) {
            attemptGetAccount();
        }

        return uiView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attach fail at once rather
        // than later at a button press.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnConnectFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the result only to the provider recorded when its flow began. Only the Twitter
        // branch resets mCurrentButtonId here; for Facebook, handleFacebookResult does it.
        switch (mCurrentButtonId) {
            case R.id.sign_in_facebook:
                mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            case R.id.sign_in_twitter:
                // A fresh TwitterAuthClient is used only to compare request codes and forward the
                // result, so results meant for other request codes are ignored.
                TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
                if (twitterAuthClient.getRequestCode() == requestCode) {
                    twitterAuthClient.onActivityResult(requestCode, resultCode, data);
                    mCurrentButtonId = 0;
                }
                break;
        }

    }

    /**
     * Missing keys give type -1 and empty strings, which means no automatic sign-in.
     */
    private void restoreAutoSignIn() {
        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(MainActivity.sMainActivity);
        mAutoType = prefs.getInt("signin_type", -1);
        mAutoUserId = prefs.getString("signin_userid", "");
        mAutoPassword = prefs.getString("signin_password", "");
        mAutoOpenId = prefs.getString("signin_openId", "");
    }

    /**
     * Only the type and open id token are written. The user id and password keys are read in
     * restoreAutoSignIn but are not touched here.
     */
    private void backupAutoSignIn(int type, String openIdToken) {
        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(MainActivity.sMainActivity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("signin_type", type);
        editor.putString("signin_openId", openIdToken);
        editor.apply();
    }

    /**
     * Leaves the automatic path for good in this session: the saved type and token are removed and
     * mAutoType becomes -1, which also lets a later successful open id login save a new token.
     */
    private void showManualSignIn() {
        // Display
        uiViewGroupLoading.setVisibility(View.INVISIBLE);
        mCurrentButtonId = 0;
        // Clean
        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(MainActivity.sMainActivity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("signin_type");
        editor.remove("signin_openId");
        editor.apply();
        mAutoType = -1;
    }

    void initializeControls() {
        uiViewGroupLoading = (ViewGroup) uiView.findViewById(R.id.sign_in_frame_loading);
        // LoginButton
        if (mAutoType != 2) {
            LoginManager.getInstance().logOut();
        }
        uiLoginButtonFacebook = (LoginButton) uiView.findViewById(R.id.sign_in_facebook);
        uiLoginButtonFacebook.setReadPermissions("email");
        uiLoginButtonFacebook.setFragment(this);
        // Must be created before the callback is registered and kept in a field, because
        // onActivityResult forwards Facebook results to this same manager.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        uiLoginButtonFacebook.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Once the profile changes, the tracker stops itself and stores the new profile as
                // current. attemptFacebookLogin only reuses a cached token when a current Profile
                // exists.
                mProfileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                        mProfileTracker.stopTracking();
                        // profile2 is the new profile
                        Profile.setCurrentProfile(profile2);
                    }
                };
                handleFacebookResult(loginResult);
            }

            @Override
            public void onCancel() {
                // Cancel and error both pass null, which frees the task slot without signing in.
                handleFacebookResult(null);
            }

            @Override
            public void onError(FacebookException exception) {
                handleFacebookResult(null);
            }
        });
        // Facebook button
        uiButtonFacebook = (Button) uiView.findViewById(R.id.sign_in_button_facebook);
        uiButtonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               attemptFacebookLogin();
            }
        });

        // Google button
        final Button buttonGoogle = (Button) uiView.findViewById(R.id.sign_in_button_google);
        buttonGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler only resets mCurrentButtonId and starts no sign-in flow.
                if (!isTaskBusy()) {
                    mCurrentButtonId = 0;

                }
            }
        });

        // Twitter button
        final TwitterLoginButton loginButtonTwitter = (TwitterLoginButton)
                uiView.findViewById(R.id.sign_in_twitter);
        // On success the session goes to handleTwitterSession; failures are ignored.
        loginButtonTwitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                handleTwitterSession(result.data);
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });
        final Button buttonTwitter = (Button) uiView.findViewById(R.id.sign_in_button_twitter);
        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records Twitter as the pending provider before clicking the SDK button, so
                // onActivityResult can route the returned result to TwitterAuthClient.
                if (!isTaskBusy()) {
                    mCurrentButtonId = R.id.sign_in_twitter;
                    loginButtonTwitter.performClick();
                }
            }
        });

        // Aten sign in;
        final Button buttonAten = (Button) uiView.findViewById(R.id.sign_in_button_aten);
        buttonAten.setPaintFlags(buttonAten.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buttonAten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isTaskBusy()) {
                    mCurrentButtonId = 0;
                    if (mListener != null) {
                        // Manual Aten login is handled by the host through the listener string;
                        // this fragment only checks that the slot is free.
                        mListener.onFragmentInteraction("ACTION_ATEN_LOGIN");
                    }

                }
            }
        });

        // Aten sign up;
        final Button buttonSignup = (Button) uiView.findViewById(R.id.sign_in_button_signup);
        buttonSignup.setPaintFlags(buttonSignup.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buttonSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isTaskBusy()) {
                    mCurrentButtonId = 0;
                    // Unlike the login button, this calls mListener without a null check, so it
                    // relies on the fragment being attached.
                    mListener.onFragmentInteraction("ACTION_ATEN_REGISTER");
                }
            }
        });

        // Try emulator;
        final Button buttonTry = (Button) uiView.findViewById(R.id.sign_in_button_try);
        // The trial shortcut is shown only when the manager reports a trial; its click switches
        // the host's bottom bar to position 1.
        if (Manager.getInstance().isNotTrial()) {
            buttonTry.setVisibility(View.INVISIBLE);
        } else {
            buttonTry.setPaintFlags(buttonSignup.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            buttonTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.sMainActivity.setBottomBarPosition(1);
                }
            });
            buttonTry.setVisibility(View.VISIBLE);
        }



    }

    // Facebook
    void handleFacebookResult(LoginResult result) {
        // A cancel, an error or a result without a token all take the resetTask branch.
        AccessToken accessToken = (result != null)? result.getAccessToken() : null;
        if (accessToken == null) {
            resetTask();
        } else {
            String token = accessToken.getToken();
            // With a saved Facebook sign-in, the new token must equal the stored one. For example,
            // with "A" saved and "B" returned, the tokens differ, so the preferences are cleared
            // and manual sign-in is shown; the next press then logs in with "B" and saves it after
            // success.
            if (mAutoType == 2 && !token.equals(mAutoOpenId)) {
                showManualSignIn();
            } else {
                attemptOpenIdLogin(2, accessToken.getToken());
            }

        }
        // Clears the pending provider in every branch, because the Facebook external flow has
        // finished.
        mCurrentButtonId = 0;
    }

    /**
     * Reached from LoginTask when a Facebook login returns status -1. It fetches the user's name
     * and email from the Graph API, then hands over to registration using the mOpenIdType and
     * mOpenIdToken stored by attemptOpenIdLogin.
     */
    void attempFacebookRegister() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // optString returns an empty string for a missing field, so registration
                        // still opens when, for example, no email permission was granted.
                        mOpenIdFirstName = object.optString("first_name");
                        mOpenIdLastName = object.optString("last_name");
                        mOpenIdEmail = object.optString("email");
                        attemptOpenIdRegister();
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email," +
                "gender, birthday, location");
        request.setParameters(parameters);
        request.executeAsync();
    }



    /**
     * Does not occupy mTask; the slot stays free while the Facebook dialog is open, and only
     * attemptOpenIdLogin fills it.
     */
    private void attemptFacebookLogin() {
        if (!isTaskBusy()) {
            mCurrentButtonId = R.id.sign_in_facebook;
            AccessToken accessToken = null;
            Profile profile = Profile.getCurrentProfile();
            // The cached access token is used only when a current Profile exists; otherwise the
            // SDK login button is clicked and the result comes back through handleFacebookResult.
            if (profile != null) {
                accessToken = AccessToken.getCurrentAccessToken();
            }
            if (accessToken == null) {
                uiLoginButtonFacebook.performClick();
            } else {
                String token = accessToken.getToken();
                // Same stored-token check as in handleFacebookResult, for when a still-valid
                // cached token exists.
                if (mAutoType == 2 && !token.equals(mAutoOpenId)) {
                    showManualSignIn();
                } else {
                    attemptOpenIdLogin(2, accessToken.getToken());
                }
            }
        }
    }

    /**
     * Called from VersionTask after it frees the slot. Type 1 goes straight to the captcha and
     * login chain with the stored credentials, and type 2 replays the Facebook path.
     */
    private void attemptAutoLogin() {
        if (!isTaskBusy()) {
            if (mAutoType == 1) {
                executeTask(new CaptchaTask());
            }else if (mAutoType == 2) {
                // Posted to the UI thread because it may click the Facebook login button.
                MainActivity.sMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        attemptFacebookLogin();
                    }
                });

            }

        }
    }


    /**
     * Signs in with the given open id, starting with a captcha download.
     */
    private void attemptOpenIdLogin(int openIdType, String openIdToken) {
        if (!isTaskBusy()) {
            // Store values at the time of the login attempt.
            mOpenIdType = openIdType;
            mOpenIdToken = openIdToken;
            // Login always begins with a captcha download; CaptchaTask starts LoginTask only when
            // the download succeeds.
            executeTask(new CaptchaTask());

        }
    }

    private void attemptOpenIdRegister() {
        RegisterOpenIdFragment fragment = new RegisterOpenIdFragment();
        fragment.setupOpenIdInfo(mOpenIdType, mOpenIdToken, mOpenIdFirstName, mOpenIdLastName,
                mOpenIdEmail);
        // Pushes the registration screen onto the activity's fragment stack.
        MainActivity.sMainActivity.stackToFragment(fragment);
    }
    // Twitter

    void handleTwitterSession(TwitterSession session) {
        final TwitterSession twitterSession = session;
        Call<User> userResult = TwitterCore.getInstance().getApiClient().getAccountService()
                .verifyCredentials(true, false, false);
        userResult.enqueue(new Callback<User>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<User> result) {
                final User twitterUser = result.data;
                final TwitterAuthClient authClient = new TwitterAuthClient();
                authClient.requestEmail(twitterSession, new Callback<String>() {
                    @Override
                    public void success(com.twitter.sdk.android.core.Result<String> result) {
                        // Show the account details together with the email address
                        String tws = String.format("Screen Name:\n    %s", twitterUser.screenName);
                        String twn = String.format("Name:\n    %s", twitterUser.name);

                        String twm = String.format("Email address:\n    %s", result.data);
                        String text = String.format("%s\n%s\n%s\n", tws, twn, twm);
                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(MainActivity.sMainActivity,
                                        R.style.DialogThemeGreen);
                        // set title
                        alertDialogBuilder.setTitle("Twitter");
                        alertDialogBuilder.setMessage(text);
                        alertDialogBuilder.setNegativeButton(R.string.dialog_ok, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                    }
                });

            }

            @Override
            public void failure(TwitterException e) {

            }
        });
    }


    private void attemptGetAccount() {
        if (!isTaskBusy()) {
            // Clears the shared account first, so a failed fetch leaves no stale account behind.
            UiSingleton.getInstance().setMyAccount(null);
            executeTask(new AccountGetTask());
        }
    }
    /**
     * Runs VersionTask alone, subject to the same busy check.
     */
    private void attemptCheckVersion() {
        if (!isTaskBusy()) {
            executeTask(new VersionTask());
        }
    }

    public boolean isTaskBusy() {
        return mTask != null;
    }

    /**
     * Stores the task before starting it, so isTaskBusy is already true when a callback arrives.
     * When a callback calls this to chain the next task, it replaces the finished task and the
     * slot never reads as free in between.
     */
    public void executeTask(AsyncTask task) {
        mTask = task;
        mTask.execute((Void) null);
    }

    public void resetTask() {
        mTask = null;
    }

    /**
     * doInBackground always returns true, so the slot is freed by onServerInteraction rather than
     * by onPostExecute.
     */
    private class AccountGetTask extends AsyncTask<Object, Void, Boolean>
            implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            Restful.getInstance().ApiUserGetAccount(this);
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
        public void onServerInteraction(String message, Object... args) {
            switch (message) {
                case "SERVER_USER_GET":
                    // args[0] holds the status and, for status 0, args[1] holds the Member.
                    final int returnStatus = (int) args[0];
                    switch (returnStatus) {
                        case 0:
                            UiSingleton.getInstance().setMyAccount((Member) args[1]);
                            if (mListener != null) {
                                mListener.onFragmentInteraction("ACTION_LOGGED_IN");
                            }
                            resetTask();
                            break;
                        default:
                            // Not signed in yet: check the server version first.
                            executeTask(new VersionTask());
                            break;
                    }
                    break;

                // Falls through to default after prompting, so a server error also frees the slot.
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) args[0]);
                default:
                    resetTask();
            }
        }
    }

    private class LoginTask extends AsyncTask<Object, Void, Boolean>
            implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            // The choice depends only on mAutoType: a saved type 1 uses the stored user id and
            // password, and every other value uses the open id type and token from
            // attemptOpenIdLogin.
            if (mAutoType == 1) {
                Restful.getInstance().ApiUserLogin(mAutoUserId, mAutoPassword, "12403422" , this);

            } else {
                Restful.getInstance().ApiUserLogin(mOpenIdType, mOpenIdToken, this);
            }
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
        public void onServerInteraction(String message, Object... args) {
            switch (message) {
                case "SERVER_USER_LOGIN":
                    final int returnStatus = (int) args[0];
                    switch (returnStatus) {
                        case 0:
                            // Saves the token only when no auto sign-in is stored and the type is
                            // above 1. For example, a first Facebook login with mAutoType -1 and
                            // type 2 stores type 2 and the token.
                            if (mAutoType < 0 && mOpenIdType > 1) {
                                backupAutoSignIn(mOpenIdType, mOpenIdToken);
                            }
                            executeTask(new AccountGetTask());
                            resetTask();
                            break;
                        // Frees the slot first. A saved sign-in then falls back to manual buttons;
                        // without one, a Facebook type leads to the Graph profile request and
                        // registration.
                        case -1:
                            resetTask();
                            if (mAutoType > 0) {
                                showManualSignIn();
                                resetTask();
                            }  else if (mOpenIdType == 2){
                                attempFacebookRegister();
                            } else {

                                resetTask();
                            }
                            break;
                        // Any other status is passed to mayPromptServerError. A failed auto login
                        // also clears the saved sign-in first.
                        default:
                            if (mAutoType > 0) {
                                showManualSignIn();
                            }
                            MainActivity.sMainActivity.mayPromptServerError((int)args[0]);
                            resetTask();
                            break;

                    }
                    break;


                // Falls through to default, so the slot is freed after the error prompt.
                case "SERVER_RESPONSE_ERROR":
                    if (mAutoType > 0) {
                        showManualSignIn();
                    }
                    MainActivity.sMainActivity.mayPromptServerError((int)args[0]);
                default:
                    resetTask();
            }
        }
    }

    /**
     * The first step of every login: it downloads a captcha and, on success, replaces itself in
     * the slot with LoginTask.
     */
    private class CaptchaTask extends AsyncTask<Object, Void, Boolean>
            implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            Restful.getInstance().ApiCaptchaDownload(this);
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
        public void onServerInteraction(String message, Object... args) {
            switch (message) {
                case "SERVER_CAPTCHA_DOWNLOAD":
                    final int returnStatus = (int) args[0];
                    switch (returnStatus) {
                        case 0:
                            executeTask(new LoginTask());
                            break;
                        default:
                            // Passes the non-zero status on as the error code.
                            MainActivity.sMainActivity.mayPromptServerError(returnStatus);
                            resetTask();
                            break;
                    }
                    break;

                // Falls through to default to free the slot.
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int)args[0]);
                default:
                    resetTask();
            }
        }
    }

    /**
     * Sorts the server version result into unmatched (0), matched (1) or an error code.
     */
    private class VersionTask extends AsyncTask<Object, Void, Boolean>
            implements OnServerListener {

        @Override
        protected Boolean doInBackground(Object... params) {
            Restful.getInstance().ApiCmptVersionGet(this);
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
        public void onServerInteraction(String message, Object... args) {
            switch (message) {
                case "SERVER_VERSION_GET":
                    final int returnStatus = (int) args[0];
                    switch (returnStatus) {
                        case 0:
                            // On status 0 the fragment only prompts and frees the slot; no sign-in
                            // follows.
                            MainActivity.sMainActivity.promptServerUnmatched();
                            resetTask();
                            break;
                        case 1:
                            mIsServerMatched = true;
                            if(mAutoType > 0) {
                                // The slot must be freed before attemptAutoLogin, because that
                                // method checks isTaskBusy and would otherwise do nothing.
                                resetTask();
                                attemptAutoLogin();
                            } else {
                                // Reached for matched servers with no saved sign-in; the loading
                                // frame is hidden so the buttons can be used.
                                showManualSignIn();
                                resetTask();
                            }
                            break;
                        default:
                            MainActivity.sMainActivity.mayPromptServerError(returnStatus);
                            resetTask();
                            break;
                    }
                    break;

                // Falls through to default, so the slot is freed after the prompt.
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int)args[0]);
                default:
                    resetTask();
            }
        }
    }

}
