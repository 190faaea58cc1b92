/*
 * Wraps the app's default SharedPreferences and writes values to it by their runtime type.
 * getInstance makes a new wrapper on each call, always over the same preferences. put and
 * setDefault share one typed writer. put applies its own editor, while setDefault takes the
 * caller's editor and applies it even when the key already exists, so earlier edits on that editor
 * are saved as well.
 */
package common.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one store of settings: its default SharedPreferences.
 */
public class PreferenceStore {

    public final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore getInstance() {
        return new PreferenceStore(get(App.instance));
    }

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Stores the value typed by its class; null removes the key. */
    public static void put(PreferenceStore store, String key, Object value) {
        SharedPreferences.Editor editor = store.prefs.edit();
        write(editor, key, value);
        editor.apply();
    }

    /** Writes the default only where the key is absent, and applies the editor. */
    public static void setDefault(SharedPreferences.Editor editor, PreferenceStore store, String key, Object value) {
        // contains reads the stored preferences, not the pending editor, so a key written earlier
        // on this editor but not yet applied still counts as absent.
        if (!store.prefs.contains(key)) {
            write(editor, key, value);
        }
        editor.apply();
    }

    private static void write(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other type, such as a String or a Double, is stored as its toString text.
            editor.putString(key, value.toString());
        }
    }
}
