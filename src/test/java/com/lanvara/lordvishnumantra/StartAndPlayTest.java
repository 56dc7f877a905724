/*
 * Launches the app through AppHost and checks the state it starts in. The mainPlayer field must be
 * playing the track MA.savedTrack gives, and the play button must show the pause image. After
 * idle(1500), the panel texts and views must be set and shown, and notification 1 must resist
 * clearing and lead back to MPA. The ad container must hold a banner.
 */
package com.lanvara.lordvishnumantra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class StartAndPlayTest extends AppHost {
    @Test
    public void openingTheAppPlaysTheSavedTrackWithItsPanelAndNotification() throws Exception {
        launch();
        MediaPlayer player = field("mainPlayer");
        assertTrue(player.isPlaying());
        assertEquals(MA.savedTrack, (int) field("currentTrack"));
        assertEquals(R.drawable.btn_pause, background(R.id.btnPlay));

        idle(1500);
        assertEquals("भगवान विष्णु को प्रसन्न करने का मंत्र", text(R.id.tvST));
        assertEquals("ॐ नमोः नारायणाय। ॐ नमोः भगवते वासुदेवाय॥", text(R.id.tvSL));
        assertEquals("Count: 1", text(R.id.tvCT));
        assertEquals("00:01", text(R.id.tvTT));
        for (int id : new int[] {R.id.tvST, R.id.tvSL, R.id.tvCT, R.id.tvTT, R.id.btnMini, R.id.btnStop})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(1);
        // Masking keeps only the FLAG_NO_CLEAR bit, so other flags set on the notification do not
        // change the comparison.
        assertEquals(Notification.FLAG_NO_CLEAR, n.flags & Notification.FLAG_NO_CLEAR);
        // shadowOf on the content PendingIntent returns the Intent it wraps; its component must
        // name MPA for a tap to reopen that class.
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MPA.class.getName(), back.getComponent().getClassName());

        FrameLayout ads = activity.findViewById(R.id.ad_view_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
