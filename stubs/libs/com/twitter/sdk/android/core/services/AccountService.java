/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {
    private final TwitterSession mSession;

    public AccountService(TwitterSession session) {
        mSession = session;
    }

    /** The signed-in account; a call without a signed-in account fails with HTTP 401. */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new UserCall(mSession);
    }

    private static final class UserCall implements Call<User> {
        private final TwitterSession mSession;
        private boolean mExecuted;
        private boolean mCanceled;

        UserCall(TwitterSession session) {
            mSession = session;
        }

        @Override
        public Response<User> execute() throws IOException {
            mExecuted = true;
            if (mSession == null) {
                return Response.error(401, okhttp3.ResponseBody.create(null, "not signed in"));
            }
            return Response.success(User.of(mSession));
        }

        /** Answers on the main thread, as retrofit does on Android. */
        @Override
        public void enqueue(final Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResponse(UserCall.this, execute());
                    } catch (IOException e) {
                        callback.onFailure(UserCall.this, e);
                    }
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return mExecuted;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public Call<User> clone() {
            return new UserCall(mSession);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
