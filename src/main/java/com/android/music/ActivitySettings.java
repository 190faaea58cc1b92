/*
 * Builds and shows the app's settings screen as a tree of preferences, rebuilt from scratch on
 * every resume and after one activity result so each row reflects current stored values and flags.
 * The build writes defaults for its keys, then adds rows conditionally: playback options, a
 * consent or opt-out switch depending on the consent state, privacy and version rows, and, when
 * ads are active, promotional rows. Change listeners save values through PreferenceStore into
 * AppSettings storage before acting on them. Click handlers open store pages, record promo taps
 * and flags, or count version taps to set the "az" flag that reveals a support-log row on the next
 * rebuild.
 */
package com.android.music;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.Toast;

import common.app.core.UsageOptOutListener;
import common.app.core.NewMusicListener;
import common.app.core.ForceMonoListener;
import common.app.core.CrossfadeListener;
import common.app.core.UiHelper;
import common.app.core.BackgroundService;
import common.app.core.CrossfadePreference;
import common.app.core.PlaybackSpeedPreference;
import common.app.core.PlaybackSpeedListener;
import common.app.core.PromoTracker;
import common.app.core.AppConfig;
import common.app.core.AppSettings;
import common.base.privacy.Analytics;
import common.base.privacy.ConsentState;
import common.base.util.ErrorLogger;
import common.base.util.compat.CompatCheckBoxPreference;
import common.base.util.Background;
import common.base.util.Links;
import common.base.util.preference.CheckBoxPreferenceHolder;
import common.base.util.PreferenceStore;
import common.base.util.PromoApps;
import common.base.util.DeviceInfo;
import common.base.util.LocalizedStrings;
import common.base.util.App;

import com.google.firebase.analytics.FirebaseAnalytics;

import music.musicplayer.R;

