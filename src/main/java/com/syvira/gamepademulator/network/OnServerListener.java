/*
 * Declares the callback through which network results are reported. The first argument is one of
 * the string constants below, naming the request or event, and the varargs carry whatever data
 * that event supplies.
 */
package com.syvira.gamepademulator.network;

public interface OnServerListener {
    public static final String SERVER_CAPTCHA_DOWNLOAD  = "SERVER_CAPTCHA_DOWNLOAD";
    public static final String SERVER_USER_LOGIN        = "SERVER_USER_LOGIN";
    public static final String SERVER_USER_LOGOUT       = "SERVER_USER_LOGOUT";
    public static final String SERVER_USER_REGISTER     = "SERVER_USER_REGISTER";
    public static final String SERVER_USER_GET          = "SERVER_USER_GET";

    public static final String SERVER_VERSION_GET       = "SERVER_VERSION_GET";
    public static final String SERVER_POST_LIST         = "SERVER_POST_LIST";
    public static final String SERVER_POST_THREAD       = "SERVER_POST_THREAD";
    public static final String SERVER_YOUTUBE_OEMBED    = "SERVER_YOUTUBE_OEMBED";
    public static final String SERVER_NOTIFICATION_LIST = "SERVER_NOTIFICATION_LIST";
    public static final String SERVER_MEMBER_LIST       = "SERVER_MEMBER_LIST";
    public static final String SERVER_DOWNLOAD_PROFILE  = "SERVER_DOWNLOAD_PROFILE";
    public static final String SERVER_DOWNLOAD_IMAGE    = "SERVER_DOWNLOAD_IMAGE";

    public static final String SERVER_RESPONSE_STATUS   = "SERVER_RESPONSE_STATUS";
    public static final String SERVER_RESPONSE_ERROR    = "SERVER_RESPONSE_ERROR";

    /**
     * Each constant's value equals its own name, so a message can be compared with equals or
     * logged as it is. The number and types of the varargs depend on the event and are not fixed
     * by this interface.
     */
    public void onServerInteraction(String message, Object... args);
}
