/*
 * Stand-in for the BottomBar library's OnMenuTabClickListener (com.roughike:bottom-bar 1.x), which
 * no registry serves; written from MainActivity's calls.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnMenuTabClickListener {
    /** A tab that was not selected was tapped; menuItemId is its menu item's id. */
    void onMenuTabSelected(@IdRes int menuItemId);

    /** The selected tab was tapped again. */
    void onMenuTabReSelected(@IdRes int menuItemId);
}
