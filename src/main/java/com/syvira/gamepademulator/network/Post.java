/*
 * Turns JSON objects into post records, each tagged with one of the class-type constants in
 * mClassType. The static create method picks a subclass by checking the reply id, then the comment
 * id, then the post id, and stamps the caller's owner type on the result. Every constructor first
 * runs the base Post constructor, which reads the shared fields with defaults. It then overwrites
 * whichever fields its own JSON keys supply, such as the time, like count, content or thumbnail.
 * Image and thumbnail URLs come from the Restful singleton, so it must be usable before any post
 * is constructed.
 */
package com.syvira.gamepademulator.network;

import android.text.TextUtils;

import com.syvira.gamepademulator.common.ExtConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed values live in public mutable fields; missing ids become -1 and missing counts 0, so
 * presence checks throughout use > 0.
 */
public class Post {

    /**
     * The subclass constructors store these values in mClassType; create never yields 14 or 15,
     * which are set only by the PostCloudProfile and PostDownloadProfile constructors.
     */
    public static final int POST_SHARE_PROFILE = 1;
    public static final int POST_REQUEST_PROFILE = 2;
    public static final int POST_SHARE_VIDEO = 3;
    public static final int POST_REPLY_PROFILE = 4;
    public static final int POST_REPLY_REQUEST = 5;
    public static final int POST_REPLY_VIDEO = 6;
    public static final int POST_COMMENT_REQUEST = 7;
    public static final int POST_COMMENT_PROFILE = 8;
    public static final int POST_COMMENT_VIDEO = 9;
    public static final int POST_OFFICIAL_PROFILE = 10;
    public static final int POST_OFFICIAL_VIDEO = 11;
    public static final int POST_OFFICIAL_NEWS = 12;
    public static final int POST_OFFICIAL_BANNER = 13;
    public static final int POST_CLOUD_PROFILE = 14;
    public static final int POST_DOWNLOADED_PROFILE = 15;

    // Picks the subclass from the ids present in the object: reply, then comment, then post.
    public static Post create(JSONObject object, int postType, int ownerType) {
        // Missing ids read as -1, so the > 0 tests below treat an absent id and a zero id alike as
        // not present.
        int postId = object.optInt(NAM_POST_ID, -1);
        int replyId = object.optInt(NAM_REPLY_ID, -1);
        int commentId = object.optInt(NAM_COMMENT_ID, -1);
        Post result = null;
        if (replyId > 0) {
            // For replies and comments the subclass follows the caller's postType argument, not
            // the object's own type key; for example replyId 12 with postType 3 yields a
            // PostProfileReply. A postType outside 2 to 4 leaves result null.
            switch (postType) {
                case 2:
                    result = new PostRequestReply(object);
                    break;
                case 3:
                    result = new PostProfileReply(object);
                    break;
                case 4:
                    result = new PostVideoReply(object);
                    break;
            }
        } else if (commentId > 0) {
            switch (postType) {
                case 2:
                    result = new PostRequestComment(object);
                    break;
                case 3:
                    result = new PostProfileComment(object);
                    break;
                case 4:
                    result = new PostVideoComment(object);
                    break;
            }
        } else if (postId > 0) {
            // Top-level posts switch on the postType key inside the object instead. Here ownerType
            // 2 turns a type 3 or 4 post into its official variant, and any other owner type gives
            // the shared one; for example postId 40, postType 4 and ownerType 2 give a
            // PostOfficialVideo.
            int originType = object.optInt(NAM_POST_TYPE, -1);
            switch (originType) {
                case 2:
                    result = new PostRequestProfile(object);
                    break;
                case 3:
                    if (ownerType == 2) {
                        result = new PostOfficialProfile(object);
                    } else {
                        result = new PostShareProfile(object);
                    }
                    break;
                case 4:
                    if (ownerType == 2) {
                        result = new PostOfficialVideo(object);
                    } else {
                        result = new PostShareVideo(object);
                    }
                    break;
                case 5:
                    result = new PostOfficialNews(object);
                    break;
                case 7:
                    result = new PostOfficialBanner(object);
                    break;
            }
        }
        // When no branch matched, null is returned and callers must handle it; the owner type is
        // written only into a created object, because the constructors leave it at -1.
        if (result != null) {
            result.mOwnerType = ownerType;
        }
        return result;
    }

