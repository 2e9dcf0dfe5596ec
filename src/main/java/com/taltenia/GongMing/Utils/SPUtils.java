/*
 * Wraps one private preferences file in a single lazily created instance shared by the whole
 * process. Callers get it through getInstance and then read or write typed values by key. Every
 * write goes through apply, so it shows at once in this instance while the disk write happens in
 * the background.
 */
package com.taltenia.GongMing.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import bramenix.kyle.library_third.context.ContextUtils;

/**
 * 应用通用的 SharedPreferences 读写，全应用共用一个文件。
 */
public class SPUtils {

    private static final String SP_NAME = "spUtils";

    /**
     * volatile lets threads that skip the lock still see a fully constructed instance under
     * double-checked locking.
     */
    private static volatile SPUtils sInstance;

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 传入的 context 只在首次创建时使用（取其 ApplicationContext），为 null 时使用全局 context
     */
    public static SPUtils getInstance(Context context) {
        // The outer check avoids locking once the instance exists; the inner one stops two threads
        // that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (SPUtils.class) {
                if (sInstance == null) {
                    Context ctx = context != null ? context : ContextUtils.Companion.getAppContext();
                    // The application context is kept so that the long-lived singleton does not
                    // hold on to an activity passed in by a caller.
                    if (ctx.getApplicationContext() != null) {
                        ctx = ctx.getApplicationContext();
                    }
                    sInstance = new SPUtils(ctx);
                }
            }
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply does not report failure and does not block; a get right after it on this instance
        // already returns the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * 没有保存过时返回空集合；返回的是副本，修改它不会影响已保存的值
     */
    public Set<String> getStringSet(String key) {
        Set<String> set = sp.getStringSet(key, null);
        if (set == null) {
            // This empty set is immutable, unlike the HashSet copy returned otherwise, so adding
            // to the result of a missing key throws.
            return Collections.emptySet();
        }
        return new HashSet<>(set);
    }

    public void putStringSet(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }

    public boolean containsKey(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        // Removing a key makes containsKey false and makes the getters return their default again.
        sp.edit().remove(key).apply();
    }
}
