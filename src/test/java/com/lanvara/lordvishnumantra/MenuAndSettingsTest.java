/*
 * Checks the menu opened by tapping the wallpaper and the settings dialog reached from it. The
 * menu test follows the interstitial on the first tap, the one-dialog rule while the menu shows,
 * and how cancel resumes the chant and slideshow. The settings test changes each spinner, checks
 * the effect at once, then checks what pause stores and what resume loads back.
 */
package com.lanvara.lordvishnumantra;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The menu behind the wallpaper and the settings dialog. */
public class MenuAndSettingsTest extends AppHost {
    @Test
    public void wallpaperTapOpensTheMenuAfterTheInterstitialOnceAndCancelRestores() throws Exception {
        launch();
        // Waits out the wallpaper tap debounce after launch.
        idle(1100);
        tap(R.id.ivWallMP);
        // No dialog yet: the first tap shows the interstitial and pauses the chant, and the menu
        // appears about 100 ms later.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(playing("mainPlayer"));
        idle(100);
        Dialog menu = Menus.latest();
        assertTrue(menu.isShowing());
        assertNotNull(menu.findViewById(R.id.btnswall));
        // A second tap while the menu shows must not open another dialog.
        tap(R.id.ivWallMP);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        int slide = background(R.id.ivWallMP);
        // Two full 5 s intervals pass with the slide unchanged, so the slideshow stands still
        // behind the menu.
        idle(10000);
        assertEquals(slide, background(R.id.ivWallMP));
        menu.findViewById(R.id.btncan).performClick();
        assertFalse(menu.isShowing());
        // Cancel resumes the chant, and the slideshow moves again within one interval.
        assertTrue(playing("mainPlayer"));
        idle(5000);
        assertNotEquals(slide, background(R.id.ivWallMP));

        // The interstitial ran only once, so this tap opens a fresh menu at once, with no idle.
        tap(R.id.ivWallMP);
        assertNotSame(menu, Menus.latest());
        assertTrue(Menus.latest().isShowing());
    }

    @Test
    public void settingsTakeEffectAtOnceAndAreSavedAndLoaded() throws Exception {
        launch();
        Dialog settings = Menus.openSettings(this);
        int[] spinners = {R.id.bgm, R.id.trs, R.id.rpl, R.id.sl};
        // Defaults on a first launch: every spinner at position 0 except sl at 1.
        int[] stored = {0, 0, 0, 1};
        for (int i = 0; i < 4; i++)
            assertEquals(stored[i], ((Spinner) settings.findViewById(spinners[i])).getSelectedItemPosition());

        // Each background choice takes effect as soon as it is picked and stops the previous loop;
        // None silences all of them.
        Menus.choose(R.id.bgm, "Rain");
        assertTrue(playing("rainPlayer"));
        Menus.choose(R.id.bgm, "Shruti");
        assertTrue(playing("shrutiPlayer"));
        assertFalse(playing("rainPlayer"));
        Menus.choose(R.id.bgm, "None");
        assertFalse(playing("shrutiPlayer"));

        // Picking a track switches playback at once; this label is index 3.
        Menus.choose(R.id.trs, "Shri Krishna Govinda");
        assertEquals(3, (int) field("currentTrack"));
        assertTrue(playing("mainPlayer"));
        Menus.choose(R.id.rpl, "21 times");
        Menus.choose(R.id.sl, "English");
        // A limit shows the count as current / limit, starting at 1 / 21.
        assertEquals("Count: 1 / 21", text(R.id.tvCT));
        // English switches the title and verse texts at once.
        assertEquals("Mantra for will fullfillment", text(R.id.tvST));
        assertEquals("Shri Krishna Govinda Hare Murare. He Natha Narayana Vasudevaya.", text(R.id.tvSL));
        // None hides the verse but keeps its space.
        Menus.choose(R.id.sl, "None");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvSL).getVisibility());
        settings.findViewById(R.id.btndone).performClick();
        assertFalse(settings.isShowing());

        // The changed settings are expected to be stored by the time the activity pauses.
        controller.pause();
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("sr", -1));
        assertEquals(21, prefs.getInt("sSP", -1));
        assertEquals(0, prefs.getInt("sl", -1));
        assertTrue(prefs.getBoolean("isN", false));
        // commit writes synchronously, so the changed values are in place before resume reads
        // them.
        prefs.edit().putBoolean("isN", false).putBoolean("isH", true).putInt("sl", 1).commit();
        controller.resume();
        idle(200);
        // With isH set and sl 1, resume brings the title back in Hindi.
        assertEquals("इच्छा पूर्ति के लिए मंत्र", text(R.id.tvST));
    }
}
