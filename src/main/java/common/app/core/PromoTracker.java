package common.app.core;

import common.base.util.PreferenceStore;

/**
 * Counts the shows and clicks of the settings screen's promotions in the app's storage.
 */
public class PromoTracker {

    public static void onSyncPromoShown() {
        count("promo_sync_shown");
    }

    public static void onSyncPromoClicked() {
        count("promo_sync_clicked");
    }

    public static void onPlayerPromoShown() {
        count("promo_player_shown");
    }

    public static void onPlayerPromoClicked() {
        count("promo_player_clicked");
    }

    private static synchronized void count(String key) {
        PreferenceStore store = AppSettings.getStorage();
        PreferenceStore.put(store, key, store.prefs.getInt(key, 0) + 1);
    }
}
