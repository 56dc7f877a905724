/*
 * Drives the play, stop, next, previous and home buttons and checks the count and time shown as
 * repeats go by. Sounds last TRACK_MS unless a test installs its own length before launch, and
 * every wait is figured from that length. The last test calls TimeFormatter directly, without
 * launching.
 */
package com.lanvara.lordvishnumantra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player's own buttons and the repeat count. */
public class PlayerControlsTest extends AppHost {
    /**
     * The six texts and buttons of the playing panel always share one visibility.
     */
    void assertPanel(int visibility) {
        for (int id : new int[] {R.id.tvST, R.id.tvSL, R.id.tvCT, R.id.tvTT, R.id.btnMini, R.id.btnStop})
            assertEquals(visibility, activity.findViewById(id).getVisibility());
    }

    @Test
    public void playButtonPausesResumesAndRestartsAfterStop() throws Exception {
        launch();
        idle(1000);
        // The chant starts on launch, so the first tap pauses it.
        tap(R.id.btnPlay);
        MediaPlayer player = field("mainPlayer");
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play, background(R.id.btnPlay));
        tap(R.id.btnPlay);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.btn_pause, background(R.id.btnPlay));

        tap(R.id.btnNxt);
        idle(1500);
        tap(R.id.btnStop);
        // Next, then stop, returns to track 0, and play starts it again.
        tap(R.id.btnPlay);
        assertTrue(player.isPlaying());
        assertEquals(0, (int) field("currentTrack"));
        // Under 100 ms means play restarted from the beginning rather than resuming near 1500 ms.
        assertTrue(player.getCurrentPosition() < 100);
        assertPanel(View.VISIBLE);
    }

    @Test
    public void nextAndPreviousWrapAndRestartTheCount() throws Exception {
        launch();
        idle(TRACK_MS + 500);
        // Half a second past one track length the repeat has begun, so with no limit the count
        // reads 2.
        assertEquals("Count: 2", text(R.id.tvCT));
        tap(R.id.btnPrev);
        idle(200);
        // Previous from track 0 wraps to 6, the last of seven tracks, and the count starts again
        // at 1.
        assertEquals(6, (int) field("currentTrack"));
        assertEquals("ॐ मंत्र", text(R.id.tvST));
        assertEquals("ॐ", text(R.id.tvSL));
        assertEquals("Count: 1", text(R.id.tvCT));
        tap(R.id.btnNxt);
        // From 6, two taps wrap through 0 to 1.
        tap(R.id.btnNxt);
        idle(200);
        assertEquals(1, (int) field("currentTrack"));
        assertEquals("सभी बाधाओं को हटाने के लिए मंत्र", text(R.id.tvST));
        tap(R.id.btnPrev);
        idle(200);
        // Back on track 0, whose title the stop test also expects.
        assertEquals("भगवान विष्णु को प्रसन्न करने का मंत्र", text(R.id.tvST));
    }

    @Test
    public void stopSilencesTheChantAndHidesThePanel() throws Exception {
        launch();
        tap(R.id.btnNxt);
        idle(TRACK_MS + 500);
        tap(R.id.btnStop);
        MediaPlayer player = field("mainPlayer");
        assertFalse(player.isPlaying());
        assertPanel(View.INVISIBLE);
        // Stop after a repeat on track 1 returns to track 0.
        assertEquals(0, (int) field("currentTrack"));
        assertEquals("भगवान विष्णु को प्रसन्न करने का मंत्र", text(R.id.tvST));
        assertEquals(R.drawable.btn_play, background(R.id.btnPlay));
        tap(R.id.btnPlay);
        idle(1100);
        assertEquals("Count: 1", text(R.id.tvCT));
        // A fresh play shows count 1 and one second after 1100 ms, so stop cleared both.
        assertEquals("00:01", text(R.id.tvTT));
    }

    @Test
    public void homeShowsTheLauncherWhileTheChantPlays() throws Exception {
        launch();
        tap(R.id.btnMini);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The home screen opens while the chant keeps playing.
        assertTrue(playing("mainPlayer"));
    }

    @Test
    public void infiniteRepeatCountsPlaysAndCarriesTheTimeOver() throws Exception {
        launch();
        // Two full plays plus 1.5 s: 9500 ms, shown as 00:09 and count 3, so the time adds up over
        // repeats instead of restarting with each.
        idle(2 * TRACK_MS + 1500);
        assertEquals("Count: 3", text(R.id.tvCT));
        assertEquals("00:09", text(R.id.tvTT));
        assertTrue(playing("mainPlayer"));
    }

    @Test
    public void limitedRepeatShowsTheLimitAndEndsAfterIt() throws Exception {
        launch();
        Menus.openSettings(this);
        // The limit is picked while the settings dialog stays open; Done is not needed for it to
        // apply.
        Menus.choose(R.id.rpl, "11 times");
        tap(R.id.btnNxt);
        idle(TRACK_MS + 1500);
        assertEquals("Count: 2 / 11", text(R.id.tvCT));
        // With a limit, the time shows the total as well: 11 plays of 4 s give 00:44.
        assertTrue(text(R.id.tvTT).matches("00:0\\d / 00:44"));
        // Ten more track lengths pass the end of the eleventh play, so the run has ended.
        idle(10 * TRACK_MS);
        assertPanel(View.INVISIBLE);
        assertEquals(R.drawable.btn_play, background(R.id.btnPlay));
        assertFalse(playing("mainPlayer"));
        tap(R.id.btnPlay);
        idle(200);
        // Play after a finished limited run starts again from track 0.
        assertEquals(0, (int) field("currentTrack"));
        assertEquals("भगवान विष्णु को प्रसन्न करने का मंत्र", text(R.id.tvST));
    }

    @Test
    public void settingsAfterAFinishedLimitedRunKeepTheTrackThatPlays() throws Exception {
        // 1 s tracks, so 11 plays end inside the 12 s wait.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch();
        Menus.chooseSetting(this, R.id.rpl, "11 times");
        tap(R.id.btnNxt);
        idle(12000);
        // Done after the finished run must not change the track, so next moves to 1 and reopening
        // settings leaves it there.
        Menus.openSettings(this).findViewById(R.id.btndone).performClick();
        tap(R.id.btnNxt);
        Menus.openSettings(this);
        assertEquals(1, (int) field("currentTrack"));
    }

    @Test
    public void countKeepsPaceWithThePlaysOverManyRepeats() throws Exception {
        // 3 s tracks: each 9 s wait adds three plays, so the count reads 4, 7, 10, 13 and 16,
        // showing no drift.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        launch();
        Menus.chooseSetting(this, R.id.rpl, "28 times");
        for (int count = 4; count <= 16; count += 3) {
            idle(9000);
            assertEquals("Count: " + count + " / 28", text(R.id.tvCT));
        }
    }

    @Test
    public void timeShowsHoursOnlyFromAnHourOn() {
        TimeFormatter formatter = new TimeFormatter();
        // Both sides of the hour: 3599999 ms truncates to 59:59, and 3600000 switches to h:mm:ss.
        assertEquals("01:42", formatter.formatTime(102000));
        assertEquals("59:59", formatter.formatTime(3599999));
        assertEquals("1:00:00", formatter.formatTime(3600000));
        assertEquals("1:02:05", formatter.formatTime(3725000));
    }
}
