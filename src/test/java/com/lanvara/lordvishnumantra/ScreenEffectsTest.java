/*
 * Checks the screen's visual effects and the sounds tied to them: slideshow timing and its
 * interval label, the waving lamp and flame frames, the looping bell, the bell and conch icons,
 * and the flower shower. Animations are sampled with moved(), which runs an Animation on its own
 * clock and reads the translation it produces, so the paths can be checked without drawing. Timers
 * are driven by idling the main looper.
 */
package com.lanvara.lordvishnumantra;

import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;

/** Slideshow, lamp, bell toggle, bells and conch, flower shower. */
public class ScreenEffectsTest extends AppHost {
    @Test
    public void slideshowAdvancesEveryIntervalAndWraps() throws Exception {
        launch();
        assertEquals(R.drawable.wall01, background(R.id.ivWallMP));
        idle(5000);
        assertEquals(R.drawable.wall02, background(R.id.ivWallMP));
        idle(14 * 5000);
        // 15 slides at 5 s: one step reaches wall02, and fourteen more wrap back to wall01.
        assertEquals(R.drawable.wall01, background(R.id.ivWallMP));

        // Each tap on tv_is moves to the next interval label in this order and cycles.
        String[] shown = {"10", "20", "||", "1", "3", "5"};
        for (int i = 0; i < 3; i++) {
            tap(R.id.tv_is);
            assertEquals(shown[i], text(R.id.tv_is));
        }
        // 30 s with no change shows that slides stand still at ||.
        idle(30000);
        assertEquals(R.drawable.wall01, background(R.id.ivWallMP));
        tap(R.id.tv_is);
        assertEquals("1", text(R.id.tv_is));
        idle(1000);
        // At 1 the next slide comes after one second.
        assertEquals(R.drawable.wall02, background(R.id.ivWallMP));
        for (int i = 4; i < 6; i++) {
            tap(R.id.tv_is);
            assertEquals(shown[i], text(R.id.tv_is));
        }
    }

    @Test
    public void lampWavesWithAFlickeringFlameAndTurnsOff() throws Exception {
        launch();
        tap(R.id.lamp_icon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lamp).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flame).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flame_icon).getVisibility());
        Animation wave = activity.findViewById(R.id.ll_lampflame).getAnimation();
        assertTrue(wave instanceof LampAnimation);
        float[] quarterTurn = moved(wave, 1490); // of the 6 s cycle, which starts 10 ms early
        // At a quarter turn LampAnimation gives (radius, 0), so x near 200 and y near 0 match a
        // 200 px radius.
        assertEquals(200f, quarterTurn[0], 1f);
        assertEquals(0f, quarterTurn[1], 1f);
        idle(100);
        int frame = background(R.id.flame);
        idle(100);
        // The flame moves on a frame within 100 ms while the lamp is lit.
        assertNotEquals(frame, background(R.id.flame));

        tap(R.id.lamp_icon);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lamp).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flame).getVisibility());
        // Turning the lamp off clears the wave animation and moves the flicker to the small flame
        // icon.
        assertNull(activity.findViewById(R.id.ll_lampflame).getAnimation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flame_icon).getVisibility());
        frame = background(R.id.flame_icon);
        idle(100);
        assertNotEquals(frame, background(R.id.flame_icon));
    }

    @Test
    public void bellToggleLoopsTheBellAndShowsIt() throws Exception {
        launch();
        tap(R.id.btnBell);
        MediaPlayer bell = field("bellPlayer");
        assertTrue(bell.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBell).getVisibility());
        assertEquals(R.drawable.img_s_bell_p, background(R.id.btnBell));
        idle(TRACK_MS + 500);
        // Still playing one full length later, so the bell loops.
        assertTrue(bell.isPlaying());
        tap(R.id.btnBell);
        assertFalse(bell.isPlaying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivBell).getVisibility());
        assertEquals(R.drawable.img_s_bell, background(R.id.btnBell));
    }

    @Test
    public void bellsAndConchSlideInAndSoundWhenTapped() throws Exception {
        launch();
        int[] icons = {R.id.bellicon, R.id.bellicon1, R.id.shankhicon, R.id.flowericon};
        for (int id : icons) assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        idle(2000);
        // The four icons become visible within 2 s of launch.
        for (int id : icons) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        String[] players = {"bellSoundPlayer", "bellSoundPlayer2", "conchPlayer"};
        // Each of the first three icons plays its own player; the flowers have their own test.
        for (int i = 0; i < 3; i++) {
            assertFalse(((MediaPlayer) field(players[i])).isPlaying());
            tap(icons[i]);
            assertTrue(((MediaPlayer) field(players[i])).isPlaying());
        }
    }

    View flower(int i) {
        // Resolves the ids fl0 to fl50 by name at run time, so the loops can index the flowers.
        return activity.findViewById(activity.getResources().getIdentifier("fl" + i, "id", activity.getPackageName()));
    }

    /** How far an animation has moved its view, at this many ms after its start. */
    static float[] moved(Animation anim, long at) {
        // initialize and a start time of 0 let getTransformation be sampled at an absolute time,
        // with no view running it.
        anim.initialize(1, 1, 1, 1);
        anim.setStartTime(0);
        Transformation t = new Transformation();
        anim.getTransformation(at, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Only the translation terms are read; any rotation or scale in the matrix is ignored.
        return new float[] {m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]};
    }

    /** Where a thrown flower's animation leaves it, relative to its place in the layout. */
    float[] landing(int i) {
        // Every flower is sampled at 3500 ms, taken as its landing point.
        return moved(flower(i).getAnimation(), 3500);
    }

    @Test
    public void flowersFallAlongAnArcAndClearWithTheNextImageEachThrow() throws Exception {
        launch();
        idle(2000);
        tap(R.id.flowericon);
        for (int i = 0; i <= 50; i++) {
            boolean thrown = i < 16 || i > 34 || i % 2 == 0; // the middle of the arc is thinned
            assertEquals(thrown ? View.VISIBLE : View.INVISIBLE, flower(i).getVisibility());
            // Every flower, thrown or not, carries the first flower image.
            assertEquals(R.drawable.fl01, background(flower(i)));
        }
        float[] start = landing(0), middle = landing(24), end = landing(50);
        // Flower 0 does not drop, the middle one has dropped and moved right, and the last is
        // further right but higher than the middle, so the landings form an arc.
        assertEquals(0f, start[1], 0f);
        assertTrue(middle[0] > 0 && end[0] > middle[0]);
        assertTrue(middle[1] > 0 && end[1] < middle[1]);

        tap(R.id.flowericon);
        for (int i = 0; i <= 50; i++) assertEquals(View.INVISIBLE, flower(i).getVisibility());
        // The next tap clears the shower and moves the icon on to the next image.
        assertEquals(R.drawable.fl02, background(R.id.flowericon));
        tap(R.id.flowericon);
        // The next throw uses that image for the flowers.
        assertEquals(R.drawable.fl02, background(flower(7)));
    }
}
