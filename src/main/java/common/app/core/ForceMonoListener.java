/*
 * Supplies one shared change listener that hands force-mono changes to
 * ActivitySettings.saveSettingAndRefreshKeep.
 */
package common.app.core;

import android.preference.Preference;

import com.android.music.ActivitySettings;

public interface ForceMonoListener extends Preference.OnPreferenceChangeListener {

    ForceMonoListener INSTANCE = ActivitySettings::saveSettingAndRefreshKeep;
}
