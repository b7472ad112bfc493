/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core;

/** The value a successful call answers. */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
