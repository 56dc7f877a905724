/*
 * Checks the permission flow and each set-as choice of the wallpaper menu. Missing permissions are
 * requested with code 2, write-settings access is asked for with code 3, and only then does a
 * button show its question. Yes on a sound choice copies the first track into the matching
 * external files folder and sets it as a default through a media uri; the contact choice picks a
 * contact with code 4 and writes the tone to it, and the wallpaper choice sets the shown slide.
 * The yes helper grants every permission first, so those tests reach the question at once.
 */
package com.lanvara.lordvishnumantra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The permission flow and each "set as" choice of the menu. */
public class SetAsTest extends AppHost {
    /**
     * Requested together in this order; the request check compares whole arrays, so order matters.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * The copied file is named after this track title.
     */
    static final String TITLE = "Mantra to please Lord Vishnu";

    void writeSettings(boolean allowed) {
        // MODE_ERRORED makes write-settings access appear not granted for this uid and package.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** With every permission in place, answers Yes to the question behind a menu button. */
    Dialog yes(int button) throws Exception {
        // Granted before the menu so the button goes straight to its question.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Dialog question = Menus.fromMenu(this, button);
        question.findViewById(R.id.btnyes).performClick();
        idle(100);
        return question;
    }

    void assertCopied(String folder, Uri defaultUri) throws Exception {
        File copy = new File(activity.getExternalFilesDir(folder), TITLE + ".mp3");
        // Compared with raw track1, so the copy is the first track's bytes, placed in the app's
        // external files folder under the title.
        try (InputStream in = activity.getResources().openRawResource(R.raw.track1)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertNotNull(defaultUri);
        // The new default is expected to point into the media store.
        assertEquals("media", defaultUri.getAuthority());
    }

    @Test
    public void missingPermissionsAreRequestedThenWriteSettingsThenTheQuestion() throws Exception {
        launch();
        writeSettings(false);
        Dialog menu = Menus.fromMenu(this, R.id.btnsrt);
        assertNotNull(menu.findViewById(R.id.btnsrt));
        // Without permissions, the button requests all five with code 2 and keeps the menu open.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // All granted but write settings still denied: the result opens the system write settings
        // screen with code 3.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[PERMISSIONS.length]);
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        menu.findViewById(R.id.btnsrt).performClick();
        // Tapping again while write settings is still denied shows no question, so the menu stays
        // the newest dialog.
        assertSame(menu, Menus.latest());

        writeSettings(true);
        int[] buttons = {R.id.btnsrt, R.id.btnal, R.id.btncr, R.id.btnnt};
        int[] questions = {R.string.set_as_ttl, R.string.set_as_ttl2, R.string.set_as_ttl3, R.string.set_as_ttl4};
        // Once allowed, each of the four sound buttons shows its own question text; No closes it.
        for (int i = 0; i < 4; i++) {
            menu.findViewById(buttons[i]).performClick();
            Dialog question = Menus.latest();
            assertEquals(activity.getString(questions[i]), ((TextView) question.findViewById(R.id.tvSetAs)).getText().toString());
            question.findViewById(R.id.btnno).performClick();
        }
    }

    @Test
    public void aDenialWithRationaleToastsAndADenialForGoodOffersTheAppSettings() throws Exception {
        launch();
        // Only the first permission is denied; 0 is PERMISSION_GRANTED for the rest.
        int[] denied = {PackageManager.PERMISSION_DENIED, 0, 0, 0, 0};
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        activity.onRequestPermissionsResult(2, PERMISSIONS, denied);
        // When a rationale should be shown, a denial only toasts: no dialog and no settings
        // screen.
        assertEquals("Permission denied, Please accept all permission for use it!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        activity.onRequestPermissionsResult(2, PERMISSIONS, denied);
        // Without a rationale the denial counts as final and a dialog offers the app settings; ivC
        // closes it.
        Dialog never = Menus.latest();
        assertTrue(never.isShowing());
        never.findViewById(R.id.ivC).performClick();
        assertFalse(never.isShowing());

        activity.onRequestPermissionsResult(2, PERMISSIONS, denied);
        // btnS on the same dialog closes it and opens this app's details page through a package:
        // uri.
        Menus.latest().findViewById(R.id.btnS).performClick();
        assertFalse(Menus.latest().isShowing());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
    }

    @Test
    public void yesMakesTheTrackTheDefaultRingtone() throws Exception {
        launch();
        Dialog question = yes(R.id.btnsrt);
        // Yes copies to Ringtones and makes the copy the default ringtone.
        assertCopied(Environment.DIRECTORY_RINGTONES, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone has been set!", ShadowToast.getTextOfLatestToast());
        assertFalse(question.isShowing());
        // The question closes and the chant keeps playing.
        assertTrue(playing("mainPlayer"));
    }

    @Test
    public void noChangesNothing() throws Exception {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Dialog question = Menus.fromMenu(this, R.id.btnsrt);
        question.findViewById(R.id.btnno).performClick();
        assertFalse(question.isShowing());
        // No writes nothing, so the default ringtone stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertTrue(playing("mainPlayer"));
    }

    @Test
    public void yesMakesTheTrackTheAlarmToneAndOpensTheAlarmClock() throws Exception {
        launch();
        yes(R.id.btnal);
        assertCopied(Environment.DIRECTORY_ALARMS, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        assertEquals("Alarm tone has been set!", ShadowToast.getTextOfLatestToast());
        // After the tone is set, a set-alarm screen is started.
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void yesMakesTheTrackTheNotificationSound() throws Exception {
        launch();
        yes(R.id.btnnt);
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        assertCopied(Environment.DIRECTORY_NOTIFICATIONS, tone);
        // The notification tone is also written to Settings.System as the same uri string.
        assertEquals(tone.toString(), Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals("Notification tone has been set!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedContactGetsTheTrackAsItsRingtone() throws Exception {
        // Registered before launch under the contacts authority, so the app's contact lookups and
        // the update reach this provider.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        launch();
        Dialog question = yes(R.id.btncr);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Yes opens the contact picker with code 4.
        assertEquals(4, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick updates nothing and leaves the question open.
        assertNull(contacts.updated);
        assertTrue(question.isShowing());

        Uri asha = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(asha));
        assertEquals(asha, contacts.updatedUri);
        // Picking contact 7 writes the copied tone's media uri as that contact's custom ringtone,
        // and the toast names the contact from the provider's display_name column.
        assertEquals("media", Uri.parse(contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)).getAuthority());
        assertEquals("Ringtone assigned to: Asha", ShadowToast.getTextOfLatestToast());
        assertFalse(question.isShowing());
    }

    @Test
    public void yesMakesTheShownSlideTheWallpaperAtScreenSize() throws Exception {
        launch();
        // One interval after launch, so the shown slide is the second one.
        idle(5000);
        // No permissions are granted here, yet the wallpaper button shows its question directly.
        Dialog question = Menus.fromMenu(this, R.id.btnswall);
        assertEquals(activity.getString(R.string.set_as_ttl5), ((TextView) question.findViewById(R.id.tvSetAs)).getText().toString());
        question.findViewById(R.id.btnyes).performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        assertEquals(size.x, wallpaper.getWidth());
        // The bitmap set as the wallpaper is scaled to the display size.
        assertEquals(size.y, wallpaper.getHeight());
        assertEquals(0xff311b92, wallpaper.getPixel(0, 0));
        assertEquals("Wallpaper has been set successfully.", ShadowToast.getTextOfLatestToast());
    }
}
