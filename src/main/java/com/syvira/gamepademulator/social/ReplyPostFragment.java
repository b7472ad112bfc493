/*
 * Screen for writing a text reply to an existing post, which must be supplied through
 * setOriginalPost before the view is created. The top-bar title and the server call both depend on
 * the post's subtype. Submitting with an empty description shows a field error. Otherwise a
 * ReplyTask sends the text, and once the server reply arrives the screen closes if it is still
 * attached. The bottom bar is disabled while this fragment is attached.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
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

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPostFragment extends Fragment {

	/**
	 * Non-null while a reply is being sent; attemptSubmit ignores taps until the server callback
	 * or a failed start clears it.
	 */
	private AsyncTask mTask = null;
	private Restful mRestful = Restful.getInstance();

	private Post mPost;
	private EditText uiEditTextDescription;

	public ReplyPostFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view =  inflater.inflate(R.layout.fragment_reply_post, container, false);

		uiEditTextDescription = (EditText)view.findViewById(R.id.reply_post_edit_description);

		// Get submit button
		Button buttonSubmit = (Button)view.findViewById(R.id.reply_post_button_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View buttonSubmit) {
				attemptSubmit();
			}
		});

		// Get cancel button
		Button buttonCancel = (Button)view.findViewById(R.id.reply_post_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View buttonSubmit) {
				// Return to previous screen
				MainActivity.sMainActivity.popFragmentBackImmediate();
			}
		});

		initializeControls();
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

		// Paired with onDetach, which re-enables the bottom bar, so it is hidden only while this
		// screen is attached.
		MainActivity.sMainActivity.setBottomBarEnabled(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		MainActivity.sMainActivity.setBottomBarEnabled(true);
	}

	/**
	 * Must be set before onCreateView, since initializeValues reads it to choose the title.
	 */
	public void setOriginalPost(Post post) {
		mPost = post;
	}

	private void initializeControls() {
	}

	/**
	 * Share posts get their own titles, and every reply-type post uses the generic comment title;
	 * any other type leaves the title unchanged.
	 */
	private void initializeValues() {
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
	}

	private void attemptSubmit() {
		if (isTaskBusy()) {
			return;
		}

		// Reset errors.
		uiEditTextDescription.setError(null);

		// Store values at the time of the submit attempt.
		String description = uiEditTextDescription.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for appropriate values.
		if (TextUtils.isEmpty(description)) {
			uiEditTextDescription.setError(getString(R.string.text_reply_error_message));
			focusView = uiEditTextDescription;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt submit and focus the failed view.
			focusView.requestFocus();
		} else {
			// Submit
			executeTask(new ReplyTask(description));
		}
	}

	private boolean isTaskBusy() {
		return (mTask != null);
	}

	private void executeTask(AsyncTask task) {
		mTask = task;
		mTask.execute((Void) null);
	}

	private void resetTask() {
		mTask = null;
	}

	private class ReplyTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

		private String mDescription;

		ReplyTask(String description) {
			mDescription = description;
		}

		@Override
		protected Boolean doInBackground(Object...params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("content", mDescription);
			} catch (JSONException e) {
			}

			// Share posts are answered with a text reply keyed by post id, and reply posts with a
			// message keyed by reply id.
			if (mPost instanceof Post.PostRequestProfile) {
				// Nothing is sent for request posts.
				return false;
			} else if (mPost instanceof Post.PostShareProfile) {
				mRestful.ApiPostReplyAddText(mPost.mPostId, mDescription, this);
			} else if (mPost instanceof Post.PostShareVideo) {
				mRestful.ApiPostReplyAddText(mPost.mPostId, mDescription, this);
			} else if (mPost instanceof Post.PostRequestReply) {
				mRestful.ApiPostReplyMessageAdd(mPost.mReplyId, mDescription, this);
			} else if (mPost instanceof Post.PostProfileReply) {
				mRestful.ApiPostReplyMessageAdd(mPost.mReplyId, mDescription, this);
			} else if (mPost instanceof Post.PostVideoReply) {
				mRestful.ApiPostReplyMessageAdd(mPost.mReplyId, mDescription, this);
			} else {
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// A false result (a request post or an unknown type) frees the task but keeps the
			// screen open, because no server callback will come.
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
			case "SERVER_RESPONSE_STATUS":
				int status = (int) arguments[0];
				// Non-negative statuses pass silently; only negative ones are shown to the user.
				if (status < 0) {
					MainActivity.sMainActivity.mayPromptServerError(status);
				}
				break;
			case "SERVER_RESPONSE_ERROR":
				MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
				break;
			}
			// Success and error both close the screen; isAdded prevents popping a fragment that
			// has already been removed.
			resetTask();
			if (isAdded())
				MainActivity.sMainActivity.popFragmentBackImmediate();
		}
	}
}
