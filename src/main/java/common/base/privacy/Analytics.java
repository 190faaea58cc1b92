package common.base.privacy;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import common.base.util.App;
import common.base.util.ErrorLogger;
import common.base.util.PreferenceStore;
import music.musicplayer.R;

/**
 * The app's analytics consent and collection, through Firebase.
 */
public class Analytics {

    /** Stores the time of consent under "gdpr_ct" and turns collection on. */
    public static void grantConsent(Context context) {
        PreferenceStore.get(context).edit().putLong("gdpr_ct", System.currentTimeMillis()).apply();
        setCollectionEnabled(true, true);
    }

    public static void revokeConsent(Context context) {
        setCollectionEnabled(false, false);
    }

    /** Turns analytics collection, and the personalisation of ads from it, on or off. */
    public static void setCollectionEnabled(boolean enabled, boolean personalizedAds) {
        if (!isFirebaseAvailable()) {
            return;
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(App.instance);
        analytics.setAnalyticsCollectionEnabled(enabled);
        analytics.setUserProperty(FirebaseAnalytics.ALLOW_AD_PERSONALIZATION, Boolean.toString(personalizedAds));
    }

    /** True where Firebase loads and gives an instance. */
    public static boolean isFirebaseAvailable() {
        try {
            return FirebaseAnalytics.getInstance(App.instance) != null;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Has the analytics data of the app instance that the task gives deleted, clears the stored
     * consent so that the screen asks again, and tells the user.
     */
    public static void deleteUserData(Activity activity, Task<String> task) {
        if (!task.isSuccessful()) {
            ErrorLogger.log(task.getException(), true);
            return;
        }
        FirebaseAnalytics.getInstance(activity).deleteUserData(task.getResult());
        PreferenceStore.get(activity).edit().remove("gdpr_ct").putBoolean("firebase_consent", false).apply();
        Toast.makeText(activity, R.string.data_deleted, Toast.LENGTH_LONG).show();
    }

    public static boolean isRemoteConfigReady() {
        return FirebaseRemoteConfig.getInstance().getFetchTimeMillis() > 0;
    }

    public static FirebaseRemoteConfig.Value getRemoteValue(String key) {
        return FirebaseRemoteConfig.getInstance().getValue(key);
    }
}
