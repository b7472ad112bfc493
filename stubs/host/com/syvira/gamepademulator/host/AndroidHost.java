/*
 * The host's part of starting the app under Robolectric: what Android does at process start that
 * Robolectric does not, and nothing more. Used by the start (AppStart) and by the tests.
 */
package com.syvira.gamepademulator.host;

import com.facebook.internal.FacebookInitProvider;
import com.syvira.gamepademulator.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public final class AndroidHost {
    private AndroidHost() {
    }

    /**
     * Starts the REST server stand-in, creates the manifest's providers that initialise at process
     * start, then starts the app. This host has no Google Play services: binding to them fails.
     */
    public static ActivityController<MainActivity> startApp() {
        RestServer.start();
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "com.syvira.gamepademulator.FacebookInitProvider");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
