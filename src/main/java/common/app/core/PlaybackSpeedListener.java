/*
 * Supplies one shared change listener that hands playback speed changes to
 * ActivitySettings.saveSettingAndRefresh.
 */
package common.app.core;

import android.preference.Preference;

import com.android.music.ActivitySettings;

public interface PlaybackSpeedListener extends Preference.OnPreferenceChangeListener {

    PlaybackSpeedListener INSTANCE = ActivitySettings::saveSettingAndRefresh;
}
