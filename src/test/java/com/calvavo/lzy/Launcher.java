package com.calvavo.lzy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import songfeed.FeedServer;

/** Launches MainActivity under Robolectric with series_link pointed at a running FeedServer. */
class Launcher {

    static ActivityController<MainActivity> launch(FeedServer server) {
        // AsyncTask work runs at once on the calling thread, so each fetch ends before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, the public Download folder lies in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().series_link = server.feedUrl();
        controller.setup();
        settle();
        return controller;
    }

    /** Runs what is due on the main thread, with time for a few frames of layout and animation. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