    /**
     * Each concrete subclass sets this to one of the POST_ constants; it stays 0 for a plain Post
     * or a base class built directly.
     */
    public int mClassType;
    public int mPostId;
    public int mReplyId;
    public int mCommentId;
    public int mIndexPost;
    public int mOwnerId;
    public int mOwnerType;
    public int mPostType;
    public int mGameType;
    public int mCountLike;
    public int mCountFollowers;
    public int mCountView;
    public int mCountReply;
    public int mStatusLike;
    public String mOwnerName;
    public String mUserImageUrl;
    public String mTitle;
    public String mContent;
    public String mPostTime;
    public String mPostPicture;
    public int mPictureId;
    public String mPictureChecksum;

    private static final String NAM_POST_ID = "postId";
    private static final String NAM_POST_TYPE = "postType";
    private static final String NAM_POST_TIME = "displayPostTime";
    private static final String NAM_MEMBER_ID = "userId";
    private static final String NAM_MEMBER_NAME = "displayName";
    private static final String NAM_OWNER_PICTURE = "picId";
    private static final String NAM_PICTURE_CHECKSUM = "picChecksum";
    private static final String NAM_TITLE = "title";
    private static final String NAM_CONTENT = "content";
    private static final String NAM_GAME_TYPE = "gameType";
    private static final String NAM_COUNT_VIEW = "reviewCount";
    private static final String NAM_COUNT_REPLY = "replyCount";
    private static final String NAM_COUNT_LIKE = "postLikeCount";
    private static final String NAM_COUNT_FOLLOWERS = "followCount";
    private static final String NAM_STATUS_LIKE = "curUserLikeStatus";
    private static final String NAM_REPLY_ID = "postReplyId";
    private static final String NAM_REPLY_LIKE = "likeCount";
    private static final String NAM_REPLY_TIME = "displayReplyTime";
    private static final String NAM_COMMENT_ID = "postReplyMessageId";

    public Post(JSONObject object) {

        // Ids default to -1 and counts to 0, which matches the > 0 checks used by create and by
        // the thumbnail logic.
        this.mPostId = object.optInt(NAM_POST_ID, -1);
        this.mReplyId = object.optInt(NAM_REPLY_ID, -1);
        this.mCommentId = object.optInt(NAM_COMMENT_ID, -1);
        this.mOwnerId = object.optInt(NAM_MEMBER_ID, -1);
        this.mOwnerName = object.optString(NAM_MEMBER_NAME, "");
        this.mPictureId = object.optInt(NAM_OWNER_PICTURE, -1);
        this.mPictureChecksum = object.optString(NAM_PICTURE_CHECKSUM, "");
        this.mCountFollowers = object.optInt(NAM_COUNT_FOLLOWERS, 0);
        // Holds -1 until create copies in the caller's owner type.
        this.mOwnerType = -1;

        this.mPostType = object.optInt(NAM_POST_TYPE, 0);
        this.mGameType = object.optInt(NAM_GAME_TYPE, 0);
        this.mTitle = object.optString(NAM_TITLE, "");
        this.mContent = object.optString(NAM_CONTENT, "");
        // Never filled here; the post time read next is only the base value, and most subclasses
        // overwrite it from their own time keys.
        this.mPostPicture = null;
        String time = object.optString(NAM_POST_TIME, "");
        this.mPostTime = ExtConverter.getLocalDateTime(time);
        this.mCountView = object.optInt(NAM_COUNT_VIEW, 0);
        this.mCountReply = object.optInt(NAM_COUNT_REPLY, 0);
        this.mCountLike = object.optInt(NAM_COUNT_LIKE, 0);
        this.mStatusLike = object.optInt(NAM_STATUS_LIKE, 0);

        // The avatar URL is built only for a positive picture id; otherwise it stays null.
        if (mPictureId > 0) {
            this.mUserImageUrl = Restful.getInstance().getApiUserDownloadImageUrl(mPictureId, mPictureChecksum);
        } else {
            this.mUserImageUrl = null;
        }
    }

