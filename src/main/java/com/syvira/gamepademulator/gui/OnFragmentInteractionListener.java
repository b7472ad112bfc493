/*
 * Declares the action names that fragments pass to their host through onFragmentInteraction, along
 * with action-specific params. Interface fields are implicitly public static final, and each
 * constant's value is its own name spelled out.
 */
package com.syvira.gamepademulator.gui;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
    // actions
    String ACTION_PROFILE_SEGMENT  = "ACTION_PROFILE_SEGMENT";
    String ACTION_MAPPING_SELECTED = "ACTION_MAPPING_SELECTED";
    String ACTION_MACRO_SELECTED = "ACTION_MACRO_SELECTED";
    String ACTION_GROUP_SELECTED = "ACTION_GROUP_SELECTED";
    String ACTION_COPY_GROUP = "ACTION_COPY_GROUP";
    /**
     * Differs from ACTION_COPY_GROUP only in word order; the two strings are distinct, so they are
     * separate actions.
     */
    String ACTION_GROUP_COPY = "ACTION_GROUP_COPY";
    String ACTION_GROUP_DELETE = "ACTION_GROUP_DELETE";
    String ACTION_GROUP_UPLOAD = "ACTION_GROUP_UPLOAD";
    String ACTION_LOGGED_IN = "ACTION_LOGGED_IN";
    String ACTION_LANDSCAPE = "ACTION_LANDSCAPE";
    String ACTION_PORTRAIT = "ACTION_PORTRAIT";
    String ACTION_COPY_GROUP_X = "ACTION_COPY_GROUP_X";
    String ACTION_USER_GUIDE = "ACTION_USER_GUIDE";

    String ACTION_SETTINGS_UPLOAD  = "ACTION_SETTINGS_UPLOAD";

    String ACTION_AIMMODE_SELECTED = "ACTION_AIMMODE_SELECTED";
    String ACTION_ADSMODE_SELECTED = "ACTION_ADSMODE_SELECTED";

    String ACTION_CONNECT        = "ACTION_CONNECT";
    String ACTION_SIGN_IN        = "ACTION_SIGN_IN";
    String ACTION_COPY_PROFILE   = "ACTION_COPY_PROFILE";
    String ACTION_COPY_BACK      = "ACTION_COPY_BACK";

    String ACTION_THREAD_POST = "ACTION_THREAD_POST";
    String ACTION_THREAD_NOTIFICATION = "ACTION_THREAD_NOTIFICATION";

    String ACTION_ATEN_LOGIN    = "ACTION_ATEN_LOGIN";
    String ACTION_ATEN_REGISTER = "ACTION_ATEN_REGISTER";

    String ACTION_LOGIN_SUCCEED = "ACTION_LOGIN_SUCCEED";

    /**
     * The host receives one of the constants as action, and params may be empty because a varargs
     * call can pass none.
     */
    void onFragmentInteraction(String action, Object... params);
}
