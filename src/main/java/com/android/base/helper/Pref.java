package com.android.base.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.base.app.BaseApp;

/**
 * The app's preferences, plus objects stored as JSON: a {@link Rememberable} is saved under its
 * {@link Rememberable#key()}, which is its class name, so {@link #get(Class)} finds it by class.
 */
public class Pref {

    /**
     * An object that can be stored in the preferences as JSON.
     */
    public interface Rememberable {
        /**
         * Must equal getClass().getName(), or get(Class) will not find what save() stored.
         */
        String key();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.getContext());
    }

    /**
     * A separate preferences file of the given name.
     */
    public static SharedPreferences file(String name) {
        return BaseApp.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit() {
        return preferences().edit();
    }

    public static int getInt(String key, int... def) {
        // The varargs make the default optional; only its first value counts, and none means 0.
        return preferences().getInt(key, def.length > 0 ? def[0] : 0);
    }

    public static boolean getBoolean(String key, boolean... def) {
        // No default given means false.
        return preferences().getBoolean(key, def.length > 0 && def[0]);
    }

    public static long getLong(String key, long def) {
        return preferences().getLong(key, def);
    }

    /**
     * The stored object of this class, or null when none is stored.
     */
    public static <T> T get(Class<T> clazz) {
        // Looked up by the full class name, the key Rememberable.key() is expected to give.
        String json = preferences().getString(clazz.getName(), null);
        if (json == null) {
            return null;
        }
        return GsonUtils.getGson().fromJson(json, clazz);
    }

    public static <T extends Rememberable> T save(T value) {
        // apply() writes to disk in the background, but reads in this process see the value at
        // once.
        edit().putString(value.key(), GsonUtils.getGson().toJson(value)).apply();
        return value;
    }

    public static void delete(Rememberable value) {
        edit().remove(value.key()).apply();
    }
}
