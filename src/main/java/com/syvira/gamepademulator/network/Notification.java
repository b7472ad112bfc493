/*
 * Builds one in-app notification from a JSON object. It reads the sender's id, name and type, the
 * raw message, a numeric type, the related post, reply and comment ids, and a time string
 * converted by ExtConverter. The constructor ends by turning the numeric type into display text
 * with localized string resources. For that reason every field it reads must be set before
 * parseMessage runs.
 */
package com.syvira.gamepademulator.network;

import android.content.res.Resources;

import com.syvira.gamepademulator.MainActivity;
import com.syvira.gamepademulator.R;
import com.syvira.gamepademulator.common.ExtConverter;

import org.json.JSONObject;

public class Notification {

    protected static final String NAM_NOTIFICATION_ID   = "fellowMessageId";

    protected static final String NAM_MEMBER_ID         = "followId";
    protected static final String NAM_MEMBER_NAME       = "followDisplayName";
    protected static final String NAM_MEMBER_TYPE       = "followUserType";

    protected static final String NAM_CONTENT           = "message";
    protected static final String NAM_POST_TIME         = "displayFellowMessageTime";
    protected static final String NAM_TYPE              = "messageDefine";

    protected static final String NAM_POST_ID           = "postId";
    protected static final String NAM_REPLY_ID          = "postReplyId";
    protected static final String NAM_COMMENT_ID        = "postReplyMessageId";

    public int mNotificationId;
    public String mContent;
    public int mType;
    public String mPostTime;
    public int mOwnerId;
    public String mOwnerName;
    public int mOwnerType;
    public int mPostId;
    public int mReplyId;
    public int mCommentId;
    public String mMessage;
    public int mRidType;

    /**
     * This is resolved when the class is first initialised, so MainActivity.sMainActivity must
     * already be set by then or class loading fails.
     */
    private static final Resources sResources = MainActivity.sMainActivity.getResources();

    public Notification() {
        mNotificationId = -1;
    }

    public Notification(JSONObject jsonObject) {
        mNotificationId = jsonObject.optInt(NAM_NOTIFICATION_ID, -1);

        mOwnerId        = jsonObject.optInt(NAM_MEMBER_ID, -1);
        mOwnerName      = jsonObject.optString(NAM_MEMBER_NAME, "");
        mOwnerType      = jsonObject.optInt(NAM_MEMBER_TYPE, 1);

        mContent        = jsonObject.optString(NAM_CONTENT, "");
        // The time is read as a raw string and converted by ExtConverter.getLocalDateTime. An
        // absent key passes an empty string to that conversion.
        String utcPostTime = jsonObject.optString(NAM_POST_TIME, "");
        mPostTime       = ExtConverter.getLocalDateTime(utcPostTime);
        mType           = jsonObject.optInt(NAM_TYPE, -1);

        mPostId         = jsonObject.optInt(NAM_POST_ID, -1);
        mReplyId        = jsonObject.optInt(NAM_REPLY_ID, -1);
        mCommentId      = jsonObject.optInt(NAM_COMMENT_ID, -1);

        // These two calls come last because both switch on mType, and parseMessage also reads
        // mOwnerName and mOwnerType.
        mRidType        = getTypeRid();
        mMessage        = parseMessage();
    }

    /**
     * The switch has no cases, so this returns 0 for every type.
     */
    private int getTypeRid() {
        switch(mType) {

        }

        return 0;
    }

    private String parseMessage() {
        String content;
        // Types 1, 5 and 6 insert the sender's name into the resource format. Types 2 and 3 use
        // fixed official text when the sender type is 2 and name-bearing text otherwise. Types 4
        // and 8 are fixed text. Type 7 and any unknown type, including the -1 used when the key is
        // absent, give an empty string. For example, type 3 from a sender of type 1 formats
        // text_notification_shared_video with mOwnerName.
        switch (mType) {
            case 1:
                content = String.format(sResources.getString(R.string.text_notification_requested_profile), mOwnerName);
                break;
            case 2:
                if (mOwnerType == 2)
                    content = sResources.getString(R.string.text_notification_official_profile);
                else
                    content = String.format(sResources.getString(R.string.text_notification_shared_profile), mOwnerName);
                break;
            case 3:
                if (mOwnerType == 2)
                    content = sResources.getString(R.string.text_notification_official_video);
                else
                    content = String.format(sResources.getString(R.string.text_notification_shared_video), mOwnerName);
                break;
            case 4:
                content = sResources.getString(R.string.text_notification_official_news);
                break;
            case 5:
                content = String.format(sResources.getString(R.string.text_notification_replied_post), mOwnerName);
                break;
            case 6:
                content = String.format(sResources.getString(R.string.text_notification_replied_message), mOwnerName);
                break;
            case 7:
                content = "";
                break;
            case 8:
                content = sResources.getString(R.string.text_notification_new_version);
                break;
            default:
                content = "";
                break;
        }
        return content;
    }
}
