/*
 * Wraps Android SharedPreferences files with one cached wrapper per file name. getInstance maps a
 * blank name to a shared default file, creates the wrapper on first request and keeps it in a
 * static concurrent map, so later calls with the same name reuse it. The getters read straight
 * from the preferences with a default supplied by the caller. Each put or remove opens a new
 * editor for a single change and saves it with apply by default, or with commit when the matching
 * method ending in 2 is passed true.
 */
package info.zalbebex.pro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Silences the lint warning about commit, which the methods ending in 2 use when asked.
 */
@SuppressLint("ApplySharedPref")
public final class SPUtils {
    /**
     * Keyed by the name after blank names are replaced, so null, "" and "  " all share one entry.
     */
    private static ConcurrentHashMap<String, SPUtils> SP_UTILS_MAP = new ConcurrentHashMap<>();

    private SharedPreferences preferences;

    private SPUtils(final String spName) {
        // MODE_PRIVATE limits the file to this app. The preferences object is opened once per name
        // and held for the life of the wrapper.
        preferences = Utils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Return the single {@link SPUtils} instance
     *
     * @return the single {@link SPUtils} instance
     */
    public static SPUtils getDefault() {
        // An empty name counts as blank, so this returns the wrapper for the file named spUtils.
        return getInstance("");
    }

    /**
     * Return the single {@link SPUtils} instance
     *
     * @param spName The name of sp.
     * @return the single {@link SPUtils} instance
     */
    public static SPUtils getInstance(String spName) {
        if (isBlank(spName)) {
            spName = "spUtils";
        }
        SPUtils spUtils = SP_UTILS_MAP.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            SP_UTILS_MAP.put(spName, spUtils);
        }
        return spUtils;
    }


    /**
     * 字符串判空
     */
    private static boolean isBlank(final String s) {
        // Null, empty and all-whitespace names all count as blank. For example, " \t" is blank and
        // " a " is not.
        if (s == null) {
            return true;
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                             get
    ///////////////////////////////////////////////////////////////////////////


    public boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
        // As with SharedPreferences itself, reading a key that was stored with a different type
        // throws ClassCastException instead of returning the default.
        return preferences.getBoolean(key, defaultValue);
    }


    public float getFloat(@NonNull final String key, final float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }


    public int getInt(@NonNull final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }


    public long getLong(@NonNull final String key, final long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }


    public String getString(@NonNull final String key) {
        // A missing key reads as the empty string rather than null.
        return getString(key, "");
    }


    public String getString(@NonNull final String key, @NonNull final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    ///////////////////////////////////////////////////////////////////////////
    //                             put
    ///////////////////////////////////////////////////////////////////////////


    public void putFloat(@NonNull final String key, final float value) {
        putFloat2(key, value, false);
    }


    /**
     * commit writes to disk on the calling thread before returning, and its success flag is
     * dropped here. apply updates memory at once and writes to disk in the background.
     */
    public void putFloat2(@NonNull final String key, final float value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putFloat(key, value).commit();
        } else {
            preferences.edit().putFloat(key, value).apply();
        }
    }


    public void putInt(@NonNull final String key, final int value) {
        putInt2(key, value, false);
    }


    public void putInt2(@NonNull final String key, final int value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putInt(key, value).commit();
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }


    public void putLong(@NonNull final String key, final long value) {
        putLong2(key, value, false);
    }


    public void putLong2(@NonNull final String key, final long value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putLong(key, value).commit();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }


    public void putString(@NonNull final String key, @NonNull final String value) {
        putString2(key, value, false);
    }


    public void putString2(@NonNull final String key, @NonNull final String value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }


    public void putBoolean(@NonNull final String key, final boolean value) {
        putBoolean2(key, value, false);
    }


    public void putBoolean2(@NonNull final String key, final boolean value, boolean isCommit) {
        if (isCommit) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }


    public void remove(@NonNull final String key) {
        remove2(key, false);
    }


    /**
     * Uses the same apply or commit choice as the put methods; removing a key that is absent
     * leaves the file unchanged.
     */
    public void remove2(@NonNull final String key, boolean isCommit) {
        if (isCommit) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().remove(key).apply();
        }
    }
}
