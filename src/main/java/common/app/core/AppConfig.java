package common.app.core;

/**
 * This app's config, named in the manifest's "config" meta-data.
 */
public class AppConfig {

    /** The app promotes other apps while it shows ads. */
    public boolean isPromotionEnabled() {
        return !AppSettings.isAdFree();
    }
}
