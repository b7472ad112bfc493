/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** The stand-in signs in without an activity, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Answers the signed-in account's e-mail on the main thread. */
    public void requestEmail(final TwitterSession session, final Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String email = Twitter.getInstance().accountSetting("email");
                if (session == null || email == null) {
                    callback.failure(new TwitterException("No e-mail for this session"));
                } else {
                    callback.success(new Result<>(email));
                }
            }
        });
    }
}
