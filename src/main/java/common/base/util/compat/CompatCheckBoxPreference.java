/*
 * Holds either a switch or a checkbox preference, chosen once at construction by useSwitch, and
 * leaves the other field null. setDefault forwards to whichever one exists. Callers that use
 * switchWrapper or checkBox directly must check useSwitch first.
 */
package common.base.util.compat;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.SwitchPreference;

/**
 * Either a switch or a checkbox, as useSwitch says; only that one is made.
 */
public class CompatCheckBoxPreference {

    public static class SwitchWrapper {
        public final SwitchPreference preference;

        SwitchWrapper(Context context) {
            preference = new SwitchPreference(context);
        }
    }

    public final boolean useSwitch;
    public final SwitchWrapper switchWrapper;
    public final CheckBoxPreference checkBox;

    public CompatCheckBoxPreference(Context context, boolean useSwitch) {
        this.useSwitch = useSwitch;
        // Exactly one of these two final fields is non-null for the object's whole life.
        switchWrapper = useSwitch ? new SwitchWrapper(context) : null;
        checkBox = useSwitch ? null : new CheckBoxPreference(context);
    }

    public void setDefault(boolean value) {
        if (useSwitch)
            switchWrapper.preference.setDefaultValue(value);
        else
            checkBox.setDefaultValue(value);
    }
}
