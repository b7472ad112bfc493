/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore sInstance;
    private TwitterSession mActiveSession;

    public static TwitterCore getInstance() {
        Twitter.getInstance();
        if (sInstance == null) {
            sInstance = new TwitterCore();
        }
        return sInstance;
    }

    /** Signs in the account of the stand-in's settings, as Twitter's login page would. */
    public TwitterSession signIn() {
        Twitter twitter = Twitter.getInstance();
        mActiveSession = new TwitterSession(Long.parseLong(twitter.accountSetting("id")),
                twitter.accountSetting("screen_name"));
        return mActiveSession;
    }

    /** The API client of the signed-in account. */
    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(mActiveSession);
    }
}
