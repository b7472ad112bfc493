/*
 * Shows a list of Post objects as rows inflated from fragment_xpost_item, where the list is owned
 * by this adapter and filled in place by XPostTableFragment through getPostList. Each bind wraps
 * the post at a position in a PostItem kept on the holder, fills in the text fields, loads the
 * owner picture through the loader from Restful's getCookieImageLoader, and shows or hides the
 * count widgets according to the post type. After changing the list, the fragment calls updateData
 * so the RecyclerView learns which rows changed. The detail button passes the bound post to the
 * interaction listener.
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

class XPostRecyclerViewAdapter extends RecyclerView.Adapter<XPostRecyclerViewAdapter.ViewHolder> {
    /**
     * The fragment edits this list directly through getPostList, and the adapter never copies it,
     * so changes appear only after a notify call.
     */
    private final ArrayList<Post> mListPost = new ArrayList<>();
    private final XPostTableFragment mParentFragment;
    private final OnFragmentInteractionListener mListener;
    /**
     * Taken once from the Restful singleton and shared by the user image of every row.
     */
    private final ImageLoader mImageLoaderCookie = Restful.getInstance().getCookieImageLoader();

    public XPostRecyclerViewAdapter(XPostTableFragment parent, OnFragmentInteractionListener listener) {
        mParentFragment = parent;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing the parent
        // still applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_xpost_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A new PostItem is built on every bind because holders are recycled across positions.
        holder.mPostItem = createPostItem(position);
        final Post post = holder.mPostItem.mPost;

        holder.uiTextViewTitle.setText(post.mTitle);
        holder.uiTextViewGameType.setText(post.getGameTypeName());
        holder.uiTextViewDate.setText(post.mPostTime);
        holder.uiTextViewUser.setText(post.mOwnerName);
        holder.uiTextViewLike.setText(String.format("%d", post.mCountLike));
        holder.uiTextViewRead.setText(String.format("%d", post.mCountView));
        holder.uiTextViewReply.setText(String.format("%d", post.mCountReply));
        // A picture id above zero shows the user image; otherwise the URL is cleared so a recycled
        // row does not keep the image or request of the post it showed before.
        if (post.mPictureId > 0) {
            holder.uiImageViewUser.setImageUrl(post.mUserImageUrl, mImageLoaderCookie);
            holder.uiImageViewUser.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewUser.setVisibility(View.INVISIBLE);
            holder.uiImageViewUser.setImageUrl(null, null);
        }

        // Only post types 3 and 4 show likes. Both branches set visibility because a reused holder
        // keeps whatever state the previous post left, and GONE frees the space.
        if (post.mPostType == 3 || post.mPostType == 4) {
            holder.uiImageViewLike.setVisibility(View.VISIBLE);
            holder.uiTextViewLike.setVisibility(View.VISIBLE);
        } else {
            holder.uiImageViewLike.setVisibility(View.GONE);
            holder.uiTextViewLike.setVisibility(View.GONE);
        }

        // Post types 2, 3 and 4 show the read count, reply count and game type, and every other
        // type collapses them.
        if (post.mPostType == 2 || post.mPostType == 3 || post.mPostType == 4) {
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

        // A new listener is set on each bind and captures this row's post, so a recycled holder
        // sends the post it now shows. Nothing is sent if the adapter was built with a null
        // listener.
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
        return mListPost.size();
    }

    private PostItem createPostItem(int position) {
        return new PostItem(position, mListPost.get(position));
    }

    /**
     * Returns the live list, so callers must follow any edit with updateData.
     */
    ArrayList<Post> getPostList() {
        return mListPost;
    }

    /**
     * A value of 0 means the list was replaced, so every row is refreshed. Otherwise rows from
     * nFirst to the end are marked inserted, e.g. 40 items and nFirst 20 gives 20 rows starting at
     * 20.
     */
    void updateData(int nFirst) {
        if (nFirst == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(nFirst, getItemCount() - nFirst);
        }
    }

    /**
     * Pairs an adapter position with the post bound there.
     */
    private static class PostItem {
        final int mIndex;
        final Post mPost;

        PostItem(int index, Post post) {
            mIndex = index;
            mPost = post;
        }

    }

    /**
     * Looks up each child view once per inflated row, so binding never repeats findViewById.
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
        /**
         * Set in onBindViewHolder and null before the first bind.
         */
        PostItem mPostItem;

        ViewHolder(View view) {
            super(view);
            uiView = view;
            uiTextViewTitle = (TextView)view.findViewById(R.id.xpost_textview_title);
            uiTextViewGameType = (TextView)view.findViewById(R.id.xpost_textview_game_type);
            uiTextViewDate = (TextView)view.findViewById(R.id.xpost_textview_date);
            uiTextViewUser = (TextView)view.findViewById(R.id.xpost_textview_user);
            uiImageViewLike = (ImageView)view.findViewById(R.id.xpost_imageview_like);
            uiTextViewLike = (TextView)view.findViewById(R.id.xpost_textview_like);
            uiImageViewRead = (ImageView)view.findViewById(R.id.xpost_imageview_read);
            uiTextViewRead = (TextView)view.findViewById(R.id.xpost_textview_read);
            uiImageViewReply = (ImageView)view.findViewById(R.id.xpost_imageview_reply);
            uiTextViewReply = (TextView)view.findViewById(R.id.xpost_textview_reply);
            uiImageViewUser = (NetworkImageView) view.findViewById(R.id.xpost_imageview_user);
            uiButtonDetail = (ImageButton)view.findViewById(R.id.xpost_button_detail);
        }

    }

}
