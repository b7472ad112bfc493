/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core.models;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

public class User {
    public final long id;
    public final String screenName;
    public final String name;

    public User(long id, String screenName, String name) {
        this.id = id;
        this.screenName = screenName;
        this.name = name;
    }

    /** The account of a session, with the name the stand-in's settings give it. */
    public static User of(TwitterSession session) {
        return new User(session.getUserId(), session.getUserName(), Twitter.getInstance().accountSetting("name"));
    }
}
