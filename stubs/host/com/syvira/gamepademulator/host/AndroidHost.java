/*
 * The host's part of starting the app under Robolectric: what Android does at process start that
 * Robolectric does not, and nothing more. Used by the start (AppStart) and by the tests.
 */
package com.syvira.gamepademulator.host;

import com.facebook.internal.FacebookInitProvider;
import com.syvira.gamepademulator.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public final class AndroidHost {
    private AndroidHost() {
    }

    /**
     * Starts the REST server stand-in, creates the manifest's providers that initialise at process
     * start, then starts the app.
     */
    public static ActivityController<MainActivity> startApp() {
        RestServer.start();
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "com.syvira.gamepademulator.FacebookInitProvider");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
