package com.linecorp.linemusic.android.framework.account;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Generates and manages a device ID, which is persisted in the internal files directory
 * and reused until it is removed.
 */

public final class DeviceIdManager {

    /*********************************************************************************************
     * Interface
     ********************************************************************************************/

    public interface OnEvent {

        /**
         * Called each time an ID is loaded from disk or freshly generated, and again when it is
         * replaced by recoveryDeviceId. It is not called for reads that return the cached value.
         */
        void onPrepared(@NonNull String deviceId);

    }

    /*********************************************************************************************
     * Internal class
     ********************************************************************************************/

    static final class InstanceHolder {

        /**
         * The singleton instance
         */
        private static final DeviceIdManager instance = new DeviceIdManager();

    }

    /*********************************************************************************************
     * Constants
     ********************************************************************************************/

    public static final String TAG = "DeviceIdManager";

    /*********************************************************************************************
     * Fields
     ********************************************************************************************/

    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    /**
     * Only skips redundant writes and is never used as a lock. It is set before the asynchronous
     * save starts, so two calls made close together schedule a single write. It is reset only when
     * a new UUID is generated, when an ID is recovered, or when the save or delete reports its
     * result.
     */
    private volatile boolean persisted;

    /**
     * Null or empty means not resolved yet. The next resolveDeviceId() then reads the file or
     * generates a new UUID.
     */
    private volatile String cachedDeviceId;

    /**
     * Duplicate checks happen at registration. Listeners are called on whichever thread loads or
     * recovers the ID, which may be a thread other than the main one.
     */
    private final Queue<OnEvent> listeners = new ConcurrentLinkedQueue<>();

    /*********************************************************************************************
     * Instantiation
     ********************************************************************************************/
    
    private DeviceIdManager() { }

    public static DeviceIdManager getInstance() {
        return InstanceHolder.instance;
    }

    /*********************************************************************************************
     * Listeners
     ********************************************************************************************/

    /**
     * Registers a listener to listen the device ID preparing event
     *
     * @param listener The listener to be registered
     */
    public void registerOnEvent(@NonNull OnEvent listener) {
        // contains() followed by add() is not atomic, so two concurrent registrations of the same
        // listener can both be added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unregisters the listener from this manager.
     *
     * @param listener The listener to be unregistered
     */
    public void unregisterOnEvent(@NonNull OnEvent listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /*********************************************************************************************
     * Public - prepare
     ********************************************************************************************/

    /**
     * Prepares the device ID on the calling thread; loading it may read from disk.
     *
     * @see OnEvent
     */
    public void prepare() {
        resolveDeviceId();
    }

    /*********************************************************************************************
     * Public - resolve
     ********************************************************************************************/

    /**
     * Resolve the device ID with cached first.
     *
     * @return The device ID, will not be {@code null}
     */
    @NonNull
    public String getDeviceId() {
        return resolveDeviceId();
    }

    /**
     * Synchronized so that concurrent first calls share one load and one UUID instead of producing
     * several different IDs. Every call retries the save until a write has succeeded.
     */
    @NonNull
    private synchronized String resolveDeviceId() {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            // Saves it unless already persisted.
            saveFile(cachedDeviceId);

            return cachedDeviceId;
        } else {
            cachedDeviceId = loadDeviceId();
            // Saves it unless already persisted.
            saveFile(cachedDeviceId);

            return cachedDeviceId;
        }
    }

    /*********************************************************************************************
     * Internal
     ********************************************************************************************/

    private String loadDeviceId() {
        // Every failure path ends in a fresh UUID, so this method never returns an empty ID. That
        // UUID is persisted only later, through saveFile.
        String deviceId = null;

        try {
            deviceId = loadFile();
        } catch (FileNotFoundException e) {
            deviceId = generateUuid();
            JavaUtils.eat(e);
        } catch (IllegalStateException e) {
            deviceId = generateUuid();
            JavaUtils.eat(e);
        } finally {
            // Catches the case where the file exists but holds an empty string.
            if (TextUtils.isEmpty(deviceId)) {
                NeloHelper.info("readDeviceId", "empty deviceId", TAG);

                deviceId = generateUuid();
            }

            JavaUtils.log(TAG, "loadDeviceId({0}) - deviceId: {1}", IDENTITY_HASHCODE, deviceId);
        }

        // Called outside the finally block, so listeners are told the ID only after a value is
        // settled. Here that happens while the caller still holds the resolveDeviceId lock.
        notifyListeners(deviceId);

        return deviceId;
    }

    private void notifyListeners(String deviceId) {
        for (OnEvent listener : listeners) {
            listener.onPrepared(deviceId);
        }
    }

    private String loadFile() throws IllegalStateException, FileNotFoundException {
        JavaUtils.log(TAG, "loadFile({0})", IDENTITY_HASHCODE);

        // Anything other than a String, including null from a failed read, is treated as a corrupt
        // file and leads to a new UUID.
        final Object o = StoreUtils.loadObject(getFile(false), true);

        if (!(o instanceof String)) {
            JavaUtils.log(TAG, "loadFile({0}) - abort. object: {1}", IDENTITY_HASHCODE, o);

            throw new IllegalStateException();
        }

        // The stored value already matches the file, so saveFile can skip rewriting it.
        persisted = true;

        return (String) o;
    }

    /**
     * @param forSave When {@code false}, the file must exist and be readable
     */
    private File getFile(boolean forSave) throws FileNotFoundException {
        // The leading slash in the child name is still resolved inside the internal files
        // directory.
        File dir = new File(DataProvider.getInternalFilesDir(), "/.ac");

        StoreUtils.ensurePath(dir.getAbsolutePath());

        File file = new File(dir, "di");

        // Saving must return the path even when the file does not exist yet. Loading and deleting
        // need a readable file, so they fail with FileNotFoundException instead.
        if (forSave || (file.exists() && file.canRead())) {
            return file;
        } else {
            JavaUtils.log(TAG, "getFile({0}) - abort. file: {1}", IDENTITY_HASHCODE, file);

            throw new FileNotFoundException();
        }
    }

    private String generateUuid() {
        JavaUtils.log(TAG, "generateUUID({0})", IDENTITY_HASHCODE);

        // A freshly generated ID is not on disk yet, so the next saveFile must write it.
        persisted = false;

        return UUID.randomUUID().toString();
    }

    /**
     * Replaces the current device ID with the given one and saves it.
     *
     * @param deviceId The device ID to restore
     */
    public synchronized void recoveryDeviceId(@NonNull String deviceId) {
        JavaUtils.log(TAG, "recoveryDeviceId({0}) - deviceId: {1}, current deviceId: {2}"
                , IDENTITY_HASHCODE, deviceId, cachedDeviceId);

        // Empty values and the current ID are ignored, which avoids redundant notifications and
        // writes. This method shares the resolveDeviceId lock.
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(cachedDeviceId)) {
            NeloHelper.info("recoveryDeviceId", "current: " + cachedDeviceId + ", recovery: " + deviceId, TAG);

            cachedDeviceId = deviceId;

            notifyListeners(cachedDeviceId);

            // Forces a rewrite even if the previous ID was already persisted.
            persisted = false;

            saveFile(cachedDeviceId);
        } else {
            JavaUtils.log(TAG, "recoveryDeviceId({0}) - abort. empty or equals deviceId."
                    , IDENTITY_HASHCODE);
        }
    }

