/*
 * Binds a list of Post objects to rows of fragment_post_profile_item. Each bind shows the title,
 * date, owner, counters and avatar, and hides the counters a post's type does not use. The list
 * lives here but is filled from outside: getPostList hands out the live ArrayList, the caller
 * edits it, then calls updateData with the first changed position. RecyclerView is then told to
 * redraw everything or only the appended tail. Tapping a row's detail button reports
 * "ACTION_THREAD_POST" with that row's post to the listener.
 */
package com.syvira.gamepademulator.social;

import android.support.v7.widget.RecyclerView;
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
import com.syvira.gamepademulator.network.Post;
import com.syvira.gamepademulator.network.Restful;

import java.util.ArrayList;

public class PostProfileRecyclerViewAdapter extends RecyclerView.Adapter<PostProfileRecyclerViewAdapter.ViewHolder> {

    private final PostProfileTableFragment mParentFragment;
    private final OnFragmentInteractionListener mListener;

    private final ArrayList<Post> mListPost = new ArrayList<>();
    /**
     * Avatars are fetched through the image loader taken from the Restful singleton when the
     * adapter is created.
     */
    private final ImageLoader mImageLoaderCookie = Restful.getInstance().getCookieImageLoader();

    public PostProfileRecyclerViewAdapter(PostProfileTableFragment parent,
                                          OnFragmentInteractionListener listener) {

        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_post_profile_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A fresh PostItem is made on every bind, so mPostItem matches the position just bound and
        // the post captured by the click listener below.
        holder.mPostItem = createPostItem(position);
        final Post post = holder.mPostItem.mPost;

        holder.uiTextViewTitle.setText(post.mTitle);
        holder.uiTextViewGameType.setText(post.getGameTypeName());
        holder.uiTextViewDate.setText(post.mPostTime);

        holder.uiTextViewUser.setText(post.mOwnerName);

        // Counts are formatted with %d in the default locale.
        holder.uiTextViewLike.setText(String.format("%d", post.mCountLike));
        holder.uiTextViewRead.setText(String.format("%d", post.mCountView));
        holder.uiTextViewReply.setText(String.format("%d", post.mCountReply));

        // 沒有大頭貼的話, 用 TEXT 顯示 owner
        if (post.mPictureId > 0) {
            // Holders are recycled and keep their previous state, so both branches set the
            // visibility and the image URL. INVISIBLE keeps the avatar's space in the layout, so
            // the row does not shift when a post has no picture.
            holder.uiImageViewUser.setImageUrl(post.mUserImageUrl, mImageLoaderCookie);
            holder.uiImageViewUser.setVisibility(View.VISIBLE);
        }
        else {
            holder.uiImageViewUser.setVisibility(View.INVISIBLE);
            holder.uiImageViewUser.setImageUrl(null, null);
        }

        // Posts of type 3 and 4 show the like count; every other type hides it with GONE, so it
        // takes no space.
        if (post.mPostType == 3 || post.mPostType == 4) {
            // 只有短片與分享檔，才有 LIKE 數
            holder.uiImageViewLike.setVisibility(View.VISIBLE);
            holder.uiTextViewLike.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewLike.setVisibility(View.GONE);
            holder.uiTextViewLike.setVisibility(View.GONE);
        }

        // Read count, reply count and game type appear for types 2, 3 and 4 and are removed for
        // every other type; as above, each branch sets all five views because holders are reused.
        if (post.mPostType == 2 ||
                post.mPostType == 3 ||
                post.mPostType == 4) {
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

        // A new listener is set on each bind so the button refers to the post now shown, not one
        // this holder showed earlier. The null check covers an adapter built with no listener, in
        // which case the tap does nothing.
        holder.uiButtonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onFragmentInteraction("ACTION_THREAD_POST", post);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size comes straight from the shared list, so posts added through getPostList count
        // as soon as they are added, even before updateData is called.
        return mListPost.size();
    }

    private PostItem createPostItem(int index) {
        Post post = mListPost.get(index);
        return new PostItem(index, post);
    }

    /**
     * Returns the adapter's own list, not a copy. Callers edit it in place and must then call
     * updateData so RecyclerView's idea of the rows matches the list.
     */
    ArrayList<Post> getPostList() {
        return mListPost;
    }

    /**
     * A start of 0 means the list was rebuilt from scratch, so everything is refreshed. Otherwise
     * the appended range runs from startIndex to the end. For example, 25 items with start 20
     * inserts positions 20 to 24.
     */
    void updateData(int startIndex) {
        if (startIndex == 0)
            notifyDataSetChanged();
        else
            notifyItemRangeInserted(startIndex, getItemCount() - startIndex);
    }

    /**
     * Pairs a post with the position it was bound at.
     */
    private static class PostItem {
        final int mIndex;
        final com.syvira.gamepademulator.network.Post mPost;

        PostItem(int index, com.syvira.gamepademulator.network.Post post) {
            mIndex = index;
            mPost = post;
        }
    }

    /**
     * Child views are looked up once per holder, so each bind only sets values and visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View uiView;
        final TextView uiTextViewTitle;
        final TextView uiTextViewGameType;
        final TextView uiTextViewDate;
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
            uiTextViewTitle = (TextView) view.findViewById(R.id.post_profile_textview_title);
            uiTextViewGameType = (TextView) view.findViewById(R.id.post_profile_textview_game_type);
            uiTextViewDate = (TextView) view.findViewById(R.id.post_profile_textview_date);
            uiTextViewUser = (TextView) view.findViewById(R.id.post_profile_textview_user);

            uiImageViewLike = (ImageView) view.findViewById(R.id.post_profile_imageview_like);
            uiTextViewLike = (TextView) view.findViewById(R.id.post_profile_textview_like);
            uiImageViewRead = (ImageView) view.findViewById(R.id.post_profile_imageview_read);
            uiTextViewRead = (TextView) view.findViewById(R.id.post_profile_textview_read);
            uiImageViewReply = (ImageView) view.findViewById(R.id.post_profile_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.post_profile_textview_reply);
            uiImageViewUser = (NetworkImageView) view.findViewById(R.id.post_profile_imageview_user);
            uiButtonDetail = (ImageButton) view.findViewById(R.id.post_profile_button_detail);
        }
    }
}
