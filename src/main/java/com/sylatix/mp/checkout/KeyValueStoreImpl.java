/*
 * String and boolean key-value store backed by a single SharedPreferences file named after the
 * app's package. The file is held in a static field, so every instance shares it.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.content.SharedPreferences;

final class KeyValueStoreImpl implements KeyValueStore {

    private static SharedPreferences preferences;

    KeyValueStoreImpl(Context context) {
        // Only the first construction opens the preferences; later instances reuse them and ignore
        // their own context.
        if (preferences == null) {
            String preferenceKey = context.getPackageName();
            if (preferenceKey == null) {
                throw new NullPointerException("Preference key may not be null");
            }

            // MODE_PRIVATE limits the file to this app.
            preferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        }
    }

    @Override
    public final String getString(String key) {
        // A missing key reads as null.
        return preferences.getString(key, null);
    }

    @Override
    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this returns, but the calling
        // thread blocks until then.
        editor.commit();
    }

    @Override
    public final boolean getBoolean(String key) {
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    @Override
    public final boolean hasKey(String key) {
        return preferences.contains(key);
    }

    @Override
    public final void removeKey(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

}
