package common.base.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

    /** A stable sampling bucket, 0 to 99, of this device, from its ANDROID_ID. */
    public static int getDeviceCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? 0 : Math.floorMod(id.hashCode(), 100);
    }
}
