/*
 * Opens MPA's dialogs the way a user does and waits on the main looper after each step for the
 * activity's delayed reaction. Every helper returns or acts on the newest dialog, so callers
 * depend on each step opening at most one new dialog.
 */
package com.lanvara.lordvishnumantra;

import android.app.Dialog;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowDialog;

/** Reaches MPA's dialogs as a user does: a tap on the wallpaper, then a menu button. */
final class Menus {
    private Menus() {}

    static Dialog latest() {
        // The newest dialog shown since Robolectric last reset, or null if none was shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the wallpaper once the debounce allows it and waits for the menu. */
    static Dialog openMenu(AppHost host) {
        // 1100 ms covers the wallpaper tap debounce after launch or after a previous tap.
        AppHost.idle(1100);
        host.tap(R.id.ivWallMP);
        // 100 ms lets the interstitial close and the menu appear.
        AppHost.idle(100);
        return latest();
    }

    /** Opens the menu and taps one of its buttons; returns the dialog shown afterwards. */
    static Dialog fromMenu(AppHost host, int button) {
        openMenu(host).findViewById(button).performClick();
        // Gives the tapped button's dialog the same 100 ms to appear.
        AppHost.idle(100);
        return latest();
    }

    static Dialog openSettings(AppHost host) {
        return fromMenu(host, R.id.btnset);
    }

    /** Chooses a background sound in the settings and closes them with Done. */
    static void chooseBackground(AppHost host, String label) {
        chooseSetting(host, R.id.bgm, label);
    }

    /** Picks an entry in one of the settings' spinners and closes them with Done. */
    static void chooseSetting(AppHost host, int spinnerId, String label) {
        openSettings(host);
        choose(spinnerId, label);
        // latest() is still the settings dialog, since choosing an entry opens no new dialog.
        latest().findViewById(R.id.btndone).performClick();
    }

    /** Picks the entry with this label in a spinner of the dialog now shown. */
    static void choose(int spinnerId, String label) {
        Spinner spinner = latest().findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches on the adapter item's toString; with duplicate labels the last match wins,
            // and an unknown label leaves the selection unchanged.
            if (label.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        // The activity's reaction to the new selection is checked only after 100 ms of looper
        // time.
        AppHost.idle(100);
    }
}
