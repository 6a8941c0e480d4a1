/*
 * A process-wide in-memory key-value store of Serializable values, reached only through
 * getInstance; put, get and remove each log the call tagged with the instance's identity hash.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;

public final class MemoryStorage {

    static final class InstanceHolder {
        /**
         * Built on the first getInstance call, when the holder class is initialized; class
         * initialization runs this construction once, even across threads.
         */
        private static final MemoryStorage instance = new MemoryStorage();
    }

    public static MemoryStorage getInstance() {
        return InstanceHolder.instance;
    }

    private final String identityHash;
    private final SparseArrayCompat<Serializable> cache;
    private final Null nullValue;

    private MemoryStorage() {
        this.identityHash = JavaUtils.getIdentityHashCode(this);
        this.cache = new SparseArrayCompat<>();
        this.nullValue = new Null();
        JavaUtils.log("MemoryStorage", "MemoryStorage({0})", identityHash);
    }

    public void put(@NonNull final String key, @Nullable final Serializable value) {
        JavaUtils.log("MemoryStorage", "put({0}) - key: {1}, value: {2}", identityHash, key, value);
        // Entries are keyed by key.hashCode(), so two different strings with equal hash codes
        // overwrite and read the same slot; a null value is stored as is.
        cache.put(key.hashCode(), value);
    }

    public Serializable get(@NonNull final String key) {
        // Returns null both for a missing key and for a stored null.
        Serializable value = cache.get(key.hashCode());
        JavaUtils.log("MemoryStorage", "get({0}) - key: {1}, found value: {2}", identityHash, key, value);
        return value;
    }

    public void remove(@NonNull final String key) {
        JavaUtils.log("MemoryStorage", "remove({0}) - key: {1}", identityHash, key);
        cache.remove(key.hashCode());
    }
}
