/*
 * Supplies one shared change listener that hands usage opt-out changes to
 * ActivitySettings.storePreferenceValue.
 */
package common.app.core;

import android.preference.Preference;

import com.android.music.ActivitySettings;

public interface UsageOptOutListener extends Preference.OnPreferenceChangeListener {

    UsageOptOutListener INSTANCE = ActivitySettings::storePreferenceValue;
}
