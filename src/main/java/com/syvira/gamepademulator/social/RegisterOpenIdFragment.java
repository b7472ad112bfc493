/*
 * Collects the user's details to complete an account sign-up after an external open-id login, then
 * submits them to the server. setupOpenIdInfo must be called before the view is created, because
 * onCreateView prefills and locks the name fields (and the email field when one is present) from
 * mJsonParams. On submit, attemptRegister validates email and sn, merges them into mJsonParams and
 * starts a CaptchaTask. When that download succeeds, a RegisterTask sends mJsonParams to the
 * server. If the server returns an sn error with flowId 1, stepId 2 and code Y1, the user can
 * confirm, and attempTransfer resends the request with regSNUpdate added. mTask holds whichever
 * task is running, so a second submit is ignored until a server callback clears it.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Restful;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOpenIdFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	/**
	 * Holds one in-flight task; it stays non-null from the captcha download through the register
	 * reply, which blocks repeat submits.
	 */
	private AsyncTask mTask = null;

	/**
	 * Request body shared by setupOpenIdInfo, both prepareJsonParams overloads and RegisterTask;
	 * each register attempt adds keys to this same object rather than building a new one.
	 */
	private JSONObject mJsonParams;
	private EditText uiEditTextEmail;
	private EditText uiEditTextFirstName;
	private EditText uiEditTextLastName;
	private EditText uiEditTextSN;

	public RegisterOpenIdFragment() {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view =  inflater.inflate(R.layout.fragment_register_openid, container, false);
		MainActivity.sMainActivity.setTopBarTitle(R.string.title_register_facebook);

		// Get edit texts
		uiEditTextEmail      = (EditText)view.findViewById(R.id.register_edit_email);
		uiEditTextFirstName  = (EditText)view.findViewById(R.id.register_edit_firstname);
		uiEditTextLastName   = (EditText)view.findViewById(R.id.register_edit_lastname);
		uiEditTextSN         = (EditText)view.findViewById(R.id.register_edit_sn);

		// Get extra values
		uiEditTextFirstName.setText(mJsonParams.optString("firstName"));
		uiEditTextLastName.setText(mJsonParams.optString("lastName"));
		uiEditTextFirstName.setEnabled(false);
		uiEditTextLastName.setEnabled(false);

		String email = mJsonParams.optString("email");
		// An email from the open-id provider is kept read-only and focus moves to sn; without one
		// the user must type an email.
		if (!TextUtils.isEmpty(email)) {
			uiEditTextEmail.setText(email);
			uiEditTextEmail.setEnabled(false);
			uiEditTextSN.requestFocus();
		} else {
			uiEditTextEmail.requestFocus();
		}

		// Get agreement text view
		TextView textViewAgreement = (TextView)view.findViewById(R.id.register_textview_agreement);
		// Replaces the default link handling so that taps on the agreement links open in-app web
		// pages instead of following the URL.
		textViewAgreement.setMovementMethod(new LinkMovementMethod() {
			@Override
			public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
			{
				int action = event.getAction();

				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					// Converts the touch point into layout coordinates, e.g. a tap at x=120 with
					// 20 px left padding and no scroll becomes x=100 for the offset lookup.
					x -= widget.getTotalPaddingLeft();
					y -= widget.getTotalPaddingTop();

					x += widget.getScrollX();
					y += widget.getScrollY();

					Layout layout = widget.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);

					// Finds any clickable span covering the character under the finger; an empty
					// result means the tap missed every link.
					ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

					if (links.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							if (links[0] instanceof URLSpan) {
								String textLink = ((URLSpan) links[0]).getURL();

								// Only the URL text decides the page: terms links open
								// WebPageFragment in mode 2, privacy links in mode 1, and other
								// URLs are consumed with no action.
								if (textLink.contains("link/terms")) {
									WebPageFragment fragment = new WebPageFragment();
									fragment.setupMode(2);
									MainActivity.sMainActivity.stackToFragment(fragment);
								} else	if (textLink.contains("link/privacy")){
									WebPageFragment fragment = new WebPageFragment();
									fragment.setupMode(1);
									MainActivity.sMainActivity.stackToFragment(fragment);
								}
							}

							return true;
						}else if (action == MotionEvent.ACTION_DOWN) {
							// On press, highlights the whole link by selecting its span range; the
							// event is consumed so that the default handler does not follow the
							// URL.
							Selection.setSelection(buffer,
									buffer.getSpanStart(links[0]),
									buffer.getSpanEnd(links[0]));
						}

						return true;
					} else {
						// A press or release outside any link clears the highlight and then falls
						// through to the default handling.
						Selection.removeSelection(buffer);
					}
				}

				return super.onTouchEvent(widget, buffer, event);
			}
		});

		// Get submit button
		Button buttonSubmit = (Button)view.findViewById(R.id.register_button_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View buttonSubmit) {
				attemptRegister();
			}
		});

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnFragmentInteractionListener, otherwise attaching
		// fails immediately.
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

	/**
	 * Replaces any earlier parameters with a new object, so no sn or regSNUpdate left over from a
	 * previous attempt survives; JSON errors are ignored.
	 */
	protected void setupOpenIdInfo(int openIdType, String openIdToken, String firstname, String lastname, String email) {
		mJsonParams = new JSONObject();
		try {
			mJsonParams.put("openIdType", openIdType);
			mJsonParams.put("openIdToken", openIdToken);
			mJsonParams.put("firstName", firstname);
			mJsonParams.put("lastName", lastname);
			mJsonParams.put("email", email);
			mJsonParams.remove("sn");
		} catch (JSONException e) {
		}
	}

	private void attemptRegister() {
		if (isTaskBusy()) {
			return;
		}

		// Reset errors.
		uiEditTextEmail.setError(null);
		uiEditTextSN.setError(null);

		// Store values at the time of the register attempt.
		String email = uiEditTextEmail.getText().toString();
		String sn    = uiEditTextSN.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for appropriate values.
		if (TextUtils.isEmpty(sn)) {
			uiEditTextSN.setError(getString(R.string.text_register_error_sn));
			focusView = uiEditTextSN;
			cancel = true;
		}

		// Email is checked after sn, so when both are empty focusView ends up on the email field.
		if (TextUtils.isEmpty(email)) {
			uiEditTextEmail.setError(getString(R.string.text_register_error_email));
			focusView = uiEditTextEmail;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt register and focus the first failed view.
			focusView.requestFocus();
		} else {
			// Register.
			prepareJsonParams(email, sn);
			prepareJsonParams(false);
			attemptDownloadCaptcha();
		}
	}

	/**
	 * Resends the same parameters with regSNUpdate set to 2, skipping the captcha step.
	 */
	private void attempTransfer() {
		prepareJsonParams(true);
		executeTask(new RegisterTask());
	}

	private void prepareJsonParams(String email, String sn) {
		try {
			// An email that came from the open-id data is never overwritten; sn is replaced on
			// every attempt.
			if (TextUtils.isEmpty(mJsonParams.optString("email"))) {
				mJsonParams.put("email", email);
			}
			mJsonParams.put("sn", sn);
		} catch (JSONException e) {
		}
	}

	private void prepareJsonParams(boolean isUpdate) {
		try {
			if (isUpdate) {
				// Once set, regSNUpdate stays in mJsonParams until the next register attempt from
				// the submit button clears it.
				mJsonParams.put("regSNUpdate", 2);
			} else {
				mJsonParams.remove("regSNUpdate");
			}
		} catch (JSONException e) {
		}
	}

	public boolean isTaskBusy() {
		return (mTask != null);
	}

	/**
	 * An AsyncTask instance can run only once, so callers always pass a new task object.
	 */
	public void executeTask(AsyncTask task) {
		mTask = task;
		mTask.execute((Void) null);
	}

	public void resetTask() {
		mTask = null;
	}

	protected void attemptDownloadCaptcha() {
		if (isTaskBusy()) {
			return;
		}

		executeTask(new CaptchaTask());
	}

	private class RegisterTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

		@Override
		protected Boolean doInBackground(Object...params) {
			// Returns true regardless of outcome; the server result arrives through
			// onServerInteraction, which is where mTask is cleared.
			Restful.getInstance().ApiUserRegister(mJsonParams, this);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Never resets here in practice, because doInBackground always returns true.
			if (!success) {
				resetTask();
			}
		}

		@Override
		protected void onCancelled() {
			resetTask();
		}

		@Override
		public void onServerInteraction(String actionName, Object...arguments) {
			switch (actionName) {
			case "SERVER_USER_REGISTER":
				int status = (int) arguments[0];
				// A non-negative status counts as success; dismissing the dialog pops this screen.
				if (status >= 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeGreen);
					alertDialogBuilder.setTitle(R.string.text_register_title_succeed);
					alertDialogBuilder.setMessage(R.string.text_register_message_succeed);
					alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							MainActivity.sMainActivity.popFragmentBackImmediate();
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					// The break skips the error prompt below, but resetTask after the switch still
					// runs.
					break;
				} else if (status == -1) {
					JSONObject jsonObject = (JSONObject)arguments[1];
					int flowId  = jsonObject.optInt("flowId", 0);
					int stepId  = jsonObject.optInt("stepId", 0);
					String eErrCode = jsonObject.optString("eErrCode", "");
					// This exact flowId/stepId/code combination offers to retry with the sn update
					// flag; Cancel leaves the form unchanged.
					if ((flowId == 1) && (stepId == 2) && (eErrCode.equals("Y1"))) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeGreen);
						alertDialogBuilder.setTitle(R.string.text_register_title_sn);
						alertDialogBuilder.setMessage(R.string.text_register_message_sn);
						alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								attempTransfer();
							}
						});
						alertDialogBuilder.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else if ((flowId == 1) && (stepId == 1)) {
						uiEditTextSN.setError(uiEditTextSN.getContext().getString(R.string.text_register_fail_sn));
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
						alertDialogBuilder.setTitle(R.string.text_register_title_fail);
						alertDialogBuilder.setMessage(R.string.text_register_message_fail);
						alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
				// Every negative status also goes through the activity's generic server-error
				// prompt, after any dialog above.
				MainActivity.sMainActivity.mayPromptServerError(status);
				break;
			case "SERVER_RESPONSE_ERROR":
				MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
				break;
			}
			resetTask();
		}
	}

	private class CaptchaTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

		@Override
		protected Boolean doInBackground(Object...params) {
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
		public void onServerInteraction(String actionName, Object...arguments) {
			switch (actionName) {
			case "SERVER_CAPTCHA_DOWNLOAD":
				// Status 0 chains directly into registration; mTask is replaced rather than
				// cleared, so the fragment stays busy.
				switch ((int) arguments[0]) {
				case 0:
					executeTask(new RegisterTask());
					break;
				default:
					MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
					resetTask();
					break;
				}
				break;
			case "SERVER_RESPONSE_ERROR":
				MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
				// Any other action name leaves mTask set.
				resetTask();
			}
		}
	}
}
