/*
 * Launches the app with or without an active network and checks the ad views the activity puts in
 * place. Online, the banner container holds an AdView, the interstitial runs before the menu, and
 * the native ad slot in the wallpaper question is filled with a bound NativeAdView. Offline, the
 * interstitial is skipped and the native slot is hidden and empty. Every check runs only after the
 * looper has been advanced far enough for the activity's delayed steps.
 */
package com.lanvara.lordvishnumantra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Banner, interstitial and native ad through the ad stand-in, online and offline. */
public class AdsTest extends AppHost {
    @Test
    public void onlineTheSetAsDialogShowsABoundNativeAd() throws Exception {
        launch();
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        // Going through the menu passes the interstitial first, so MA.adShown is already true when
        // the wallpaper question comes back.
        FrameLayout slot = Menus.fromMenu(this, R.id.btnswall).findViewById(R.id.fl_adplaceholder);
        assertTrue(MA.adShown);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The native ad view is taken from the slot only after another 100 ms of looper time.
        idle(100);
        NativeAdView ad = (NativeAdView) slot.getChildAt(0);
        assertSame(ad.findViewById(R.id.ad_headline), ad.getHeadlineView());
        // Parts the loaded ad does not fill are hidden: INVISIBLE keeps their space, while the
        // icon is GONE and gives its space up.
        assertEquals(View.INVISIBLE, ad.getBodyView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getCallToActionView().getVisibility());
        assertEquals(View.GONE, ad.getIconView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getStarRatingView().getVisibility());
        assertEquals(View.INVISIBLE, ad.getAdvertiserView().getVisibility());
    }

    @Test
    public void offlineNoAdIsLoadedAndTheNativeSlotIsHidden() throws Exception {
        // Clearing the active network before launch makes the app start offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        // 1100 ms waits out the wallpaper tap debounce; the steps of Menus.openMenu are done by
        // hand here so the menu itself can be checked.
        idle(1100);
        tap(R.id.ivWallMP);
        Dialog menu = Menus.latest();
        assertTrue(menu.isShowing());
        // Offline no interstitial runs, so the flag stays false even though the menu opened.
        assertFalse(MA.adShown);
        menu.findViewById(R.id.btnswall).performClick();
        idle(100);
        FrameLayout slot = Menus.latest().findViewById(R.id.fl_adplaceholder);
        // GONE and no children: the slot neither keeps space nor holds a view.
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
    }
}
