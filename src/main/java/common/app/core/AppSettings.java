package common.app.core;

import common.base.util.App;
import common.base.util.PreferenceStore;
import common.base.util.PromoApps;

public class AppSettings {

    /** The unlock app whose presence makes this app ad-free. */
    public static final String AD_BLOCKER = "jrtstudio.music.ad.blocker";

    public static boolean showPlaybackOptions = true;
    public static boolean promoteSyncApp = true;
    public static boolean promotePlayerApp = true;
    /** 1 promotes the alternate sync app. */
    public static int syncAppVariant = 0;

    public static PreferenceStore getStorage() {
        return PreferenceStore.getInstance();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getStorage().prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceStore.put(getStorage(), key, value);
    }

    /** The app is ad-free only while the unlock app is installed. */
    public static boolean isAdFree() {
        return PromoApps.isInstalled(App.instance, AD_BLOCKER);
    }
}
