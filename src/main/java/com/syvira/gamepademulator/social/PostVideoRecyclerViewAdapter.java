/*
 * Binds a list of video posts, held by this adapter, to RecyclerView rows and fills in missing
 * YouTube titles in the background. PostVideoTableFragment changes the list it gets from
 * getPostList and then calls updateData with the index where the new items begin. updateData
 * queues one YoutubeTask for each new post that has a video id but no title, then notifies the
 * view. Each YoutubeTask asks Restful for the video's oEmbed data, writes the parsed title into
 * the shared Post object, redraws that row, and calls the fragment's resetTask. onBindViewHolder
 * reads each post to set the row's texts and images and to choose which counters appear for its
 * post type.
 */
package com.syvira.gamepademulator.social;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.gui.OnFragmentInteractionListener;
import com.syvira.gamepademulator.network.OnServerListener;
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostVideoRecyclerViewAdapter extends RecyclerView.Adapter<PostVideoRecyclerViewAdapter.ViewHolder> {
    /**
     * The fragment changes this list directly through getPostList, and every adapter position
     * indexes into it. Each change must therefore be followed by a notify call, which updateData
     * makes.
     */
    private final ArrayList<Post> mListPost = new ArrayList<>();
    private final PostVideoTableFragment mParentFragment;
    private final OnFragmentInteractionListener mListener;

    /**
     * Loads YouTube thumbnails. User pictures go through the cookie loader below instead.
     */
    private ImageLoader mImageLoaderYoutube = Restful.getInstance().getImageLoader();	// default
    private final ImageLoader mImageLoaderCookie = Restful.getInstance().getCookieImageLoader();

    public PostVideoRecyclerViewAdapter(PostVideoTableFragment parent, OnFragmentInteractionListener listener) {
        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_post_video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The PostItem cast means every list entry must be a Post.PostBaseVideo, or binding throws
        // ClassCastException.
        holder.mPostItem = createPostItem(position);
        final Post.PostBaseVideo post = holder.mPostItem.mPost;
        holder.uiTextViewTitle.setText(post.mTitle);
        holder.uiTextViewGameType.setText(post.getGameTypeName());
        holder.uiTextViewDate.setText(post.mPostTime);
        holder.uiTextViewYouTube.setText(post.mYoutubeTitle);
        holder.uiTextViewUser.setText(post.mOwnerName);
        holder.uiTextViewLike.setText(String.format("%d", post.mCountLike));
        holder.uiTextViewRead.setText(String.format("%d", post.mCountView));
        holder.uiTextViewReply.setText(String.format("%d", post.mCountReply));

        // Rows are recycled, so the else branch clears the URL as well as hiding the view. Without
        // that, a reused row could keep showing the previous post's thumbnail.
        if(!TextUtils.isEmpty(post.mYoutubeThumbnailUrl)) {
            holder.uiImageViewVideo.setImageUrl(post.mYoutubeThumbnailUrl, mImageLoaderYoutube);
            holder.uiImageViewVideo.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewVideo.setVisibility(View.INVISIBLE);
            holder.uiImageViewVideo.setImageUrl(null, null);
        }

        // The user picture is shown only when mPictureId is positive. mUserImageUrl itself is not
        // checked here.
        if(post.mPictureId > 0) {
            holder.uiImageViewUser.setImageUrl(post.mUserImageUrl, mImageLoaderCookie);
            holder.uiImageViewUser.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewUser.setVisibility(View.INVISIBLE);
            holder.uiImageViewUser.setImageUrl(null, null);
        }

        // Likes appear for post types 3 and 4. Reads, replies and game type appear for types 2, 3
        // and 4. So type 2 shows reads and replies but no likes, and every other type shows none
        // of them. GONE frees the space, where INVISIBLE would keep it.
        if(post.mPostType == 3 || post.mPostType == 4) {
            holder.uiImageViewLike.setVisibility(View.VISIBLE);
            holder.uiTextViewLike.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewLike.setVisibility(View.GONE);
            holder.uiTextViewLike.setVisibility(View.GONE);
        }

        if(post.mPostType == 2 || post.mPostType == 3 || post.mPostType == 4) {
            holder.uiImageViewRead.setVisibility(View.VISIBLE);
            holder.uiTextViewRead.setVisibility(View.VISIBLE);
            holder.uiImageViewReply.setVisibility(View.VISIBLE);
            holder.uiTextViewReply.setVisibility(View.VISIBLE);
            holder.uiTextViewGameType.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewRead.setVisibility(View.GONE);
            holder.uiTextViewRead.setVisibility(View.GONE);
            holder.uiImageViewReply.setVisibility(View.GONE);
            holder.uiTextViewReply.setVisibility(View.GONE);
            holder.uiTextViewGameType.setVisibility(View.GONE);
        }

        // Set listeners
        holder.uiButtonDetail.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The listener is the one passed at construction. The click is dropped when it was
                // null.
                if(null != mListener) mListener.onFragmentInteraction("ACTION_THREAD_POST", post);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListPost.size();
    }

    private PostItem createPostItem(int position) {
        return new PostItem(position, mListPost.get(position));
    }

    ArrayList<Post> getPostList() {
        return mListPost;
    }

    /**
     * Queues one YouTube lookup for each post from startIndex onward that has a video id but no
     * title yet, then refreshes rows. When startIndex is 0 the list was rebuilt, so the whole set
     * is refreshed. Otherwise the appended tail is reported as inserted: 40 items from startIndex
     * 20 gives notifyItemRangeInserted(20, 20).
     */
    void updateData(int startIndex) {
        final int count = getItemCount();
        for(int cnt = startIndex; cnt < count; ++cnt) {
            // The cast assumes every entry from startIndex onward is a Post.PostBaseVideo.
            Post.PostBaseVideo post = (Post.PostBaseVideo) mListPost.get(cnt);
            // Posts that already have a title are skipped, so calling this again does not repeat
            // lookups that have finished.
            if(!TextUtils.isEmpty(post.mYouTubeId) && TextUtils.isEmpty(post.mYoutubeTitle)) {
                (new YoutubeTask(cnt, post)).execute((Void) null);
            }
        }

        if(startIndex == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startIndex, getItemCount() - startIndex);
        }
    }

    /**
     * doInBackground only starts the request, and the result arrives later through
     * onServerInteraction. mIndex is the row position at the time the task was queued, and it is
     * the row that gets redrawn.
     */
    private class YoutubeTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {
        private final int mIndex;
        private final Post.PostBaseVideo mPost;

        YoutubeTask(int index, Post.PostBaseVideo post) {
            mIndex = index;
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            Restful.getInstance().ApiYoutubeGet(mPost.mYouTubeId, this);
            // Always true, so the resetTask branch in onPostExecute never runs for this task. The
            // reset happens in onServerInteraction instead.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(!success) {
                mParentFragment.resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            mParentFragment.resetTask();
        }

        @Override
        public void onServerInteraction(String actionName, Object... args) {
            switch (actionName) {
                case "SERVER_YOUTUBE_OEMBED":
                    // args[0] holds a status, where 0 means success, and args[1] holds the JSON
                    // response text. A JSONException is swallowed and leaves the title empty, so a
                    // later updateData queues this post again.
                    final int status = (int) args[0];
                    if (status == 0) {
                        try {
                            final String response = (String) args[1];
                            JSONObject jsonObject = new JSONObject(response);
                            mPost.parseTitle(jsonObject);
                            // The row is redrawn only when parsing actually produced a title.
                            if (!TextUtils.isEmpty(mPost.mYoutubeTitle)) notifyItemChanged(mIndex);
                        } catch (JSONException je) {
                            // pass
                        }
                    }
                    break;

                case "SERVER_RESPONSE_ERROR":
                default:
                    break;
            }
            // Runs for every action, including errors and unknown names.
            mParentFragment.resetTask();
        }
    }


    /**
     * Pairs a row position with its post, already cast to the video subtype.
     */
    private static class PostItem {
        final int mIndex;
        final Post.PostBaseVideo mPost;

        PostItem(int index, Post post) {
            mIndex = index;
            mPost = (Post.PostBaseVideo)post;
        }
    }

    /**
     * Looks up every child view once per inflated row. mPostItem is replaced on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View uiView;
        final TextView uiTextViewTitle;
        final TextView uiTextViewGameType;
        final TextView uiTextViewDate;
        final NetworkImageView uiImageViewVideo;
        final TextView uiTextViewYouTube;
        final TextView uiTextViewUser;
        final ImageView uiImageViewLike;
        final TextView uiTextViewLike;
        final ImageView uiImageViewRead;
        final TextView uiTextViewRead;
        final ImageView uiImageViewReply;
        final TextView uiTextViewReply;
        final NetworkImageView uiImageViewUser;
        final ImageButton uiButtonDetail;
        PostItem mPostItem;

        ViewHolder(View view) {
            super(view);
            uiView = view;
            uiTextViewTitle = (TextView) view.findViewById(R.id.post_video_textview_title);
            uiTextViewGameType = (TextView) view.findViewById(R.id.post_video_textview_game_type);
            uiTextViewDate = (TextView) view.findViewById(R.id.post_video_textview_date);
            uiImageViewVideo = (NetworkImageView) view.findViewById(R.id.post_video_imageview_youtube);
            uiTextViewYouTube = (TextView) view.findViewById(R.id.post_video_textview_youtube);
            uiTextViewUser = (TextView) view.findViewById(R.id.post_video_textview_user);
            uiImageViewLike = (ImageView) view.findViewById(R.id.post_video_imageview_like);
            uiTextViewLike = (TextView) view.findViewById(R.id.post_video_textview_like);
            uiImageViewRead = (ImageView) view.findViewById(R.id.post_video_imageview_read);
            uiTextViewRead = (TextView) view.findViewById(R.id.post_video_textview_read);
            uiImageViewReply = (ImageView) view.findViewById(R.id.post_video_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.post_video_textview_reply);
            uiImageViewUser = (NetworkImageView) view.findViewById(R.id.post_video_imageview_user);
            uiButtonDetail = (ImageButton) view.findViewById(R.id.post_video_button_detail);
        }
    }
}
