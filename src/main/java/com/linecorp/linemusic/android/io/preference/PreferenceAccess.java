/*
 * Reads and writes Android shared preferences for one key or a batch of keys, as described by a
 * PreferenceParam. operate checks the param type and posts onTry. It then dispatches by operation
 * code to handleValue for one key or handleListValue for a key map. Last it posts either the
 * result or a failure, followed by finally. Every handler opens the same file through
 * getSharedPreferences and handles only Boolean, Integer, Long and String values, chosen by the
 * Class passed along. Writes in one call share a single editor and end with one synchronous
 * commit.
 */
package com.linecorp.linemusic.android.io.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class PreferenceAccess extends DataAccess {
    public static final String TAG = "PreferenceAccess";

    /**
     * Returns null for a null context. Otherwise it opens the file named "pa" with
     * MODE_MULTI_PROCESS, which asks the platform to reload the file when another process may have
     * changed it.
     */
    public static SharedPreferences getSharedPreferences(final Context context) {
        return (context != null ? context.getSharedPreferences("pa", Context.MODE_MULTI_PROCESS) : null);
    }

    @Override
    public Executor executor() {
        return ExecutorPool.DISK;
    }

    @Override
    public void operate(final DataParam dp, final DataProvider.OnResultListener cl, final DataProvider.OnCancelListener pl) {
        // Precondition: any other DataParam throws IllegalArgumentException before any listener
        // call, so the caller gets that exception rather than postOnFail.
        if (!(dp instanceof PreferenceParam)) {
            throw new IllegalArgumentException();
        }

        JavaUtils.beginTrace(this.getClass(), "operate");

        final PreferenceParam p = (PreferenceParam) dp;
        Object result = null;
        Exception exception = null;

        // onTry is posted before the work starts. When cl is null every listener call is skipped,
        // but the operation still runs.
        if (cl != null) {
            postOnTry(cl, p);
        }

        try {
            // A code outside the six known ones throws inside the try, so it reaches the listener
            // as a failure instead of escaping operate.
            switch (p.operation) {
            case PreferenceParam.OPERATION_SAVE:
            case PreferenceParam.OPERATION_LOAD:
            case PreferenceParam.OPERATION_REMOVE:
                result = handleValue(p.operation, p);
                break;
            case PreferenceParam.OPERATION_LIST_SAVE:
            case PreferenceParam.OPERATION_LIST_LOAD:
            case PreferenceParam.OPERATION_LIST_REMOVE:
                result = handleListValue(p.operation, p);
                break;
            default:
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            exception = e;
            JavaUtils.eat(e);
        } finally {
            JavaUtils.endTrace();
        }

        if (cl != null) {
            // Success is judged only by a non-null result. A save whose commit returns false still
            // yields Boolean.FALSE and goes to postOnResult. A String load of a missing key yields
            // null and goes to postOnFail with a null exception.
            if (result != null) {
                postOnResult(cl, result, p);
            } else {
                postOnFail(cl, exception, p);
            }

            // postOnFinally comes after either outcome, as the last listener call.
            postOnFinally(cl, p);
        }
    }

    protected Object handleValue(final int operation, final PreferenceParam p) throws Exception {
        Object result = null;

        final Context context = p.context;
        final String key = p.key;
        final Class<?> clazz = p.clazz;

        // A code not matched here leaves result null, which operate reports as a failure.
        switch (operation) {
        case PreferenceParam.OPERATION_LOAD:
            result = handleValueLoad(context, key, clazz);
            break;
        case PreferenceParam.OPERATION_SAVE:
            result = handleValueSave(context, key, p.value, clazz);
            break;
        case PreferenceParam.OPERATION_REMOVE:
            result = handleValueRemove(context, key);
            break;
        }

        return result;
    }

    /**
     * Missing keys fall back to defaults: false for Boolean, -2 for Integer and Long, null for
     * String. Example: an unset Integer key loads as -2, which is non-null and so is reported as a
     * result. A class other than the four, or a null context, returns null.
     */
    public Object handleValueLoad(final Context context, final String key, final Class<?> clazz) {
        final SharedPreferences sp = PreferenceAccess.getSharedPreferences(context);
        if (sp == null) {
            return null;
        }

        Object value = null;

        final boolean isBoolean = (clazz == Boolean.class);
        final boolean isInteger = (clazz == Integer.class);
        final boolean isLong = (clazz == Long.class);
        final boolean isString = (clazz == String.class);

        if (isBoolean) {
            value = sp.getBoolean(key, false);
        } else if (isInteger) {
            value = sp.getInt(key, -2);
        } else if (isLong) {
            value = sp.getLong(key, -2L);
        } else if (isString) {
            value = sp.getString(key, null);
        }

        return value;
    }

    /**
     * The value is cast to the type named by clazz, so a value of another type throws
     * ClassCastException, which operate turns into a failure. A clazz outside the four puts
     * nothing, yet commit still runs and its Boolean is returned.
     */
    public Boolean handleValueSave(final Context context, final String key, final Object value, final Class<?> clazz) {
        final SharedPreferences.Editor editor = PreferenceAccess.getSharedPreferences(context).edit();

        final boolean isBoolean = (clazz == Boolean.class);
        final boolean isInteger = (clazz == Integer.class);
        final boolean isLong = (clazz == Long.class);
        final boolean isString = (clazz == String.class);

        if (isBoolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (isInteger) {
            editor.putInt(key, (Integer) value);
        } else if (isLong) {
            editor.putLong(key, (Long) value);
        } else if (isString) {
            editor.putString(key, (String) value);
        }

        // commit writes synchronously on the calling thread and returns whether the change reached
        // storage.
        return editor.commit();
    }

    public Boolean handleValueRemove(final Context context, final String key) {
        final SharedPreferences.Editor editor = PreferenceAccess.getSharedPreferences(context).edit();
        editor.remove(key);

        // Returns the commit result whether or not the key existed.
        return editor.commit();
    }

    protected Object handleListValue(final int operation, final PreferenceParam p) throws Exception {
        Object result = null;

        final Context context = p.context;
        // Each entry of valueMap holds the value's class at index 0 and, for saves, the value at
        // index 1, as built by PreferenceParam.
        final Map<String, SparseArray<Object>> valueMap = p.valueMap;

        switch (operation) {
        case PreferenceParam.OPERATION_LIST_LOAD:
            result = handleListValueLoad(context, valueMap);
            break;
        case PreferenceParam.OPERATION_LIST_SAVE:
            result = handleListValueSave(context, valueMap);
            break;
        case PreferenceParam.OPERATION_LIST_REMOVE:
            result = handleListValueRemove(context, valueMap);
            break;
        }

        return result;
    }

    /**
     * Returns a map from key to loaded value, using the same defaults as handleValueLoad. Keys
     * whose value comes back null are left out: an unset String, or a class outside the four, such
     * as the Object.class the builder uses for a null class. An empty valueMap yields an empty,
     * non-null map, which operate reports as a result.
     */
    public Object handleListValueLoad(final Context context, final Map<String, SparseArray<Object>> valueMap) {
        final Map<String, Object> result = new HashMap<String, Object>();
        final SharedPreferences sp = PreferenceAccess.getSharedPreferences(context);

        for (final String key : valueMap.keySet()) {
            final SparseArray<Object> values = valueMap.get(key);
            // index 0 holds the value's class
            final Class<?> clazz = (Class<?>) values.get(0);

            final boolean isBoolean = (clazz == Boolean.class);
            final boolean isInteger = (clazz == Integer.class);
            final boolean isLong = (clazz == Long.class);
            final boolean isString = (clazz == String.class);

            Object value = null;

            if (isBoolean) {
                value = sp.getBoolean(key, false);
            } else if (isInteger) {
                value = sp.getInt(key, -2);
            } else if (isLong) {
                value = sp.getLong(key, -2L);
            } else if (isString) {
                value = sp.getString(key, null);
            }

            if (value != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * All puts share one editor, so the batch is written by the single commit at the end. A
     * failing cast on any entry throws before commit, and then none of the batch is written.
     * Example: {a: [Boolean.class, true], b: [String.class]} puts a=true. For b, index 1 is
     * absent, so null is passed, and SharedPreferences treats putString with null as removing b.
     */
    public Object handleListValueSave(final Context context, final Map<String, SparseArray<Object>> valueMap) {
        final SharedPreferences.Editor editor = PreferenceAccess.getSharedPreferences(context).edit();

        for (final String key : valueMap.keySet()) {
            final SparseArray<Object> values = valueMap.get(key);
            // index 0 holds the value's class, index 1 the value
            final Class<?> clazz = (Class<?>) values.get(0);
            final Object value = values.get(1);

            final boolean isBoolean = (clazz == Boolean.class);
            final boolean isInteger = (clazz == Integer.class);
            final boolean isLong = (clazz == Long.class);
            final boolean isString = (clazz == String.class);

            if (isBoolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (isInteger) {
                editor.putInt(key, (Integer) value);
            } else if (isLong) {
                editor.putLong(key, (Long) value);
            } else if (isString) {
                editor.putString(key, (String) value);
            }
        }

        return editor.commit();
    }

    /**
     * Only the keys of valueMap are used and classes are ignored, so keys added with addListKey
     * alone are enough. All removals go out in one commit.
     */
    public Object handleListValueRemove(final Context context, final Map<String, SparseArray<Object>> valueMap) {
        final SharedPreferences.Editor editor = PreferenceAccess.getSharedPreferences(context).edit();

        for (final String key : valueMap.keySet()) {
            editor.remove(key);
        }

        return editor.commit();
    }
}
