/*
 * Supplies one shared change listener that hands new-music changes to
 * ActivitySettings.applyNewMusicPreference.
 */
package common.app.core;

import android.preference.Preference;

import com.android.music.ActivitySettings;

public interface NewMusicListener extends Preference.OnPreferenceChangeListener {

    NewMusicListener INSTANCE = ActivitySettings::applyNewMusicPreference;
}