    /**
     * Unknown or missing game types, including the default 0, fall through the default label into
     * case 2 and get the same name as type 2.
     */
    public String getGameTypeName() {
        switch (mGameType) {
            default:
            case 2:
                return "PS3";
            case 3:
                return "PS4";
            case 4:
                return "XBOX 360";
            case 5:
                return "XBOX ONE";
        }
    }

    /**
     * Comments keep the base fields but take their text from the message key and their time from
     * the reply-message time key, replacing the content and post time read by super.
     */
    public static class PostBaseComment extends Post {

        private static final String NAM_COMMENT_MESSAGE = "message";
        private static final String NAM_COMMENT_TIME = "displayReplyMessageTime";

        public PostBaseComment(JSONObject object) {
            super(object);
            mContent = object.optString(NAM_COMMENT_MESSAGE, "");
            String time = object.optString(NAM_COMMENT_TIME, "");
            mPostTime = ExtConverter.getLocalDateTime(time);
        }
    }

    /**
     * After PostBaseProfile has chosen a reply or post thumbnail URL, a non-empty thumbnail path
     * together with a positive cloud id replaces it with the cloud image URL. With a cloud id of 0
     * or missing, the base URL is kept.
     */
    public static class PostCloudProfile extends PostBaseProfile {

        private static final String NAM_CLOUD_ID = "userProfileId";
        private static final String NAM_UPLOAD_TIME = "displayUploadTime";

        public int mCloudId;

        public PostCloudProfile(JSONObject object) {
            super(object);
            mClassType = POST_CLOUD_PROFILE;
            mCloudId = object.optInt(NAM_CLOUD_ID, -1);
            String time = object.optString(NAM_UPLOAD_TIME, "");
            // The upload time replaces the post time set by the base constructor.
            this.mPostTime = ExtConverter.getLocalDateTime(time);
            if (TextUtils.isEmpty(mThumbnailPath)) {
                mProfileThumbnailUrl = null;
            } else if (mCloudId > 0) {
                mProfileThumbnailUrl = Restful.getInstance().getApiCloudProfileDownloadImageUrl(mCloudId);
            }
        }
    }

    public static class PostDownloadProfile extends PostBaseProfile {

        private static final String NAM_DOWNLOAD_ID = "downloadId";
        private static final String NAM_DOWNLOAD_LIKE = "likeCount";
        private static final String NAM_DOWNLOAD_TIME = "displayDownloadTime";
        private static final String NAM_DOWNLOAD_FILE = "downloadFileName";

        public int mDownloadId;

        public PostDownloadProfile(JSONObject object) {
            super(object);
            mClassType = POST_DOWNLOADED_PROFILE;
            mDownloadId = object.optInt(NAM_DOWNLOAD_ID, -1);
            String time = object.optString(NAM_DOWNLOAD_TIME, "");
            this.mPostTime = ExtConverter.getLocalDateTime(time);
            // The download file name replaces the profile name that PostBaseProfile read, and the
            // like count comes from its own key.
            this.mProfileName = object.optString(NAM_DOWNLOAD_FILE, "");
            this.mCountLike = object.optInt(NAM_DOWNLOAD_LIKE, 0);
            // Unlike the base class, a URL is set even when the profile picture path is empty,
            // using the reply id when it is positive and the post id otherwise.
            if (mReplyId > 0) {
                mProfileThumbnailUrl = Restful.getInstance().getApiPostReplyDownloadImageUrl(mReplyId);
            } else {
                mProfileThumbnailUrl = Restful.getInstance().getApiPostDownloadImageUrl(mPostId);
            }
        }
    }

