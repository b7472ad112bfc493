/*
 * Shows one forum thread. It fetches the topic for mPostId, then fetches each reply's messages one
 * request at a time, and appends everything to the adapter's post list in reading order. A single
 * mTask slot guards this chain: it stays set from the topic request through the last reply request
 * and is cleared only by resetTask, so the reply button and new loads are blocked meanwhile.
 * Server answers arrive through the tasks' OnServerListener callbacks rather than onPostExecute.
 * setTopicPost must run before the view is created, because the first request uses mPostId.
 */
package com.syvira.gamepademulator.social;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.Notification;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadTableFragment extends Fragment {
    private ThreadRecyclerViewAdapter mAdapter;
    private OnFragmentInteractionListener mListener;

    private Button uiButtonReply;
    private RecyclerView uiRecyclerView;
    private SwipeRefreshLayout uiSwipeRefreshLayout;
    private LinearLayoutManager uiLinearLayoutManager;

    private Post mTopicPost;
    private Notification mNotification;

    /**
     * Single busy marker shared by both task types; non-null means a topic or reply fetch is still
     * in progress.
     */
    private AsyncTask mTask = null;

    private final Restful mRestfulInstance = Restful.getInstance();

    /**
     * Stays -1 until setTopicPost receives a Post or a Notification.
     */
    private int mPostId = -1;
    private int mOwnerType = -1;
    /**
     * Replies parsed from the topic response that are waiting to have their messages fetched;
     * mIndexReply points at the next one to request.
     */
    private ArrayList<Post> mListReply = new ArrayList<>();
    private int mIndexReply = 0;

    public ThreadTableFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity.sMainActivity.setCurrentOrientationPortrait();
        MainActivity.sMainActivity.setTopBarUpperCase(R.string.tab_forum);

        View view = inflater.inflate(R.layout.fragment_thread_list, container, false);
        // Set the adapter
        Context context = view.getContext();
        uiSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thread_swipe_refresh);
        uiRecyclerView = (RecyclerView) view.findViewById(R.id.thread_recyclerview_list);
        uiLinearLayoutManager = new LinearLayoutManager(context);
        uiRecyclerView.setLayoutManager(uiLinearLayoutManager);
        // The listener comes from onAttach, which runs before onCreateView, so the adapter
        // receives the attached host.
        mAdapter = new ThreadRecyclerViewAdapter(this, mListener);
        uiRecyclerView.setAdapter(mAdapter);

        attemptListPost();

        uiSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh only stops the spinner; the thread is not reloaded.
                uiSwipeRefreshLayout.setRefreshing(false);
            }
        });
        uiButtonReply = (Button) view.findViewById(R.id.thread_button_reply);
        uiButtonReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing while a fetch is running or while no topic Post is
                // known; when the fragment is opened from a Notification, mTopicPost stays null
                // until the topic response sets it.
                if(!isTaskBusy() && (mTopicPost != null)) {
                    if(mTopicPost instanceof Post.PostRequestProfile) {
                        // Both upload indices are reset to -1 before the request-profile reply
                        // screen opens.
                        Manager.getInstance().mUploadGroupIndex = -1;
                        Manager.getInstance().mUploadProfileIndex = -1;
                        final ReplyRequestFragment fragment = new ReplyRequestFragment();
                        fragment.setOriginalPost(mTopicPost);
                        MainActivity.sMainActivity.stackToFragment(fragment);
                    }
                    else {
                        final ReplyPostFragment fragment = new ReplyPostFragment();
                        fragment.setOriginalPost(mTopicPost);
                        MainActivity.sMainActivity.stackToFragment(fragment);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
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
        uiSwipeRefreshLayout.removeAllViews();
        uiSwipeRefreshLayout.setRefreshing(false);
    }

    protected boolean isTaskBusy() {
        return mTask != null;
    }

    protected void executeTask(AsyncTask task) {
        mTask = task;
        // The task is started with a single null argument; both doInBackground methods ignore
        // their parameters.
        mTask.execute((Void) null);
    }

    protected void resetTask() {
        mTask = null;
    }

    /**
     * Copies the post id and owner type from either a Post or a Notification; with a Notification
     * the topic Post is left null. Any other object changes nothing.
     */
    public void setTopicPost(Object topic) {
        if(topic instanceof Post) {
            mTopicPost = (Post) topic;
            mNotification = null;

            mPostId = mTopicPost.mPostId;
            mOwnerType = mTopicPost.mOwnerType;
        }
        else if(topic instanceof Notification) {
            mTopicPost = null;
            mNotification = (Notification) topic;

            mPostId = mNotification.mPostId;
            mOwnerType = mNotification.mOwnerType;
        }
    }

    private synchronized void attemptListPost() {
        if(!isTaskBusy()) {
            // The anonymous subclass also stops the refresh spinner when the request is cancelled.
            executeTask(new PostTopicTask() {
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    uiSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private synchronized void attemptListReply() {
        // Ends the chain once every reply is handled, including when there are none (index 0 of an
        // empty list finishes at once): the adapter is refreshed from position 0 and the task slot
        // is freed.
        if(mIndexReply >= mListReply.size()) {
            uiSwipeRefreshLayout.setRefreshing(false);
            mAdapter.updateData(0);
            resetTask();
        }
        else {
            // Otherwise the next reply's task replaces mTask, so the slot stays occupied between
            // requests.
            executeTask(new PostReplyTask() {
                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    uiSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private class PostTopicTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        @Override
        protected Boolean doInBackground(Object... params) {
            // The answer arrives later in onServerInteraction; returning true means onPostExecute
            // never clears the task, which leaves that to the callbacks.
            mRestfulInstance.ApiPostGetTopic(mPostId, this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(!success) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments) {
            switch (actionName) {
                case "SERVER_POST_THREAD": {
                    int statusCode = (int) arguments[0];
                    // A status of zero or below counts as an empty response: addResponseList still
                    // runs, clears the reply list and finishes the chain.
                    final JSONObject jsonObject = statusCode > 0 ? (JSONObject) arguments[1] : null;
                    addResponseList(jsonObject);
                    break;
                }
                case "SERVER_RESPONSE_ERROR": {
                    // On a server error the slot is freed, but the adapter is not refreshed.
                    MainActivity.sMainActivity.mayPromptServerError((int) arguments[0]);
                    resetTask();
                    break;
                }
                default:
                    break;
            }
        }

        private void addResponseList(JSONObject jsonObject) {
            // Clearing first means replies from an earlier response are never requested again.
            mListReply.clear();
            if(jsonObject != null) {
                JSONArray arrayPost = jsonObject.optJSONArray("postList");
                if(arrayPost != null) {
                    // A JSONException ends parsing at the failing element; posts and replies
                    // already added are kept, and the reply chain still starts.
                    try {
                        JSONObject jsonObjectPost;
                        for (int cnt = 0; cnt < arrayPost.length(); cnt++) {
                            jsonObjectPost = (JSONObject) arrayPost.get(cnt);
                            // Topic posts get -1 as post type and the thread's owner type; replies
                            // below are built the other way round, with the topic's post type and
                            // -1 as owner type.
                            Post post = Post.create(jsonObjectPost, -1, mOwnerType);
                            // The parsed post replaces mTopicPost, which reply parsing and the
                            // reply button then use; with several entries the last one wins.
                            mTopicPost = post;
                            mAdapter.getPostList().add(post);

                            if(mTopicPost instanceof Post.PostOfficialProfile
                                    || mTopicPost instanceof Post.PostOfficialVideo
                                    || mTopicPost instanceof Post.PostOfficialNews) {
                                // Replying is hidden for official profile, video and news topics.
                                uiButtonReply.setVisibility(View.INVISIBLE);
                            }

                            JSONArray arrayReply = jsonObjectPost.optJSONArray("postReplyList");
                            if(arrayReply != null) {
                                for(int cnt1 = 0; cnt1 < arrayReply.length(); cnt1++) {
                                    post = Post.create((JSONObject) arrayReply.get(cnt1), mTopicPost.mPostType, -1);
                                    mListReply.add(post);
                                }
                            }
                        }
                    }
                    catch (JSONException e) {}
                }
            }
            mIndexReply = 0;
            attemptListReply();
        }
    }

    private class PostReplyTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        @Override
        protected Boolean doInBackground(Object... params) {
            // attemptListReply starts this task only while mIndexReply is within mListReply.
            mRestfulInstance.ApiPostReplyGet(mListReply.get(mIndexReply).mReplyId, this);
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
        public void onServerInteraction(String actionName, Object... arguments) {
            switch (actionName) {
                case "SERVER_POST_THREAD": {
                    int statusCode = (int) arguments[0];
                    final JSONObject jsonObject = statusCode > 0 ? (JSONObject) arguments[1] : null;
                    addResponseList(jsonObject);
                    break;
                }
                case "SERVER_RESPONSE_ERROR": {
                    MainActivity.sMainActivity.mayPromptServerError((int) arguments[0]);
                    // A failed reply request ends the whole chain: what was loaded so far is shown
                    // and the remaining replies are skipped.
                    uiSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.updateData(0);
                    resetTask();
                    break;
                }
                default:
                    break;
            }
        }

        private void addResponseList(JSONObject jsonObject) {
            ArrayList<Post> listPost = mAdapter.getPostList();
            // The reply itself is appended before its messages, even when the response is empty,
            // so the list reads topic, reply 1, its messages, reply 2, and so on.
            listPost.add(mListReply.get(mIndexReply));
            if(jsonObject != null) {
                JSONArray arrayPost = jsonObject.optJSONArray("postReplyMessageList");
                if(arrayPost != null) {
                    try {
                        JSONObject jsonObjectPost;
                        for (int cnt = 0; cnt < arrayPost.length(); cnt++) {
                            jsonObjectPost = (JSONObject) arrayPost.get(cnt);
                            Post post = Post.create(jsonObjectPost, mTopicPost.mPostType, -1);
                            listPost.add(post);
                        }
                    }
                    catch (JSONException e) {}
                }
            }
            // Advancing and then going back through attemptListReply requests the next reply; with
            // 3 replies, indices 0, 1 and 2 are fetched and index 3 ends the chain.
            mIndexReply++;
            attemptListReply();
        }
    }

}
