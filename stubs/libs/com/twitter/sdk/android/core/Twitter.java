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

    final String mConsumerKey;
    final String mConsumerSecret;
    final Properties mAccount = new Properties();

    private Twitter(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        try (InputStream in = Twitter.class.getResourceAsStream("twitter-account.properties")) {
            if (in != null) {
                mAccount.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the consumer key and secret from the app's string resources. */
    public static void initialize(Context context) {
        sInstance = new Twitter(readString(context, "com.twitter.sdk.android.CONSUMER_KEY"),
                readString(context, "com.twitter.sdk.android.CONSUMER_SECRET"));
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

    private static String readString(Context context, String name) {
        int id = context.getResources().getIdentifier(name.replace('.', '_'), "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