    public static class PostVideoComment extends PostBaseComment {
        public PostVideoComment(JSONObject object) {
            super(object);
            mClassType = POST_COMMENT_VIDEO;
        }
    }

    public static class PostProfileComment extends PostBaseComment {
        public PostProfileComment(JSONObject object) {
            super(object);
            mClassType = POST_COMMENT_PROFILE;
        }
    }

    public static class PostRequestComment extends PostBaseComment {
        public PostRequestComment(JSONObject object) {
            super(object);
            mClassType = POST_COMMENT_REQUEST;
        }
    }

    /**
     * Replies read their time and like count from reply keys, overwriting the post time and post
     * like count set by super.
     */
    public static class PostVideoReply extends Post {
        public PostVideoReply(JSONObject object) {
            super(object);
            mClassType = POST_REPLY_VIDEO;
            String time = object.optString(NAM_REPLY_TIME, "");
            this.mPostTime = ExtConverter.getLocalDateTime(time);
            this.mCountLike = object.optInt(NAM_REPLY_LIKE, 0);
        }
    }

    /**
     * Applies the same field overrides as PostVideoReply, tagged as a profile reply.
     */
    public static class PostProfileReply extends Post {
        public PostProfileReply(JSONObject object) {
            super(object);
            mClassType = POST_REPLY_PROFILE;
            String time = object.optString(NAM_REPLY_TIME, "");
            this.mPostTime = ExtConverter.getLocalDateTime(time);
            this.mCountLike = object.optInt(NAM_REPLY_LIKE, 0);
        }
    }

    /**
     * Unlike the other replies this extends PostBaseProfile, so it also carries a profile name and
     * a thumbnail URL, built from the reply id whenever that is positive.
     */
    public static class PostRequestReply extends PostBaseProfile {
        public PostRequestReply(JSONObject object) {
            super(object);
            mClassType = POST_REPLY_REQUEST;
            String time = object.optString(NAM_REPLY_TIME, "");
            this.mPostTime = ExtConverter.getLocalDateTime(time);
            this.mCountLike = object.optInt(NAM_REPLY_LIKE, 0);
        }
    }

    /**
     * Banner posts add only the link path, which is empty when the key is missing.
     */
    public static class PostOfficialBanner extends Post {

        private static final String NAM_NEWS_LINK = "newsLinkPath";

        public String mNewsLink;

        public PostOfficialBanner(JSONObject object) {
            super(object);
            mClassType = POST_OFFICIAL_BANNER;
            this.mNewsLink = object.optString(NAM_NEWS_LINK, "");
        }
    }

    /**
     * News posts keep just the base fields, tagged with the news class type.
     */
    public static class PostOfficialNews extends Post {
        public PostOfficialNews(JSONObject object) {
            super(object);
            mClassType = POST_OFFICIAL_NEWS;
        }
    }

    /**
     * Official and shared videos differ only in mClassType; create chooses between them by
     * ownerType.
     */
    public static class PostOfficialVideo extends PostBaseVideo {
        public PostOfficialVideo(JSONObject object) {
            super(object);
            mClassType = POST_OFFICIAL_VIDEO;
        }
    }

    public static class PostShareVideo extends PostBaseVideo {
        public PostShareVideo(JSONObject object) {
            super(object);
            mClassType = POST_SHARE_VIDEO;
        }
    }

    /**
     * Resolves a YouTube video id from the videoUrl key and derives a thumbnail URL from it, plus
     * a title when cached metadata JSON exists.
     */
    public static class PostBaseVideo extends Post {

        private static final String NAM_VIDEO_YOUTUBE = "videoUrl";

