/*
 * Shows a list of profile posts in rows and binds each row's name, game type and optional
 * thumbnail. It also wires each row's download button to server actions. A click starts a download
 * task through the parent fragment, but only when the fragment has no task running. A long click
 * on a cloud profile, when the parent is a ProfileMoreFragment, asks the user to confirm a delete.
 * Both tasks send their request from a background thread and get the reply through
 * onServerInteraction, which clears the fragment's task slot so the next action can start. The
 * parent fragment fills the list through getPostList and then calls updateData.
 */
package com.syvira.gamepademulator.social;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.core.FileHandle;
import com.syvira.gamepademulator.core.Manager;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.gui.ProfileSearchTableFragment;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

class XProfileRecyclerViewAdapter extends RecyclerView.Adapter<XProfileRecyclerViewAdapter.ViewHolder>
{
    /**
     * The parent fragment fills and trims this list through getPostList. Every entry must be a
     * Post.PostBaseProfile, because createPostItem casts each one.
     */
    private final ArrayList<Post>  mListPost = new ArrayList<>();
    private final ImageLoader    mImageLoaderCookie;
    /**
     * Holds the bytes of the last downloaded profile so the UI-thread runnable can read them after
     * the server callback has returned.
     */
    private byte[] mProfileData = null;
    private final OnFragmentInteractionListener mListener;
    private final XProfileTableFragment         mParentFragment;

