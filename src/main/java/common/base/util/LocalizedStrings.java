package common.base.util;

import android.content.res.Resources;

public class LocalizedStrings {

    /** The app's string resource named key, in the device's language; else the string resId. */
    public static String get(String key, int resId) {
        Resources res = App.instance.getResources();
        int id = res.getIdentifier(key, "string", App.instance.getPackageName());
        return res.getString(id != 0 ? id : resId);
    }
}