        public String mYoutubeThumbnailUrl;
        public String mYoutubeTitle;
        public String mYouTubeId;

        public PostBaseVideo(JSONObject object) {
            super(object);
            String youTubeShort = object.optString(NAM_VIDEO_YOUTUBE, "");
            if (!TextUtils.isEmpty(youTubeShort)) {
                // An 11-character value is taken as a bare video id, anything longer as a full URL
                int length = youTubeShort.length();
                if (length == 11) {
                    this.mYouTubeId = youTubeShort;
                } else if (length > 11 && youTubeShort.toLowerCase().contains("yout")) {
                    this.mYouTubeId = ExtConverter.ExtractYoutubeIdFromUrl(youTubeShort);
                }
            }

            // With no id, both strings are empty. With an id, the title stays null unless the
            // cache holds parseable JSON, because a missing cache or a JSONException skips
            // parseTitle.
            if (TextUtils.isEmpty(mYouTubeId)) {
                mYoutubeThumbnailUrl = "";
                mYoutubeTitle = "";
            } else {
                // The thumbnail URL is formatted straight from the id, with no request made.
                mYoutubeThumbnailUrl = String.format("https://img.youtube.com/vi/%s/default.jpg", mYouTubeId);
                String jsonCache = Restful.getInstance().getApiYoutubeCache(mYouTubeId);
                if (!TextUtils.isEmpty(jsonCache)) {
                    try {
                        JSONObject json = new JSONObject(jsonCache);
                        parseTitle(json);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }

        /**
         * Reads only the title key, giving an empty string when it is absent; being public, it can
         * also be called later with other metadata JSON.
         */
        public void parseTitle(JSONObject object) {
            this.mYoutubeTitle = object.optString("title", "");
        }
    }

    /**
     * Official and shared profiles differ only in mClassType; create chooses between them by
     * ownerType.
     */
    public static class PostOfficialProfile extends PostBaseProfile {
        public PostOfficialProfile(JSONObject object) {
            super(object);
            mClassType = POST_OFFICIAL_PROFILE;
        }
    }

    public static class PostShareProfile extends PostBaseProfile {
        public PostShareProfile(JSONObject object) {
            super(object);
            mClassType = POST_SHARE_PROFILE;
        }
    }

    /**
     * Profile requests extend Post directly, so they have no profile name or thumbnail fields.
     */
    public static class PostRequestProfile extends Post {
        public PostRequestProfile(JSONObject object) {
            super(object);
            mClassType = POST_REQUEST_PROFILE;
        }
    }

    /**
     * Adds the profile name and thumbnail URL shared by profile-type posts and by request replies.
     */
    public static class PostBaseProfile extends Post {

        private static final String NAM_PROFILE_NAME = "profileName";
        private static final String NAM_THUMBNAIL_PATH = "profilePicPath";

        public String mProfileName;
        public String mProfileThumbnailUrl;
        /**
         * The raw path is kept after construction; PostCloudProfile reads it to decide whether to
         * swap in the cloud image URL.
         */
        String mThumbnailPath;

        public PostBaseProfile(JSONObject object) {
            super(object);
            mProfileName = object.optString(NAM_PROFILE_NAME, "");
            mThumbnailPath = object.optString(NAM_THUMBNAIL_PATH, "");
            // An empty path means no thumbnail at all. Otherwise a positive reply id wins over the
            // post id, so a record with postId 40 and replyId 12 gets the reply image URL for 12.
            if (TextUtils.isEmpty(mThumbnailPath)) {
                mProfileThumbnailUrl = null;
            } else if (mReplyId > 0) {
                mProfileThumbnailUrl = Restful.getInstance().getApiPostReplyDownloadImageUrl(mReplyId);
            } else {
                mProfileThumbnailUrl = Restful.getInstance().getApiPostDownloadImageUrl(mPostId);
            }
        }
    }
}