    public XProfileRecyclerViewAdapter(XProfileTableFragment parent, OnFragmentInteractionListener listener)
    {
        // Fetched once here and shared by every row's thumbnail request.
        mImageLoaderCookie = Restful.getInstance().getCookieImageLoader();
        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_xprofile_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // A new PostItem is built on every bind, so the holder always points at the post now at
        // this position.
        holder.mPostItem = createPostItem(position);
        PostItem postItem = holder.mPostItem;
        final Post.PostBaseProfile post = postItem.mPost;

        holder.uiTextViewGameName.setText(post.mProfileName);
        holder.uiTextViewGameType.setText(post.getGameTypeName());
        // Rows are recycled, so the empty branch must also clear the image URL; without it, a
        // reused holder could keep showing the previous row's thumbnail. INVISIBLE keeps the
        // image's layout space.
        if (!TextUtils.isEmpty(post.mProfileThumbnailUrl)) {
            holder.uiImageViewProfile.setImageUrl(post.mProfileThumbnailUrl, mImageLoaderCookie);
            holder.uiImageViewProfile.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewProfile.setVisibility(View.INVISIBLE);
            holder.uiImageViewProfile.setImageUrl(null, null);
        }

        // Listeners are replaced on every bind and capture this row's post, so a recycled holder
        // never acts on its old post.
        holder.uiButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                attemptDownloadProfile(post);
            }
        });
        holder.uiButtonDownload.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                // Returning false lets the long press fall through to normal handling. Only cloud
                // posts in a ProfileMoreFragment consume it, even when a task is busy and no
                // dialog opens.
                boolean gotIt = false;
                if (post instanceof Post.PostCloudProfile) {
                    if (mParentFragment instanceof ProfileMoreFragment) {
                        gotIt = true;
                        if (!mParentFragment.isTaskBusy()) {
                            promptDeleteCloud((Post.PostCloudProfile)post);
                        }
                    }
                }
                return gotIt;
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mListPost.size();
    }

    private PostItem createPostItem(int position)
    {
        return new PostItem(position, mListPost.get(position));
    }

    ArrayList<Post> getPostList()
    {
        return mListPost;
    }

    /**
     * A start index of 0 means the whole list may have been replaced, so everything is refreshed.
     * Otherwise only the rows from startIndex to the end are refreshed; for example, with 25 items
     * and startIndex 20 this calls notifyItemRangeChanged(20, 5).
     */
    void updateData(int startIndex)
    {
        if (startIndex == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(startIndex, getItemCount() - startIndex);
        }
    }

    /**
     * Compares by reference, so it finds the exact object a task holds. Returns -1 if that object
     * is no longer in the list, for example after a reload cleared it.
     */
    private int getPosition(Post post)
    {
        int cnt = 0;
        while (cnt < mListPost.size()) {
            if (mListPost.get(cnt) == post) {
                return cnt;
            }
            cnt ++;
        }
        return -1;
    }

    /**
     * Only the OK button queues the delete. Cancel just closes the dialog.
     */
    private void promptDeleteCloud(final Post.PostCloudProfile post)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
        alertDialogBuilder.setTitle(R.string.dialog_warning);
        alertDialogBuilder.setMessage(R.string.message_delete_profile);
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // The delete becomes the fragment's current task, so download and delete requests
                // are ignored until its server reply arrives.
                mParentFragment.executeTask(new CloudDeleteTask(post));
                dialogInterface.cancel();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                dialogInterface.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Ignored without any message while the fragment is busy with a list load or another task.
     */
    private void attemptDownloadProfile(Post post)
    {
        if (!mParentFragment.isTaskBusy()) {
            mParentFragment.executeTask(new PostProfileTask(post));
        }
    }

    /**
     * Asks the server to delete one cloud profile and, on a non-negative status, removes that
     * post's row from the list.
     */
    private class CloudDeleteTask  extends AsyncTask<Object, Void, Boolean> implements OnServerListener
    {
        private final Post.PostCloudProfile         mPost;

        private CloudDeleteTask(Post.PostCloudProfile post)
        {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            // The result arrives through onServerInteraction. This method always returns true, so
            // the task slot stays set until that callback clears it.
            Restful.getInstance().ApiUserProfileDelete(mPost.mCloudId, this);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if (success) {
            }
        }

        @Override
        protected void onCancelled()
        {
            // Cancellation, as done by the fragment's onDetach, frees the task slot.
            mParentFragment.resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments)
        {
            switch (actionName) {
                case "SERVER_RESPONSE_STATUS":
                    int status = (int)arguments[0];
                    if (status >= 0) {
                        int position = getPosition(mPost);
                        // A position of -1 means the post is already gone from the list, so
                        // nothing is removed.
                        if (position >= 0) {
                            mListPost.remove(position);
                            notifyItemRemoved(position);
                            // Rows after the removed one shift up by one and are rebound. For
                            // example, with 5 rows and a delete at 2, this calls
                            // notifyItemRemoved(2) and then notifyItemRangeChanged(2, 2); a delete
                            // at 0 leads to a full refresh.
                            updateData(position);
                        }
                    } else {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((int)arguments[0]);
                    break;
                default:
                    break;
            }
            // Runs for every action name, including unknown ones, so the slot is freed after any
            // reply.
            mParentFragment.resetTask();
        }
    }

    /**
     * Downloads a profile's bytes, choosing the server call by the post's subtype, and then
     * imports them.
     */
    private class PostProfileTask  extends AsyncTask<Object, Void, Boolean> implements OnServerListener
    {
        private final Post                          mPost;
        PostProfileTask(Post post)
        {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            if (mPost instanceof Post.PostShareProfile || mPost instanceof Post.PostOfficialProfile) {
                Restful.getInstance().ApiPostDownloadProfile(mPost.mPostId, this);
            } else if (mPost instanceof Post.PostRequestReply) {
                Restful.getInstance().ApiPostReplyDownloadProfile(mPost.mReplyId, this);
            } else if (mPost instanceof Post.PostDownloadProfile) {
                Post.PostDownloadProfile postDownloadProfile = (Post.PostDownloadProfile)mPost;
                // A downloaded profile with a positive reply id uses the reply endpoint; otherwise
                // it uses the post endpoint.
                if (postDownloadProfile.mReplyId > 0) {
                    Restful.getInstance().ApiPostReplyDownloadProfile(mPost.mReplyId, this);
                } else {
                    Restful.getInstance().ApiPostDownloadProfile(mPost.mPostId, this);
                }
            } else if (mPost instanceof Post.PostCloudProfile) {
                Restful.getInstance().ApiUserProfileDownloadProfile(((Post.PostCloudProfile)mPost).mCloudId, this);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if (!success) {
                mParentFragment.resetTask();
            }
        }

        @Override
        protected void onCancelled()
        {
            mParentFragment.resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments)
        {
            switch (actionName) {
                case "SERVER_DOWNLOAD_PROFILE":
                    // Stored in the adapter field so the runnable below can read it. Null data
                    // skips the import.
                    mProfileData = (byte[])arguments[0];
                    if (mProfileData != null) {
                        MainActivity.sMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileHandle.getInstance().ImportProfileMemory(new ByteArrayInputStream(mProfileData), mProfileData.length);
                                // After the import, Manager's mDownloadedProfile is read. Null
                                // means the bytes were not a valid profile and a warning is shown;
                                // otherwise a ProfileSearchTableFragment set to mode 2 is pushed.
                                if (Manager.getInstance().mDownloadedProfile == null) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
                                    alertDialogBuilder.setTitle(R.string.dialog_warning);
                                    alertDialogBuilder.setMessage(R.string.message_invalid_profile);
                                    alertDialogBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } else {
                                    ProfileSearchTableFragment fragment = new ProfileSearchTableFragment();
                                    fragment.setupMode(null, 2);
                                    MainActivity.sMainActivity.stackToFragment(fragment);
                                }
                            }
                        });
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                default:
                    break;
            }
            // Runs right after the runnable is posted, so the slot is freed before the import
            // finishes on the UI thread.
            mParentFragment.resetTask();
        }
    }

    /**
     * Pairs the position at bind time with the post, already cast to its profile type.
     */
    private static class PostItem
    {
        final int                       mIndex;
        final Post.PostBaseProfile      mPost;

        PostItem(int index, Post post)
        {
            mIndex = index;
            mPost = (Post.PostBaseProfile)post;
        }
    }

    /**
     * Holds the row views, looked up once per inflated row. mPostItem is replaced on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        final View uiView;
        final TextView uiTextViewGameName;
        final TextView uiTextViewGameType;
        final ImageButton uiButtonDownload;
        final NetworkImageView uiImageViewProfile;
        PostItem        mPostItem;

        ViewHolder(View view)
        {
            super(view);
            uiView = view;
            uiTextViewGameName = (TextView)view.findViewById(R.id.xprofile_textview_game_name);
            uiTextViewGameType = (TextView)view.findViewById(R.id.xprofile_textview_game_type);
            uiButtonDownload = (ImageButton)view.findViewById(R.id.xprofile_button_download);
            uiImageViewProfile = (NetworkImageView)view.findViewById(R.id.xprofile_imageview_custom);
        }
    }
}
