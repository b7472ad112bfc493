/*
 * Binds a thread's list of posts to a RecyclerView, choosing one of eight row layouts from each
 * post's class type and filling it from that post's fields. The adapter owns the post list:
 * callers get it with getPostList, change it in place, then call updateData to refresh from a
 * position onward. Each row holder finds its shared date, user and avatar views in initialise and
 * its own views in its constructor, and binding always runs the base updateData before the
 * subclass fills its extra fields. Row taps start AsyncTasks that call the Restful singleton with
 * the task as listener. Likes and unlikes change the post's counts at once, YouTube title lookups
 * refresh the row when a title arrives, and profile downloads run through the parent fragment and
 * import the received bytes before opening a profile search screen or showing a warning.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The post list is final and changed in place, so code that mutates the list from getPostList
 * works on the same instance the adapter counts and binds.
 */
public class ThreadRecyclerViewAdapter extends RecyclerView.Adapter<ThreadRecyclerViewAdapter.ViewHolder> {

    private final OnFragmentInteractionListener mListener;
    private final ArrayList<Post> mListPost = new ArrayList<>();
    private final ThreadTableFragment mParentFragment;
    /**
     * Avatars and profile thumbnails load through the cookie loader and video thumbnails through
     * the plain loader, both taken from the Restful singleton once at construction.
     */
    private final ImageLoader mImageLoaderCookie, mImageLoaderYoutube;
    /**
     * Used by the like and unlike tasks to send their requests; it is the same singleton that
     * supplied the image loaders.
     */
    private Restful mRestful;
    /**
     * Holds the last profile payload received by PostProfileTask; the runnable posted to the UI
     * thread reads it from here when importing.
     */
    private byte[] mProfileData = null;

    public ThreadRecyclerViewAdapter(ThreadTableFragment parentFragment, OnFragmentInteractionListener listener) {
        mImageLoaderCookie = Restful.getInstance().getCookieImageLoader();
        mImageLoaderYoutube = Restful.getInstance().getImageLoader();
        mRestful = Restful.getInstance();
        mParentFragment = parentFragment;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder ret;
        // Each case pairs a layout with the holder that knows its view ids, and several holders
        // cast the post in updateData, so a post's class type and its Java class must agree.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_share_profile, parent, false);
                ret = new ViewHolderShareProfile(view);
                break;

            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_share_video, parent, false);
                ret = new ViewHolderShareVideo(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_request_profile, parent, false);
                ret = new ViewHolderRequestProfile(view);
                break;

