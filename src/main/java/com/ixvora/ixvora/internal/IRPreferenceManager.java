/*
 * Every read and write goes through readP, which fetches the file from the stored Context on each
 * call. The writers are overloaded by value type, and each catches its own exceptions and logs
 * them at value 0. Callers such as IRConfigureTracking read keys through readP directly, supplying
 * their own defaults.
 */
package com.ixvora.ixvora.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "IxvoRa" SharedPreferences file. Writes use apply(), so they are
 * asynchronous and a read right after a write in another process may not see it.
 */
public class IRPreferenceManager {
    private final String TAG = "IR-PM";
    Context context;

    public IRPreferenceManager(Context context) {
        this.context = context;
    }

    private SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
    }

    public SharedPreferences readP() {
        return getSharedPrefs();
    }

    // Write methods
    public void writeP(String key, String value) {
        // Each key should keep one type: writing it with one overload and reading it with another
        // type's getter makes that SharedPreferences getter throw ClassCastException.
        try {
            readP().edit().putString(key, value).apply();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
        }
    }

    public void writeP(String key, int value) {
        try {
            readP().edit().putInt(key, value).apply();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
        }
    }

    public void writeP(String key, boolean value) {
        try {
            readP().edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
        }
    }

    /**
     * Removing an absent key does nothing; later reads return the caller's default.
     */
    public void removeP(String key) {
        try {
            readP().edit().remove(key).apply();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error4 = " + e, 0);
        }
    }

    /**
     * Overload resolution picks the int version for an int argument, so writeP("k", 5) stores an
     * int and a later getLong on "k" throws.
     */
    public void writeP(String key, long value) {
        try {
            readP().edit().putLong(key, value).apply();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = " + e, 0);
        }
    }
}