    /**
     * Saves device id on persistent storage
     *
     * @param deviceId The device ID which will be saved
     */
    private void saveFile(final String deviceId) {
        if (persisted) {
            return;
        }

        // Marked before the disk task runs so that repeated calls in the meantime are skipped. The
        // task later stores the real result, so a failed write lets the next call try again.
        persisted = true;

        JavaUtils.log(TAG, "saveFile({0}) - deviceId: {1}", IDENTITY_HASHCODE, deviceId);

        try {
            final File file = getFile(true);

            ExecutorPool.DISK.execute(new Runnable() {

                @Override
                public void run() {
                    persisted = StoreUtils.saveObject(file.getAbsolutePath()
                            , deviceId, false, true);

                    JavaUtils.log(TAG, "saveFile({0}).run() - saved: {1}", IDENTITY_HASHCODE
                            , persisted);
                }
            });
        } catch (FileNotFoundException e) {
            JavaUtils.eat(e);
        }
    }

    /*********************************************************************************************
     * Public - remove
     ********************************************************************************************/

    /**
     * Removes the device ID from persistent storage and from cached memory.
     * This method will cause a new UUID be generated after next time calls getDeviceId().
     */
    public void removeDeviceId() {
        // The file is deleted before the cache is cleared. After both steps the next getDeviceId()
        // finds no file and generates a new UUID.
        deleteFile();
        clearDeviceId();
    }

    /**
     * Removes the current device ID from cached memory.
     */
    private synchronized void clearDeviceId() {
        JavaUtils.log(TAG, "clearDeviceId({0}) - deviceId: {1}", IDENTITY_HASHCODE, cachedDeviceId);

        cachedDeviceId = null;
    }

    /**
     * Deletes the persistent storage which saves the device ID.
     */
    private void deleteFile() {
        JavaUtils.log(TAG, "deleteFile({0})", IDENTITY_HASHCODE);

        try {
            // If the delete fails, the flag stays true, and a newly generated ID still resets it
            // before saving.
            persisted = !StoreUtils.deleteAll(getFile(false));

            JavaUtils.log(TAG, "deleteFile({0}) - saved: {1}", IDENTITY_HASHCODE, persisted);
        } catch (FileNotFoundException e) {
            JavaUtils.eat(e);
        }
    }

}