            case 12:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_news, parent, false);
                ret = new ViewHolderNews(view);
                break;

            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_reply_profile, parent, false);
                ret = new ViewHolderReplyProfile(view);
                break;

            case 6:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_reply_video, parent, false);
                ret = new ViewHolderReplyVideo(view);
                break;

            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_reply_request, parent, false);
                ret = new ViewHolderReplyRequest(view);
                break;

            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_thread_comment, parent, false);
                ret = new ViewHolderCommentBase(view);
                break;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int index) {
        viewHolder.mPostItem = createPostItem(index);
        viewHolder.updateData(index);
    }

    @Override
    public int getItemViewType(int position) {
        final Post post = mListPost.get(position);
        return post.mClassType;
    }

    @Override
    public int getItemCount() {
        return mListPost.size();
    }

    private PostItem createPostItem(int index) {
        return new PostItem(index, mListPost.get(index));
    }

    /**
     * Returns the live list, not a copy; after changing it, call updateData so that the rows and
     * the item count stay in step.
     */
    ArrayList<Post> getPostList() {
        return mListPost;
    }

    /**
     * A start of 0 rebinds every row, which also covers a list that shrank or was replaced. Any
     * other start marks only the tail as changed: with 30 posts and a start of 20 this calls
     * notifyItemRangeChanged(20, 10).
     */
    void updateData(int positionStart) {
        if (positionStart == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(positionStart, getItemCount() - positionStart);
        }
    }

    private boolean isTaskBusy() {
        return false;
    }

    /**
     * Like and unlike tasks start here directly, without the parent fragment's busy check that
     * profile downloads go through; the single null fills the varargs parameter.
     */
    private void executeTask(AsyncTask task) {

        task.execute((Void) null);
    }

    private void resetTask() {
    }

    /**
     * A tap while the parent fragment reports busy is dropped, not queued. Otherwise the parent
     * starts the task, and the task calls the parent's resetTask when the server answers or when
     * it is cancelled.
     */
    private void attemptDownloadProfile(Post post) {
        if (mParentFragment.isTaskBusy()) {
            return;
        }

        mParentFragment.executeTask(new PostProfileTask(post));
    }

    /**
     * Counts change in the Post before the server answers, and the row is rebound at the index
     * captured when it was bound, so the new count shows at once. The error handlers in the tasks
     * do not undo this change. Example: mCountLike 5 and the button unchecked; a tap that checks
     * it starts PostLikeTask, sets mStatusLike to 2 and mCountLike to 6, and the rebind shows 6.
     */
    private void setupToggleLike(ToggleButton uiButton, final int index, final Post post) {
        // Only mStatusLike 2 shows as liked; any other value, including the 1 written on unlike,
        // shows as not liked.
        uiButton.setChecked(post.mStatusLike == 2);
        uiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton button = (ToggleButton) v;
                // isChecked already reflects the state after the tap, so checked means the user
                // has just liked the post.
                if (button.isChecked()) {
                    executeTask(new PostLikeTask(post));
                    post.mStatusLike = 2;
                    post.mCountLike++;
                } else {
                    executeTask(new PostUnlikeTask(post));
                    post.mStatusLike = 1;
                    post.mCountLike--;
                }
                // Rebinding this one position redraws the like label and sets up the toggle again
                // with the updated post.
                notifyItemRangeChanged(index, 1);
            }
        });
    }

    /**
     * Pairs a post with the adapter position it was bound at; a holder keeps it until its next
     * bind.
     */
    private static class PostItem {

        final Post mPost;
        final int mIndex;

        PostItem(int index, Post post) {
            mIndex = index;
            mPost = post;
        }
    }

    /**
     * Base for every row. Subclasses supply the date, user, avatar and avatar-group views through
     * initialise, and the base updateData fills them and wires the taps that open the follow
     * screen.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {

        final View uiView;
        TextView uiTextViewDate;
        TextView uiTextViewUser;
        NetworkImageView uiImageViewUser;
        ViewGroup uiViewGroupAvatar;
        PostItem mPostItem;

        ViewHolder(View view) {
            super(view);
            uiView = view;
            // initialise runs inside the super constructor, before the subclass's own constructor
            // body, so it may use only uiView and the non-final base fields; subclass views are
            // looked up afterwards in the subclass constructors.
            initialise();
        }

        abstract void initialise();

        /**
         * Subclasses call this first and then fill their own views. Listeners are set on every
         * bind, so a recycled row always acts on the post it currently shows.
         */
        void updateData(int index) {
            final Post post = mPostItem.mPost;

            uiTextViewDate.setText(post.mPostTime);
            uiTextViewUser.setText(post.mOwnerName);
            uiTextViewUser.setClickable(true);
            uiTextViewUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stackToFollow();
                }
            });

            // A positive mPictureId means the owner has an avatar to load. Otherwise the view is
            // hidden but keeps its space, and the null URL drops the image request left from the
            // row's previous post.
            if (post.mPictureId > 0) {
                uiImageViewUser.setImageUrl(post.mUserImageUrl, mImageLoaderCookie);
                uiImageViewUser.setVisibility(View.VISIBLE);
            } else {
                uiImageViewUser.setVisibility(View.INVISIBLE);
                uiImageViewUser.setImageUrl(null, null);
            }

            uiViewGroupAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stackToFollow();
                }
            });
        }

        /**
         * Reads mPostItem when tapped, so it uses the post bound at that moment. Official profile,
         * video and news posts, and owners with mOwnerType 2, open nothing; every other post opens
         * FollowFragment for its owner id.
         */
        private void stackToFollow() {
            Post post = mPostItem.mPost;
            if (post instanceof Post.PostOfficialProfile
                    || post instanceof Post.PostOfficialVideo
                    || post instanceof Post.PostOfficialNews
                    || post.mOwnerType == 2) {
                return;
            }
            FollowFragment fragment = new FollowFragment();
            fragment.setMemberId(post.mOwnerId);
            MainActivity.sMainActivity.stackToFragment(fragment);
        }
    }

    /**
     * Fallback row for any view type without its own holder; it shows the shared header and the
     * post's content text.
     */
    private class ViewHolderCommentBase extends ViewHolder {

        final TextView uiTextViewContent;

        ViewHolderCommentBase(View view) {
            super(view);
            uiTextViewContent = (TextView) view.findViewById(R.id.thread_comment_textview_content);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.thread_comment_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.thread_comment_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.thread_comment_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.thread_comment_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post post = mPostItem.mPost;

            uiTextViewContent.setText(post.mContent);
        }
    }

    /**
     * Row for view type 1. Its updateData casts to Post.PostBaseProfile, so only posts of that
     * class may carry this type.
     */
    private class ViewHolderShareProfile extends ViewHolder {

        final TextView uiTextViewTitle;
        final TextView uiTextViewGameType;
        final TextView uiTextViewContent;
        final ToggleButton uiToggleButtonLike;
        final TextView uiTextViewLike;
        final ImageView uiImageViewRead;
        final TextView uiTextViewRead;
        final ImageView uiImageViewReply;
        final TextView uiTextViewReply;

        final TextView uiTextViewProfileName;
        final NetworkImageView uiImageViewProfile;
        final ViewGroup uiViewGroupDownload;
        final TextView uiTextViewSubtitle;

        ViewHolderShareProfile(View view) {
            super(view);

            uiTextViewTitle = (TextView) view.findViewById(R.id.thread_profile_textview_title);
            uiTextViewGameType = (TextView) view.findViewById(R.id.thread_profile_textview_game_type);
            uiTextViewContent = (TextView) view.findViewById(R.id.thread_profile_textview_content);
            uiToggleButtonLike = (ToggleButton) view.findViewById(R.id.thread_profile_togglebutton_like);
            uiTextViewLike = (TextView) view.findViewById(R.id.thread_profile_textview_like);
            uiImageViewRead = (ImageView) view.findViewById(R.id.thread_profile_imageview_read);
            uiTextViewRead = (TextView) view.findViewById(R.id.thread_profile_textview_read);
            uiImageViewReply = (ImageView) view.findViewById(R.id.thread_profile_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.thread_profile_textview_reply);

            uiTextViewProfileName = (TextView) view.findViewById(R.id.thread_profile_textview_profile);
            uiImageViewProfile = (NetworkImageView) uiView.findViewById(R.id.thread_profile_imageview_profile);
            uiViewGroupDownload = (ViewGroup) uiView.findViewById(R.id.thread_profile_vg_download);
            uiTextViewSubtitle = (TextView) view.findViewById(R.id.thread_profile_textview_subtitle);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.thread_profile_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.thread_profile_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.thread_profile_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.thread_profile_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post.PostBaseProfile post = (Post.PostBaseProfile) mPostItem.mPost;

            uiTextViewTitle.setText(post.mTitle);
            uiTextViewGameType.setText(post.getGameTypeName());
            uiTextViewContent.setText(post.mContent);
            // The like count shown here may already include a local change made by the toggle
            // before the server answered.
            uiTextViewLike.setText(String.valueOf(post.mCountLike));
            uiTextViewRead.setText(String.valueOf(post.mCountView));
            uiTextViewReply.setText(String.valueOf(post.mCountReply));
            uiTextViewProfileName.setText(post.mProfileName);

            // An empty or null thumbnail URL hides the preview and clears the image left from the
            // previous post, as is done for the avatar.
            if (!TextUtils.isEmpty(post.mProfileThumbnailUrl)) {
                uiImageViewProfile.setImageUrl(post.mProfileThumbnailUrl, mImageLoaderCookie);
                uiImageViewProfile.setVisibility(View.VISIBLE);
            } else {
                uiImageViewProfile.setVisibility(View.INVISIBLE);
                uiImageViewProfile.setImageUrl(null, null);
            }

            // Tapping the download area starts a profile download for this post, subject to the
            // parent fragment's busy check.
            uiViewGroupDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptDownloadProfile(post);
                }
            });
            // The subtitle shows the reply count, the same number as the reply label.
            uiTextViewSubtitle.setText(String.valueOf(post.mCountReply));

            setupToggleLike(uiToggleButtonLike, index, post);
        }
    }

    /**
     * Row for view type 2. It works from the base Post type, so no cast is needed, and it has no
     * like toggle or download area.
     */
    private class ViewHolderRequestProfile extends ViewHolder {

        final TextView uiTextViewTitle;
        final TextView uiTextViewGameType;
        final ImageView uiImageViewRead;
        final TextView uiTextViewRead;
        final ImageView uiImageViewReply;
        final TextView uiTextViewReply;
        final TextView uiTextViewSubtitle;

        ViewHolderRequestProfile(View view) {
            super(view);

            uiTextViewTitle = (TextView) view.findViewById(R.id.thread_request_textview_title);
            uiTextViewGameType = (TextView) view.findViewById(R.id.thread_request_textview_game_type);
            uiImageViewRead = (ImageView) view.findViewById(R.id.thread_request_imageview_read);
            uiTextViewRead = (TextView) view.findViewById(R.id.thread_request_textview_read);
            uiImageViewReply = (ImageView) view.findViewById(R.id.thread_request_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.thread_request_textview_reply);
            uiTextViewSubtitle = (TextView) view.findViewById(R.id.thread_request_textview_subtitle);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.thread_request_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.thread_request_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.thread_request_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.thread_request_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post post = mPostItem.mPost;

            uiTextViewTitle.setText(post.mTitle);
            uiTextViewGameType.setText(post.getGameTypeName());
            uiTextViewRead.setText(String.valueOf(post.mCountView));
            uiTextViewReply.setText(String.valueOf(post.mCountReply));
            uiTextViewSubtitle.setText(String.valueOf(post.mCountReply));
        }
    }

    /**
     * Row for view type 3. Its updateData casts to Post.PostBaseVideo.
     */
    private class ViewHolderShareVideo extends ViewHolder {

        final TextView uiTextViewTitle;
        final TextView uiTextViewGameType;
        final ToggleButton uiToggleButtonLike;
        final TextView uiTextViewLike;
        final ImageView uiImageViewRead;
        final TextView uiTextViewRead;
        final ImageView uiImageViewReply;
        final TextView uiTextViewReply;

        final TextView uiTextViewYouTube;
        final NetworkImageView uiImageViewVideo;
        final TextView uiTextViewSubtitle;

        ViewHolderShareVideo(View view) {
            super(view);

            uiTextViewTitle = (TextView) view.findViewById(R.id.thread_video_textview_title);
            uiTextViewGameType = (TextView) view.findViewById(R.id.thread_video_textview_game_type);
            uiToggleButtonLike = (ToggleButton) view.findViewById(R.id.thread_video_togglebutton_like);
            uiTextViewLike = (TextView) view.findViewById(R.id.thread_video_textview_like);
            uiImageViewRead = (ImageView) view.findViewById(R.id.thread_video_imageview_read);
            uiTextViewRead = (TextView) view.findViewById(R.id.thread_video_textview_read);
            uiImageViewReply = (ImageView) view.findViewById(R.id.thread_video_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.thread_video_textview_reply);

            uiTextViewYouTube = (TextView) view.findViewById(R.id.thread_video_textview_youtube);
            uiImageViewVideo = (NetworkImageView) view.findViewById(R.id.thread_video_imageview_youtube);
            uiTextViewSubtitle = (TextView) view.findViewById(R.id.thread_video_textview_subtitle);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.thread_video_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.thread_video_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.thread_video_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.thread_video_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post.PostBaseVideo post = (Post.PostBaseVideo) mPostItem.mPost;

            uiTextViewTitle.setText(post.mTitle);
            uiTextViewGameType.setText(post.getGameTypeName());
            uiTextViewLike.setText(String.valueOf(post.mCountLike));
            uiTextViewRead.setText(String.valueOf(post.mCountView));
            uiTextViewReply.setText(String.valueOf(post.mCountReply));
            uiTextViewYouTube.setText(post.mYoutubeTitle);

            // A post with a video id but no title yet starts a title lookup. When the title
            // arrives the row is rebound, and with the title set this branch is skipped; each bind
            // before that, such as when the row scrolls back into view, starts another lookup.
            if (!TextUtils.isEmpty(post.mYouTubeId) && TextUtils.isEmpty(post.mYoutubeTitle)) {
                new YoutubeTask(index, post).execute((Void) null);
            }

            // Video thumbnails load through the plain loader rather than the cookie loader used
            // for avatars and profile thumbnails.
            if (!TextUtils.isEmpty(post.mYoutubeThumbnailUrl)) {
                uiImageViewVideo.setImageUrl(post.mYoutubeThumbnailUrl, mImageLoaderYoutube);
                uiImageViewVideo.setVisibility(View.VISIBLE);
            } else {
                uiImageViewVideo.setVisibility(View.INVISIBLE);
                uiImageViewVideo.setImageUrl(null, null);
            }
            uiImageViewVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback starts only once the title is known, so while a lookup is pending
                    // or after it fails, tapping the thumbnail does nothing.
                    if (!TextUtils.isEmpty(post.mYoutubeTitle)) {
                        MainActivity.sMainActivity.watchYoutubeVideo(post.mYouTubeId);
                    }
                }
            });
            uiTextViewSubtitle.setText(String.valueOf(post.mCountReply));

            setupToggleLike(uiToggleButtonLike, index, post);
        }
    }

    /**
     * Row for view type 12. It casts to Post.PostOfficialNews, and stackToFollow ignores taps on
     * the owner of such posts.
     */
    private class ViewHolderNews extends ViewHolder {

        final TextView uiTextViewTitle;
        final TextView uiTextViewContent;
        final NetworkImageView uiImageViewProfile;

        ViewHolderNews(View view) {
            super(view);

            uiTextViewTitle = (TextView) view.findViewById(R.id.thread_news_textview_title);
            uiTextViewContent = (TextView) view.findViewById(R.id.thread_news_textview_content);

            uiImageViewProfile = (NetworkImageView) uiView.findViewById(R.id.thread_news_imageview_profile);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.thread_news_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.thread_news_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.thread_news_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.thread_news_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post.PostOfficialNews post = (Post.PostOfficialNews) mPostItem.mPost;

            uiTextViewTitle.setText(post.mTitle);
            uiTextViewContent.setText(post.mContent);
        }
    }

    /**
     * Row for view type 4. Tapping the reply icon opens ReplyPostFragment for this post.
     */
    private class ViewHolderReplyProfile extends ViewHolder {

        final TextView uiTextViewContent;
        final ImageView uiImageViewReply;
        final TextView uiTextViewReply;

        ViewHolderReplyProfile(View view) {
            super(view);

            uiTextViewContent = (TextView) view.findViewById(R.id.reply_profile_textview_content);
            uiImageViewReply = (ImageView) view.findViewById(R.id.reply_profile_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.reply_profile_textview_reply);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.reply_profile_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.reply_profile_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.reply_profile_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.reply_profile_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post post = mPostItem.mPost;

            uiTextViewContent.setText(post.mContent);
            uiTextViewReply.setText(String.valueOf(post.mCountReply));
            uiImageViewReply.setClickable(true);

            uiImageViewReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyPostFragment fragment = new ReplyPostFragment();
                    fragment.setOriginalPost(post);
                    MainActivity.sMainActivity.stackToFragment(fragment);
                }
            });
        }
    }

    /**
     * Row for view type 6. It has the same shape as ViewHolderReplyProfile but uses the
     * reply_video layout ids.
     */
    private class ViewHolderReplyVideo extends ViewHolder {

        final TextView uiTextViewContent;
        final ImageView uiImageViewReply;
        final TextView uiTextViewReply;

        ViewHolderReplyVideo(View view) {
            super(view);

            uiTextViewContent = (TextView) view.findViewById(R.id.reply_video_textview_content);
            uiImageViewReply = (ImageView) view.findViewById(R.id.reply_video_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.reply_video_textview_reply);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.reply_video_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.reply_video_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.reply_video_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.reply_video_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post post = mPostItem.mPost;

            uiTextViewContent.setText(post.mContent);
            uiTextViewReply.setText(String.valueOf(post.mCountReply));
            uiImageViewReply.setClickable(true);

            uiImageViewReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyPostFragment fragment = new ReplyPostFragment();
                    fragment.setOriginalPost(post);
                    MainActivity.sMainActivity.stackToFragment(fragment);
                }
            });
        }
    }

    /**
     * Row for view type 5. It casts to Post.PostBaseProfile and combines a reply button, a like
     * toggle and a profile download area.
     */
    private class ViewHolderReplyRequest extends ViewHolder {

        final TextView uiTextViewContent;
        final ToggleButton uiToggleButtonLike;
        final TextView uiTextViewLike;
        final ImageView uiImageViewReply;
        final TextView uiTextViewReply;
        final TextView uiTextViewProfileName;
        final NetworkImageView uiImageViewProfile;
        final ViewGroup uiViewGroupDownload;

        ViewHolderReplyRequest(View view) {
            super(view);

            uiTextViewContent = (TextView) view.findViewById(R.id.reply_request_textview_content);
            uiToggleButtonLike = (ToggleButton) view.findViewById(R.id.reply_request_togglebutton_like);
            uiTextViewLike = (TextView) view.findViewById(R.id.reply_request_textview_like);
            uiImageViewReply = (ImageView) view.findViewById(R.id.reply_request_imageview_reply);
            uiTextViewReply = (TextView) view.findViewById(R.id.reply_request_textview_reply);

            uiTextViewProfileName = (TextView) view.findViewById(R.id.reply_request_textview_profile);
            uiImageViewProfile = (NetworkImageView) uiView.findViewById(R.id.reply_request_imageview_profile);
            uiViewGroupDownload = (ViewGroup) uiView.findViewById(R.id.reply_request_vg_download);
        }

        @Override
        void initialise() {
            uiTextViewDate = (TextView) uiView.findViewById(R.id.reply_request_textview_date);
            uiTextViewUser = (TextView) uiView.findViewById(R.id.reply_request_textview_user);
            uiImageViewUser = (NetworkImageView) uiView.findViewById(R.id.reply_request_imageview_user);
            uiViewGroupAvatar = (ViewGroup) uiView.findViewById(R.id.reply_request_vg_user);
        }

        @Override
        void updateData(int index) {
            super.updateData(index);
            final Post.PostBaseProfile post = (Post.PostBaseProfile) mPostItem.mPost;

            uiTextViewContent.setText(post.mContent);
            uiTextViewLike.setText(String.valueOf(post.mCountLike));
            uiTextViewReply.setText(String.valueOf(post.mCountReply));
            uiTextViewProfileName.setText(post.mProfileName);

            if (!TextUtils.isEmpty(post.mProfileThumbnailUrl)) {
                uiImageViewProfile.setImageUrl(post.mProfileThumbnailUrl, mImageLoaderCookie);
                uiImageViewProfile.setVisibility(View.VISIBLE);
            } else {
                uiImageViewProfile.setVisibility(View.INVISIBLE);
                uiImageViewProfile.setImageUrl(null, null);
            }

            uiImageViewReply.setClickable(true);
            uiImageViewReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyPostFragment fragment = new ReplyPostFragment();
                    fragment.setOriginalPost(post);
                    MainActivity.sMainActivity.stackToFragment(fragment);
                }
            });

            setupToggleLike(uiToggleButtonLike, index, post);

            uiViewGroupDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptDownloadProfile(post);
                }
            });
        }
    }

    /**
     * Looks up the video title for one row. The request is made in doInBackground; the result
     * arrives through onServerInteraction, which stores the title in the post and refreshes the
     * row at the index given when the task was created.
     */
    private class YoutubeTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        private final Post.PostBaseVideo mPost;
        private final int mIndex;

        YoutubeTask(int index, Post.PostBaseVideo post) {
            mIndex = index;
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The task itself is the listener. The returned true only says the request was issued,
            // not that it succeeded.
            Restful.getInstance().ApiYoutubeGet(mPost.mYouTubeId, this);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean connected) {
            if (!connected) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        public void onServerInteraction(String action, Object... info) {

            switch (action) {
                case "SERVER_YOUTUBE_OEMBED": {
                    final int status = (Integer) info[0];
                    // Status 0 means success, with the response body as a string in info[1]. Any
                    // other status, or a body that fails to parse, leaves the title empty, so a
                    // later bind asks again.
                    if (status == 0) {
                        try {
                            final JSONObject jsonObject = new JSONObject((String) info[1]);
                            mPost.parseTitle(jsonObject);
                            // The row is refreshed only when parsing produced a title; a rebind
                            // with the title still empty would start another lookup.
                            if (!TextUtils.isEmpty(mPost.mYoutubeTitle)) {
                                notifyItemChanged(mIndex);
                            }
                        } catch (JSONException ignore) {
                        }
                    }
                    break;
                }

                // Errors are ignored here, so the title stays empty and the next bind of the row
                // retries.
                case "SERVER_RESPONSE_ERROR":
                    break;
            }
        }
    }

    /**
     * Downloads the profile that a post refers to and imports it. It is started through the parent
     * fragment and calls the parent's resetTask after every server callback and on cancel.
     */
    private class PostProfileTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        private final Post mPost;

        PostProfileTask(Post post) {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // The endpoint and id depend on the post class. Shared and official profiles use
            // mPostId, request replies use mReplyId, download posts use mReplyId when it is
            // positive and mPostId otherwise, and cloud profiles use mCloudId. Example: a
            // PostDownloadProfile with mReplyId 0 and mPostId 42 calls ApiPostDownloadProfile(42).
            // Any other class makes no request.
            if (mPost instanceof Post.PostShareProfile || mPost instanceof Post.PostOfficialProfile) {
                Restful.getInstance().ApiPostDownloadProfile(mPost.mPostId, this);
            } else if (mPost instanceof Post.PostRequestReply) {
                Restful.getInstance().ApiPostReplyDownloadProfile(mPost.mReplyId, this);
            } else if (mPost instanceof Post.PostDownloadProfile) {
                final Post.PostDownloadProfile post = (Post.PostDownloadProfile) mPost;
                if (post.mReplyId > 0) {
                    Restful.getInstance().ApiPostReplyDownloadProfile(mPost.mReplyId, this);
                } else {
                    Restful.getInstance().ApiPostDownloadProfile(mPost.mPostId, this);
                }
            } else if (mPost instanceof Post.PostCloudProfile) {
                final Post.PostCloudProfile post = (Post.PostCloudProfile) mPost;
                Restful.getInstance().ApiUserProfileDownloadProfile(post.mCloudId, this);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean connected) {
            if (!connected) {
                mParentFragment.resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling calls the parent's resetTask, just as a finished download does.
            mParentFragment.resetTask();
        }

        @Override
        public void onServerInteraction(String action, Object... info) {

            switch (action) {
                case "SERVER_DOWNLOAD_PROFILE":
                    // The bytes are kept in the adapter field and imported on the UI thread; a
                    // null payload skips both the import and any dialog.
                    mProfileData = (byte[]) info[0];
                    if (mProfileData != null) {
                        MainActivity.sMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After the import, a null mDownloadedProfile in Manager is
                                // reported as an invalid profile with a warning dialog, and a
                                // non-null one opens ProfileSearchTableFragment in mode 2.
                                FileHandle.getInstance().ImportProfileMemory(new ByteArrayInputStream(mProfileData), mProfileData.length);
                                if (Manager.getInstance().mDownloadedProfile == null) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.sMainActivity, R.style.DialogThemeRed);
                                    alertDialogBuilder.setTitle(R.string.dialog_warning);
                                    alertDialogBuilder.setMessage(R.string.message_invalid_profile);
                                    alertDialogBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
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
                    break;

                default:
                    break;
            }
            // Reached for every action, including errors. It runs straight after the runnable is
            // posted, so the parent is reset before the import on the UI thread has run.
            mParentFragment.resetTask();
        }
    }

    /**
     * Sends the unlike for a post whose toggle was just switched off. Shared profiles and videos
     * are identified by mPostId, request replies by mReplyId, and other classes make no request.
     */
    private class PostUnlikeTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        private final Post mPost;

        PostUnlikeTask(Post post) {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            if (mPost instanceof Post.PostRequestProfile) {
                // profile requests are not liked or unliked
            } else if (mPost instanceof Post.PostShareProfile) {
                mRestful.ApiPostUnlike(mPost.mPostId, this);
            } else if (mPost instanceof Post.PostShareVideo) {
                mRestful.ApiPostUnlike(mPost.mPostId, this);
            } else if (mPost instanceof Post.PostRequestReply) {
                mRestful.ApiPostReplyUnlike(mPost.mReplyId, this);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean connected) {
            if (!connected) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String action, Object... info) {

            // A negative status, or any error action, goes to MainActivity's mayPromptServerError;
            // the like count already changed locally stays as it is in every case.
            switch (action) {
                case "SERVER_RESPONSE_STATUS":
                    final int status = (Integer) info[0];
                    if (status < 0) {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                    }
                    break;

                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((Integer) info[0]);
                    break;
            }
            resetTask();
        }
    }

    /**
     * Sends the like for a post whose toggle was just switched on, using the like endpoints and
     * the same id choice as PostUnlikeTask.
     */
    private class PostLikeTask extends AsyncTask<Object, Void, Boolean> implements OnServerListener {

        private final Post mPost;

        PostLikeTask(Post post) {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            if (mPost instanceof Post.PostRequestProfile) {
                // profile requests are not liked or unliked
            } else if (mPost instanceof Post.PostShareProfile) {
                mRestful.ApiPostLike(mPost.mPostId, this);
            } else if (mPost instanceof Post.PostShareVideo) {
                mRestful.ApiPostLike(mPost.mPostId, this);
            } else if (mPost instanceof Post.PostRequestReply) {
                mRestful.ApiPostReplyLike(mPost.mReplyId, this);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean connected) {
            if (!connected) {
                resetTask();
            }
        }

        @Override
        protected void onCancelled() {
            resetTask();
        }

        @Override
        public void onServerInteraction(String action, Object... info) {

            // A status of zero or above needs no action here; only negative values are passed on
            // to mayPromptServerError.
            switch (action) {
                case "SERVER_RESPONSE_STATUS":
                    final int status = (Integer) info[0];
                    if (status < 0) {
                        MainActivity.sMainActivity.mayPromptServerError(status);
                    }
                    break;

                case "SERVER_RESPONSE_ERROR":
                    MainActivity.sMainActivity.mayPromptServerError((Integer) info[0]);
                    break;
            }
            resetTask();
        }
    }
}
