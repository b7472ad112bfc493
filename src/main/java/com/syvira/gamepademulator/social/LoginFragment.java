/*
 * Shows a sign-in form with user id, password and captcha fields, fetches a captcha image when the
 * view is created and on request, and submits the credentials through Restful in a background
 * task. Login and captcha requests share one mTask slot, so while either is pending the other is
 * ignored, and each task frees the slot from its server callback or when cancelled. A successful
 * login can save the id and password to default shared preferences, which initializeValues reads
 * back to prefill the form, and then notifies the host activity through
 * OnFragmentInteractionListener.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

public class LoginFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; the login callback checks it for
     * null before reporting success.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Single pending-request slot shared by LoginTask and CaptchaTask; non-null means busy, and
     * only resetTask clears it.
     */
    private AsyncTask mTask = null;
    private EditText uiEditTextId;
    private EditText uiEditTextPassword;
    private EditText uiEditTextCaptcha;
    private ImageView uiImageViewCaptcha;
    private TextView uiTextViewFailed;
    private CheckBox uiCheckBoxRemember;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        MainActivity.sMainActivity.setTopBarTitle(R.string.title_log_in);

        uiEditTextId = (EditText) view.findViewById(R.id.login_edit_id);
        uiEditTextPassword = (EditText) view.findViewById(R.id.login_edit_password);
        uiEditTextCaptcha = (EditText) view.findViewById(R.id.login_edit_captcha);
        uiImageViewCaptcha = (ImageView) view.findViewById(R.id.login_image_view_captcha);
        uiTextViewFailed = (TextView) view.findViewById(R.id.login_textview_failed);
        uiCheckBoxRemember = (CheckBox) view.findViewById(R.id.login_checkBox_remember);

        UiSingleton.getInstance().focusEmptyEditText(uiEditTextId, uiEditTextPassword, uiEditTextCaptcha);

        ImageButton buttonCaptcha = (ImageButton) view.findViewById(R.id.login_image_button_captcha);
        buttonCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any captcha error left from a failed login before fetching a new image;
                // the fetch is skipped, not queued, if another request is pending.
                uiEditTextCaptcha.setError(null);
                attemptDownloadCaptcha();
            }
        });

        Button buttonSignIn = (Button) view.findViewById(R.id.login_button_login);
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button buttonForget = (Button) view.findViewById(R.id.login_button_forget);
        buttonForget.setPaintFlags(buttonForget.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buttonForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse( "https://eservice.vendor.example/eServiceCx/login.do" );
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                startActivity( intent );
            }
        });

        // The first captcha is requested as soon as the view exists; filling in saved credentials
        // does not wait for that request to finish.
        attemptDownloadCaptcha();
        initializeValues();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnConnectFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Prefills the form only when a non-empty user id was saved; the password and the remember box
     * are set together with it, so a stored password without an id is ignored.
     */
    private void initializeValues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
        String autoUserId = prefs.getString("signin_userid", "");
        String autoPassword = prefs.getString("signin_password", "");

        if (!TextUtils.isEmpty(autoUserId)) {
            uiEditTextId.setText(autoUserId);
            uiEditTextPassword.setText(autoPassword);
            uiCheckBoxRemember.setChecked(true);
        }
    }

    /**
     * Returns at once if a login or captcha request is pending; otherwise it validates the form,
     * updates the remember preference and starts a LoginTask when no field is missing.
     */
    private void attemptLogin() {
        if (isTaskBusy())
            return;

        // Reset errors.
        uiEditTextId.setError(null);
        uiEditTextPassword.setError(null);
        uiEditTextCaptcha.setError(null);
        uiTextViewFailed.setVisibility(View.INVISIBLE);

        // Store values at the time of the login attempt.
        String email = uiEditTextId.getText().toString();
        String password = uiEditTextPassword.getText().toString();
        String captchaContent = uiEditTextCaptcha.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for an empty captcha, if the captcha field is shown.
        if (uiEditTextCaptcha.isShown() && TextUtils.isEmpty(captchaContent)) {
            uiEditTextCaptcha.setError(getString(R.string.text_login_error_captcha));
            focusView = uiEditTextCaptcha;
            cancel = true;
        }

        // Check for an empty password.
        if (TextUtils.isEmpty(password)) {
            uiEditTextPassword.setError(getString(R.string.text_login_error_password));
            focusView = uiEditTextPassword;
            cancel = true;
        }

        // Check for an empty user id.
        if (TextUtils.isEmpty(email)) {
            uiEditTextId.setError(getString(R.string.text_login_error_id));
            focusView = uiEditTextId;
            cancel = true;
        }

        // Unchecking the box deletes the saved sign-in at once, even if validation then fails;
        // checking it saves nothing until the server reports success.
        boolean autoSignIn = uiCheckBoxRemember.isChecked();
        if(!autoSignIn){
            removeAutoSignIn();
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.
            LoginTask loginTask = new LoginTask(email, password, captchaContent, autoSignIn);
            executeTask(loginTask);
        }
    }

    public boolean isTaskBusy() {
        return mTask != null;
    }

    /**
     * The slot is claimed before execute, so a second click sees the fragment busy.
     */
    public void executeTask(AsyncTask task) {
        mTask = task;
        mTask.execute((Void) null);
    }

    public void resetTask() {
        mTask = null;
    }

    protected void attemptDownloadCaptcha() {
        if (isTaskBusy())
            return;

        CaptchaTask captchaTask = new CaptchaTask();
        executeTask(captchaTask);
    }

    //region AsyncTask User Login
    private class LoginTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        /**
         * Inputs captured when the attempt starts, so edits made while the request is pending do
         * not affect it or what gets saved.
         */
        private String mUserId;
        private String mPassword;
        private String mCaptcha;
        private boolean mRemember;

        LoginTask(String userId, String password, String captcha, boolean remember) {
            mUserId = userId;
            mPassword = password;
            mCaptcha = captcha;
            mRemember = remember;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The result arrives through onServerInteraction; because this always returns true,
            // onPostExecute never clears the slot, and the callback or onCancelled must.
            Restful.getInstance().ApiUserLogin(mUserId, mPassword, mCaptcha, this);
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
        public void onServerInteraction(String actionName, Object... arguments) {
            // Every path through this switch, including an unknown action, reaches resetTask at
            // the end, freeing the slot for the next request.
            switch (actionName) {
                case "SERVER_USER_LOGIN":
                    int resultCode = (int) arguments[0];
                    // Any non-negative code is success: credentials are saved only if the box was
                    // checked when the attempt started, then the host receives
                    // ACTION_LOGIN_SUCCEED with argument 1.
                    if (resultCode >= 0) {
                        if (mRemember) {
                            backupAutoSignIn(mUserId, mPassword);
                        }

                        if (mListener != null) {
                            mListener.onFragmentInteraction("ACTION_LOGIN_SUCCEED", 1);
                        }
                        break;
                    }

                    // On failure, -1 and any other code above -1000 show the general failure text,
                    // -4 marks the captcha field instead, and codes at or below -1000 show nothing
                    // here; every failure code then goes to mayPromptServerError.
                    if (resultCode == -1) {
                        uiTextViewFailed.setVisibility(View.VISIBLE);

                    } else if (resultCode == -4) {
                        // Invalid captcha
                        uiEditTextCaptcha.setError(uiEditTextCaptcha.getContext().getString(R.string.text_login_fail_captcha));

                    } else if (resultCode > -1000) {
                        uiTextViewFailed.setVisibility(View.VISIBLE);
                    }

                    MainActivity.sMainActivity.mayPromptServerError(resultCode);

                    break;

                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) arguments[0]);
                    break;
            }

            resetTask();
        }
    }
    //endregion

    //region AsyncTask Download Captcha
    private class CaptchaTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        @Override
        protected Boolean doInBackground(Object... params) {
            // The reply arrives through onServerInteraction; the true return keeps onPostExecute
            // from freeing the slot before it does.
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
        public void onServerInteraction(String actionName, Object... arguments) {
            int resultCode;
            switch (actionName) {
                case "SERVER_CAPTCHA_DOWNLOAD":
                    resultCode = (int) arguments[0];
                    // Code 0 is the only success, with the Bitmap as the second argument; any
                    // other code goes to mayPromptServerError and leaves the previous image shown.
                    switch (resultCode) {
                        case 0:
                            Bitmap captcha = (Bitmap) arguments[1];
                            uiImageViewCaptcha.setImageBitmap(captcha);
                            resetTask();
                            return;
                    }

                    // Fail.
                    MainActivity.sMainActivity.mayPromptServerError(resultCode);
                    resetTask();
                    return;

                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int) arguments[0]);
                    break;
            }

            resetTask();
        }
    }
    //endregion

    //region Auto Sign In
    private void backupAutoSignIn(String userId, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores type 1 with the id and password and drops any openId entry, so only this sign-in
        // remains saved; apply writes to disk asynchronously.
        editor.putInt("signin_type", 1);
        editor.putString("signin_userid", userId);
        editor.putString("signin_password", password);
        editor.remove("signin_openId");
        editor.apply();
    }

    /**
     * Removes all four sign-in keys, so initializeValues finds no user id on the next visit and
     * leaves the form empty.
     */
    private void removeAutoSignIn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("signin_type");
        editor.remove("signin_userid");
        editor.remove("signin_password");
        editor.remove("signin_openId");
        editor.apply();
    }

    //endregion
}
