/*
 * Shows video posts in a RecyclerView and fills in missing YouTube titles in the background. The
 * post list is owned here, but the fragment fills it through getPostList and then calls
 * updateData. updateData starts one YoutubeTask per post that has a YouTube id but no title. Each
 * task parses the title from the server reply, refreshes its row, and clears the fragment's task
 * slot through resetTask. Binding reads only the post at the bound position, so a row shows
 * whatever title the post holds at that moment.
 */
package com.syvira.gamepademulator.social;

import android.os.AsyncTask;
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
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class XVideoRecyclerViewAdapter extends RecyclerView.Adapter<XVideoRecyclerViewAdapter.ViewHolder>
{
    /**
     * Receives resetTask calls from every YoutubeTask, whether or not that task was started
     * through the fragment's executeTask.
     */
    private final XVideoTableFragment mParentFragment;
    private final OnFragmentInteractionListener mListener;
    /**
     * The same instance is handed out by getPostList, so edits made by the fragment are what
     * getItemCount and onBindViewHolder see.
     */
    private final ArrayList<Post> mListPost;
    private ImageLoader mImageLoaderYoutube;

    public XVideoRecyclerViewAdapter(XVideoTableFragment parent, OnFragmentInteractionListener listener)
    {
        mListPost = new ArrayList<>();
        mImageLoaderYoutube = Restful.getInstance().getImageLoader();
        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_xvideo_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // A new PostItem is built on every bind; it casts the post to PostBaseVideo, so a post of
        // another type throws ClassCastException here.
        holder.mPostItem = createPostItem(position);

        final PostItem postItem = holder.mPostItem;
        final Post.PostBaseVideo post = postItem.mPost;

        holder.uiTextViewUser.setText(post.mOwnerName);
        holder.uiTextViewDate.setText(post.mPostTime);
        holder.uiTextViewYouTube.setText(post.mYoutubeTitle);

        // Rows are recycled, so the empty-URL branch must also clear the image. Otherwise a
        // thumbnail from an earlier post would remain on the row.
        if(!TextUtils.isEmpty(post.mYoutubeThumbnailUrl))
        {
            holder.uiImageViewVideo.setImageUrl(post.mYoutubeThumbnailUrl, mImageLoaderYoutube);
            holder.uiImageViewVideo.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.uiImageViewVideo.setVisibility(View.INVISIBLE);
            holder.uiImageViewVideo.setImageUrl(null, null);
        }

        holder.uiButtonPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click is ignored until a title is present, so a post whose lookup failed or
                // has not finished cannot be played.
                if(!TextUtils.isEmpty(post.mYoutubeTitle))
                    MainActivity.sMainActivity.watchYoutubeVideo(post.mYouTubeId);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mListPost.size();
    }

    /**
     * Runs one oEmbed lookup for one post. The result arrives through onServerInteraction, not
     * through the AsyncTask return value.
     */
    private class YoutubeTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener
    {
        /**
         * The adapter position at the moment the task started; it is passed to notifyItemChanged
         * when the title arrives.
         */
        private final int mIndex;
        private final Post.PostBaseVideo mPost;

        YoutubeTask(int index, Post.PostBaseVideo post)
        {
            mIndex = index;
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... params)
        {
            Restful.getInstance().ApiYoutubeGet(mPost.mYouTubeId, this);

            // Always returns true, so onPostExecute never calls resetTask; the slot is cleared in
            // onServerInteraction instead.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            if(!success)
                mParentFragment.resetTask();
        }

        @Override
        protected void onCancelled()
        {
            mParentFragment.resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... arguments)
        {
            switch (actionName)
            {
                case "SERVER_YOUTUBE_OEMBED":
                    int responseCode = (Integer) arguments[0];
                    // A response code of 0 is the only case that is parsed. Any other code leaves
                    // the post without a title.
                    if (responseCode == 0)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject((String) arguments[1]);
                            // parseTitle fills mYoutubeTitle on the shared post object, so the
                            // next bind of that row shows it.
                            mPost.parseTitle(jsonObject);
                            if(!TextUtils.isEmpty(mPost.mYoutubeTitle))
                                notifyItemChanged(mIndex);
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    break;
                case "SERVER_RESPONSE_ERROR":
                default:
                    break;
            }

            // Runs for every action name, including errors and unknown ones, so the fragment's
            // task slot is always released after a reply.
            mParentFragment.resetTask();
        }
    }

    /**
     * Pairs a bound position with its post, already cast to the video post type.
     */
    private static class PostItem
    {
        final int mIndex;
        final Post.PostBaseVideo mPost;

        PostItem(int index, Post post)
        {
            mIndex = index;
            mPost = (Post.PostBaseVideo) post;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Replaced on every onBindViewHolder; the view fields below are looked up once, when the
         * holder is created.
         */
        PostItem mPostItem;
        final View uiView;
        final NetworkImageView uiImageViewVideo;
        final TextView uiTextViewYouTube;
        final TextView uiTextViewUser;
        final TextView uiTextViewDate;
        final ImageButton uiButtonPlay;

        ViewHolder(View view)
        {
            super(view);
            uiView = view;
            uiImageViewVideo = (NetworkImageView) view.findViewById(R.id.xvideo_imageview_youtube);
            uiTextViewYouTube = (TextView) view.findViewById(R.id.xvideo_textview_title);
            uiTextViewUser = (TextView) view.findViewById(R.id.xvideo_textview_user);
            uiTextViewDate = (TextView) view.findViewById(R.id.xvideo_textview_date);
            uiButtonPlay = (ImageButton) view.findViewById(R.id.xvideo_button_play);
        }
    }

    ArrayList<Post> getPostList()
    {
        return mListPost;
    }

    /**
     * Starts one AsyncTask title lookup for each post from startIndex on that has a YouTube id but
     * no title, then refreshes the rows. A start of 0 means the list was rebuilt. Otherwise the
     * appended tail is inserted: with 25 posts and a start of 20, positions 20 to 24 are inserted.
     */
    void updateData(int startIndex)
    {
        // The size is read once, so the loop covers exactly the posts present when the refresh
        // starts.
        int total = getItemCount();
        for(int cnt=startIndex;cnt < total;cnt++)
        {
            Post.PostBaseVideo post = (Post.PostBaseVideo)mListPost.get(cnt);
            // Posts that already have a title, or have no id, start no task. Calling this again
            // over the same range therefore only retries posts still missing a title.
            if(!TextUtils.isEmpty(post.mYouTubeId) && TextUtils.isEmpty(post.mYoutubeTitle))
                new YoutubeTask(cnt,post).execute((Void) null);
        }

        // A start of 0 follows addResponseList clearing the list, so every row must be rebound,
        // not only inserted ones.
        if (startIndex == 0)
            notifyDataSetChanged();
        else
            notifyItemRangeInserted(startIndex, getItemCount() - startIndex);
    }

    private PostItem createPostItem(int position)
    {
        return new PostItem(position, mListPost.get(position));
    }
}
