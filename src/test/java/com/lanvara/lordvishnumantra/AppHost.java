/*
 * Base for the Robolectric tests: each test calls launch() to build and start the launcher
 * activity, then drives it through helpers that tap views, advance the main looper's clock, and
 * read backgrounds, texts or private MPA fields. The media info provider is installed before every
 * test, so every sound the app opens reports a length and can play. closeApp ends the activity and
 * resets shared static state, so tests do not affect each other.
 */
package com.lanvara.lordvishnumantra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as Android does: the manifest's launcher activity, created by Robolectric. The
 * test supplies only the host's part (media info for every sound, here TRACK_MS long).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Every sound lasts this long; tests derive their waits from it, such as TRACK_MS + 500 to
     * land just after one repeat.
     */
    static final int TRACK_MS = 4000;
    /**
     * Both stay null until launch(); closeApp skips teardown when a test never launched.
     */
    ActivityController<? extends Activity> controller;
    MPA activity;

    @Before
    public void hostMedia() {
        // Every data source gets the same length, TRACK_MS, and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
    }

    @After
    public void closeApp() {
        // Skipped when the activity is already destroyed, so a test that ended it is not driven
        // through the lifecycle again.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        // MA.adShown is static and outlives the activity, so it is reset to let the next test see
        // the interstitial again.
        MA.adShown = false;
    }

    MPA launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved from the manifest's launch intent instead of being named, so the
        // test starts whatever the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible in order, as a real launch
        // does.
        controller = Robolectric.buildActivity(launcher, intent).setup();
        // The cast fails if the launcher is not MPA, which every helper assumes.
        activity = (MPA) controller.get();
        return activity;
    }

    static void idle(long ms) {
        // Runs the tasks due within ms on the main looper and moves its clock on, so timers and
        // posted Runnables fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
    }

    int background(int id) {
        return background(activity.findViewById(id));
    }

    static int background(View view) {
        // Gives the drawable resource id the background was created from, so tests compare slides
        // and frames by id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    boolean playing(String player) throws Exception {
        return ((MediaPlayer) field(player)).isPlaying();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    <T> T field(String name) throws Exception {
        Field f = MPA.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }
}
