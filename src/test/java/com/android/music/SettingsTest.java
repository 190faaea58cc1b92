/*
 * Robolectric tests of the settings screen, reached through the splash. They drive its entries by
 * title and check what those entries leave behind: stored preferences, started activities and
 * services, broadcasts, notifications, toasts and Firebase state. Helpers open the screen, find an
 * entry by title, click it and drain the main looper, and rebuild the screen by pausing and
 * resuming it. Stored values are read from the same default preferences the app writes.
 */
package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.app.core.BackgroundService;
import common.app.core.UiHelper;
import common.base.privacy.ConsentState;
import common.base.util.ErrorLogger;
import common.base.util.PreferenceStore;
import music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivitySettings> controller;
    private ActivitySettings screen;

    /** Opens the settings screen as the launcher does. */
    private void open() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(splash.isFinishing());
        // The splash's next started intent is reused, so the settings screen gets exactly what the
        // launch path gives it.
        controller = Robolectric.buildActivity(ActivitySettings.class, shadowOf(splash).getNextStartedActivity()).setup();
        screen = controller.get();
    }

    /**
     * Looks only at the root screen's direct children. It returns null when no title matches,
     * which the tests use to assert that an entry is hidden.
     */
    private Preference find(String title) {
        PreferenceScreen root = screen.getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            if (title.equals(String.valueOf(root.getPreference(i).getTitle())))
                return root.getPreference(i);
        }
        return null;
    }

    private void click(String title) {
        find(title).performClick(screen.getPreferenceScreen());
        // Idling the main looper runs work the click posted, such as dialogs, toasts and
        // broadcasts, before the test checks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rebuild() {
        // Pausing and resuming makes the screen rebuild its entries after stored state has
        // changed.
        controller.pause().resume();
    }

    private SharedPreferences store() {
        return PreferenceStore.get(app);
    }

    private String startedUrl() {
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    /**
     * Scans every broadcast sent so far, not only the newest, so any earlier applySettings call
     * counts.
     */
    private boolean settingsApplied() {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> UiHelper.ACTION_SETTINGS_CHANGED.equals(i.getAction()));
    }

    @Test
    public void launcherOpensSettings() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("music.musicplayer");
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        open();
        assertEquals("Settings", screen.getTitle());
    }

    @Test
    public void screenRebuildsOnRequestAndHomeFinishes() {
        open();
        PreferenceScreen first = screen.getPreferenceScreen();
        // With az stored true, the screen answers the result for request 2168 by rebuilding, and
        // the rebuilt screen shows Email Support.
        store().edit().putBoolean("az", true).apply();
        screen.onActivityResult(2168, 0, null);
        assertNotEquals(first, screen.getPreferenceScreen());
        assertNotNull(find("Email Support"));
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newMusicStopsAndStartsTheService() throws InterruptedException {
        open();
        click("New Music");
        // The read defaults to true, so the assertion passes only if false was actually stored.
        assertFalse(store().getBoolean("be", true));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click("New Music");
        // Here the read defaults to false, so only a stored true passes.
        assertTrue(store().getBoolean("be", false));
        Intent started = null;
        // The service start arrives asynchronously, so the test polls up to 100 times at 20 ms,
        // about two seconds, before failing.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void serviceNotifiesWhenTheLibraryChanges() {
        Robolectric.buildService(BackgroundService.class).create();
        // notifyChange on the audio URI reaches the observer that onCreate registered; idling then
        // delivers it on the main looper.
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // One library change gives exactly one notification, under the fixed id.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    /** Moves the slider of the entry from the expected start to the value, and accepts it. */
    private void slide(String title, String key, int start, int value) {
        open();
        click(title);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar slider = (SeekBar) shadowOf(dialog).getView();
        // Checks that the slider opened at the stored value, before the new value is set.
        assertEquals(start, slider.getProgress());
        slider.setProgress(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The read defaults to -1, outside the slider's 0 to 100 range, so a value that was never
        // stored fails.
        assertEquals(value, store().getInt(key, -1));
        assertTrue(settingsApplied());
    }

    @Test
    public void playbackSpeedKeepsAStoredValueAndStoresTheNewOne() {
        // 70 is stored first, so the slider must open at 70 rather than at any default.
        store().edit().putInt("am", 70).apply();
        slide("Playback Speed", "am", 70, 80);
    }

    @Test
    public void crossfadeStartsAtItsDefaultAndStoresTheNewValue() {
        // Nothing is stored beforehand, and the slider reads 0 for a missing key. So opening at 19
        // shows that the screen wrote 19 as the key's default.
        slide("Crossfade", "an", 19, 5);
    }

    @Test
    public void forceMonoIsStoredAndApplied() {
        open();
        click("Force Mono");
        assertTrue(store().getBoolean("ao", false));
        assertTrue(settingsApplied());
    }

    @Test
    public void consentFollowsTheDeviceCountry() {
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // With neither a SIM nor a network country, the answer is null, not false.
        assertNull(ConsentState.requiresConsent(app));
        phone.setNetworkCountryIso("DE");
        // "DE" is lowercased to "de", which is in the consent list.
        assertEquals(true, ConsentState.requiresConsent(app));
        phone.setSimCountryIso("us");
        // The SIM country is read before the network one, so "us" wins over "DE" and gives false.
        assertEquals(false, ConsentState.requiresConsent(app));
    }

    @Test
    public void usageOptOutOutsideTheEea() {
        // A US SIM needs no consent, so the screen shows the anonymous usage checkbox instead of
        // the consent entry.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        open();
        assertNull(find("Allow Data Collection"));
        click("Anonymous Usage Data");
        // Clicking the checked box stores false; the default true makes the check strict.
        assertFalse(store().getBoolean("ss", true));
    }

    @Test
    public void consentIsGrantedAndRevoked() {
        open();
        // Delete My Data is absent before consent, and it appears only after a rebuild.
        assertNull(find("Delete My Data"));
        click("Allow Data Collection");
        // grantConsent writes the current time, so any positive value shows that it ran.
        assertTrue(store().getLong("gdpr_ct", 0) > 0);
        assertTrue(FirebaseAnalytics.getInstance(app).collectionEnabled);
        rebuild();
        assertNotNull(find("Delete My Data"));
        // A second click on the same entry revokes consent and turns collection off.
        click("Allow Data Collection");
        assertFalse(FirebaseAnalytics.getInstance(app).collectionEnabled);
    }

    @Test
    public void deleteDataDeletesThisInstancesData() {
        open();
        click("Allow Data Collection");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // The instance id is read before the deletion, so a different id afterwards shows that the
        // instance was reset.
        String id = analytics.getAppInstanceId().getResult();
        analytics.logEvent("played");
        rebuild();
        click("Delete My Data");
        assertTrue(analytics.events.isEmpty());
        assertFalse(analytics.collectionEnabled);
        assertNotEquals(id, analytics.getAppInstanceId().getResult());
        // With gdpr_ct removed, the stored consent is cleared, so the screen treats the user as
        // not having consented.
        assertFalse(store().contains("gdpr_ct"));
        assertEquals(app.getString(R.string.data_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        open();
        click("Privacy Policy");
        assertEquals("http://www.example-apps.example/privacy", startedUrl());
    }

    @Test
    public void versionTapsUnlockSupport() {
        open();
        assertEquals("1.0", find("Version").getSummary());
        click("Version");
        assertEquals(0, ShadowToast.shownToastCount());
        // Taps two to four bring the count to four. That shows the almost-unlocked toast but does
        // not yet store az; the fifth tap below unlocks, and a rebuild then shows the support
        // entry.
        for (int i = 2; i <= 4; i++) {
            click("Version");
        }
        assertEquals("Secrets Almost Unlocked", ShadowToast.getTextOfLatestToast());
        assertFalse(store().getBoolean("az", false));
        click("Version");
        assertEquals("Secrets Unlocked", ShadowToast.getTextOfLatestToast());
        rebuild();
        assertNotNull(find("Email Support"));
    }

    @Test
    public void supportLogIsEmailed() {
        // Storing az true shows the support entry without the tap sequence. The error goes only to
        // the log file, so the mail body can be checked for its text.
        store().edit().putBoolean("az", true).apply();
        ErrorLogger.log(new IllegalStateException("disk full"), false);
        open();
        click("Email Support");
        // The started activity is the chooser; the mail intent sits inside it under EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Sending in support log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("disk full"));
    }

    @Test
    public void removeAdsOpensTheUnlockUntilItIsInstalled() {
        open();
        click("Remove Ads Forever");
        assertEquals("market://details?id=jrtstudio.music.ad.blocker", startedUrl());
        PackageInfo unlock = new PackageInfo();
        unlock.packageName = "jrtstudio.music.ad.blocker";
        // Installing the unlock package makes the app ad-free. After a rebuild, both the
        // remove-ads entry and the sync promotion are gone.
        shadowOf(app.getPackageManager()).installPackage(unlock);
        rebuild();
        assertNull(find("Remove Ads Forever"));
        assertNull(find("Sync Your Music"));
    }

    @Test
    public void syncPromoIsCountedAndOpensTheStore() {
        open();
        // Opening the screen once counts exactly one showing of the sync promotion.
        assertEquals(1, store().getInt("promo_sync_shown", 0));
        click("Sync Your Music");
        assertEquals("market://details?id=com.jrtstudio.iSyncr", startedUrl());
        // The click also stores bi as true and adds one to the click count.
        assertTrue(store().getBoolean("bi", false));
        assertEquals(1, store().getInt("promo_sync_clicked", 0));
    }

    @Test
    public void syncPromoOnlyForListedDeviceCodes() {
        // The ANDROID_ID "1" has hashCode 49, so getDeviceCode gives 49 % 100 = 49. The screen
        // does not show the sync promotion for that code.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1");
        open();
        assertNull(find("Sync Your Music"));
    }

    @Test
    public void playerPromoShowsTheFallbackIconAndOpensTheStore() {
        open();
        Preference promo = find("Try Our Music Player");
        assertEquals(app.getString(R.string.rp_settings_ad_message), promo.getSummary());
        // The icon must be built from the rp_heart resource, checked by its resource id.
        assertEquals(R.drawable.rp_heart, shadowOf(promo.getIcon()).getCreatedFromResId());
        assertEquals(1, store().getInt("promo_player_shown", 0));
        click("Try Our Music Player");
        assertEquals("market://details?id=com.jrtstudio.AnotherMusicPlayer", startedUrl());
        // As with the sync promotion, the click stores a flag, here bk, and adds one to the player
        // click count.
        assertTrue(store().getBoolean("bk", false));
        assertEquals(1, store().getInt("promo_player_clicked", 0));
    }
}
