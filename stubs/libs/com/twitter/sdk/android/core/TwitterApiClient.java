/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    private final TwitterSession mSession;

    TwitterApiClient(TwitterSession session) {
        mSession = session;
    }

    public AccountService getAccountService() {
        return new AccountService(mSession);
    }
}
