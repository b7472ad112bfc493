/*
 * Holds a user profile read from a JSON object: display name, picture reference, user type and
 * several activity counters, plus a picture URL built through Restful when a picture id exists.
 * The base constructor reads the shared keys. The two nested subclasses call it and then overwrite
 * the id and name from keys of their own. The no-argument constructor sets only the id, to -1.
 */
package com.syvira.gamepademulator.network;

import org.json.JSONObject;

public class Member {
    protected static final String NAM_LOGIN_TYPE      = "curUserType";

    protected static final String NAM_MEMBER_NAME     = "displayName";
    protected static final String NAM_MEMBER_TYPE     = "getUserType";

    protected static final String NAM_PICTURE_ID      = "picId";
    protected static final String NAM_PICTURE_CHECKSUM = "picChecksum";

    protected static final String NAM_COUNT_FOLLOWERS = "followCount";
    protected static final String NAM_COUNT_FOLLOWING = "followingTotalCount";
    protected static final String NAM_COUNT_VIDEO_LIKE = "videoLikeCount";
    protected static final String NAM_COUNT_PROFILE_LIKE = "profileLikeCount";
    protected static final String NAM_COUNT_PROFILE_SHARE = "profileShareCount";
    protected static final String NAM_COUNT_POST_PUBLISH = "postPublishCount";

    public int mMemberId;

    public String mFirstName;
    public String mLastName;
    public String mUsername;
    public String mPictureChecksum;
    public int    mPictureId;
    public int    mUserType;

    public int mCountFollowers;
    public int mCountFollowing;
    public int mCountVideoLike;
    public int mCountProfileLike;
    public int mCountProfileShare;
    public int mCountPostPublished;

    public String mUserImageUrl;

    public Member() {
        mMemberId = -1;
    }

    /**
     * Every key is optional: missing ones fall back to an empty string, -1 for the picture id, 1
     * for the user type and 0 for each counter. A JSON object with no matching keys therefore
     * still yields a member.
     */
    public Member(int memberId, JSONObject jsonObject) {
        mMemberId = memberId;

        mUsername        = jsonObject.optString(NAM_MEMBER_NAME, "");
        mPictureId       = jsonObject.optInt(NAM_PICTURE_ID, -1);
        mPictureChecksum = jsonObject.optString(NAM_PICTURE_CHECKSUM, "");
        mUserType        = jsonObject.optInt(NAM_MEMBER_TYPE, 1);

        mCountFollowers = jsonObject.optInt(NAM_COUNT_FOLLOWERS, 0);
        mCountFollowing = jsonObject.optInt(NAM_COUNT_FOLLOWING, 0);
        mCountVideoLike = jsonObject.optInt(NAM_COUNT_VIDEO_LIKE, 0);
        mCountProfileLike = jsonObject.optInt(NAM_COUNT_PROFILE_LIKE, 0);
        mCountProfileShare = jsonObject.optInt(NAM_COUNT_PROFILE_SHARE, 0);
        mCountPostPublished = jsonObject.optInt(NAM_COUNT_POST_PUBLISH, 0);

        // Only a positive picture id gets a URL. For example, a missing picId becomes -1, and a
        // picId of 0 also fails the test, so both leave mUserImageUrl null and callers must handle
        // that.
        if (mPictureId > 0) {
            mUserImageUrl = Restful.getInstance().getApiUserDownloadImageUrl(mPictureId, mPictureChecksum);
        }
        else {
            mUserImageUrl = null;
        }
    }

    /**
     * Type 2 is the only value treated as admin, so the default of 1 used when the key is absent
     * reads as non-admin.
     */
    public boolean IsAdmin() {
        return mUserType == 2;
    }


    public static class FollowerMember extends Member
    {
        protected static final String NAM_MEMBER_ID       = "userId";
        protected static final String NAM_FOLLOW_NAME     = "userDisplayName";

        public FollowerMember(JSONObject jsonObject) {
            // The 0 id and the displayName value set by the base constructor are both overwritten
            // here from this class's own keys, with -1 and an empty string when those keys are
            // absent.
            super(0, jsonObject);

            mMemberId = jsonObject.optInt(NAM_MEMBER_ID, -1);
            mUsername = jsonObject.optString(NAM_FOLLOW_NAME, "");
        }
    }

    public static class FollowingMember extends Member
    {
        protected static final String NAM_MEMBER_ID       = "followId";
        protected static final String NAM_FOLLOW_NAME     = "followDisplayName";

        public FollowingMember(JSONObject jsonObject) {
            super(0, jsonObject);

            mMemberId = jsonObject.optInt(NAM_MEMBER_ID, -1);
            mUsername = jsonObject.optString(NAM_FOLLOW_NAME, "");
        }
    }

}