/**
 * Activity that owns the settings UI; the static listener helpers below take no instance, so any
 * preference can use them.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivitySettings extends PreferenceActivity {

    /**
     * Number of taps on the version row in this activity instance; it starts at zero again
     * whenever the activity is recreated, and onVersionClicked reads it to decide which toast to
     * show and when to set "az".
     */
    public int clickCount = 0;

    /**
     * Saves the value under the preference's own key and returns true, so the preference widget
     * also accepts and shows the new value.
     */
    public static boolean storePreferenceValue(Preference preference, Object newValue) {
        PreferenceStore.put(AppSettings.getStorage(), preference.getKey(), newValue);
        return true;
    }

    /**
     * Stores the value, then starts the background service off the calling thread when the value
     * is Boolean true, and stops it otherwise. A null value therefore stops the service. A
     * non-Boolean, non-null value would fail the cast after it has already been stored.
     */
    public static boolean applyNewMusicPreference(Preference preference, Object newValue) {
        PreferenceStore.put(AppSettings.getStorage(), preference.getKey(), newValue);
        if (newValue != null && (Boolean) newValue) {
            Background.execute(BackgroundService::start);
        }
        else {
            BackgroundService.stop(true);
        }
        
        return true;
    }

    /**
     * Returning false makes the framework reject the change on the widget itself, so the value
     * lives only in AppSettings storage; the UI refresh runs before returning.
     */
    public static boolean saveSettingAndRefresh(Preference preference, Object newValue) {
        PreferenceStore.put(AppSettings.getStorage(), preference.getKey(), newValue);
        UiHelper.applySettings();
        return false;
    }

    /**
     * Same steps and result as saveSettingAndRefresh: save, apply settings, then reject the widget
     * update with false.
     */
    public static boolean saveSettingAndRefreshOnly(Preference preference, Object newValue) {
        PreferenceStore.put(AppSettings.getStorage(), preference.getKey(), newValue);
        UiHelper.applySettings();
        return false;
    }

    /**
     * Like saveSettingAndRefresh, but returns true so the widget keeps the new value as well.
     */
    public static boolean saveSettingAndRefreshKeep(Preference preference, Object newValue) {
        PreferenceStore.put(AppSettings.getStorage(), preference.getKey(), newValue);
        UiHelper.applySettings();
        return true;
    }

        
    /**
     * Helper function to launch the activity
     */
    public static void launch(Activity ac) {
        // A NullPointerException, for example from a null activity, is swallowed and nothing is
        // launched; any other exception still propagates.
        try {
                ac.startActivity(new Intent(ac, ActivitySettings.class));
        } catch (NullPointerException npe) {
                // ignored
        }
    }

    @SuppressLint("NewApi")
    public final PreferenceScreen buildPreferenceScreen() {

        {
          // The editor is handed to each setDefault call so the defaults apply to the default
          // shared preferences; the keys match the rows built below, e.g. "am" defaults to 50 just
          // like the speed row.
          SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
          SharedPreferences.Editor prefEdit = sharedPrefs.edit();

          // set main defaults
          PreferenceStore pm = PreferenceStore.getInstance();
          PreferenceStore.setDefault(prefEdit, pm, "be", true);
          PreferenceStore.setDefault(prefEdit, pm, "am", 50);
          PreferenceStore.setDefault(prefEdit, pm, "an", 19);
          PreferenceStore.setDefault(prefEdit, pm, "ao", false);
          PreferenceStore.setDefault(prefEdit, pm, "firebase_consent", false);
        }

        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        
        // "az" is the flag set by the fifth version tap; once it is true this hidden row appears
        // at the top of every later build.
        if (AppSettings.getBoolean("az", false)) {
            PreferenceScreen displayLog = getPreferenceManager().createPreferenceScreen(this);
            displayLog.setOnPreferenceClickListener(preference -> {
                UiHelper.sendSupportLog(ActivitySettings.this, "Sending in support log", 5.0f);
                return true;
            });
            displayLog.setTitle("Email Support");
            root.addPreference(displayLog);
        }

        {
            // Any failure while building this row is ignored, so the row is simply left out
            // instead of breaking the whole screen.
            try {
                CheckBoxPreferenceHolder checkBoxPreference = new CheckBoxPreferenceHolder(ActivitySettings.this, "be");
                checkBoxPreference.preference.setTitle(App.resString(R.string.new_music_title));
                checkBoxPreference.preference.setSummary(App.resString(R.string.new_music_msg));
                checkBoxPreference.setDefault(true);
                checkBoxPreference.changeListener = NewMusicListener.INSTANCE;
                root.addPreference(checkBoxPreference.preference);
            } catch (Exception ignored) {}
        }

        // The speed, crossfade and mono rows appear only when this static switch is on; their
        // stored values stay untouched when it is off.
        if (AppSettings.showPlaybackOptions) {

            {
                try {
                    // Passing null attributes means all configuration comes from the setters
                    // below; each of these three rows has its own try block, so one failing leaves
                    // the others.
                    DialogPreference speedPref = new PlaybackSpeedPreference(ActivitySettings.this, null);
                    speedPref.setKey("am");
                    speedPref.setTitle(LocalizedStrings.get("playback_speed_music", R.string.playback_speed_music));
                    speedPref.setSummary(LocalizedStrings.get("playback_speed_music_message", R.string.playback_speed_music_message));
                    speedPref.setDefaultValue(50);
                    speedPref.setOnPreferenceChangeListener(PlaybackSpeedListener.INSTANCE);
                    root.addPreference(speedPref);
                } catch (Exception ignored) {
                }
            }

            {
                try {
                    DialogPreference cfp = new CrossfadePreference(ActivitySettings.this, null);
                    cfp.setKey("an");
                    cfp.setTitle(LocalizedStrings.get("CrossfadeTimeSettingTitle", R.string.CrossfadeTimeSettingTitle));
                    cfp.setSummary(LocalizedStrings.get("CrossfadeTimeSettingSummary", R.string.CrossfadeTimeSettingSummary));
                    // Default 19 repeats the value written for "an" in the defaults block, so the
                    // dialog and storage start out in agreement.
                    cfp.setDefaultValue(19);
                    cfp.setOnPreferenceChangeListener(CrossfadeListener.INSTANCE);
                    root.addPreference(cfp);
                } catch (Exception ignored) {
                }
            }

            {
                try {
                    CheckBoxPreferenceHolder checkBoxPreference = new CheckBoxPreferenceHolder(ActivitySettings.this, "ao");
                    checkBoxPreference.preference.setTitle(LocalizedStrings.get("force_mono_title", R.string.force_mono_title));
                    checkBoxPreference.preference.setSummary(LocalizedStrings.get("force_mono_dsc", R.string.force_mono_dsc));
                    checkBoxPreference.setDefault(false);
                    checkBoxPreference.changeListener = ForceMonoListener.INSTANCE;
                    root.addPreference(checkBoxPreference.preference);
                } catch (Exception ignored) {}
            }
        }

        // requiresConsent is tri-state: only an explicit false leads to the opt-out branch, while
        // both true and null show the consent switch with the delete-data row.
        Boolean consentRequired = ConsentState.requiresConsent(ActivitySettings.this);
        if (consentRequired != null && !consentRequired) {

            if (!ConsentState.isOptOutHidden()) {
                // The wrapper holds either a switch or a checkbox, chosen by useSwitch, so every
                // setter must go to whichever one is live, and only that one is added to the
                // screen.
                CompatCheckBoxPreference checkBoxPreference = new CompatCheckBoxPreference(this, false);
                if (checkBoxPreference.useSwitch)
                    checkBoxPreference.switchWrapper.preference.setKey("ss");
                else
                    checkBoxPreference.checkBox.setKey("ss");
                // The opt-out row "ss" defaults to checked, unlike the consent row below, which
                // defaults to unchecked.
                checkBoxPreference.setDefault(true);
                String title = LocalizedStrings.get("disable_annon_usage_title", R.string.disable_annon_usage_title);
                if (checkBoxPreference.useSwitch)
                    checkBoxPreference.switchWrapper.preference.setTitle(title);
                else
                    checkBoxPreference.checkBox.setTitle(title);
                String summary = LocalizedStrings.get("disable_annon_usage_message", R.string.disable_annon_usage_message);
                if (checkBoxPreference.useSwitch)
                    checkBoxPreference.switchWrapper.preference.setSummary(summary);
                else
                    checkBoxPreference.checkBox.setSummary(summary);
                // Unlike the consent branch, this branch leaves saving the changed value to the
                // shared listener instance.
                UsageOptOutListener optOutListener = UsageOptOutListener.INSTANCE;
                if (checkBoxPreference.useSwitch)
                    checkBoxPreference.switchWrapper.preference.setOnPreferenceChangeListener(optOutListener);
                else
                    checkBoxPreference.checkBox.setOnPreferenceChangeListener(optOutListener);
                root.addPreference(checkBoxPreference.useSwitch ? checkBoxPreference.switchWrapper.preference : checkBoxPreference.checkBox);
            }
        } else {
            // Shown when consent is required or its state is unknown; it backs the
            // "firebase_consent" key defaulted to false above.
            CompatCheckBoxPreference checkBoxPreference = new CompatCheckBoxPreference(this, false);
            if (checkBoxPreference.useSwitch)
                checkBoxPreference.switchWrapper.preference.setKey("firebase_consent");
            else
                checkBoxPreference.checkBox.setKey("firebase_consent");
            checkBoxPreference.setDefault(false);
            String title = LocalizedStrings.get("allow_data_title", R.string.allow_data_title);
            if (checkBoxPreference.useSwitch)
                checkBoxPreference.switchWrapper.preference.setTitle(title);
            else
                checkBoxPreference.checkBox.setTitle(title);
            String summary = LocalizedStrings.get("allow_data_msg", R.string.allow_data_msg);
            if (checkBoxPreference.useSwitch)
                checkBoxPreference.switchWrapper.preference.setSummary(summary);
            else
                checkBoxPreference.checkBox.setSummary(summary);
            root.addPreference(checkBoxPreference.useSwitch ? checkBoxPreference.switchWrapper.preference : checkBoxPreference.checkBox);
            // Saves first, then grants or revokes consent for Boolean values only; a non-Boolean
            // is stored but changes no consent. Returning true lets the switch show the new state.
            Preference.OnPreferenceChangeListener consentListener = (preference, newValue) -> {
                PreferenceStore.put(AppSettings.getStorage(), preference.getKey(), newValue);

                if (newValue instanceof Boolean) {
                    if ((Boolean) newValue)
                        Analytics.grantConsent(ActivitySettings.this);
                    else
                        Analytics.revokeConsent(ActivitySettings.this);
                }
                return true;
            };
            if (checkBoxPreference.useSwitch)
                checkBoxPreference.switchWrapper.preference.setOnPreferenceChangeListener(consentListener);
            else
                checkBoxPreference.checkBox.setOnPreferenceChangeListener(consentListener);
            // "gdpr_ct" above 0 is the condition for the delete-data row; with the default 0 or
            // any negative value the row is not shown.
            if (PreferenceStore.get(ActivitySettings.this).getLong("gdpr_ct", 0L) > 0L) {
                PreferenceScreen deleteDataPref = getPreferenceManager().createPreferenceScreen(this);
                deleteDataPref.setOnPreferenceClickListener(this::onDeleteDataClicked);
                deleteDataPref.setTitle(LocalizedStrings.get("delete_data", R.string.delete_data));
                root.addPreference(deleteDataPref);
            }

        }

        {
            PreferenceScreen privacyPolicyPref = getPreferenceManager().createPreferenceScreen(this);
            // Opens the privacy page in response to a click; returning true marks the click as
            // handled.
            privacyPolicyPref.setOnPreferenceClickListener(preference -> {
                Links.openUrl(ActivitySettings.this, "http://www.example-apps.example/privacy");
                return true;
            });
            privacyPolicyPref.setTitle(LocalizedStrings.get("privacy", R.string.privacy));
            root.addPreference(privacyPolicyPref);
        }

        // ads
        boolean adsActive = !AppSettings.isAdFree() && (0 < System.currentTimeMillis()
                || !PromoApps.isSyncAppInstalled(App.instance) && ((AppConfig) App.instance.getConfig()).isPromotionEnabled()
                || !PromoApps.isPlayerAppInstalled(App.instance) && ((AppConfig) App.instance.getConfig())
                        .isPromotionEnabled());

            {
                // The version row is added whether or not ads are active, before the promotional
                // category.
                PreferenceScreen versionPref = getPreferenceManager().createPreferenceScreen(this);
                versionPref.setTitle(LocalizedStrings.get("version", R.string.version));
                versionPref.setOnPreferenceClickListener(this::onVersionClicked);
                // Stays null if the package lookup fails, after which the error is logged and the
                // row shows no summary.
                String version = null;
                try {
                    version = getPackageManager().getPackageInfo("music.musicplayer", 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    ErrorLogger.log(e, true);
                }
                // Taps on this row feed onVersionClicked, which counts toward unlocking the
                // support-log row.
                versionPref.setSummary(version);
                root.addPreference(versionPref);
            }

        if (adsActive) {

            // our apps category
            PreferenceCategory category = new PreferenceCategory(this);
            category.setTitle("Example Apps");
            root.addPreference(category);

            // Repeats the first part of the adsActive test, so this row depends on the ad-free and
            // time checks alone, not on the promo conditions.
            if (!AppSettings.isAdFree() && 0 < System.currentTimeMillis()) {
                PreferenceScreen removeadsPref = getPreferenceManager().createPreferenceScreen(this);
                removeadsPref.setKey("remove_ads");
                removeadsPref.setLayoutResource(R.layout.ad_preference);
                removeadsPref.setOnPreferenceClickListener(this::removeAdsClicked);
                String normalAdString = LocalizedStrings.get("remove_ads", R.string.remove_ads);
                String longAdString = LocalizedStrings.get("remove_ads_forever", R.string.remove_ads_forever);
                // Defaults to the long title. Example: short string translated ("Quitar anuncios")
                // while the long one is still "Remove Ads Forever" gives the short title; if both
                // are translated or the short one is still English, the long one is kept.
                String titleString = longAdString;
                // keep the short title when only it is translated
                if (!normalAdString.equals("Remove Ads")) {
                    if (longAdString.equals("Remove Ads Forever"))
                        titleString = normalAdString;
                }

                removeadsPref.setTitle(titleString);
                root.addPreference(removeadsPref);
            }

            if (AppSettings.promoteSyncApp) {
                // Shown only when the promo is enabled, the app is not installed, and the device
                // code is one of those listed below.
                boolean showSyncr = !PromoApps.isSyncAppInstalled(App.instance);
                if (showSyncr) {
                    // Listed codes keep showSyncr true; any other code, including unlisted ones,
                    // hides the promo.
                    switch (DeviceInfo.getDeviceCode(App.instance)) {
                        case 0:
                        case 2:
                        case 3:
                        case 5:
                        case 8:
                        case 9:
                        case 12:
                        case 13:
                        case 14:
                        case 17:
                        case 18:
                        case 21:
                        case 24:
                        case 25:
                        case 29:
                        case 30:
                        case 37:
                        case 86:
                        case 93:
                            break;
                        default:
                            showSyncr = false;
                            break;
                    }
                }

                if (showSyncr) {
                    // Recorded on every build that shows the row, so each resume counts as another
                    // impression.
                    PromoTracker.onSyncPromoShown();
                    PreferenceScreen isyncrPref = getPreferenceManager().createPreferenceScreen(this);
                    isyncrPref.setLayoutResource(R.layout.ad_preference);
                    isyncrPref.setOnPreferenceClickListener(this::openSponsoredApp);
                    isyncrPref.setIcon(getResources().getDrawable(R.drawable.isyncr_chip));
                    isyncrPref.setTitle(LocalizedStrings.get("isyncr_settings_ad_title", R.string.isyncr_settings_ad_title));
                    isyncrPref.setSummary(LocalizedStrings.get("isyncr_settings_ad_message", R.string.isyncr_settings_ad_message));
                    root.addPreference(isyncrPref);
                }
            }

            // Shown only when this promo is enabled and the target app is not installed; the
            // impression is recorded on every such build.
            if (AppSettings.promotePlayerApp && !PromoApps.isPlayerAppInstalled(App.instance)) {
                PromoTracker.onPlayerPromoShown();
                PreferenceScreen anotherPref = getPreferenceManager().createPreferenceScreen(this);
                anotherPref.setLayoutResource(R.layout.ad_preference);
                anotherPref.setOnPreferenceClickListener(this::openAnotherPlayer);
                // Remote value picks the icon: "none" shows no icon, "bg" and "heart" choose those
                // drawables, "def" and any unknown value keep the static icon, and a null (config
                // not ready) uses the heart icon.
                String curVal = null;
                if (Analytics.isRemoteConfigReady())
                    curVal = Analytics.getRemoteValue("am_rp_icon").asString();

                boolean useNoIcon = false;
                int iconRes = R.drawable.ic_static_rp_icon;
                if (curVal != null) {
                    switch (curVal) {
                        case "none":
                            useNoIcon = true;
                            break;
                        case "bg":
                            iconRes = R.drawable.rp_bg;
                            break;
                        case "def":
                            break;
                        case "heart":
                            iconRes = R.drawable.rp_heart;
                            break;
                    }
                } else {
                    iconRes = R.drawable.rp_heart;
                }

                if (!useNoIcon) {
                    anotherPref.setIcon(getResources().getDrawable(iconRes));
                }
                anotherPref.setTitle(LocalizedStrings.get("rp_settings_ad_title", R.string.rp_settings_ad_title));
                anotherPref.setSummary(LocalizedStrings.get("rp_settings_ad_message", R.string.rp_settings_ad_message));
                root.addPreference(anotherPref);
            }
        }
        return root;
    }

    /**
     * Records the tap and opens the store page for the ad-removal app; returning true marks the
     * click handled.
     */
    public boolean removeAdsClicked(Preference preference) {
        PromoApps.onRemoveAdsClicked();
        UiHelper.openStorePage("jrtstudio.music.ad.blocker");
        
        return true;
    }

    /**
     * Records the click twice through separate trackers, opens the store page, and sets "bk" to
     * remember that the player promo was tapped.
     */
    public boolean openAnotherPlayer(Preference preference) {
        PromoApps.onPlayerAppClicked();
        UiHelper.openStorePage("com.jrtstudio.AnotherMusicPlayer");
        PromoTracker.onPlayerPromoClicked();
        AppSettings.putBoolean("bk", true);
        return true;
    }

    /**
     * syncAppVariant 1 selects one package variant; any failure during lookup, opening or tracking
     * is logged, and the click still counts as handled.
     */
    public boolean openSponsoredApp(Preference preference) {
        try {
            String packageName = PromoApps.getSyncAppPackage(this, AppSettings.syncAppVariant == 1);
            UiHelper.openStorePage(packageName);
            AppSettings.putBoolean("bi", true);
            PromoTracker.onSyncPromoClicked();
        } catch (Throwable th) {
            ErrorLogger.log(th, true);
        }
            return true;
    }

    /**
     * Tap 1 shows nothing, taps 2 to 4 show "almost" toasts, and tap 5 and later show "unlocked"
     * and set "az". The support row appears only once the screen is rebuilt, e.g. on the next
     * resume. Returning false leaves the click unhandled.
     */
    public boolean onVersionClicked(Preference preference) {

        clickCount++;
        if (clickCount > 1) {
            if (clickCount < 5)
                UiHelper.showToast("Secrets Almost Unlocked", Toast.LENGTH_SHORT);
            
            if (clickCount > 4) {
                UiHelper.showToast("Secrets Unlocked", Toast.LENGTH_SHORT);
                AppSettings.putBoolean("az", true);
            }
        }
        return false;
    }

    /**
     * Disables collection right away, then, if the analytics service is available, fetches the app
     * instance id asynchronously and hands the finished task to deleteUserData. Errors while
     * obtaining it are logged and the click is still reported as handled.
     */
    public boolean onDeleteDataClicked(Preference preference) {
        Analytics.setCollectionEnabled(false, false);
        if (Analytics.isFirebaseAvailable()) {
            // Gets the Firebase Analytics instance
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.instance);
                firebaseAnalytics.getAppInstanceId()
                        .addOnCompleteListener(task -> {
                            Analytics.deleteUserData(this, task);
                        });
            } catch (Throwable th) {
                ErrorLogger.log(th, true);
            }
        }
        return true;
    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 2168) {
                // refresh preferences
                setPreferenceScreen(buildPreferenceScreen());
            }
        }

        /** {@inheritDoc} */
        @Override
        @SuppressLint("NewApi")
        public void onCreate(Bundle savedInstanceState) {
            // The title comes from the localized string table; enabling the home button makes taps
            // on it arrive as android.R.id.home in onOptionsItemSelected.
            super.onCreate(savedInstanceState);
            setTitle(LocalizedStrings.get("settings", R.string.settings));
            getActionBar().setHomeButtonEnabled(true);
        }

        /** {@inheritDoc} */
        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /** {@inheritDoc} */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            // app icon in action bar
                case android.R.id.home:
                    // Finishes this activity, returning to whatever launched it.
                    finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onResume() {
            // The screen is built here rather than in onCreate, so every return to the activity
            // picks up current values, consent state and the "az" flag.
            super.onResume();
            setPreferenceScreen(buildPreferenceScreen());
        }

        /** {@inheritDoc} */
        @Override
        public void onStart() {
            super.onStart();
        }

        /** {@inheritDoc} */
        @Override
        public void onStop() {
            super.onStop();
        }
    }
