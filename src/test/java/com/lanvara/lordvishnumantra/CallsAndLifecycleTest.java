/*
 * Checks how the activity reacts to phone call states, to back, to pause and resume, and to the
 * crash handler it installs on launch. Call states are set through the telephony shadow and
 * checked at once, with no looper idle. The crash test swaps the process-wide default handler
 * before launch and always restores it.
 */
package com.lanvara.lordvishnumantra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Phone calls, leaving and coming back, the crash handler. */
public class CallsAndLifecycleTest extends AppHost {
    void call(int state) {
        // Sets the reported call state; only the state matters to the assertions, which expect the
        // activity to react at once.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
    }

    @Test
    public void aCallPausesTheLoopsAndIdleResumesOnlyThoseThatWereOn() throws Exception {
        launch();
        // Rain as background, with the bell and the chant, makes three loops that are all on
        // before the call.
        Menus.chooseBackground(this, "Rain");
        tap(R.id.btnBell);
        // Both ringing and off-hook count as a call; each round ends with idle, which must bring
        // back all three.
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            call(state);
            assertFalse(playing("mainPlayer") || playing("rainPlayer") || playing("bellPlayer"));
            call(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(playing("mainPlayer") && playing("rainPlayer") && playing("bellPlayer"));
        }
        // Turning the chant and the bell off leaves only rain on, so after the next call only rain
        // may come back.
        tap(R.id.btnPlay);
        tap(R.id.btnBell);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(playing("rainPlayer"));
        assertFalse(playing("mainPlayer") || playing("bellPlayer"));
    }

    @Test
    public void backSavesStopsAndFinishes() throws Exception {
        launch();
        Menus.chooseBackground(this, "Shruti");
        // Kept in a local so its state can still be checked after back, which leaves mainPlayer
        // null.
        MediaPlayer shruti = field("shrutiPlayer");
        activity.onBackPressed();
        // Back must store the background choice before finishing; Shruti is stored as 2 under sm.
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("sm", -1));
        assertFalse(shruti.isPlaying());
        assertNull(field("mainPlayer"));
        // The player notification with id 1 is expected to be gone once back is pressed.
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsSlidesAndFlamesAndResumeRestartsThem() throws Exception {
        launch();
        controller.pause();
        int slide = background(R.id.ivWallMP), flame = background(R.id.flame_icon);
        // 20 s would cover several 5 s slides and many flame frames, so unchanged backgrounds show
        // both timers stopped while paused.
        idle(20000);
        assertEquals(slide, background(R.id.ivWallMP));
        assertEquals(flame, background(R.id.flame_icon));
        controller.resume();
        // One slide interval after resume brings a new slide; the flame gets 100 ms more to move
        // on a frame.
        idle(5000);
        assertNotEquals(slide, background(R.id.ivWallMP));
        idle(100);
        assertNotEquals(flame, background(R.id.flame_icon));
    }

    @Test
    public void crashHandlerLogsAndHandsOnToThePreviousHandler() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Replaced before launch so the handler the app installs keeps this recording lambda as
        // its previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            launch();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            RuntimeException boom = new RuntimeException("boom");
            // Called directly instead of throwing, so the test thread survives and the hand-on can
            // be checked.
            handler.uncaughtException(Thread.currentThread(), boom);
            assertEquals(List.of(boom), handedOn);
            // The first CrashHandler log entry carries the same throwable, so the stack trace is
            // logged.
            assertSame(boom, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
        } finally {
            // Restored even on failure, because the default handler is process-wide.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
