/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. Twitter's sign-in
 * service is not rebuilt: the account signed in is the one in twitter-account.properties beside
 * these files, and no network is used. Written from SignInFragment's and MainActivity's calls.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Twitter {
    private static Twitter sInstance;

    final Properties mAccount = new Properties();

    private Twitter() {
        try (InputStream in = Twitter.class.getResourceAsStream("twitter-account.properties")) {
            if (in != null) {
                mAccount.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void initialize(Context context) {
        sInstance = new Twitter();
    }

    public static Twitter getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sInstance;
    }

    /** A setting of the account this stand-in signs in: id, screen_name, name, email. */
    public String accountSetting(String key) {
        return mAccount.getProperty(key);
    }
}
