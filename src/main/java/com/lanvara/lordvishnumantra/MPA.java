/*
 * Loops mantra tracks with subtitles and a pass counter, cycles background images, and runs
 * tap-driven bell, conch, lamp and flower effects over optional rain or shruti loops. onCreate
 * picks a layout by screen width, creates the players, registers a call listener, wires the
 * handlers and starts the track from MA.savedTrack. progressRunnable refreshes the texts every 100
 * ms, and onCompletion replays the track until the repeat limit. A background tap opens a menu
 * whose pendingAction drives a confirm dialog that exports the track as a tone or sets a
 * wallpaper. Handler loops are removed on pause, back and destroy and reposted in onResume.
 */
package com.lanvara.lordvishnumantra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class MPA extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * Built once in onCreate and shared by the banner load and the interstitial load; loadNativeAd
     * builds its own request instead.
     */
    private AdRequest adRequest;
    /**
     * Banner created in code in onCreate and added to adContainer. The menu dialogs pause it, many
     * of their closing handlers resume it, and onDestroy destroys it.
     */
    private AdView bannerAd;
    /**
     * Holder view from the chosen layout; its children are cleared before the banner is added, so
     * only one AdView sits in it.
     */
    FrameLayout adContainer;
    /**
     * Null until the load callback fills it, and set back to null when loading fails or after the
     * ad is dismissed, so showAdThenMenu goes straight to the menu whenever it is null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Native ad currently shown in the confirm dialog; a newly loaded one destroys the previous
     * before replacing it, and onDestroy destroys the last.
     */
    private NativeAd nativeAd;
	/**
	 * Layout holding the large lamp and flame buttons; LampAnimation is applied to it as a whole
	 * while the lamp is on.
	 */
	private LinearLayout lampFlameLayout;
	/**
	 * Views bound in onCreate. bellToggleButton switches the continuous bell, lampIconButton swaps
	 * the large lamp and the small flame icon, and homeButton and stopButton show only while
	 * controlsVisible is true.
	 */
	private Button lampButton, flameButton, prevButton, nextButton, shankhButton, lampIconButton, flameIconButton, bellButton, bellButton2, homeButton, stopButton, playButton, flowerButton, bellToggleButton;
	/**
	 * bellSlideAnim and bellSlideAnim2 slide the two tap bells in, buttonOutAnim and buttonInAnim
	 * show and hide the home and stop buttons, and the tap animations play on each tap of the
	 * bells, conch and flower icons.
	 */
	private Animation bellSlideAnim, buttonInAnim, buttonOutAnim, bellTapAnim, bellSlideAnim2, shankhTapAnim, shankhFlowerAnim, bellTapAnim2;
	/**
	 * wallpaperView shows the rotating slides and also takes the tap that opens the menu;
	 * bellImage is the swinging bell shown while the continuous bell is on.
	 */
	private ImageView wallpaperView, bellImage;
	/**
	 * titleText and translationText carry the title and lyric in the chosen language, countText
	 * and timeText the pass count and elapsed time, and intervalText the slide interval in
	 * seconds, or "||" when paused.
	 */
	private TextView titleText, translationText, countText, timeText, intervalText;
	/**
	 * Elapsed-realtime stamp of the last accepted background tap, used to drop taps that arrive
	 * within 1000 ms of it.
	 */
	private long lastClickTime = 0;
    private Animation rotateAnim;
    private NotificationManager notificationManager;
    private TelephonyManager telephonyManager;
    /**
     * Read in onCreate only for smallestScreenWidthDp to choose the layout.
     */
    Configuration configuration;
	/**
	 * Posts the delayed slide-in of the bell, conch and flower icons.
	 */
	private Handler startupHandler;
	/**
	 * When true, onCompletion replays without end and the counter shows no limit; when false,
	 * playback stops after repeatLimit passes. Persisted under "isInf".
	 */
	private boolean infiniteRepeat = true;
	/**
	 * Formats millisecond positions for timeText; created in onCreate before the first playTrack,
	 * because progressRunnable uses it 100 ms later.
	 */
	private TimeFormatter timeFormatter;
	/**
	 * Recreated each time the lamp is switched on.
	 */
	private LampAnimation lampAnimation;
	/**
	 * Static, so shared by every instance in the process. currentPosition is the last sampled
	 * position of the current pass in ms, positionOffset the time credited to earlier passes, and
	 * totalPosition their sum shown in timeText.
	 */
	private static long currentPosition, positionOffset, totalPosition;
	/**
	 * One-based number of the pass now playing; onCompletion increments it, while resetCounters
	 * and showPlayerControls set it back to 1.
	 */
	private static int playCount = 1;
	/**
	 * Menu choice waiting for confirmation: 1 ringtone, 2 alarm tone, 3 contact ringtone, 4
	 * notification tone, 5 wallpaper. showSetAsDialog picks its text from it and the yes button
	 * dispatches on it.
	 */
	private static int pendingAction;
	/**
	 * Every entry must be granted before menu actions 1 to 4 open the confirm dialog; they are
	 * requested together with request code 2.
	 */
	private static final String[] requiredPermissions = {
	        Manifest.permission.WRITE_CONTACTS,
	        Manifest.permission.READ_CONTACTS,
	        Manifest.permission.WRITE_EXTERNAL_STORAGE,
	        Manifest.permission.READ_EXTERNAL_STORAGE,
	        Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * mainPlayer plays the tracks and is the only one released in stopAllPlayers; the others come
	 * from MediaPlayer.create in onCreate. rainPlayer, shrutiPlayer and bellPlayer restart
	 * themselves on completion to loop, while bellSoundPlayer, bellSoundPlayer2 and conchPlayer
	 * play once per tap.
	 */
	private MediaPlayer mainPlayer, bellSoundPlayer, bellSoundPlayer2, rainPlayer, shrutiPlayer, bellPlayer, conchPlayer;
	/**
	 * Activity-private preferences from getPreferences; savePreferences writes through prefsEditor
	 * and loadPreferences reads them back.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Fifty-one flower views, indices 0 to 50, bound to R.id.fl0 to R.id.fl50; the flower loops
	 * run with i <= 50 to match this size.
	 */
	private Button flowerButtons[]=new Button[51];
	/**
	 * Container the flowers fall across; its measured width and height set the size of the flower
	 * curve.
	 */
	private RelativeLayout flowerLayout;
	/**
	 * One animation slot per flower, replaced on every shower.
	 */
	private Animation flowerAnims[]=new Animation[51];
	/**
	 * Flower size in pixels from dimension resources, subtracted from the layout size so the
	 * flowers end inside it.
	 */
	private float flowerIconWidth, flowerIconHeight;
	/**
	 * Horizontal span and deepest drop of the flower curve, in pixels.
	 */
	private int flowerTravelX, flowerTravelY;
	/**
	 * Toggled by the flower icon: false means the next tap starts a shower, true means it clears
	 * the flowers.
	 */
	private boolean flowerAnimating = false;
	/**
	 * Flower skin from 0 to 4, choosing drawables fl01 to fl05; advanced after each shower and
	 * wrapped from 5 back to 0.
	 */
	private int flowerIndex = 0;
	/**
	 * Incremented 51 times per shower, so it is even only before the first, third, fifth and later
	 * odd-numbered showers, and only those recompute the curve size. Example: 0 before the first
	 * shower, 51 before the second (no recompute), 102 before the third.
	 */
	private int animCounter;
	/**
	 * Delay between slide changes in ms, 5000 by default; the interval label sets it to 1000,
	 * 3000, 5000, 10000 or 20000. Static, so a new instance in the same process keeps the last
	 * choice.
	 */
	private static long tickDelay = 5000L;
	/**
	 * Position in the interval cycle; 3 matches the default 5000 ms, and each tap on intervalText
	 * advances it before the value is applied.
	 */
	private int intervalStep = 3;
	/**
	 * Language flags: the language spinner leaves exactly one of subtitlesOff, hindiMode and
	 * englishMode true, and all three are persisted.
	 */
	private boolean subtitlesOff = false, hindiMode = true;
	private boolean englishMode = false;
	/**
	 * Drives progressRunnable on the main thread; stop, repeat end, back and destroy remove its
	 * callbacks.
	 */
	private final Handler progressHandler = new Handler();
	/**
	 * True while the title, lyric, counter and time texts are shown. It also decides whether
	 * mainPlayer is resumed after a call or a dialog, and the pause button clears it, so a track
	 * paused by hand stays paused.
	 */
	private boolean playerVisible = false;
	/**
	 * True while the home and stop buttons are shown; when false, the play button and a spinner
	 * choice start again from track 0.
	 */
	private boolean controlsVisible = false;
	/**
	 * True while the continuous bell loop and the swinging bell image are on; calls and dialogs
	 * resume bellPlayer only when it is true.
	 */
	private boolean bellEnabled = false;
	/**
	 * True while the large lamp animation runs; it decides which of the two flame loops is
	 * running.
	 */
	private boolean lampOn = false;
	/**
	 * Current flame frame, 0 to 6, shared by flameRunnable and flameIconRunnable.
	 */
	private int flameFrame = 0;
	/**
	 * Seven flame frames, stepped every 100 ms.
	 */
	private final int[] flameFrames = {R.drawable.f01, R.drawable.f02, R.drawable.f03, R.drawable.f04, R.drawable.f05, R.drawable.f06, R.drawable.f07};
	/**
	 * Fifteen slides, indices 0 to 14, cycled by wallpaperRunnable and used by setWallpaper.
	 */
	private final int[] wallFrames = {R.drawable.wall01, R.drawable.wall02, R.drawable.wall03, R.drawable.wall04, R.drawable.wall05, R.drawable.wall06, R.drawable.wall07, R.drawable.wall08, R.drawable.wall09, R.drawable.wall10, R.drawable.wall11, R.drawable.wall12, R.drawable.wall13, R.drawable.wall14, R.drawable.wall15};
	/**
	 * Index of the slide on screen; setWallpaper saves this same slide as the system wallpaper.
	 */
	private int wallIndex = 0;
	/**
	 * Display size in pixels, filled by setWallpaper before the slide is scaled.
	 */
	private int screenWidth=0; 
	private int screenHeight=0; 
	/**
	 * touchDialog is the tap menu, setAsDialog the confirm step, settingsDialog the spinners, and
	 * permissionDeniedDialog the prompt after a permanent denial.
	 */
	private Dialog setAsDialog, touchDialog, settingsDialog, permissionDeniedDialog;
	/**
	 * Seven tracks. An index here also selects trackTitles, hindiTitles, englishLyrics and
	 * hindiLyrics, so all five arrays must keep the same order and length.
	 */
	private final int[] trackRes = {R.raw.track1, R.raw.track2, R.raw.track3,
            R.raw.track4, R.raw.track5, R.raw.track6, R.raw.om_chant};
	/**
	 * English titles; besides display text, they name the exported tone file as the title plus
	 * ".mp3".
	 */
	private final String[] trackTitles = {
		    "Mantra to please Lord Vishnu",
		    "Mantra for removal of obstacles",
		    "Mantra for amenities & property",
		    "Mantra for will fullfillment",
		    "Vishnu Gayatri Mantra",
		    "Guru Stotram",
		    "Om Chants"
		};

	/**
	 * Hindi titles shown when hindiMode is true, in the same order as trackRes.
	 */
	private final String[] hindiTitles = {
		    "भगवान विष्णु को प्रसन्न करने का मंत्र",
		    "सभी बाधाओं को हटाने के लिए मंत्र",
		    "सुख-संपत्ति के लिए मंत्र",
		    "इच्छा पूर्ति के लिए मंत्र",
		    "विष्णु गायत्री मंत्र",
		    "गुरु स्तोत्रम्",
		    "ॐ मंत्र"
		};
	/**
	 * English transliterated lyrics shown when englishMode is true.
	 */
	private final String[] englishLyrics = {
		    "Om Namoh Narayanaya. Om Namoh Bhagavate Vasudevaya.",
		    "Shuklambaradharam Vishnum Shashivarnam Chaturbhujam Prasannavadanam Dhyaayet Sarvavighnopashantaye.",
		    "Santa Karama Bhujanga Sayanama Padma Nabham Sureshama." + " Visvadharam Gagana Sadrusham Megha Varnam Subhangam." + " Lakshmi Kantam Kamala Nayanam Yogibhir Dhyana Gamyam." + " Vande Vishnum Bhava Bhaya Haram Sarvvalokai Kanatham.",
		    "Shri Krishna Govinda Hare Murare." + " He Natha Narayana Vasudevaya.",
		    "Om Narayanaya Vidmahe Vasudevaya Dheemahi Tanno Vishnu Prachodayat.",
		    "Gurur Brahmaa Gurur Vishnu Gurur Devo Maheshwarah" + " Guruh Saakshaata Parabrahma Tasmai Shri Guruve Namah.",
		    "Aum"
		};
	/**
	 * Hindi lyrics shown when hindiMode is true.
	 */
	private final String[] hindiLyrics = {
		    "ॐ नमोः नारायणाय। ॐ नमोः भगवते वासुदेवाय॥",
		    "शुक्लाम्बरधरं विष्णुं शशिवर्णं चतुर्भुजम्। प्रसन्नवदनं ध्यायेत् सर्वविघ्नोपशान्तये॥",
		    "शांता कारम भुजङ्ग शयनम पद्म नाभं सुरेशम। विश्वधारंगगनसदृशम्मेघवर्णं शुभांगम। लक्ष्मी कान्तं कमल नयनम योगिभिर्ध्यानगमयम। वन्दे विष्णुम्भवभयहरं सर्व्वलोकैकनाथम॥",
		    "श्रीकृष्ण गोविन्द हरे मुरारे। हे नाथ नारायण वासुदेवाय॥",
		    "ऊँ नारायणाय विद्महे वासुदेवाय धीमहि तन्नो विष्णु प्रचोदयात्॥",
		    "गुरुर्ब्रम्हा गुरुर्विष्णू गुरुर्देवो महेश्वरः गुरुः साशाक्षात् परब्रम्हा तस्मै श्री गुरुवे नमः॥",
		    "ॐ"
		};
	/**
	 * Index into trackRes of the loaded track. playTrack does not set it, so each caller in this
	 * class assigns it itself.
	 */
	private int currentTrack = 0;
	/**
	 * Static copy of the track index. It presets the track spinner and is read by markTrackPlayed;
	 * the handlers keep it equal to currentTrack, and stop sets it to 0.
	 */
	private static int trackIndex;
	/**
	 * repeatLimited is true while a counted repeat option is active. Each canRepeatN is false only
	 * for the active counted option, so choosing that option again from the spinner keeps the
	 * counters instead of resetting them.
	 */
	private boolean repeatLimited = false, canRepeat11 = true, canRepeat21 = true, canRepeat28 = true, canRepeat51 = true, canRepeat108 = true;
	/**
	 * Repeat spinner position from 0 to 5 (∞, 11, 21, 28, 51, 108), persisted under "sr".
	 */
	private static int repeatIndex;
	/**
	 * Ambient sound: 0 none, 1 rain, 2 shruti. Persisted under "sm" and checked each time audio is
	 * resumed.
	 */
	private static int bgmIndex;
	/**
	 * The trackNEnabled flags: the markTrackNPlayed methods set false only for the track just
	 * marked, so a spinner pick of that same track is ignored while any other restarts playback.
	 * Track 0 starts disabled.
	 */
	private boolean track0Enabled = false;
	/**
	 * Language spinner position: 0 None, 1 Hindi, 2 English; Hindi is the default.
	 */
	private static int languageIndex = 1;
	private boolean track1Enabled = true;
	private boolean track2Enabled = true;
	private boolean track3Enabled = true;
	private boolean track4Enabled = true;
	private boolean track5Enabled = true;
	private boolean track6Enabled = true;
	/**
	 * Number of passes in counted mode, also multiplied by the duration for the planned total;
	 * persisted under "sSP".
	 */
	private static int repeatLimit = 11;
    /**
     * Listens to call state: ringing and off-hook pause the looping players, and idle resumes only
     * those whose flags say they were in use.
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener()
    {
       @Override
       public void onCallStateChanged(int state, String incomingNumber)
       {
           try
           {
               if (state == TelephonyManager.CALL_STATE_RINGING)
               {
            	   // Pauses rather than stops, so the players can simply start again from the same
            	   // position once the call ends.
            	   pauseAllPlayers();
               }

               else if (state == TelephonyManager.CALL_STATE_IDLE)
               {
                   if (playerVisible && mainPlayer != null)
                       mainPlayer.start();

                   // Ambient resume rule, repeated in the dialog handlers: bgmIndex 1 with a rain
                   // player starts rain, bgmIndex 2 with a shruti player starts shruti, and 0
                   // starts nothing.
                   if (bgmIndex != 0)
                   {
                       if (bgmIndex != 1 || rainPlayer == null)
                       {
                           if (bgmIndex == 2 && shrutiPlayer != null)
                               shrutiPlayer.start();
                       }
                       else
                           rainPlayer.start();

                   }

                   // The continuous bell restarts only when the toggle left it on.
                   if (bellEnabled && bellPlayer != null)
                       bellPlayer.start();

               }

               else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
               {
            	   pauseAllPlayers();
               }

               super.onCallStateChanged(state, incomingNumber);
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }

       }

    };
    private final Handler flameHandler = new Handler();
    /**
     * Steps the large lamp flame every 100 ms and reposts itself, so it runs until its callbacks
     * are removed in the lamp-off branch, onPause, onBackPressed or onDestroy.
     */
    private final Runnable flameRunnable = new Runnable() {
        public void run() {
            try {
                // Both flame loops step the same flameFrame; only one is posted at a time. The
                // frame wraps from 6 to 0, which keeps the index inside flameFrames.
                if (flameFrame < 7) {
                    flameFrame++;
                    if (flameFrame == 7) {
                        flameFrame = 0;
                    }
                    flameButton.setBackgroundResource(flameFrames[flameFrame]);
                }
                // The repost happens on every run, outside the frame check.
                flameHandler.postDelayed(flameRunnable, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final Handler flameIconHandler = new Handler();
    /**
     * Same flame stepping for the small icon while the lamp is off; lampOn decides which of the
     * two loops onResume and the lamp toggle post.
     */
    private final Runnable flameIconRunnable = new Runnable() {
        public void run() {
            try {
                if (flameFrame < 7) {
                    flameFrame++;
                    if (flameFrame == 7) {
                        flameFrame = 0;
                    }
                    flameIconButton.setBackgroundResource(flameFrames[flameFrame]);
                }
                flameIconHandler.postDelayed(flameIconRunnable, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final Handler wallpaperHandler = new Handler();
    /**
     * Advances the slide and reposts itself after tickDelay, which is read on each run, so a new
     * interval applies from the next change.
     */
    private final Runnable wallpaperRunnable = new Runnable() {
        public void run() {
            try {
                // Example: wallIndex 14 becomes 15, is wrapped to 0, and wall01 shows; the index
                // stays inside the fifteen frames.
                if (wallIndex < 15) {
                    wallIndex++;
                    if (wallIndex == 15) {
                        wallIndex = 0;
                    }
                    wallpaperView.setBackgroundResource(wallFrames[wallIndex]);
                }
                wallpaperHandler.postDelayed(wallpaperRunnable, tickDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Refreshes the subtitle texts, pass count and elapsed time every 100 ms while a track plays;
     * scheduleProgressUpdate starts it, and the stop and repeat-end paths remove it.
     */
    private final Runnable progressRunnable = new Runnable() {
        public void run() {

            // hindiMode is checked first, then englishMode; with subtitles off only the title
            // changes, since the lyric view is hidden.
            if (hindiMode) {
                titleText.setText(hindiTitles[currentTrack]);
                translationText.setText(hindiLyrics[currentTrack]);
            }
            else if (englishMode) {
                titleText.setText(trackTitles[currentTrack]);
                translationText.setText(englishLyrics[currentTrack]);
            }
            else {
                if (subtitlesOff) {
                    titleText.setText(trackTitles[currentTrack]);
                }
            }

            long duration = mainPlayer.getDuration();
            // Planned total for counted mode: a 30000 ms track with repeatLimit 11 gives 330000
            // ms. It is computed but not shown in infinite mode.
            long plannedTotal = duration * repeatLimit;

            currentPosition = mainPlayer.getCurrentPosition();
            // Elapsed time across passes, with earlier passes credited into positionOffset by
            // onCompletion. Example: a first pass last sampled at 29900 ms gives positionOffset
            // 29900 on the second pass, and 12000 ms into it timeText shows 41900 ms.
            totalPosition = positionOffset + currentPosition;

            // Infinite mode shows the count and time alone; counted mode appends the limit and the
            // planned total, for example "Count: 3 / 11".
            if (infiniteRepeat) {
                countText.setText("Count: " + playCount);
                timeText.setText(timeFormatter.formatTime(totalPosition));
            } else {
                countText.setText("Count: " + playCount + " / " + repeatLimit);
                timeText.setText(timeFormatter.formatTime(totalPosition) + " / " + timeFormatter.formatTime(plannedTotal));
            }
            // Reposts itself through this, so only removeCallbacks ends the loop.
            progressHandler.postDelayed(this, 100);
        }
    };

    /**
     * Disables re-selection of the track at trackIndex, using the static index rather than
     * currentTrack. The previous and next handlers update trackIndex first, so both name the new
     * track. Values outside 0 to 6 change nothing.
     */
    private void markTrackPlayed() {
        try {
            if (trackIndex == 0) {
                markTrack0Played();
            } else if (trackIndex == 1) {
                markTrack1Played();
            } else if (trackIndex == 2) {
                markTrack2Played();
            } else if (trackIndex == 3) {
                markTrack3Played();
            } else if (trackIndex == 4) {
                markTrack4Played();
            } else if (trackIndex == 5) {
                markTrack5Played();
            } else if (trackIndex == 6) {
                markTrack6Played();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Saves the slide now on screen as the system wallpaper, scaled to the display size. A failure
     * is only logged, and the success toast shows only if setBitmap returns normally.
     */
    private void setWallpaper() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            
            Display display = getWindowManager().getDefaultDisplay();
           
            Point size = new Point();
            
             
                try {
                    // Fills screenWidth and screenHeight; if this throws, they keep their previous
                    // values, which are 0 on the first call.
                    display.getSize(size);
                    screenWidth = size.x;
                    screenHeight = size.y;
                } catch (Exception e) {
                    e.printStackTrace();
                }
          
           
            // Decodes the slide at wallIndex, which stays unchanged while the dialogs are open
            // because the menu stopped the slide loop.
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), wallFrames[wallIndex]);
         
            // Stretches to the exact screen pixels, so the image aspect ratio is not kept; a width
            // or height of 0 makes createScaledBitmap throw, and the outer catch logs it.
            Bitmap wallpaperBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, screenHeight, true);

            // Asks for a wallpaper exactly one screen in size before setting it.
            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);

            try {
                wallpaperManager.setBitmap(wallpaperBitmap);
                Toast.makeText(this, "Wallpaper has been set successfully.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the full-screen tap menu. It cannot be cancelled by back or an outside touch, so each
     * button must close it and restore what the menu paused.
     */
    private void showMainMenu() {
        touchDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        touchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        touchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        touchDialog.setContentView(R.layout.dlg_touch);
        touchDialog.setTitle("");
        touchDialog.setCanceledOnTouchOutside(false);
        touchDialog.setCancelable(false);
        touchDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        touchDialog.show();
        
        // Half a second after the menu appears, the slide loop stops and the banner pauses; the
        // buttons restart them as they close.
        new Handler().postDelayed(new Runnable() {
     	   public void run() {
     		  cancelWallpaperChange();
	           	if (bannerAd != null) {
	            	bannerAd.pause();
	           	}
		    }
		}, 500);
        
        // Settings: closes the menu, resumes the sounds in use and opens the settings dialog,
        // whose Done button restarts the slides and the banner.
        Button btnSet = (Button) touchDialog.findViewById(R.id.btnset);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	touchDialog.dismiss();
                    if (bgmIndex != 0)
                    {
                        if (bgmIndex != 1 || rainPlayer == null)
                        {
                            if (bgmIndex == 2 && shrutiPlayer != null)
                            {
                                shrutiPlayer.start();
                            }
                        }
                        else
                        {
                            rainPlayer.start();
                        }
                    }
                    if (playerVisible && mainPlayer != null) {
                        mainPlayer.start();
                    }
                    if (bellEnabled && bellPlayer != null) {
                        bellPlayer.start();
                    }
                    showSettingsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Ringtone: records the action and, from Android 6.0, gates it behind the runtime
        // permissions and then the write-settings grant. Each gate returns early, so after
        // granting, the user taps again to reach the confirm dialog.
        Button btnSrt = (Button) touchDialog.findViewById(R.id.btnsrt);
        btnSrt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	pendingAction = 1;
                	// The runtime request ends in onRequestPermissionsResult with code 2, which
                	// opens the write-settings screen when everything was granted.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	            if (!hasPermissions(MPA.this, requiredPermissions)) {
        	            	ActivityCompat.requestPermissions(MPA.this,requiredPermissions,2);
        	            	return;
        	            }
        	            // Writing the default tone needs the system-settings grant; the settings
        	            // screen returns with request code 3.
        	            if (!Settings.System.canWrite(MPA.this)) { 
        	            	requestWriteSettings();
        	            	return; 
        	            }
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
        	        else {
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Alarm tone: same permission gates as the ringtone, with pendingAction 2.
        Button btnAl = (Button) touchDialog.findViewById(R.id.btnal);
        btnAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	pendingAction = 2;
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	            if (!hasPermissions(MPA.this, requiredPermissions)) {
        	            	ActivityCompat.requestPermissions(MPA.this,requiredPermissions,2);
        	            	return;
        	            }
        	            if (!Settings.System.canWrite(MPA.this)) { 
        	            	requestWriteSettings();
        	            	return; 
        	            }
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
        	        else {
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
                	
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Contact ringtone: same gates, with pendingAction 3; the confirm step then opens the
        // contact picker.
        Button btnCnt = (Button) touchDialog.findViewById(R.id.btncr);
        btnCnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	pendingAction = 3;
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	            if (!hasPermissions(MPA.this, requiredPermissions)) {
        	            	ActivityCompat.requestPermissions(MPA.this,requiredPermissions,2);
        	            	return;
        	            }
        	            if (!Settings.System.canWrite(MPA.this)) { 
        	            	requestWriteSettings();
        	            	return; 
        	            }
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
        	        else {
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Notification tone: same gates, with pendingAction 4.
        Button btnNt = (Button) touchDialog.findViewById(R.id.btnnt);
        btnNt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	pendingAction = 4;
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	            if (!hasPermissions(MPA.this, requiredPermissions)) {
        	            	ActivityCompat.requestPermissions(MPA.this,requiredPermissions,2);
        	            	return;
        	            }
        	            if (!Settings.System.canWrite(MPA.this)) { 
        	            	requestWriteSettings();
        	            	return; 
        	            }
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
        	        else {
        	            touchDialog.dismiss();
        	            showSetAsDialog();
        	        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Wallpaper: no runtime gate here, so the confirm dialog opens directly.
        Button btnSwall = (Button) touchDialog.findViewById(R.id.btnswall);
        btnSwall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	pendingAction = 5;
                	touchDialog.dismiss();
                    showSetAsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Cancel: restores the sounds in use, restarts the slide loop and resumes the banner
        // paused when the menu opened.
        Button btncancel = (Button) touchDialog.findViewById(R.id.btncan);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	touchDialog.dismiss();
                    if (bgmIndex != 0)
                    {
                        if (bgmIndex != 1 || rainPlayer == null)
                        {
                            if (bgmIndex == 2 && shrutiPlayer != null)
                            {
                                shrutiPlayer.start();
                            }
                        }
                        else
                        {
                            rainPlayer.start();
                        }
                    }
                    if (playerVisible && mainPlayer != null) {
                        mainPlayer.start();
                    }
                    if (bellEnabled && bellPlayer != null) {
                        bellPlayer.start();
                    }
                    scheduleWallpaperChange();
                    if (bannerAd != null) {
						bannerAd.resume();
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Returns an anchored adaptive banner size as wide as the screen in dp. Example: 1080 pixels
     * at density 2.625 gives an ad width of 411 dp.
     */
    private AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // The cast truncates, so a fractional dp width rounds down.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    
    /**
     * Opens the system screen that lets this package write system settings, only when that is not
     * already granted. The result comes back to onActivityResult with code 3, and the toast names
     * the app so the user can find the switch.
     */
    private void requestWriteSettings() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (!Settings.System.canWrite(this)) {
	        	Toast.makeText(this, "Please enable this permission for " + getApplicationInfo().loadLabel(getPackageManager()).toString() , Toast.LENGTH_LONG).show();
	            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
	            intent.setData(Uri.parse("package:" + getPackageName()));
	            startActivityForResult(intent, 3);
	        }
	    }
    }
    /**
     * Returns false at the first permission not granted, and true when all are granted, including
     * for an empty list.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * True only when an active network exists and reports connected; a missing connectivity
     * service also counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }
        return false;
    }
	/**
	 * Builds the confirm dialog for pendingAction: its text comes from the matching string
	 * resource, a native ad is shown only when online, and the yes button performs the action. The
	 * banner is paused first and the closing paths resume it.
	 */
	private void showSetAsDialog() {
		try {
			if (bannerAd != null) {
		       	bannerAd.pause();
			}
	        setAsDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
	        setAsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setAsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        setAsDialog.setContentView(R.layout.dlg_set_as);
	        setAsDialog.setTitle("");
	        setAsDialog.setCanceledOnTouchOutside(false);
	        setAsDialog.setCancelable(false);
	        setAsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	        setAsDialog.show();
	        // Assigned before loadNativeAd because the load callback adds the ad view to this
	        // container.
	        nativeAdContainer = (FrameLayout) setAsDialog.findViewById(R.id.fl_adplaceholder);
	        if (isNetworkAvailable()) {
                nativeAdContainer.setVisibility(View.VISIBLE);
                loadNativeAd();
            } else {
            	nativeAdContainer.setVisibility(View.GONE);
            }
	        TextView textView = (TextView) setAsDialog.findViewById(R.id.tvSetAs);
	        // Values other than 1 to 5 leave the text from the layout; only the alarm text is
	        // aligned to the start.
	        if (pendingAction == 1) {
	            textView.setText(getResources().getString(R.string.set_as_ttl));
	        }
	        else if (pendingAction == 2) {
	        	textView.setGravity(Gravity.START);
	            textView.setText(getResources().getString(R.string.set_as_ttl2));
	        }
	        else if (pendingAction == 3) {
	            textView.setText(getResources().getString(R.string.set_as_ttl3));
	        }
	        else if (pendingAction == 4) {
	            textView.setText(getResources().getString(R.string.set_as_ttl4));
	        }
	        else {
	            if (pendingAction == 5) {
	                textView.setText(getResources().getString(R.string.set_as_ttl5));
	            }
	        }
	        // No: closes without acting and restores the slides, banner and sounds.
	        Button btnno = (Button) setAsDialog.findViewById(R.id.btnno);
	        btnno.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                	setAsDialog.dismiss();
	                    scheduleWallpaperChange();
	                    if (bannerAd != null) {
	    					bannerAd.resume();
	    				}
	                    if (bgmIndex != 0)
	                    {
	                        if (bgmIndex != 1 || rainPlayer == null)
	                        {
	                            if (bgmIndex == 2 && shrutiPlayer != null)
	                            {
	                                shrutiPlayer.start();
	                            }
	                        }
	                        else
	                        {
	                            rainPlayer.start();
	                        }
	                    }
	                    if (playerVisible && mainPlayer != null) {
	                        mainPlayer.start();
	                    }
	                    if (bellEnabled && bellPlayer != null) {
	                        bellPlayer.start();
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        Button btnyes = (Button) setAsDialog.findViewById(R.id.btnyes);
	        // Yes: performs the chosen action with the current track. Every branch except the
	        // contact picker closes the dialog and resumes the sounds at once, while the contact
	        // branch waits for onActivityResult.
	        btnyes.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                    if (pendingAction == 1) {
	                        // Copies the current track into the ringtone collection and makes it
	                        // the default; the toast shows only on a true result.
	                        boolean resultRing = setRingtone(trackRes[currentTrack]);
	                        if(resultRing) Toast.makeText(getApplicationContext(), "Ringtone has been set!", Toast.LENGTH_SHORT).show();
	                        setAsDialog.dismiss();
	                        scheduleWallpaperChange();
	                        if (bannerAd != null) {
		    					bannerAd.resume();
		    				}
	                        if (bgmIndex != 0)
	                        {
	                            if (bgmIndex != 1 || rainPlayer == null)
	                            {
	                                if (bgmIndex == 2 && shrutiPlayer != null)
	                                {
	                                    shrutiPlayer.start();
	                                }
	                            }
	                            else
	                            {
	                                rainPlayer.start();
	                            }
	                        }
	                        if (playerVisible && mainPlayer != null) {
	                            mainPlayer.start();
	                        }
	                        if (bellEnabled && bellPlayer != null) {
	                            bellPlayer.start();
	                        }
	                    }
	                    else if (pendingAction == 2) {
	                        // From Android 4.4, the alarm-setting screen opens after the tone is
	                        // set. It is started from the application context, so
	                        // FLAG_ACTIVITY_NEW_TASK is needed, and a missing handler for the
	                        // intent is only logged.
	                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                            boolean resultAlarm1 = setAlarmTone(trackRes[currentTrack]);
	                            if (resultAlarm1) Toast.makeText(getApplicationContext(), "Alarm tone has been set!", Toast.LENGTH_SHORT).show();
	                            setAsDialog.dismiss();
	                            if (bgmIndex != 0)
	                            {
	                                if (bgmIndex != 1 || rainPlayer == null)
	                                {
	                                    if (bgmIndex == 2 && shrutiPlayer != null)
	                                    {
	                                        shrutiPlayer.start();
	                                    }
	                                }
	                                else
	                                {
	                                    rainPlayer.start();
	                                }
	                            }
	                            if (playerVisible && mainPlayer != null) {
	                                mainPlayer.start();
	                            }
	                            if (bellEnabled && bellPlayer != null) {
	                                bellPlayer.start();
	                            }
	                            try {
	                                Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
	                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                                getApplicationContext().startActivity(i);
	                            } catch (ActivityNotFoundException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                        else {
	                            boolean resultAlarm2 = setAlarmTone(trackRes[currentTrack]);
	                            if (resultAlarm2)
	                                Toast.makeText(getApplicationContext(), "Alarm tone has been set!", Toast.LENGTH_SHORT).show();
	                            setAsDialog.dismiss();
	                            scheduleWallpaperChange();
	                            if (bannerAd != null) {
			    					bannerAd.resume();
			    				}
	                            if (bgmIndex != 0)
	                            {
	                                if (bgmIndex != 1 || rainPlayer == null)
	                                {
	                                    if (bgmIndex == 2 && shrutiPlayer != null)
	                                    {
	                                        shrutiPlayer.start();
	                                    }
	                                }
	                                else
	                                {
	                                    rainPlayer.start();
	                                }
	                            }
	                            if (playerVisible && mainPlayer != null) {
	                                mainPlayer.start();
	                            }
	                            if (bellEnabled && bellPlayer != null) {
	                                bellPlayer.start();
	                            }
	                        }
	                    }
	                    else if (pendingAction == 3) {
	                        // The dialog stays open here; onActivityResult with request code 4
	                        // closes it after the contact is updated.
	                        pickContact();
	                    }
	                    else if (pendingAction == 4) {
	                        // Copies the current track into the notification collection and sets
	                        // it as the default notification sound.
	                        boolean resultNot = setNotificationTone(trackRes[currentTrack]);
	                        if (resultNot) Toast.makeText(getApplicationContext(), "Notification tone has been set!", Toast.LENGTH_SHORT).show();
	                        setAsDialog.dismiss();
	                        scheduleWallpaperChange();
	                        if (bannerAd != null) {
		    					bannerAd.resume();
		    				}
	                        if (bgmIndex != 0)
	                        {
	                            if (bgmIndex != 1 || rainPlayer == null)
	                            {
	                                if (bgmIndex == 2 && shrutiPlayer != null)
	                                {
	                                    shrutiPlayer.start();
	                                }
	                            }
	                            else
	                            {
	                                rainPlayer.start();
	                            }
	                        }
	                        if (playerVisible && mainPlayer != null) {
	                            mainPlayer.start();
	                        }
	                        if (bellEnabled && bellPlayer != null) {
	                            bellPlayer.start();
	                        }
	                    }
	                    else {
	                        if (pendingAction == 5) {
	                            // Saves the slide at wallIndex, unchanged since the menu stopped
	                            // the slide loop.
	                            setWallpaper();
	                            setAsDialog.dismiss();
	                            scheduleWallpaperChange();
	                            if (bannerAd != null) {
			    					bannerAd.resume();
			    				}
	                            if (bgmIndex != 0)
	                            {
	                                if (bgmIndex != 1 || rainPlayer == null)
	                                {
	                                    if (bgmIndex == 2 && shrutiPlayer != null)
	                                    {
	                                        shrutiPlayer.start();
	                                    }
	                                }
	                                else
	                                {
	                                    rainPlayer.start();
	                                }
	                            }
	                            if (playerVisible && mainPlayer != null) {
	                                mainPlayer.start();
	                            }
	                            if (bellEnabled && bellPlayer != null) {
	                                bellPlayer.start();
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
		}
		catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Loads one native ad for the confirm dialog using the unit id from resources. On success the
	 * ad view is inflated, filled by populateNativeAd and placed in nativeAdContainer; a failed
	 * load does nothing and leaves the container empty.
	 */
	private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_id));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Only one native ad is kept: the previous one is destroyed before the new one
                // replaces it.
                if (MPA.this.nativeAd != null) {
                    MPA.this.nativeAd.destroy();
                }
                MPA.this.nativeAd = nativeAd;

                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_native, null);

                populateNativeAd(MPA.this.nativeAd, adView);

                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }
    private FrameLayout nativeAdContainer;
    /**
     * Registers each asset view with the NativeAdView, then fills each from the ad. A missing
     * asset is hidden, with INVISIBLE keeping its space and GONE used for the icon, and
     * setNativeAd comes last, after all assets are in place. A layout lacking one of the ids
     * throws NullPointerException, which is logged.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);

            new VideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Clears the pass counter and all elapsed-time fields. It runs on track changes, stop, repeat
	 * end, back, destroy and new repeat choices, so the count restarts at 1 and the time at 0 ms.
	 */
	private void resetCounters() {
		try {
		    playCount = 1;
		    currentPosition = 0;
		    positionOffset = 0;
		    totalPosition = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Binds the 51 flower views by id; a missing id leaves a null entry, which later makes the
	 * flower loops throw and log.
	 */
	private void bindFlowerButtons() {
		try {
			flowerButtons[0] = (Button) findViewById(R.id.fl0);
			flowerButtons[1] = (Button) findViewById(R.id.fl1);
			flowerButtons[2] = (Button) findViewById(R.id.fl2);
			flowerButtons[3] = (Button) findViewById(R.id.fl3);
			flowerButtons[4] = (Button) findViewById(R.id.fl4);
			flowerButtons[5] = (Button) findViewById(R.id.fl5);
			flowerButtons[6] = (Button) findViewById(R.id.fl6);
			flowerButtons[7] = (Button) findViewById(R.id.fl7);
			flowerButtons[8] = (Button) findViewById(R.id.fl8);
			flowerButtons[9] = (Button) findViewById(R.id.fl9);
			flowerButtons[10] = (Button) findViewById(R.id.fl10);
			flowerButtons[11] = (Button) findViewById(R.id.fl11);
			flowerButtons[12] = (Button) findViewById(R.id.fl12);
			flowerButtons[13] = (Button) findViewById(R.id.fl13);
			flowerButtons[14] = (Button) findViewById(R.id.fl14);
			flowerButtons[15] = (Button) findViewById(R.id.fl15);
			flowerButtons[16] = (Button) findViewById(R.id.fl16);
			flowerButtons[17] = (Button) findViewById(R.id.fl17);
			flowerButtons[18] = (Button) findViewById(R.id.fl18);
			flowerButtons[19] = (Button) findViewById(R.id.fl19);
			flowerButtons[20] = (Button) findViewById(R.id.fl20);
			flowerButtons[21] = (Button) findViewById(R.id.fl21);
			flowerButtons[22] = (Button) findViewById(R.id.fl22);
			flowerButtons[23] = (Button) findViewById(R.id.fl23);
			flowerButtons[24] = (Button) findViewById(R.id.fl24);
			flowerButtons[25] = (Button) findViewById(R.id.fl25);
			flowerButtons[26] = (Button) findViewById(R.id.fl26);
			flowerButtons[27] = (Button) findViewById(R.id.fl27);
			flowerButtons[28] = (Button) findViewById(R.id.fl28);
			flowerButtons[29] = (Button) findViewById(R.id.fl29);
			flowerButtons[30] = (Button) findViewById(R.id.fl30);
			flowerButtons[31] = (Button) findViewById(R.id.fl31);
			flowerButtons[32] = (Button) findViewById(R.id.fl32);
			flowerButtons[33] = (Button) findViewById(R.id.fl33);
			flowerButtons[34] = (Button) findViewById(R.id.fl34);
			flowerButtons[35] = (Button) findViewById(R.id.fl35);
			flowerButtons[36] = (Button) findViewById(R.id.fl36);
			flowerButtons[37] = (Button) findViewById(R.id.fl37);
			flowerButtons[38] = (Button) findViewById(R.id.fl38);
			flowerButtons[39] = (Button) findViewById(R.id.fl39);
			flowerButtons[40] = (Button) findViewById(R.id.fl40);	
			flowerButtons[41] = (Button) findViewById(R.id.fl41);
			flowerButtons[42] = (Button) findViewById(R.id.fl42);
			flowerButtons[43] = (Button) findViewById(R.id.fl43);
			flowerButtons[44] = (Button) findViewById(R.id.fl44);
			flowerButtons[45] = (Button) findViewById(R.id.fl45);
			flowerButtons[46] = (Button) findViewById(R.id.fl46);
			flowerButtons[47] = (Button) findViewById(R.id.fl47);
			flowerButtons[48] = (Button) findViewById(R.id.fl48);
			flowerButtons[49] = (Button) findViewById(R.id.fl49);
			flowerButtons[50] = (Button) findViewById(R.id.fl50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes the notification posted with id 1. notificationManager is set only by
	 * showNotification, so before that this throws and logs.
	 */
	private void cancelNotification() {
		try {
			notificationManager.cancel(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts a notification with id 1 whose tap brings this activity back. SINGLE_TOP with
	 * CLEAR_TOP reuses the running instance and clears activities above it, and
	 * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request code 1.
	 */
	private void showNotification() {
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(getString(R.string.str_nct))
			.i(Notification.FLAG_NO_CLEAR);
			Intent notificationIntent = new Intent(this, getClass());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(MPA.this, 1, notificationIntent , PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(resultPendingIntent);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Before Android 4.1, the builder's older getNotification is used.
			Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
			notificationManager.notify(1, notification);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pauses the ambient, track and continuous-bell players if they are playing; the tap sounds
	 * are left alone. Pausing keeps the position, so a later start resumes where it stopped.
	 */
	private void pauseAllPlayers() {
		if (rainPlayer != null && rainPlayer.isPlaying())
        {
            rainPlayer.pause();
        }
        if (shrutiPlayer != null && shrutiPlayer.isPlaying())
        {
        	shrutiPlayer.pause();
        }
        if (mainPlayer != null && mainPlayer.isPlaying())
        {
        	mainPlayer.pause();
        }
        if (bellPlayer != null && bellPlayer.isPlaying())
        {
        	bellPlayer.pause();
        }
	}
	/**
	 * Stops the tap and ambient players, pauses the bell, resets the bell toggle, and stops and
	 * releases mainPlayer, setting it to null. A stopped MediaPlayer must be prepared again before
	 * start; this method is called only from onBackPressed and onDestroy.
	 */
	private void stopAllPlayers() {
		if (bellSoundPlayer != null && bellSoundPlayer.isPlaying())
		{
			bellSoundPlayer.stop();
		}
		if (bellSoundPlayer2 != null && bellSoundPlayer2.isPlaying())
		{
			bellSoundPlayer2.stop();
		}
		if (conchPlayer != null && conchPlayer.isPlaying())
		{
			conchPlayer.stop();
		}
		if (rainPlayer != null && rainPlayer.isPlaying())
		{
			rainPlayer.stop();
		}
		if (shrutiPlayer != null && shrutiPlayer.isPlaying())
		{
			shrutiPlayer.stop();
		}
		bellImage.clearAnimation();
        bellImage.setVisibility(View.INVISIBLE);
        if (bellPlayer != null && bellPlayer.isPlaying())
        {
        	bellPlayer.pause();
        }
		// Resets the toggle icon so it agrees with bellEnabled.
		bellToggleButton.setBackgroundResource(R.drawable.img_s_bell);
		bellEnabled = false;
		if (mainPlayer != null)
		{
			if(mainPlayer.isPlaying()) {
				mainPlayer.stop();
				playButton.setBackgroundResource(R.drawable.btn_play);
			}
			// Released whether or not it was playing; the null checks in the resume paths rely on
			// the null set afterwards.
			mainPlayer.release();
			mainPlayer = null;
		}
	}
	// slides the bell, conch and flower icons in from the screen edges after a short delay
	private void animateIconsIn()
	{
		try {
			// Runs after 2000 ms. Each icon starts one icon width off its side of the screen,
			// negative for those entering from the left and positive for those from the right, and
			// slides into place in 500 ms.
			startupHandler = new Handler();
			Runnable slideIn = new Runnable() {
				public void run() {
					bellSlideAnim = new TranslateAnimation(-getResources().getDimension(R.dimen.btn_bell_icon_w), 0.0f, 0.0f, 0.0f);
					bellSlideAnim.setDuration(500);
					bellSlideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
					bellButton.startAnimation(bellSlideAnim);
					bellSlideAnim.setFillEnabled(true);
					bellSlideAnim.setFillAfter(true);
					bellSlideAnim2 = new TranslateAnimation(getResources().getDimension(R.dimen.btn_bell_icon_w), 0.0f, 0.0f, 0.0f);
					bellSlideAnim2.setDuration(500);
					bellSlideAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
					bellButton2.startAnimation(bellSlideAnim2);
					bellSlideAnim2.setFillEnabled(true);
					bellSlideAnim2.setFillAfter(true);
					TranslateAnimation shankhSlide = new TranslateAnimation(-getResources().getDimension(R.dimen.btn_shankh_icon_w), 0.0f, 0.0f, 0.0f);
					shankhSlide.setDuration(500);
					shankhSlide.setInterpolator(new AccelerateDecelerateInterpolator());
					shankhButton.startAnimation(shankhSlide);
					shankhSlide.setFillEnabled(true);
					shankhSlide.setFillAfter(true);
					TranslateAnimation flowerSlide = new TranslateAnimation(getResources().getDimension(R.dimen.btn_fl_icon_w), 0.0f, 0.0f, 0.0f);
					flowerSlide.setDuration(500);
					flowerSlide.setInterpolator(new AccelerateDecelerateInterpolator());
					flowerButton.startAnimation(flowerSlide);
					flowerSlide.setFillEnabled(true);
					flowerSlide.setFillAfter(true);
					bellButton.setVisibility(View.VISIBLE);
					bellButton2.setVisibility(View.VISIBLE);
					shankhButton.setVisibility(View.VISIBLE);
					flowerButton.setVisibility(View.VISIBLE);
				}
			};
			startupHandler.postDelayed(slideIn, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens this app's system details page so a permanently denied permission can be enabled;
	 * NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack and recents.
	 */
	private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Shown when a permission was denied with "don't ask again". Unlike the other dialogs it can
	 * be cancelled, and its Settings button calls openAppSettings.
	 */
	private void showPermissionDeniedDialog() {
        permissionDeniedDialog = new Dialog(this);
        permissionDeniedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDeniedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        permissionDeniedDialog.setContentView(R.layout.dlg_naa);
        permissionDeniedDialog.setTitle("");
        permissionDeniedDialog.setCanceledOnTouchOutside(true);
        permissionDeniedDialog.setCancelable(true);
        permissionDeniedDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        permissionDeniedDialog.show();
        ImageView close = (ImageView) permissionDeniedDialog.findViewById(R.id.ivC);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	permissionDeniedDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button setBtnDlg = (Button) permissionDeniedDialog.findViewById(R.id.btnS);
        setBtnDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	openAppSettings();
                    permissionDeniedDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
	/**
	 * Opens the settings dialog with four spinners for ambient sound, track, repeat count and
	 * subtitle language. Each is preset from the stored index before its listener is attached and
	 * acts at once on selection. Each spinner sits in its own try, so a missing one does not stop
	 * the others.
	 */
	private void showSettingsDialog() {
		settingsDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		settingsDialog.setContentView(R.layout.dlg_set);
		settingsDialog.setTitle("");
		settingsDialog.setCanceledOnTouchOutside(false);
		settingsDialog.setCancelable(false);
		settingsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		settingsDialog.show();
		try {			
	        bgmSpinner = (Spinner) settingsDialog.findViewById(R.id.bgm);
	        bgmSpinner.setSelection(bgmIndex);
	        bgmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        		// Matches the label text, so the spinner entries must read exactly "None",
	        		// "Rain" and "Shruti"; an unmatched label keeps the previous bgmIndex. Players
	        		// are paused, not stopped, so switching back resumes them.
	        		selectedBgm = parent.getItemAtPosition(position).toString();
	        		int newbgmIndex = bgmIndex;
	        		if (selectedBgm.equals("None")){
	        			newbgmIndex = 0;
	                    if (rainPlayer != null && rainPlayer.isPlaying()) {
	                    	rainPlayer.pause();
	                    }

	                    if (shrutiPlayer != null && shrutiPlayer.isPlaying()) {
	                    	shrutiPlayer.pause();
	                    }
	        		}
	        		else if(selectedBgm.equals("Rain"))
		            {
	        			newbgmIndex = 1;
	                    if (shrutiPlayer != null && shrutiPlayer.isPlaying()) {
	                    	shrutiPlayer.pause();
	                    }
	                    if (rainPlayer != null) { 
	                        rainPlayer.start();
	                    }
		            }
		            else if(selectedBgm.equals("Shruti"))
		            {
		                newbgmIndex = 2;
	                    if (rainPlayer != null && rainPlayer.isPlaying()) {
	                    	rainPlayer.pause();
	                    }
	                    if (shrutiPlayer != null) { 
	                        shrutiPlayer.start();
	                    }
		            }
	        		bgmIndex = newbgmIndex;
			   	 }
			     @Override public void onNothingSelected(AdapterView<?> parent) {
			     }
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			trackSpinner = (Spinner) settingsDialog.findViewById(R.id.trs);
	        trackSpinner.setSelection(trackIndex);
	        trackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	// Disabling the playing track first means a selection of that same track, such as
	        	// the preset one, does nothing, while any other track restarts.
	        	markCurrentTrackPlayed();
	        	// After stop or repeat end the controls are hidden: track 0 is loaded, the player
	        	// texts are shown and the counters reset before the chosen track is handled.
	        	if (!controlsVisible)
                {
					 playTrack(0);
					 currentTrack = 0;
					 trackIndex = 0;
	                 homeButton.setVisibility(View.VISIBLE);
	                 stopButton.setVisibility(View.VISIBLE);
	                 homeButton.startAnimation(buttonOutAnim);
	                 stopButton.startAnimation(buttonOutAnim);
	                 controlsVisible = true;
	                 if (!playerVisible)
	                 {
	                     if(!subtitlesOff) translationText.setVisibility(View.VISIBLE);
	                     titleText.setVisibility(View.VISIBLE);
	                     countText.setVisibility(View.VISIBLE);
	                     timeText.setVisibility(View.VISIBLE);
	                     
	                     playerVisible = true;
	                 }
	                 resetCounters();
                }
	        	// The branches compare exact spinner labels. Each plays its track only if its
	        	// enabled flag is true, then marks it played, so it cannot be picked again until
	        	// another track is.
	        	selectedTrack = parent.getItemAtPosition(position).toString();
	        	if (selectedTrack.equals("Om Namoh Narayana"))
	            {
	        		if(track0Enabled) {
	        			playTrack(0);
		        		currentTrack = 0;

		        		showPlayerControls();
		                
		                trackIndex = 0;
		                markTrack0Played();
	        		}
	            }
	            else if (selectedTrack.equals("Shuklambaradharam"))
	            {
	            	if(track1Enabled) {
	            		playTrack(1);
		        		currentTrack = 1;
		        	    showPlayerControls();
		                
		                trackIndex = 1;
		                markTrack1Played();
	            	}
	            }
	            else if (selectedTrack.equals("Santa Karama Bhujanga"))
	            {
	            	if(track2Enabled) {
	            		playTrack(2);
		        		currentTrack = 2;		        	    
		        	    showPlayerControls();	
		                
		                trackIndex = 2;
		                markTrack2Played();
	            	}
	            }
	            else if (selectedTrack.equals("Shri Krishna Govinda"))
	            {
	            	if(track3Enabled) {
	            		playTrack(3);
		        		currentTrack = 3;		        	    
		        	    showPlayerControls();
		                
		                trackIndex = 3;
		                markTrack3Played();
	            	}
	            }
	            else if(selectedTrack.equals("Om Narayana Vidmahe")) {
	            	if(track4Enabled) {
	            		playTrack(4);
		        		currentTrack = 4;		        	    		        		
		        	    showPlayerControls();
		                
		                trackIndex = 4;
		                markTrack4Played();
	            	}
	            }
	            else if(selectedTrack.equals("Gurur Bramha Gurur")) {
	            	if(track5Enabled) {
	            		playTrack(5);
		        		currentTrack = 5;		        	    		        		
		        	    showPlayerControls();
		                
		                trackIndex = 5;
		                markTrack5Played();
	            	}
	            }
	            else if(selectedTrack.equals("Om Chants")) {
	            	if(track6Enabled) {
	            		playTrack(6);
		        		currentTrack = 6;		        	    		        		
		        	    showPlayerControls();
		                
		                trackIndex = 6;
		                markTrack6Played();
	            	}
	            }
	        }
	        @Override public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
        }
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			repeatSpinner = (Spinner) settingsDialog.findViewById(R.id.rpl);
	        repeatSpinner.setSelection(repeatIndex);
	        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        		// Each option sets infiniteRepeat and repeatLimit every time, but resets the
	        		// counters only when its canRepeat flag is true. Example: with 21 active,
	        		// picking 21 again keeps the count, while picking 51 resets it and makes 21
	        		// resettable again.
	        		selectedRepeat = parent.getItemAtPosition(position).toString();
	        		
	        		// counters are only reset when the chosen option differs from the active one
	        		if (selectedRepeat.equals("Repeat ∞"))
		            {
		            	// Choosing ∞ resets only when leaving a counted option, which
		            	// repeatLimited tracks.
		            	infiniteRepeat = true;
		            	if(repeatLimited) {
			            	resetCounters();
			            	repeatIndex = 0;
			            	repeatLimited = false;
			            	canRepeat11 = true;
			            	canRepeat21 = true;
			            	canRepeat28 = true;
			            	canRepeat51 = true;
			            	canRepeat108 = true;
		            	}
		            }
		            else if (selectedRepeat.equals("11 times"))
		            {
		            	infiniteRepeat = false;
		            	repeatLimit = 11;
		            	if(canRepeat11) {
			            	resetCounters();
			            	repeatIndex = 1;
			            	repeatLimited = true;
			            	canRepeat11 = false;
			            	canRepeat21 = true;
			            	canRepeat28 = true;
			            	canRepeat51 = true;
			            	canRepeat108 = true;
		            	}
		            }
		            else if (selectedRepeat.equals("21 times"))
		            {
		            	infiniteRepeat = false;
		            	repeatLimit = 21;
		            	if(canRepeat21) {
			            	resetCounters();
			            	repeatIndex = 2;
			            	repeatLimited = true;
			            	canRepeat11 = true;
			            	canRepeat21 = false;
			            	canRepeat28 = true;
			            	canRepeat51 = true;
			            	canRepeat108 = true;
		            	}
		            }
		            else if (selectedRepeat.equals("28 times"))
		            {
		            	infiniteRepeat = false;
		            	repeatLimit = 28;
		            	if(canRepeat28) {
			            	resetCounters();
			            	repeatIndex = 3;
			            	repeatLimited = true;
			            	canRepeat11 = true;
			            	canRepeat21 = true;
			            	canRepeat28 = false;
			            	canRepeat51 = true;
			            	canRepeat108 = true;
		            	}
		            }
		            else if (selectedRepeat.equals("51 times"))
		            {
		            	infiniteRepeat = false;
		            	repeatLimit = 51;
		            	if(canRepeat51) {
			            	resetCounters();
			            	repeatIndex = 4;
			            	repeatLimited = true;
			            	canRepeat11 = true;
			            	canRepeat21 = true;
			            	canRepeat28 = true;
			            	canRepeat51 = false;
			            	canRepeat108 = true;
		            	}
		            }
		            else if (selectedRepeat.equals("108 times"))
		            {
		            	infiniteRepeat = false;
		            	repeatLimit = 108;
		            	if(canRepeat108) {
			            	resetCounters();
			            	repeatIndex = 5;
			            	repeatLimited = true;
			            	canRepeat11 = true;
			            	canRepeat21 = true;
			            	canRepeat28 = true;
			            	canRepeat51 = true;
			            	canRepeat108 = false;
		            	}
		            }
		    	 }
			     @Override public void onNothingSelected(AdapterView<?> parent) {
			     }
			});
	     }
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
	        languageSpinner = (Spinner) settingsDialog.findViewById(R.id.sl);
	        languageSpinner.setSelection(languageIndex);
	        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        	@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        		// Each choice sets the three flags so exactly one is true and shows or hides
	        		// the lyric view; progressRunnable reads the flags on its next run.
	        		selectedLanguage = parent.getItemAtPosition(position).toString();
	        		if (selectedLanguage.equals("None")){
			        	hindiMode = false;
	                    englishMode = false;
						subtitlesOff = true;
				        translationText.setVisibility(View.INVISIBLE);
	                    languageIndex = 0;
	        		}
	        		else if (selectedLanguage.equals("Hindi")){
	        			subtitlesOff = false;
	                    englishMode = false;
		        		hindiMode = true;
				        translationText.setVisibility(View.VISIBLE);
	                    languageIndex = 1;
	        		}
	        		else if (selectedLanguage.equals("English")){
	        			subtitlesOff = false;
				        hindiMode = false;
				        englishMode = true;
				        translationText.setVisibility(View.VISIBLE);
	                    languageIndex = 2;
	        		}
	        	}
			    @Override public void onNothingSelected(AdapterView<?> parent) {
			    }
			});
	     }
		catch (Exception e) {
			e.printStackTrace();
		}
		// Done: closes the dialog and restarts the slides and banner paused when the menu opened;
		// the sounds were already resumed by the menu's Settings button.
		Button btnDone = (Button) settingsDialog.findViewById(R.id.btndone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                	settingsDialog.dismiss();
                    scheduleWallpaperChange();
                    if (bannerAd != null) {
		    			bannerAd.resume();
		    		}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}
    /**
     * Spinner views and the labels last selected in them, kept as fields for the listeners.
     */
    private Spinner bgmSpinner, trackSpinner, repeatSpinner, languageSpinner;
    private String selectedBgm, selectedTrack, selectedRepeat, selectedLanguage;
    /**
     * Writes the language flags, repeat mode and spinner indices with commit, which writes
     * synchronously. It is called from onPause, onBackPressed and onDestroy; the track is not
     * saved here.
     */
    private void savePreferences()
    {
    	try {
    		prefsEditor.putBoolean("isN", subtitlesOff);
    		prefsEditor.putBoolean("isH", hindiMode);
    		prefsEditor.putBoolean("isE", englishMode);
    		prefsEditor.putBoolean("isInf", infiniteRepeat);
    		prefsEditor.putInt("sm", bgmIndex);
    		prefsEditor.putInt("sr", repeatIndex);
    		prefsEditor.putInt("sl", languageIndex);
    		prefsEditor.putInt("sSP", repeatLimit);
	        prefsEditor.commit();	    
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	/**
	 * Reads back what savePreferences wrote, with defaults that match the field initialisers:
	 * Hindi, infinite repeat and 11 passes. It is called from onResume, so it runs after onCreate
	 * on every start.
	 */
	private void loadPreferences()
	{
    	try {
    		subtitlesOff = prefs.getBoolean("isN", false);
    		hindiMode = prefs.getBoolean("isH", true);
    		englishMode = prefs.getBoolean("isE", false);
    		infiniteRepeat = prefs.getBoolean("isInf", true);
    		bgmIndex = prefs.getInt("sm", 0);
    		repeatIndex = prefs.getInt("sr", 0);
    		languageIndex = prefs.getInt("sl", 1);
    		repeatLimit = prefs.getInt("sSP", 11);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	/**
	 * Disables re-selection of currentTrack, unlike markTrackPlayed, which reads trackIndex; the
	 * track spinner uses it before acting on a choice.
	 */
	private void markCurrentTrackPlayed() {
	    try {
	        switch (currentTrack) {
	            case 0:
	                markTrack0Played();
	                break;
	            case 1:
	                markTrack1Played();
	                break;
	            case 2:
	                markTrack2Played();
	                break;
	            case 3:
	                markTrack3Played();
	                break;
	            case 4:
	                markTrack4Played();
	                break;
	            case 5:
	                markTrack5Played();
	                break;
	            case 6:
	                markTrack6Played();
	                break;
	            default:
	                break;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Sizes the banner to the screen width before loading, since the AdView needs a size to
	 * request an ad.
	 */
	private void loadBannerAd() {
        AdSize adSize = getAdaptiveBannerSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }
	
	/**
	 * Loads an interstitial with the second unit id from resources into interstitialAd for
	 * showAdThenMenu; a failure sets it to null, so the menu opens without an ad.
	 */
	private void loadInterstitialAd() {
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_id2), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

	/**
	 * Opens the tap menu, after an interstitial when one is ready. The banner, slides and audio
	 * are paused first, so nothing runs behind the ad or the menu.
	 */
	private void showAdThenMenu() {
		try {
			if (bannerAd != null) {
				bannerAd.pause();
			}
			cancelWallpaperChange();
			pauseAllPlayers();
			// An interstitial is shown only when one is loaded and MA.adShown is false. In that
			// case the menu opens from the callback that clears the ad, or that reports it failed
			// to show, not from here.
			if (interstitialAd != null && !MA.adShown) {
				interstitialAd.show(this);
				// The callback is attached right after show. Dismissal and failure to show both
				// open the menu, and dismissal also clears the ad so it is used only once.
				interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						interstitialAd = null;
						// Setting MA.adShown stops onCreate and this method from using
						// interstitials again while it stays true.
						MA.adShown = true;
						showMainMenu();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						Log.d("TAG", "The ad failed to show.");
						showMainMenu();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.d("TAG", "The ad was shown.");
					}
				});
			}
			else {
				showMainMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the home and stop buttons and the player texts if they are hidden, then restarts the
	 * pass count at 1; the elapsed-time fields are left as they are.
	 */
	private void showPlayerControls() {
		try {
		    if (!controlsVisible)
		    {
		        homeButton.setVisibility(View.VISIBLE);
		        stopButton.setVisibility(View.VISIBLE);
		        homeButton.startAnimation(buttonOutAnim);
		        stopButton.startAnimation(buttonOutAnim);
		        controlsVisible = true;
		    }
		    if (!playerVisible)
		    {
		        if(!subtitlesOff) translationText.setVisibility(View.VISIBLE);
		        titleText.setVisibility(View.VISIBLE);
		        countText.setVisibility(View.VISIBLE);
		        timeText.setVisibility(View.VISIBLE);
		        
		        playerVisible = true;
		    }
		    playCount = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each markTrackNPlayed sets its own enabled flag to false and the other six to true, so only
	 * the most recently marked track is blocked in the spinner.
	 */
	private void markTrack0Played() {
	    try {
	        track0Enabled = false;
	        track1Enabled = true; 
	        track2Enabled = true; 
	        track3Enabled = true;
	        track4Enabled = true;
	        track5Enabled = true;
	        track6Enabled = true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Blocks track 1 only and unblocks the rest.
	 */
	private void markTrack1Played() {
	    try {
	    	track0Enabled = true;
	        track1Enabled = false; 
	        track2Enabled = true; 
	        track3Enabled = true;
	        track4Enabled = true;
	        track5Enabled = true;
	        track6Enabled = true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Blocks track 2 only and unblocks the rest.
	 */
	private void markTrack2Played() {
	    try {
	    	track0Enabled = true;
	        track1Enabled = true; 
	        track2Enabled = false; 
	        track3Enabled = true;
	        track4Enabled = true;
	        track5Enabled = true;
	        track6Enabled = true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Blocks track 3 only and unblocks the rest.
	 */
	private void markTrack3Played() {
	    try {
	    	track0Enabled = true;
	        track1Enabled = true; 
	        track2Enabled = true; 
	        track3Enabled = false;
	        track4Enabled = true;
	        track5Enabled = true;
	        track6Enabled = true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Blocks track 4 only and unblocks the rest.
	 */
	private void markTrack4Played() {
	    try {
	    	track0Enabled = true;
	        track1Enabled = true; 
	        track2Enabled = true; 
	        track3Enabled = true;
	        track4Enabled = false;
	        track5Enabled = true;
	        track6Enabled = true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Blocks track 5 only and unblocks the rest.
	 */
	private void markTrack5Played() {
	    try {
	    	track0Enabled = true;
	        track1Enabled = true; 
	        track2Enabled = true; 
	        track3Enabled = true;
	        track4Enabled = true;
	        track5Enabled = false;
	        track6Enabled = true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Blocks track 6 only and unblocks the rest; the previous button calls it directly when
	 * wrapping to the last track.
	 */
	private void markTrack6Played() {
	    try {
	    	track0Enabled = true;
	        track1Enabled = true; 
	        track2Enabled = true; 
	        track3Enabled = true;
	        track4Enabled = true;
	        track5Enabled = true;
	        track6Enabled = false;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Starts a shower: every flower gets the current skin, then each shown flower drops from the
	 * top of the layout to a point on the curve over 3500 ms and stays there. The curve size comes
	 * from the measured layout only on even animCounter values.
	 */
	private void animateFlowers() {
		try {
			for(int i=0; i<=50; i++) {
				// All 51 flowers take the skin for flowerIndex before moving; values outside 0 to
				// 4 leave their backgrounds unchanged.
				if (flowerIndex == 0) flowerButtons[i].setBackgroundResource(R.drawable.fl01);
				else if (flowerIndex == 1) flowerButtons[i].setBackgroundResource(R.drawable.fl02);
				else if (flowerIndex == 2) flowerButtons[i].setBackgroundResource(R.drawable.fl03);
				else if (flowerIndex == 3) flowerButtons[i].setBackgroundResource(R.drawable.fl04);
				else if (flowerIndex == 4) flowerButtons[i].setBackgroundResource(R.drawable.fl05);
			}
			// The depth is 50 px short of the layout height minus the flower height, so the lowest
			// flowers stop above the bottom edge.
			if (animCounter % 2 == 0)
			{
				flowerTravelX = (int) (flowerLayout.getWidth() - flowerIconWidth);
				flowerTravelY = (int) (flowerLayout.getHeight() - flowerIconHeight - 50);
			}
			// each flower lands on a parabola spanning the layout width
			for(int i=0; i<=50; i++) {
				animCounter++;
				if (i < 16 || i > 34)
				{
					int x = i * flowerTravelX / 50;
					// Example with flowerTravelX 1000 and flowerTravelY 800: i 0 gives x 0 and y
					// 0, i 25 gives x 500 and y 800, and i 50 gives x 1000 and y 0, so flowers at
					// the edges stay near the top and the middle ones fall furthest. The long cast
					// keeps the numerator in 64 bits, since, for example, 2000 × 1000 × 1000 × 4
					// exceeds the int range.
					int y = (int) (-(long) flowerTravelY * (x - flowerTravelX / 2) * (x - flowerTravelX / 2) * 4 / (flowerTravelX * flowerTravelX) + flowerTravelY);
					flowerAnims[i] = new TranslateAnimation(TranslateAnimation.ABSOLUTE, x, TranslateAnimation.ABSOLUTE, x, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, y);
					flowerAnims[i].setDuration(3500);
					flowerButtons[i].startAnimation(flowerAnims[i]);
					flowerAnims[i].setFillAfter(true);
					flowerButtons[i].setVisibility(View.VISIBLE);
	            }
				// Together with the first block, indices below 16 or above 34 always animate, and
				// between them only even ones do. For an even index outside that band, this block
				// restarts the animation the first block started.
				if (i % 2 == 0)
				{
					int x = i * flowerTravelX / 50;
					int y = (int) (-(long) flowerTravelY * (x - flowerTravelX / 2) * (x - flowerTravelX / 2) * 4 / (flowerTravelX * flowerTravelX) + flowerTravelY);
					flowerAnims[i] = new TranslateAnimation(TranslateAnimation.ABSOLUTE, x, TranslateAnimation.ABSOLUTE, x, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, y);
					flowerAnims[i].setDuration(3500);
					flowerButtons[i].startAnimation(flowerAnims[i]);
					flowerAnims[i].setFillAfter(true);
					flowerButtons[i].setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
	/**
	 * Clears the shower and hides every flower. flowerIndex was already advanced after the shower,
	 * so the flower icon now shows the skin the next shower will use.
	 */
	private void resetFlowers() {
		try {
			for(int i=0; i<=50; i++) {
				flowerButtons[i].clearAnimation();
				flowerButtons[i].setVisibility(View.INVISIBLE);
			}
			if (flowerIndex == 0) flowerButton.setBackgroundResource(R.drawable.fl01);
			else if (flowerIndex == 1) flowerButton.setBackgroundResource(R.drawable.fl02);
			else if (flowerIndex == 2) flowerButton.setBackgroundResource(R.drawable.fl03);
			else if (flowerIndex == 3) flowerButton.setBackgroundResource(R.drawable.fl04);
			else if (flowerIndex == 4) flowerButton.setBackgroundResource(R.drawable.fl05);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
	/**
	 * Loads the given track into mainPlayer and starts it. reset returns the player to idle, the
	 * raw resource is opened as a descriptor with offset and length because it sits inside the
	 * package, and prepare runs synchronously. The parameter shadows the static field of the same
	 * name, so that field is untouched here. Errors are logged and leave the player unstarted.
	 */
	public void playTrack(int trackIndex) {
        AssetFileDescriptor afd = getResources().openRawResourceFd(trackRes[trackIndex]);
        try {
            mainPlayer.reset();
            mainPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getDeclaredLength());
            // The descriptor can be closed once setDataSource has taken it.
            afd.close();
            mainPlayer.prepare();
            mainPlayer.start();
            playButton.setBackgroundResource(R.drawable.btn_pause);
            // Starts or restarts the 100 ms progress loop for the new track.
            scheduleProgressUpdate();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Removing first keeps a single progress loop even when tracks change quickly.
	 */
	public void scheduleProgressUpdate() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, 100);
    }
    /**
     * Stops the wallpaper loop. Scheduling removes a pending pass first, because posting twice
     * would run two loops that each advance the slide.
     */
    private void cancelWallpaperChange()
    {
    	wallpaperHandler.removeCallbacks(wallpaperRunnable);
    	wallpaperHandler.removeCallbacksAndMessages(0);
    }
    /**
     * The first change comes a full tickDelay after this call.
     */
    private void scheduleWallpaperChange() 
    {
    	wallpaperHandler.removeCallbacks(wallpaperRunnable);
    	wallpaperHandler.postDelayed(wallpaperRunnable, tickDelay);
    }
    /**
     * Reads the current track's raw bytes into memory and hands them to setRingtone2; a read error
     * returns false.
     */
    public boolean setRingtone(int res) {
        InputStream ins = getBaseContext().getResources().openRawResource(trackRes[currentTrack]);
        byte[] buffer = null;
        try {
            int size = ins.available();
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();
        } catch (IOException e) {
            return false;
        }
        return setRingtone2(buffer);
    }
    /**
     * Writes the bytes to the app-specific Ringtones folder as the title plus ".mp3", registers
     * the file in the media store as a ringtone and makes it the default. From Android 10, a new
     * media row is inserted by relative path and the bytes are streamed into it; before that, any
     * row for the same path is deleted and a row pointing at the file is inserted.
     */
    private boolean setRingtone2(byte[] buffer) {
        String ringtoneName = trackTitles[currentTrack] + ".mp3";
        File root = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), ringtoneName);

        String fullname = root.getPath();
        FileOutputStream fos;

        try {
            if (!root.exists()) {
                root.createNewFile();
            }
            fos = new FileOutputStream(fullname);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        // Asks the media scanner to index the written file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fullname)));
        File fileSrc = new File(fullname);
        ContentValues newValues = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            newValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        else {
            newValues.put(MediaStore.MediaColumns.DATA, fileSrc.getAbsolutePath());
            newValues.put(MediaStore.MediaColumns.TITLE, ringtoneName);
            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            newValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
        }
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            uri = getContentResolver().insert(uri, newValues);
            try {
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                try {
                    byte[] bytesArry = new byte[(int) fileSrc.length()];
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileSrc));
                    bis.read(bytesArry, 0, bytesArry.length);
                    bis.close();

                    outputStream.write(bytesArry);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    return false;
                } catch (Throwable t) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    throw t;
                }
                outputStream.close();
            } catch (Exception e) {
                return false;
            }
        }
        else {
            Uri uriOld = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
            if (uriOld != null) {
                // Deleting the row for this path first keeps repeated saves of the same title from
                // adding duplicate rows.
                getContentResolver().delete(uriOld, MediaStore.MediaColumns.DATA + "=\"" + fileSrc.getAbsolutePath() + "\"", null);
            }
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
            uri = getContentResolver().insert(newUri, newValues);
        }
        try {
            // Needs the system-settings grant requested in the menu; a failure here is logged.
            RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_RINGTONE, uri);
            return true;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Same as setRingtone, for the alarm collection.
     */
    private boolean setAlarmTone(int res) {
        InputStream ins = getBaseContext().getResources().openRawResource(trackRes[currentTrack]);
        byte[] buffer = null;
        try {
            int size = ins.available();
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();
        } catch (IOException e) {
            return false;
        }
        return setAlarmTone2(buffer);
    }
    /**
     * Same flow as setRingtone2, using the Alarms folder. IS_ALARM is set in both Android
     * branches, and the default alarm sound is changed.
     */
    private boolean setAlarmTone2(byte[] buffer) {
        String ringtoneName = trackTitles[currentTrack] + ".mp3";
        File root = new File(getExternalFilesDir(Environment.DIRECTORY_ALARMS), ringtoneName);

        String fullname = root.getPath();
        FileOutputStream fos;

        try {
            if (!root.exists()) {
                root.createNewFile();
            }
            fos = new FileOutputStream(fullname);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fullname)));
        File fileSrc = new File(fullname);
        ContentValues newValues = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            newValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_ALARMS);
        }
        else {
            newValues.put(MediaStore.MediaColumns.DATA, fileSrc.getAbsolutePath());
            newValues.put(MediaStore.MediaColumns.TITLE, ringtoneName);
            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }
        newValues.put(MediaStore.Audio.Media.IS_ALARM, true);
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            uri = getContentResolver().insert(uri, newValues);
            try {
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                try {
                    byte[] bytesArry = new byte[(int) fileSrc.length()];
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileSrc));
                    bis.read(bytesArry, 0, bytesArry.length);
                    bis.close();

                    outputStream.write(bytesArry);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    return false;
                } catch (Throwable t) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    throw t;
                }
                outputStream.close();
            } catch (Exception e) {
                return false;
            }
        }
        else {
            Uri uriOld = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
            if (uriOld != null) {
                getContentResolver().delete(uriOld, MediaStore.MediaColumns.DATA + "=\"" + fileSrc.getAbsolutePath() + "\"", null);
            }
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
            uri = getContentResolver().insert(newUri, newValues);
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_ALARM, uri);
            return true;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Same as setRingtone, for the notification collection.
     */
    private boolean setNotificationTone(int res) {
        InputStream ins = getBaseContext().getResources().openRawResource(trackRes[currentTrack]);
        byte[] buffer = null;
        try {
            int size = ins.available();
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();
        } catch (IOException e) {
            return false;
        }
        return setNotificationTone2(buffer);
    }
    /**
     * Same flow as setRingtone2, using the Notifications folder. Besides the default notification
     * tone, the NOTIFICATION_SOUND system setting is written with the new uri.
     */
    private boolean setNotificationTone2(byte[] buffer) {
        String ringtoneName = trackTitles[currentTrack] + ".mp3";
        File root = new File(getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), ringtoneName);

        String fullname = root.getPath();
        FileOutputStream fos;

        try {
            if (!root.exists()) {
                root.createNewFile();
            }
            fos = new FileOutputStream(fullname);
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fullname)));
        File fileSrc = new File(fullname);
        ContentValues newValues = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            newValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS);
        }
        else {
            newValues.put(MediaStore.MediaColumns.DATA, fileSrc.getAbsolutePath());
            newValues.put(MediaStore.MediaColumns.TITLE, ringtoneName);
            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }
        newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            uri = getContentResolver().insert(uri, newValues);
            try {
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                try {
                    byte[] bytesArry = new byte[(int) fileSrc.length()];
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileSrc));
                    bis.read(bytesArry, 0, bytesArry.length);
                    bis.close();

                    outputStream.write(bytesArry);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    return false;
                } catch (Throwable t) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    throw t;
                }
                outputStream.close();
            } catch (Exception e) {
                return false;
            }
        }
        else {
            Uri uriOld = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
            if (uriOld != null) {
                getContentResolver().delete(uriOld, MediaStore.MediaColumns.DATA + "=\"" + fileSrc.getAbsolutePath() + "\"", null);
            }
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
            uri = getContentResolver().insert(newUri, newValues);
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(MPA.this, RingtoneManager.TYPE_NOTIFICATION, uri);
        	Settings.System.putString(getContentResolver(), Settings.System.NOTIFICATION_SOUND, uri.toString());
            return true;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Opens the contact picker; the chosen contact returns to onActivityResult with request code
     * 4.
     */
    private void pickContact() {
    	try {
    		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 4);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**
	 * Handles two returns. Code 3 comes from the write-settings screen, where a toast tells the
	 * user to tap the action again because it is not resumed automatically. Code 4 comes from the
	 * contact picker, and only with an OK result is the track exported to the Ringtones folder as
	 * in setRingtone2 and set as the contact's ringtone. A cancelled pick leaves the confirm
	 * dialog open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
	    try {
	        super.onActivityResult(requestCode, resultCode, result);
	        if (requestCode == 3) {
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                if (Settings.System.canWrite(this))
	                    Toast.makeText(this, "System settings changed, Please click again for use it!", Toast.LENGTH_SHORT).show();
	                else {
	                    Toast.makeText(this, "Please enable system settings for use it!", Toast.LENGTH_SHORT).show();
	                }
	            }
	            return;
	        }
	        else if (requestCode == 4 && resultCode == RESULT_OK) {
	        	// The read, write and register steps mirror setRingtone and setRingtone2, but
	        	// return silently on failure.
	        	int resId = trackRes[currentTrack];
    	        InputStream ins = MPA.this.getBaseContext().getResources().openRawResource(resId);
    	        byte[] buffer = null;
    	        try {
    	            int size = ins.available();
    	            buffer = new byte[size];
    	            ins.read(buffer);
    	            ins.close();
    	        } catch (IOException e) {
    	        	return;
    	        }
    	        String ringtoneName = trackTitles[currentTrack] + ".mp3";
    	        File root = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), ringtoneName);
    	        String fullName = root.getPath();
    	        FileOutputStream fos;
    	        try {
    	            if (!root.exists()) {
    	                root.createNewFile();
    	            }
    	            fos = new FileOutputStream(fullName);
    	            fos.write(buffer);
    	            fos.flush();
    	            fos.close();
    	        } catch (FileNotFoundException e) {
    	        	return;
    	        } catch (IOException e) {
    	        	return;
    	        }
    	        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fullName)));
    	        File fileSrc = new File(fullName);
    	        ContentValues newValues = new ContentValues();
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    	            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
    	            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
    	            newValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
    	            newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    	        }
    	        else {
    	            newValues.put(MediaStore.MediaColumns.DATA, fileSrc.getAbsolutePath());
    	            newValues.put(MediaStore.MediaColumns.TITLE, ringtoneName);
    	            newValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
    	            newValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
    	            newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    	        }
    	        Uri uri;
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    	            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    	            uri = getContentResolver().insert(uri, newValues);
    	            try {
    	                OutputStream outputStream = getContentResolver().openOutputStream(uri);
    	                try {
    	                    byte[] bytesArry = new byte[(int) fileSrc.length()];
    	                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileSrc));
    	                    bis.read(bytesArry, 0, bytesArry.length);
    	                    bis.close();

    	                    outputStream.write(bytesArry);
    	                    outputStream.close();
    	                    outputStream.flush();
    	                } catch (IOException e) {
    	                    e.printStackTrace();
    	                } catch (Throwable t) {
    	                    if (outputStream != null) {
    	                        try {
    	                            outputStream.close();
    	                        } catch (Throwable ignored) {
    	                        }
    	                    }
    	                    throw t;
    	                }
    	                if (outputStream != null) {
    	                    outputStream.close();
    	                }
    	            } catch (Exception ignored) {
    	            }
    	        }
    	        else {
    	            Uri uriOld = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
    	        	if (uriOld != null) {
    	                getContentResolver().delete(uriOld, MediaStore.MediaColumns.DATA + "=\"" + fileSrc.getAbsolutePath() + "\"", null);
    	            }
    	        	Uri newUri = MediaStore.Audio.Media.getContentUriForPath(fileSrc.getAbsolutePath());
    	            uri = getContentResolver().insert(newUri, newValues);
    	        }
    	        try {
	        		// The picked contact's uri; its last path segment and the _ID read through it
	        		// build the update.
	        		Uri phoneurl = result.getData();
			        String[] cols = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};
			        String lookupKey = phoneurl.getLastPathSegment();
			        // The cursor is read at its first row, the contact returned for the picked
			        // uri.
			        Cursor cursor = getContentResolver().query(phoneurl, cols, null, null, null);
			        cursor.moveToFirst();
			        int idindex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
			        int nameindex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			        String idvalue = cursor.getString(idindex);
			        String contact_name = cursor.getString(nameindex);
			        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, idvalue);
			        cursor.close();   
		    		ContentValues values = new ContentValues();
		    		values.put(ContactsContract.Data.RAW_CONTACT_ID, lookupKey);
		    		values.put(ContactsContract.CommonDataKinds.StructuredName.CUSTOM_RINGTONE, uri.toString());
		    		// Writes the exported tone's uri as CUSTOM_RINGTONE on the contact, then
		    		// closes the dialog and restores the slides, banner and sounds like the other
		    		// confirm paths.
		    		getContentResolver().update(contactUri, values, null, null);
		    		Toast.makeText(MPA.this, "Ringtone assigned to: " + contact_name, Toast.LENGTH_LONG).show();
			        setAsDialog.dismiss();
	                scheduleWallpaperChange();
	                if (bannerAd != null) {
      					bannerAd.resume();
      				}
	                if (bgmIndex != 0)
	                {
	                    if (bgmIndex != 1 || rainPlayer == null)
	                    {
	                        if (bgmIndex == 2 && shrutiPlayer != null)
	                        {
	                            shrutiPlayer.start();
	                        }
	                    }
	                    else
	                    {
	                        rainPlayer.start();
	                    }
	                }
	                if (playerVisible && mainPlayer != null) {
	                    mainPlayer.start();
	                }
	                if (bellEnabled && bellPlayer != null) {
	                    bellPlayer.start();
	                }
    			}
    			catch (NullPointerException e) {
			        e.printStackTrace();
			    }
			    catch (Exception e) {
			    	e.printStackTrace();
			    }
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	}
    /**
     * Leaves the screen. It saves settings, pauses the banner, stops the players and releases the
     * track player, stops the slide, progress and flame loops, unregisters the call listener and
     * removes the notification before finishing with a slide-out transition.
     */
    @Override
    public void onBackPressed() {
        savePreferences();
        if (bannerAd != null) {
        	bannerAd.pause();
		}
        stopAllPlayers();
        cancelWallpaperChange();
        resetCounters();
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.removeCallbacksAndMessages(0);
        flameHandler.removeCallbacks(flameRunnable);
        flameHandler.removeCallbacksAndMessages(0);
        flameIconHandler.removeCallbacks(flameIconRunnable);
        flameIconHandler.removeCallbacksAndMessages(0);
        // Unregistered here so call events no longer reach this activity after it finishes.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        cancelNotification();
        super.onBackPressed();
        // Called right after super.onBackPressed finishes the activity, so the transition applies
        // to that exit.
        overridePendingTransition(R.anim.s_left_in,R.anim.s_right_out);
    }
  
	/**
	 * Called when a pass of mainPlayer ends. In infinite mode, or while playCount is below
	 * repeatLimit, the pass time is credited to positionOffset, playCount rises and the same track
	 * restarts. With repeatLimit 11, the pass ending at playCount 11 instead hides the controls
	 * and texts, stops the progress loop and resets the counters.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
	    try {
	        if (infiniteRepeat) {
	            // Credits the finished pass as the last sampled position times the number of
	            // completed passes.
	            positionOffset = currentPosition * playCount;
	            playCount++;
	            playTrack(currentTrack);
	        }
	        else {
	            if(playCount >= repeatLimit) {
                    playButton.setBackgroundResource(R.drawable.btn_play);
                    controlsVisible = false;
		            playerVisible = false;
		            homeButton.startAnimation(buttonInAnim);
		            stopButton.startAnimation(buttonInAnim);
		            homeButton.setVisibility(View.INVISIBLE);
		            stopButton.setVisibility(View.INVISIBLE);
		            progressHandler.removeCallbacks(progressRunnable);
		            progressHandler.removeCallbacksAndMessages(0);
		            translationText.setVisibility(View.INVISIBLE);
		            titleText.setVisibility(View.INVISIBLE);
		            countText.setVisibility(View.INVISIBLE);
		            timeText.setVisibility(View.INVISIBLE);
		            resetCounters();
	            }
	            else {
	            	positionOffset = currentPosition * playCount;
	            	playCount++;
	            	playTrack(currentTrack);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Builds the whole screen inside one try, so an exception stops the remaining setup and is
	 * only logged.
	 */
	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
	   	try {
	        super.onCreate(savedInstanceState);
	        // CrashHandler becomes the default handler for uncaught exceptions on every thread.
	        CrashHandler customHandler = new CrashHandler(this);
	        Thread.setDefaultUncaughtExceptionHandler(customHandler);
	        configuration = this.getResources().getConfiguration();
        	int screenSmallestWidth = configuration.smallestScreenWidthDp;
	        // Layout by smallest width in dp: 320–359 gives amp_a, 360–479 amp_b, 480–599 amp_c,
	        // 600–719 amp_d, and 720 and up amp_e; below 320 falls back to amp_b. Example: 411 dp
	        // picks amp_b.
	        if (screenSmallestWidth >= 320 && screenSmallestWidth < 360)
	        {
	            setContentView(R.layout.amp_a);
	        }
	        else if (screenSmallestWidth >= 360 && screenSmallestWidth < 480)
	        {
	            setContentView(R.layout.amp_b);
	        }
	        else if (screenSmallestWidth >= 480 && screenSmallestWidth < 600)
	        {
	            setContentView(R.layout.amp_c);
	        }
	        else if (screenSmallestWidth >= 600 && screenSmallestWidth < 720)
	        {
	            setContentView(R.layout.amp_d);
	        }
	        else if (screenSmallestWidth >= 720)
	        {
	            setContentView(R.layout.amp_e);
	        }
	        else {
	            setContentView(R.layout.amp_b);
	        }
	        // The banner is added to its container before any load, and ads load only when online;
	        // the interstitial loads only while MA.adShown is false.
	        adRequest = new AdRequest.Builder().build();
	        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
	        bannerAd = new AdView(this);
	        bannerAd.setAdUnitId(getString(R.string.ad_unit_id));
	        adContainer.removeAllViews();
	        adContainer.addView(bannerAd);
	        
	        if (isNetworkAvailable()) {
	            loadBannerAd();
	            if (!MA.adShown) loadInterstitialAd();
	        }
	        
			prefs = getPreferences(Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
			playButton = (Button) findViewById(R.id.btnPlay);
			flameIconButton=(Button) findViewById(R.id.flame_icon);
			lampIconButton=(Button) findViewById(R.id.lamp_icon);
			bellToggleButton=(Button) findViewById(R.id.btnBell);
			homeButton = (Button) findViewById(R.id.btnMini);
			stopButton = (Button) findViewById(R.id.btnStop);
			prevButton = (Button) findViewById(R.id.btnPrev);
			nextButton = (Button) findViewById(R.id.btnNxt);
			titleText = (TextView) this.findViewById(R.id.tvST);
	        translationText = (TextView) this.findViewById(R.id.tvSL);
	        countText = (TextView) findViewById(R.id.tvCT);
	        timeText = (TextView) this.findViewById(R.id.tvTT);
	        intervalText = (TextView) this.findViewById(R.id.tv_is);
	        Resources resources = this.getResources();
	        flowerLayout = (RelativeLayout) this.findViewById(R.id.rlFlImg);
	        flowerButton=(Button) findViewById(R.id.flowericon);
	        flowerIconWidth = resources.getDimension(R.dimen.flower_width);
	        flowerIconHeight = resources.getDimension(R.dimen.flower_height);
	        shankhButton=(Button) findViewById(R.id.shankhicon);
	        bellButton=(Button) findViewById(R.id.bellicon);
	        bellButton2=(Button) findViewById(R.id.bellicon1);
	        
	        bellImage = (ImageView) this.findViewById(R.id.ivBell);
	        lampFlameLayout = (LinearLayout) findViewById(R.id.ll_lampflame);
	        lampButton=(Button) findViewById(R.id.lamp);
	        flameButton=(Button) findViewById(R.id.flame);
	        wallpaperView = (ImageView) findViewById(R.id.ivWallMP);
	        // The first slide shows at once, and wallpaperRunnable moves on after tickDelay.
	        wallpaperView.setBackgroundResource(wallFrames[0]);
	        bindFlowerButtons();
	        // MediaPlayer.create returns prepared players that can start directly, or null on
	        // failure, which the null checks in the handlers allow for.
	        conchPlayer = MediaPlayer.create(this, R.raw.conch_sound);
	        bellSoundPlayer = MediaPlayer.create(this, R.raw.bell);
	        bellSoundPlayer2 = MediaPlayer.create(this, R.raw.bell);
	        bellPlayer = MediaPlayer.create(this, R.raw.bell_ring);
	        rainPlayer = MediaPlayer.create(this, R.raw.rain);
	        shrutiPlayer = MediaPlayer.create(this, R.raw.sruthi);
	        // Call-state listening begins here and is cancelled in onBackPressed and onDestroy.
	        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        if (telephonyManager != null) {
	            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	        }
			animateIconsIn();
			// Also assigns notificationManager, which cancelNotification needs.
			showNotification();
	        rotateAnim = AnimationUtils.loadAnimation(MPA.this, R.anim.rotate);
	        currentTrack = MA.savedTrack;
            // mainPlayer and timeFormatter must exist and the completion listener be set before
            // playTrack, because the progress loop it starts formats times 100 ms later and
            // onCompletion drives the repeats.
            mainPlayer = new MediaPlayer();
		    timeFormatter=new TimeFormatter();
		    mainPlayer.setOnCompletionListener(this);
		    buttonOutAnim = AnimationUtils.loadAnimation(this, R.anim.btn_anim_out);
            buttonInAnim = AnimationUtils.loadAnimation(this, R.anim.btn_anim_in);
		    // Playback starts at once on entry, and trackIndex follows currentTrack so the spinner
		    // preset matches.
		    playTrack(currentTrack);
		    trackIndex = currentTrack;
	        if (!controlsVisible)
	        {
	            homeButton.setVisibility(View.VISIBLE);
	            stopButton.setVisibility(View.VISIBLE);
	            homeButton.startAnimation(buttonOutAnim);
	            stopButton.startAnimation(buttonOutAnim);
	            controlsVisible = true;
	        }
	        if (!playerVisible)
	        {
	            if(!subtitlesOff) translationText.setVisibility(View.VISIBLE);
	            titleText.setVisibility(View.VISIBLE);
	            countText.setVisibility(View.VISIBLE);
	            timeText.setVisibility(View.VISIBLE);
	            
	            playerVisible = true;
	        }
	        // Restarting on completion makes the ambient sounds loop endlessly; bellPlayer is
	        // looped the same way below.
	        rainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                if (rainPlayer != null) {
	                	rainPlayer.start();
	                }
	            }
	        });
	        shrutiPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                if (shrutiPlayer != null) {
	                	shrutiPlayer.start();
	                }
	            }
	        });
	        
	        // Debounced: a tap within 1000 ms of the last accepted one is ignored, so a double tap
	        // opens a single menu.
	        wallpaperView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	                        return;
	                    }
	                    lastClickTime = SystemClock.elapsedRealtime();
	                    showAdThenMenu();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        
	        bellTapAnim = AnimationUtils.loadAnimation(this,R.anim.bell_anim); 
	        // Each tap bell and the conch run their own animation and player, so the two bells can
	        // sound together.
	        bellButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                	bellButton.startAnimation(bellTapAnim);
	                	if(bellSoundPlayer != null) bellSoundPlayer.start();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        bellTapAnim2 = AnimationUtils.loadAnimation(this,R.anim.bell_anim); 
	        bellButton2.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                	bellButton2.startAnimation(bellTapAnim2);
	                	if(bellSoundPlayer2 != null) bellSoundPlayer2.start();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        shankhTapAnim = AnimationUtils.loadAnimation(this,R.anim.shankh_flower_anim); 
	        shankhButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                	shankhButton.startAnimation(shankhTapAnim);
	                    if(conchPlayer != null) conchPlayer.start();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });	        
	        shankhFlowerAnim = AnimationUtils.loadAnimation(this,R.anim.shankh_flower_anim); 	        
	        // Alternate taps start a shower and clear it; the skin index advances after each
	        // shower and wraps from 5 to 0.
	        flowerButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                    if(!flowerAnimating)
	                    {    
	                    	flowerButton.startAnimation(shankhFlowerAnim);
	                    	flowerAnimating = true;
	    	                animateFlowers();
	    	                flowerIndex++;
	    	                if(flowerIndex==5)
	    	                	flowerIndex=0;
	                    }
	                    else
	                    {
	                    	flowerAnimating = false;
	                    	resetFlowers();
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        // Swaps between the large swaying lamp and the small flame icon. Turning on stops the
	        // icon loop and starts the large flame loop, and turning off does the reverse; both
	        // step the shared flameFrame, so the frame continues where the other loop left it.
	        lampIconButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                    if (!lampOn) {
	                        lampIconButton.setBackgroundResource(R.drawable.img_lamp2);
	                        flameIconButton.setVisibility(View.INVISIBLE);
	                        flameIconHandler.removeCallbacks(flameIconRunnable);
	                        flameIconHandler.removeCallbacksAndMessages(0);
	                        // LampAnimation is built fresh on each switch-on and repeats without
	                        // end over 6000 ms per cycle with a linear interpolator.
	                        lampAnimation = new LampAnimation(lampFlameLayout, 200.0f);
	                        lampAnimation.setAnimationListener(new Animation.AnimationListener() {
	                            @Override
	                            public void onAnimationEnd(Animation animation) {
	                            }

	                            @Override
	                            public void onAnimationRepeat(Animation animation) {
	                            }

	                            @Override
	                            public void onAnimationStart(Animation animation) {
	                            }
	                        });
	                        lampAnimation.setDuration(6000);
	                        lampAnimation.setStartOffset(-10);
	                        lampAnimation.setFillAfter(true);
	                        lampAnimation.setFillEnabled(true);
	                        lampAnimation.setRepeatCount(Animation.INFINITE);
	                        lampAnimation.setRepeatMode(-1);
	                        lampAnimation.setInterpolator(new LinearInterpolator());
	                        lampButton.setVisibility(View.VISIBLE);
	                        flameButton.setVisibility(View.VISIBLE);
	                        lampFlameLayout.setAnimation(lampAnimation);
	                        lampFlameLayout.startAnimation(lampAnimation);
	                        flameHandler.postDelayed(flameRunnable, 100);
	                        lampOn = true;
	                    } else {
	                        lampFlameLayout.clearAnimation();
	                        flameHandler.removeCallbacks(flameRunnable);
	                        flameHandler.removeCallbacksAndMessages(0);
	                        lampButton.setVisibility(View.INVISIBLE);
	                        flameButton.setVisibility(View.INVISIBLE);
	                        lampIconButton.setBackgroundResource(R.drawable.img_lamp);
	                        flameIconButton.setVisibility(View.VISIBLE);
	                        flameIconHandler.postDelayed(flameIconRunnable, 100);
	                        lampOn = false;
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        // Toggles the continuous bell: on shows the swinging bell and starts bellPlayer, and
	        // off hides it and pauses the player, so the next start continues.
	        bellToggleButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                    if (!bellEnabled) {
	                    	bellImage.setVisibility(View.VISIBLE);
	                        Animation shakingBell = AnimationUtils.loadAnimation(MPA.this, R.anim.shaking_bell);
	                        bellImage.startAnimation(shakingBell);

	                        if (bellPlayer != null) {
	                        	bellPlayer.start();
	                        }

	                        bellToggleButton.setBackgroundResource(R.drawable.img_s_bell_p);
	                        bellEnabled = true;
	                    } else {
	                    	bellImage.clearAnimation();
	                    	bellImage.setVisibility(View.INVISIBLE);

	                        if (bellPlayer != null && bellPlayer.isPlaying()) {
	                        	bellPlayer.pause();
	                        }

	                        bellToggleButton.setBackgroundResource(R.drawable.img_s_bell);
	                        bellEnabled = false;
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        
	        bellPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                if (bellPlayer != null) {
	                	bellPlayer.start();
	                }
	            }
	            });
	        // Previous track, wrapping from 0 to the last. playTrack receives the new index before
	        // currentTrack and trackIndex are updated, and markTrackPlayed then reads the updated
	        // trackIndex. The controls and texts are shown if hidden, and the counters restart.
	        prevButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                    if (currentTrack > 0)
	                    {
	                        playTrack(currentTrack - 1);
	                        currentTrack -= 1;
	                        trackIndex--;
				            markTrackPlayed();
	                    }
	                    else
	                    {
	                        playTrack(trackRes.length - 1); 
	                        currentTrack = trackRes.length - 1;
	                        trackIndex = currentTrack;
				            markTrack6Played();
	                    }
	                    if (!controlsVisible)
	                    {
	                        homeButton.setVisibility(View.VISIBLE);
	                        stopButton.setVisibility(View.VISIBLE);
	                        homeButton.startAnimation(buttonOutAnim);
	                        stopButton.startAnimation(buttonOutAnim);
	                        controlsVisible = true;
	                    }
	                    if (!playerVisible)
	                    {
	                        if(!subtitlesOff) translationText.setVisibility(View.VISIBLE);
		            	        titleText.setVisibility(View.VISIBLE);
		            	        countText.setVisibility(View.VISIBLE);
		            	        timeText.setVisibility(View.VISIBLE);
		            	        
	                        playerVisible = true;
	                    }
	                    resetCounters();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        // Play or pause. Pausing clears playerVisible, so calls and dialogs do not resume the
	        // track. When the controls are hidden after stop or repeat end, track 0 is loaded
	        // through playTrack, which prepares the player again; otherwise the paused player
	        // continues.
	        playButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                     if (mainPlayer != null && mainPlayer.isPlaying())
	                     {
	                         mainPlayer.pause(); 
	                         playButton.setBackgroundResource(R.drawable.btn_play);
	                         playerVisible = false;
	                     }
	                     else
	                     {
	                         if (!controlsVisible)
	                         {
	                        	playTrack(0);
	                        	currentTrack = 0;
	                        	trackIndex = 0;
	                            homeButton.setVisibility(View.VISIBLE);
	                            stopButton.setVisibility(View.VISIBLE);
	                            homeButton.startAnimation(buttonOutAnim);
	                            stopButton.startAnimation(buttonOutAnim);
	                            controlsVisible = true;
	                         }
	                         else
	                         {
				                if (mainPlayer != null)
								{
									mainPlayer.start();
                                    playButton.setBackgroundResource(R.drawable.btn_pause);
								}
	                         }
	                         if (!playerVisible)
	                         {
	                             if(!subtitlesOff) translationText.setVisibility(View.VISIBLE);
		            	        titleText.setVisibility(View.VISIBLE);
		            	        countText.setVisibility(View.VISIBLE);
		            	        timeText.setVisibility(View.VISIBLE);
		            	        
	                             playerVisible = true;
	                         }
	                     }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        // Next track, wrapping from the last to 0, with the same order of updates as the
	        // previous button.
	        nextButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                    if (currentTrack < trackRes.length - 1)
	                    {
	                        playTrack(currentTrack + 1);
	                        currentTrack += 1;
	                        trackIndex++;
	                        markTrackPlayed();
	                    }
	                    else
	                    {
	                        playTrack(0);
	                        currentTrack = 0;
				            trackIndex = 0;
				            markTrack0Played();
	                    }
	                    if (!controlsVisible)
	                    {
	                        homeButton.setVisibility(View.VISIBLE);
	                        stopButton.setVisibility(View.VISIBLE);
	                        homeButton.startAnimation(buttonOutAnim);
	                        stopButton.startAnimation(buttonOutAnim);
	                        controlsVisible = true;
	                    }
	                    if (!playerVisible)
	                    {
	                        if(!subtitlesOff) translationText.setVisibility(View.VISIBLE);
		                    titleText.setVisibility(View.VISIBLE);
		            	    countText.setVisibility(View.VISIBLE);
		            	    timeText.setVisibility(View.VISIBLE);
		            	        
	                        playerVisible = true;
	                    }
	                    resetCounters();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });	        
	        // Sends the user to the home screen without finishing, so playback and the progress
	        // loop carry on, and the notification brings the screen back.
	        homeButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                	Intent intent = new Intent(Intent.ACTION_MAIN);
			            intent.addCategory(Intent.CATEGORY_HOME);
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(intent);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        // Stop: halts the track, resets the displayed title and lyric to track 0 in the
	        // current language, hides the controls and texts, stops the progress loop and resets
	        // the counters. A stopped player needs playTrack before it can play again, which the
	        // play button does because controlsVisible is now false.
	        stopButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                	controlsVisible = false;
	                    if (mainPlayer != null && mainPlayer.isPlaying())
	                    {
	                    	mainPlayer.stop();
                            playButton.setBackgroundResource(R.drawable.btn_play);
	                        playerVisible = false;
	                    }
	                    currentTrack = 0;
	                    if (hindiMode)
	                    {
	                        titleText.setText(hindiTitles[currentTrack]);
	                        translationText.setText(hindiLyrics[currentTrack]);
	                    }
	                    else if (englishMode)
	                    {
	                        titleText.setText(trackTitles[currentTrack]);
	                        translationText.setText(englishLyrics[currentTrack]);
	                    }
	                    else if (subtitlesOff)
	                    {
	                        titleText.setText(trackTitles[currentTrack]);
	                    }
	                    homeButton.startAnimation(buttonInAnim);
	                    stopButton.startAnimation(buttonInAnim);
	                    homeButton.setVisibility(View.INVISIBLE);
	                    stopButton.setVisibility(View.INVISIBLE);
	                    progressHandler.removeCallbacks(progressRunnable);
	                    progressHandler.removeCallbacksAndMessages(0);
	            	    translationText.setVisibility(View.INVISIBLE);
		                titleText.setVisibility(View.INVISIBLE);
		            	countText.setVisibility(View.INVISIBLE);
		            	timeText.setVisibility(View.INVISIBLE);
	                    
	                    resetCounters();
	                    trackIndex = 0;
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        // Cycles the slide interval: from step 3, taps give 10 s, 20 s, paused "||", then 1 s,
	        // 3 s and 5 s again. The pause lives only in intervalStep, so later calls to
	        // scheduleWallpaperChange, such as in onResume or when a dialog closes, restart the
	        // loop with the last tickDelay.
	        intervalText.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                try {
	                	intervalText.startAnimation(rotateAnim);
		            	intervalStep++;
		                if(intervalStep == 1) {
		                	cancelWallpaperChange(); 
		                	tickDelay = 1000L;
		                	intervalText.setText("1");
		                	scheduleWallpaperChange();
		                }
		                else if(intervalStep == 2) {
		                	cancelWallpaperChange(); 
		                	tickDelay = 3000L;
		                	intervalText.setText("3");
		                	scheduleWallpaperChange();
		                }
		                else if(intervalStep == 3) {
		                	cancelWallpaperChange(); 
		                	tickDelay = 5000L;
		                	intervalText.setText("5");
		                	scheduleWallpaperChange();
		                }
		                else if(intervalStep == 4) {
		                	cancelWallpaperChange(); 
		                	tickDelay = 10000L;
		                	intervalText.setText("10");
		                	scheduleWallpaperChange();
		                }
		                else if(intervalStep == 5) {
		                	cancelWallpaperChange(); 
		                	tickDelay = 20000L;
		                	intervalText.setText("20");
		                	scheduleWallpaperChange();
		                }
		                else if (intervalStep == 6) {
		            	    cancelWallpaperChange(); 
		            	    intervalText.setText("||");
		            	    intervalStep = 0;
		            	}
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	    } catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Same teardown as onBackPressed, plus releasing the sound players and the ad objects. The
     * notification is removed first.
     */
    @Override
    public void onDestroy() {
        cancelNotification();
        savePreferences();
        stopAllPlayers();
        // stopAllPlayers has already released mainPlayer; the six remaining players are released
        // here.
        for (MediaPlayer player : new MediaPlayer[] {bellSoundPlayer, bellSoundPlayer2, conchPlayer, bellPlayer, rainPlayer, shrutiPlayer})
            if (player != null) player.release();
        cancelWallpaperChange();
        resetCounters();
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.removeCallbacksAndMessages(0);
        flameHandler.removeCallbacks(flameRunnable);
        flameHandler.removeCallbacksAndMessages(0);
        flameIconHandler.removeCallbacks(flameIconRunnable);
        flameIconHandler.removeCallbacksAndMessages(0);
        // Ends call-state listening so events no longer reach the destroyed activity.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// The ad objects are destroyed before super.onDestroy.
		if (bannerAd != null) {
            bannerAd.destroy();
        }
		if(nativeAd != null) {
			nativeAd.destroy();
		}
        super.onDestroy();
    }
    /**
     * Saves settings and stops the slide and flame loops while the screen is hidden. Audio and the
     * progress loop keep running, so playback continues in the background.
     */
    @Override
	protected void onPause() {
		savePreferences();
		cancelWallpaperChange();
		flameHandler.removeCallbacks(flameRunnable);
		flameHandler.removeCallbacksAndMessages(0);
        flameIconHandler.removeCallbacks(flameIconRunnable);
        flameIconHandler.removeCallbacksAndMessages(0);
        if (bannerAd != null) {
        	bannerAd.pause();
		}
		super.onPause();
	}
    /**
     * Handles request code 2 from the menu: if everything is granted, the write-settings screen
     * opens next. Each denial shows a toast, or sets denied when the rationale check returns
     * false, as after a "don't ask again" denial. Example: contacts granted but storage denied
     * permanently gives denied true and allow false, so only the denied dialog appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    if (requestCode == 2) {
	    	boolean allow = true;
	        boolean denied = false;
	        for (int i = 0; i < grantResults.length; i++) {
	            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
	                allow = false;
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
	                    denied = true;
	                }
	                else{
	                	Toast.makeText(MPA.this, "Permission denied, Please accept all permission for use it!", Toast.LENGTH_LONG).show();
	                }
	            }
	        }
	        if(denied) {
	        	showPermissionDeniedDialog();
	        }
	        if(allow) {
	        	requestWriteSettings();
	        }
	    }
	}
    /**
     * On every return to the screen, resumes the banner, reloads the saved settings and restarts
     * the slide loop.
     */
    @Override
	protected void onResume() {
    	super.onResume();
        if (bannerAd != null) {
        	bannerAd.resume();
		}
		loadPreferences();
        scheduleWallpaperChange();
        // The flame loop of the lamp's state is posted again to match the removals in onPause.
        if (lampOn) flameHandler.postDelayed(flameRunnable, 100);
        else flameIconHandler.postDelayed(flameIconRunnable, 100);
	}
}
