package common.base.util.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * A checkbox for a stored key whose changes go to changeListener, which may be set after
 * construction.
 */
public class CheckBoxPreferenceHolder {

    public final CheckBoxPreference preference;

    public Preference.OnPreferenceChangeListener changeListener;

    public CheckBoxPreferenceHolder(Context context, String key) {
        preference = new CheckBoxPreference(context);
        preference.setKey(key);
        preference.setOnPreferenceChangeListener((p, value) ->
                changeListener == null || changeListener.onPreferenceChange(p, value));
    }

    public void setDefault(boolean value) {
        preference.setDefaultValue(value);
    }
}
