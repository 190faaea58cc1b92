package common.base.privacy;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentState {

    /** The countries of the EEA, and the UK. */
    private static final List<String> CONSENT_COUNTRIES = Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv",
            "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no", "gb", "uk");

    /**
     * Whether the device's country (from its SIM, else its network) asks for consent; null where
     * the device gives no country.
     */
    public static Boolean requiresConsent(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        String country = tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            return null;
        }
        return CONSENT_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
    }

    /** The opt-out is hidden while Firebase isn't available, as there is nothing to opt out of. */
    public static boolean isOptOutHidden() {
        return !Analytics.isFirebaseAvailable();
    }
}
