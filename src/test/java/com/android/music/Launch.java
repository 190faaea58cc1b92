/*
 * A Robolectric run that follows the app's launcher path and prints what it finds. It resolves the
 * package's launch intent, starts that activity, then starts the next activity that one opened. It
 * lists the title and summary of each top-level entry on that screen. The second screen is cast to
 * ActivitySettings, so the run fails if the launcher leads anywhere else.
 */
package com.android.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the launcher activity that the manifest names, then the screen it
 * opens, whose entries it prints. Run only when named (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("music.musicplayer");
        Activity splash = start(launch);
        // getNextStartedActivity returns null if the splash started nothing, and the next line
        // then throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println(splash.getClass().getName() + (splash.isFinishing() ? " finished, opened " : " opened ")
                + next.getComponent().getClassName());
        Activity screen = start(next);
        System.out.println("== " + screen.getTitle());
        PreferenceScreen root = ((ActivitySettings) screen).getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference p = root.getPreference(i);
            System.out.println(p.getTitle() + " | " + p.getSummary());
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so either activity can be built
        // without naming it. setup drives the activity up to resumed.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
