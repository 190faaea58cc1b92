/*
 * Supplies one shared change listener that hands crossfade changes to
 * ActivitySettings.saveSettingAndRefreshOnly.
 */
package common.app.core;

import android.preference.Preference;

import com.android.music.ActivitySettings;

public interface CrossfadeListener extends Preference.OnPreferenceChangeListener {

    CrossfadeListener INSTANCE = ActivitySettings::saveSettingAndRefreshOnly;
}
