/*
 * Checks which promoted apps are installed by asking the package manager for each package. It also
 * logs Firebase events for clicks on the remove-ads and player promotions. The sync app counts as
 * installed under either of its two packages, while getSyncAppPackage picks between them by the
 * alternate flag.
 */
package common.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The apps that the settings screen promotes, and the clicks on its promotions.
 */
public class PromoApps {

    public static final String SYNC_APP = "com.jrtstudio.iSyncr";
    public static final String SYNC_APP_ALTERNATE = "com.jrtstudio.iSyncrLite";
    public static final String PLAYER_APP = "com.jrtstudio.AnotherMusicPlayer";

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only whether the package exists. A missing package throws
            // NameNotFoundException, which is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSyncAppInstalled(Context context) {
        return isInstalled(context, SYNC_APP) || isInstalled(context, SYNC_APP_ALTERNATE);
    }

    public static boolean isPlayerAppInstalled(Context context) {
        return isInstalled(context, PLAYER_APP);
    }

    public static String getSyncAppPackage(Context context, boolean alternate) {
        return alternate ? SYNC_APP_ALTERNATE : SYNC_APP;
    }

    public static void onRemoveAdsClicked() {
        FirebaseAnalytics.getInstance(App.instance).logEvent("remove_ads_click");
    }

    public static void onPlayerAppClicked() {
        FirebaseAnalytics.getInstance(App.instance).logEvent("player_app_click");
    }
}
