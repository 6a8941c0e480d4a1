/*
 * Carries one preference request from a Builder to PreferenceAccess. It holds the operation code,
 * a single key with its class and value, and a batch map built from the builder's list keys and
 * values. The fields are package-private and final, and PreferenceAccess reads them directly. The
 * constructor turns the two builder maps into valueMap, where each key maps to a SparseArray with
 * its class at index 0 and, when one was given, its value at index 1.
 */
package com.linecorp.linemusic.android.io.preference;

import android.content.Context;
import android.util.SparseArray;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PreferenceParam implements DataParam {
    /**
     * Codes read by PreferenceAccess.operate. SAVE, LOAD and REMOVE use key, clazz and value; the
     * LIST codes use valueMap.
     */
    public static final int OPERATION_SAVE = 0x0000;
    public static final int OPERATION_LOAD = 0x0001;
    public static final int OPERATION_LIST_SAVE = 0x0002;
    public static final int OPERATION_LIST_LOAD = 0x0003;
    public static final int OPERATION_REMOVE = 0x0004;
    public static final int OPERATION_LIST_REMOVE = 0x0005;

    @Deprecated
    final Context context;
    final int operation;
    final String key;
    final Class<?> clazz;
    final Object value;
    final Map<String, SparseArray<Object>> valueMap;

    protected PreferenceParam(final Context context, final int operation, final String key, final Class<?> clazz, final Object value, final Map<String, Class<?>> listKeys, final Map<String, Object> listValues) {
        this.context = context;
        this.operation = operation;
        this.key = key;
        this.clazz = clazz;
        this.value = value;
        // valueMap must exist before buildValueMap runs, because that method fills it. It is never
        // null, but stays empty when buildValueMap bails.
        this.valueMap = new HashMap<String, SparseArray<Object>>();

        buildValueMap(listKeys, listValues);
    }

    private void buildValueMap(final Map<String, Class<?>> keys, final Map<String, Object> values) {
        boolean bail = false;

        // Save operations need both maps non-empty; the others need only keys. An unknown code
        // bails too. Bailing leaves valueMap empty, so a LIST operation then loads, saves or
        // removes nothing.
        switch (operation) {
        case OPERATION_SAVE:
        case OPERATION_LIST_SAVE:
            if (keys == null || keys.isEmpty() ||
                    values == null || values.isEmpty()) {
                bail = true;
            }

            break;
        case OPERATION_LOAD:
        case OPERATION_LIST_LOAD:
        case OPERATION_REMOVE:
        case OPERATION_LIST_REMOVE:
            if (keys == null || keys.isEmpty()) {
                bail = true;
            }

            break;
        default:
            bail = true;

            break;
        }

        if (bail) {
            return;
        }

        for (final String key : keys.keySet()) {
            // index 0 holds the value's class, index 1 the value
            final SparseArray<Object> sa = new SparseArray<Object>();
            sa.put(0, keys.get(key));

            // A key given without a value gets no index 1. Example: addListValue("a", true,
            // Boolean.class) plus addListKey("b", String.class) gives a → {0: Boolean.class, 1:
            // true} and b → {0: String.class}.
            if (values != null && values.containsKey(key)) {
                sa.put(1, values.get(key));
            }

            valueMap.put(key, sa);
        }
    }

    @Override
    public String toString() {
        String ret = "";

        // Returns an empty string if formatting throws.
        try {
            ret = MessageUtils.format(Locale.US, "operation({0}), key({1}), clazz({2}), value({3}), valueMap({4})",
                    operation, key, clazz, value, valueMap);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return ret;
    }

    public static class Builder {
        @Deprecated
        final Context context;
        final int operation;

        String key;
        Class<?> clazz;
        Object value;
        Map<String, Class<?>> listKeys;
        Map<String, Object> listValues;

        public Builder(final Context context, final int operation) {
            this.context = context;
            this.operation = operation;
        }

        public Builder setKey(final String key, final Class<?> clazz) {
            this.key = key;
            this.clazz = clazz;

            return this;
        }

        public Builder setValue(final String key, final Object value, final Class<?> clazz) {
            setKey(key, clazz);
            this.value = value;

            return this;
        }

        /**
         * A null class is stored as Object.class, which matches none of the four types
         * PreferenceAccess handles. Such a key is skipped on list load and save but still removed
         * on list remove. Adding the same key twice keeps the last class.
         */
        public Builder addListKey(final String key, final Class<?> clazz) {
            if (listKeys == null) {
                listKeys = new HashMap<String, Class<?>>();
            }

            final Class<?> putClazz = ((clazz == null) ? Object.class : clazz);
            listKeys.put(key, putClazz);

            return this;
        }

        public Builder addListValue(final String key, final Object value, final Class<?> clazz) {
            // Registering the key through addListKey puts every value's key into listKeys.
            // buildValueMap iterates listKeys, so this is how values reach valueMap.
            addListKey(key, clazz);

            if (listValues == null) {
                listValues = new HashMap<String, Object>();
            }

            listValues.put(key, value);

            return this;
        }

        public PreferenceParam create() {
            return new PreferenceParam(context, operation, key, clazz, value, listKeys, listValues);
        }
    }
}
