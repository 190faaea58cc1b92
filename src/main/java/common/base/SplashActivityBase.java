package common.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import common.base.util.ErrorLogger;

/**
 * Splash screen: hands on to the screen that the manifest names in this activity's "next"
 * meta-data, through that screen's static launch(Activity) helper, and finishes.
 */
public class SplashActivityBase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String next = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("next");
            Class.forName(next).getMethod("launch", Activity.class).invoke(null, this);
        } catch (Exception e) {
            ErrorLogger.log(e, true);
        }
        finish();
    }
}
