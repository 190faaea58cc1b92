/*
 * Keeps the running application in a static field for code that has no Context. At start it
 * creates the config object from the class named in the manifest's "config" meta-data, using that
 * class's no-argument constructor. Any failure there is logged and leaves the config null.
 */
package common.base.util;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The application. Its config is the class that the manifest names in the "config" meta-data.
 */
public class App extends Application {

    public static App instance;

    private Object config;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the config is created, so the config's constructor and ErrorLogger can
        // already use it.
        instance = this;
        try {
            String name = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("config");
            config = Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            ErrorLogger.log(e, true);
        }
    }

    public Object getConfig() {
        return config;
    }

    public static String resString(int resId) {
        return instance.getString(resId);
    }
}
