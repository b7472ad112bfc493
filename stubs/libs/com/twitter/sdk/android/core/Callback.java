/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

/** A retrofit callback that reports a result or a TwitterException. */
public abstract class Callback<T> implements retrofit2.Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<>(response.body()));
        } else {
            failure(new TwitterException("HTTP " + response.code()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(new TwitterException(t.getMessage()));
    }
}
