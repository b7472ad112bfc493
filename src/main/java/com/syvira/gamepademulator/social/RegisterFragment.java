/*
 * Collects email, first name, last name, sn and captcha for a registration request, checks them
 * locally and sends them through Restful, showing a dialog or field error for each server reply.
 * The field mTask gates both the captcha download and the register request, so only one of them
 * runs at a time. Each task clears it with resetTask when its server callback arrives or when it
 * is cancelled. The request body lives in mJsonParams, which attemptRegister builds fresh and
 * attempTransfer reuses with an added flag. Taps on links in the agreement text open an in-app
 * WebPageFragment in terms or privacy mode.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment
        extends Fragment{

    /**
     * The one task in flight; non-null means busy, and both attemptRegister and
     * attemptDownloadCaptcha refuse to start while it is set, so tapping submit during a captcha
     * download does nothing.
     */
    private AsyncTask mTask = null;

    /**
     * Built by the five-argument prepareJsonParams and read by RegisterTask; the boolean overload
     * edits this same object, so it must already exist when that overload runs.
     */
    private JSONObject mJsonParams;

    /**
     * Set in onAttach from the host context and cleared again in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    // UI compnents
    private EditText uiEditTextEmail;
    private EditText uiEditTextFirstName;
    private EditText uiEditTextLastName;
    private EditText uiEditTextSN;
    private EditText uiEditTextCaptcha;
    private ImageView uiImageViewCaptcha;

    public RegisterFragment(){
        // default constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View fragView = inflater.inflate(R.layout.fragment_register, container, false);
        // Uses the static activity reference, so the title changes each time the view is created,
        // including on return from the back stack.
        MainActivity.sMainActivity.setTopBarTitle(R.string.title_register_email);

        uiEditTextEmail = (EditText) fragView.findViewById(R.id.register_edit_email);
        uiEditTextFirstName = (EditText) fragView.findViewById(R.id.register_edit_firstname);
        uiEditTextLastName = (EditText) fragView.findViewById(R.id.register_edit_lastname);
        uiEditTextSN = (EditText) fragView.findViewById(R.id.register_edit_sn);
        uiEditTextCaptcha = (EditText) fragView.findViewById(R.id.register_edit_captcha);
        uiImageViewCaptcha = (ImageView) fragView.findViewById(R.id.register_image_view_captcha);

        UiSingleton.getInstance().focusEmptyEditText(uiEditTextEmail, uiEditTextFirstName, uiEditTextLastName, uiEditTextSN, uiEditTextCaptcha);

        ImageButton buttonCaptcha = (ImageButton) fragView.findViewById(R.id.register_image_button_captcha);
        buttonCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old captcha error refers to the previous image, so it is cleared before a
                // new one is fetched.
                uiEditTextCaptcha.setError(null);
                attemptDownloadCaptcha();
            }
        });

        TextView textViewAgreement = (TextView) fragView.findViewById(R.id.register_textview_agreement);
        // Overrides link handling: a press on a link highlights that link, a release opens the
        // matching page inside the app, and a touch away from any link clears the highlight and
        // falls back to the default behaviour.
        textViewAgreement.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Moves the touch point from view coordinates into text layout coordinates by
                    // taking off padding and adding scroll; a tap at x=50 with left padding 10 and
                    // no scroll lands at layout x=40.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-width range at the offset returns every clickable span covering that
                    // character; only the first one is used.
                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                    if (links.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (links[0] instanceof URLSpan) {
                                URLSpan span = (URLSpan) links[0];
                                String textLink = span.getURL();
                                // Links are matched by substring, with terms giving mode 2 and
                                // privacy giving mode 1; any other URL span is still consumed
                                // below, so nothing opens for it.
                                if (textLink.contains("link/terms")) {
                                    WebPageFragment fragment = new WebPageFragment();
                                    fragment.setupMode(2);
                                    MainActivity.sMainActivity.stackToFragment(fragment);
                                } else if (textLink.contains("link/privacy")) {
                                    WebPageFragment fragment = new WebPageFragment();
                                    fragment.setupMode(1);
                                    MainActivity.sMainActivity.stackToFragment(fragment);
                                }
                            }
                            return true;
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            // On press the link text is selected so it shows as highlighted until
                            // release.
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(links[0]),
                                    buffer.getSpanEnd(links[0]));
                        }
                        // Consuming the press keeps the default movement method from handling a
                        // link that this code already handles.
                        return true;
                    } else {
                        Selection.removeSelection(buffer);
                    }

                }

                return super.onTouchEvent(widget, buffer, event);
            }
        });

        Button buttonSubmit = (Button) fragView.findViewById(R.id.register_button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });

        // A captcha is requested every time the view is created, so a fresh image is loaded
        // whenever the screen is shown.
        attemptDownloadCaptcha();

        return fragView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws, so the host activity
        // must implement it.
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

    private void attemptRegister(){
        // Returns silently while a captcha or register task is running.
        if(isTaskBusy()){
            return;
        }
        // Reset errors.
        uiEditTextEmail.setError(null);
        uiEditTextFirstName.setError(null);
        uiEditTextLastName.setError(null);
        uiEditTextSN.setError(null);
        uiEditTextCaptcha.setError(null);

        // Store values at the time of the register attempt.
        String email = uiEditTextEmail.getText().toString();
        String firstname = uiEditTextFirstName.getText().toString();
        String lastname = uiEditTextLastName.getText().toString();
        String sn = uiEditTextSN.getText().toString();
        String captcha = uiEditTextCaptcha.getText().toString();

        // The checks run from the bottom of the form to the top, and each one overwrites
        // focusView, so focus ends on the highest invalid field; with first name and sn both
        // empty, both get errors and focus goes to first name.
        boolean cancel = false;
        View focusView = null;

        // Check if captcha view is shown and empty
        if(uiEditTextCaptcha.isShown() && TextUtils.isEmpty(captcha)){
            uiEditTextCaptcha.setError(getString(R.string.text_login_error_captcha));
            focusView = uiEditTextCaptcha;
            cancel = true;
        }

        // Check for empty/invalid sn.
        if (TextUtils.isEmpty(sn)) {
            uiEditTextSN.setError(getString(R.string.text_register_error_sn));
            focusView = uiEditTextSN;
            cancel = true;
        }

        // Check for empty/invalid lastname.
        if (TextUtils.isEmpty(lastname)) {
            uiEditTextLastName.setError(getString(R.string.text_register_error_lastname));
            focusView = uiEditTextLastName;
            cancel = true;
        }

        // Check for empty/invalid firstname.
        if (TextUtils.isEmpty(firstname)) {
            uiEditTextFirstName.setError(getString(R.string.text_register_error_firstname));
            focusView = uiEditTextFirstName;
            cancel = true;
        }

        // Check for email not blank
        if (TextUtils.isEmpty(email)) {
            uiEditTextEmail.setError(getString(R.string.text_register_error_email));
            focusView = uiEditTextEmail;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // prepare the json object to transmit parameters
            prepareJsonParams(email, firstname, lastname, sn, captcha);
            // Kick off a background task to perform the register attempt.
            executeTask(new RegisterTask());
        }
    }

    /**
     * Resends the stored request with the update flag and no busy check. It is reached only from
     * the dialog for the flow 1, step 2, Y1 reply, and by then RegisterTask has already cleared
     * mTask.
     */
    private void attempTransfer(){
        prepareJsonParams(true);
        executeTask(new RegisterTask());
    }

    private void prepareJsonParams(String email, String firstname, String lastname, String sn, String captcha){
        // A new object on each attempt, so the regSNUpdate flag from an earlier transfer is never
        // carried into a fresh registration.
        mJsonParams = new JSONObject();
        try {
            mJsonParams.put("firstName", firstname);
            mJsonParams.put("lastName", lastname);
            mJsonParams.put("email", email);
            mJsonParams.put("sn", sn);
            mJsonParams.put("captchaString", captcha);
        } catch (JSONException e) { /*NOP*/ }
    }

    /**
     * Adds regSNUpdate=2 or removes that key, editing mJsonParams in place; it needs the
     * five-argument overload to have run first.
     */
    private void prepareJsonParams(boolean isUpdate){
        try {
            if(isUpdate){
                mJsonParams.put("regSNUpdate", 2);
            } else{
                mJsonParams.remove("regSNUpdate");
            }
        } catch (JSONException e) { /*NOP*/ }
    }

    public boolean isTaskBusy(){
        // Busy state depends only on this field; AsyncTask finishing does not clear it, only
        // resetTask does.
        return mTask != null;
    }

    /**
     * Does no busy check itself, so callers check isTaskBusy first; the single null argument is
     * ignored by both tasks.
     */
    public void executeTask(AsyncTask task){
        mTask = task;
        mTask.execute((Void) null);
    }

    public void resetTask(){
        mTask = null;
    }

    protected void attemptDownloadCaptcha(){
        if(!isTaskBusy())
            executeTask(new CaptchaTask());
    }

    /**
     * doInBackground only hands this task to Restful as the listener and returns, so the task
     * stays marked busy until onServerInteraction or onCancelled calls resetTask.
     */
    private class CaptchaTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener{
        @Override
        protected Boolean doInBackground(Object... params) {
            Restful.getInstance().ApiCaptchaDownload(this);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(!success){
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {
            // Status 0 carries the captcha Bitmap in arguments[1]; any other status goes to the
            // server error prompt. A response error carries its code in arguments[0].
            switch (actionName){
                case "SERVER_CAPTCHA_DOWNLOAD":{
                    int statusCode = (int) arguments[0];
                    switch (statusCode){
                        case 0:{
                            Bitmap captchaBitmap = (Bitmap) arguments[1];
                            uiImageViewCaptcha.setImageBitmap(captchaBitmap);
                            resetTask();
                            break;
                        }
                        default:{
                            MainActivity.sMainActivity.mayPromptServerError(statusCode);
                            resetTask();
                            break;
                        }
                    }
                    break;
                }
                case "SERVER_RESPONSE_ERROR":{
                    MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
                    break;
                }
            }
            // This final reset also frees the task for action names that match no case, so a
            // captcha download can never leave the form stuck busy.
            resetTask();
        }
    }

    /**
     * Works like CaptchaTask but sends mJsonParams to the register call; the task is freed only in
     * the server callback or on cancel.
     */
    private class RegisterTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener{
        @Override
        protected Boolean doInBackground(Object... params) {
            Restful.getInstance().ApiUserRegister(mJsonParams, this);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(!success){
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {
            // The reset comes before any handling so that actions started from the result dialogs,
            // such as attempTransfer, or a new submit, can start a task.
            resetTask();    // IMPORTANT soft reset
            switch(actionName){
                case "SERVER_USER_REGISTER":{
                    int statusCode = (int) arguments[0];
                    // Any status of zero or more counts as success; confirming the dialog pops
                    // this screen off the back stack.
                    if(statusCode >= 0){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeGreen);
                        alertDialogBuilder.setTitle(R.string.text_register_title_succeed);
                        alertDialogBuilder.setMessage(R.string.text_register_message_succeed);
                        alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        MainActivity.sMainActivity.popFragmentBackImmediate();
                                    }
                                });

                        // create & show alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        break;
                    } else if(statusCode == -1){
                        // On status -1 arguments[1] holds the server reply. Missing fields fall
                        // back to 0, 0 and an empty code, which reaches the generic failure
                        // dialog.
                        JSONObject serverDict = (JSONObject) arguments[1];

                        int flowID = serverDict.optInt("flowId", 0);
                        int stepID = serverDict.optInt("stepId", 0);
                        String error = serverDict.optString("eErrCode", "");

                        // For flowId 1, stepId 2 and eErrCode Y1, the user is asked to confirm; OK
                        // resends the same request with regSNUpdate=2 and Cancel only closes the
                        // dialog.
                        if(flowID == 1 && stepID == 2 && error.equals("Y1")){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeGreen);
                            alertDialogBuilder.setTitle(R.string.text_register_title_sn);
                            alertDialogBuilder.setMessage(R.string.text_register_message_sn);
                            alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            attempTransfer();
                                        }
                                    });
                            alertDialogBuilder.setNegativeButton(R.string.dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            // create & show alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else if(flowID == 1 && stepID == 1){
                            // For flowId 1 and stepId 1 the error is shown on the sn field instead
                            // of in a dialog.
                            uiEditTextSN.setError(uiEditTextSN.getContext().getString(R.string.text_register_fail_sn));
                        } else{
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
                            alertDialogBuilder.setTitle(R.string.text_register_title_fail);
                            alertDialogBuilder.setMessage(R.string.text_register_message_fail);
                            alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            // create & show alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } else if(statusCode == -4){
                        // Status -4 marks the captcha field with an error but does not fetch a new
                        // image; the user must use the captcha button for that.
                        uiEditTextCaptcha.setError(uiEditTextCaptcha.getContext().getString(R.string.text_login_fail_captcha));
                    }
                    // Runs for every status, success included, after the specific handling above;
                    // which codes show a prompt is decided inside mayPromptServerError.
                    MainActivity.sMainActivity.mayPromptServerError(statusCode);
                    break;
                }
                case "SERVER_RESPONSE_ERROR":{
                    // A response error carries only a code in arguments[0], so no field errors or
                    // dialogs from above are shown.
                    MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
                    break;
                }
            }
        }
    }
}
