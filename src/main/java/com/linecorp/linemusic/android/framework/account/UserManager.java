/*
 * Keeps the signed-in user's account state in memory and saves it to files in an account
 * directory. That state is a string map of login, profile, push and purchase values, plus the
 * current ActiveTicket. The single instance loads both files the first time it is requested. Each
 * mutator changes the in-memory state under the UserManager.class lock and then writes a snapshot
 * back to disk. Line-ID and ticket changes are also pushed to registered DataObservers, and
 * getters read under the same lock.
 */
package com.linecorp.linemusic.android.framework.account;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.file.FileAccess;
import com.linecorp.linemusic.android.io.file.FileParam;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 사용자 정보를 관리하는 클래스입니다.
 */
public final class UserManager {
    public static final String TAG = "UserManager";

    /**
     * File names for the saved map and ticket, resolved inside getAccountDirectory().
     */
    public static final String FILE_ACCOUNT_MAP = "am";
    public static final String FILE_ACTIVE_TICKET = "at";

    /**
     * Observers for line-ID and ticket events; the concurrent queue lets one thread iterate while
     * another adds or removes without a ConcurrentModificationException.
     */
    private final Queue<DataObserver> dataObservers = new ConcurrentLinkedQueue<>();
    /**
     * Holds all keyed string state; every change happens under the UserManager.class lock, and
     * readAccountMap replaces the whole content.
     */
    private final Map<String, String> accountMap = new HashMap<>();
    /**
     * Guarded by the same class lock; null means no ticket, which getActiveTicketStatusType
     * reports as NONE.
     */
    private volatile ActiveTicket activeTicket = null;

    // Key list to be stored in accountMap
    private final static String KEY_REGISTERED_PROFILE = "keyRegisteredProfile";
    private final static String KEY_DISPLAY_NAME = "keyDisplayName";
    private final static String KEY_DISPLAY_IMAGE_URL = "keyDisplayImageUrl";
    private final static String KEY_DISPLAY_IMAGE_TYPE = "keyDisplayImageType";
    private final static String KEY_CREDENTIAL = "KeyCredential";
    /**
     * The flag keys below hold String.valueOf(boolean) and are read back with
     * equalsIgnoreCase("true"), so a missing key reads as false.
     */
    private final static String KEY_FREE_PLAY = "freePlay";
    private final static String KEY_ON_SUBSCRIPTION = "onSubscription";
    private final static String KEY_NEW_FREE_TRIAL_PURCHASABLE = "newFreeTrialPurchasable";
    private final static String KEY_ACCOUNT_HOLD = "accountHold";
    private final static String KEY_ACCOUNT_HOLD_PRODUCT_ID = "accountHoldProductId";
    private final static String KEY_STUDENT_CONFIRMED = "studentConfirmed";


    /**
     * Private, so the only instance comes from InstanceHolder; both files are loaded synchronously
     * on whichever thread first calls getInstance().
     */
    private UserManager() {
        JavaUtils.log(TAG, "UserManager() - loadObject, attachSyncListener");

        loadAccountData();
    }

    public static UserManager getInstance() {
        return UserManager.InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the singleton, once, on
     * first access, and class initialization publishes it to every thread.
     */
    static final class InstanceHolder {
        static final UserManager instance = new UserManager();
    }

    /**
     * The map read is retried once but the ticket read is not; if both map reads fail the map
     * stays empty, so isLogon() is false.
     */
    private void loadAccountData() {
        // readAccountMap
        if (!readAccountMap()) {
            JavaUtils.print(TAG, "UserManager() - readAccountMap fail, retry.");
            if (!readAccountMap()) {
                JavaUtils.print(TAG, "UserManager() - readAccountMap retry fail.");
            }
        }

        // read active ticket
        if (!readActiveTicket()) {
            JavaUtils.print(TAG, "UserManager() - readActiveTicket fail.");
        }
    }

    private boolean readAccountMap() {
        // Any result that is not a Map, such as a missing or unreadable file, returns false and
        // leaves the current map unchanged.
        Object map = StoreUtils.loadObject(getAccountMapFile().getAbsolutePath(), true);
        if (map instanceof Map) {
            // Unchecked cast; the entries are taken to be String pairs, as writeAccountMapAsync
            // stores them.
            Map<String, String> loadedMap = (Map<String, String>)map;
            synchronized (UserManager.class) {
                Map<String, String> thisMap = accountMap;
                // Clear and putAll run under one lock, so readers never see a mix of old and new
                // entries.
                thisMap.clear();
                thisMap.putAll(loadedMap);

                return true;
            }
        }

        return false;
    }

    private File getAccountMapFile() {
        File dir = getAccountDirectory();
        return new File(dir, FILE_ACCOUNT_MAP);
    }

    /**
     * Returns whatever the loaded map holds under "keyDid"; no method in this class puts that key.
     */
    @Deprecated
    public String getDeviceId() {
        return accountMap.get("keyDid");
    }

    /**
     * If "keyPushOff" is absent, all-push is turned on and each category copies its stored flag,
     * defaulting to true when missing; for example, "keyEventPushOn"="false" turns event pushes
     * off and leaves ticket and my pushes on. Any present "keyPushOff" value, even "false", turns
     * all four off. None of these keys is written by this class.
     */
    public void copyPushNotificationToSettingManagerInMigration() {
        String pushOff = accountMap.get("keyPushOff");
        if (pushOff == null) {
            SettingsManager.setSupportPushAllNotification(true);
            String value = accountMap.get("keyTicketPushOn");
            SettingsManager.setSupportPushTicketNotification(value == null ? true : Boolean.valueOf(value));
            value = accountMap.get("keyEventPushOn");
            SettingsManager.setSupportPushEventNotification(value == null ? true : Boolean.valueOf(value));
            value = accountMap.get("keyMyPushOn");
            SettingsManager.setSupportPushMyNotification(value == null ? true : Boolean.valueOf(value));

        } else {
            SettingsManager.setSupportPushAllNotification(false);
            SettingsManager.setSupportPushTicketNotification(false);
            SettingsManager.setSupportPushEventNotification(false);
            SettingsManager.setSupportPushMyNotification(false);
        }

    }

    private boolean readActiveTicket() {
        File file = new File(getAccountDirectory(), FILE_ACTIVE_TICKET);
        Object object = StoreUtils.loadObject(file.getAbsolutePath(), true);
        if (object instanceof ActiveTicket) {
            synchronized (UserManager.class) {
                activeTicket = (ActiveTicket) object;
                // A ticket saved with no timestamp gets the load time, so it starts a fresh
                // validity window in getActiveTicketStatusType instead of reading as expired.
                if (activeTicket.updatedLocalTime == 0) {
                    activeTicket.updatedLocalTime = System.currentTimeMillis();
                }

                return true;
            }
        }

        return false;
    }

    private File getAccountDirectory() {
        // The directory is created on demand, so the file path helpers can be used before anything
        // has been written.
        String path = DataProvider.getInternalFilesDir() + "/.ac";
        File dir = new File(path);

        if(!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    private void writeAccountMapAsync() {
        JavaUtils.log(TAG, "asyncWriteAccountMap()");

        // Snapshot of the account map for the background write.
        final Map<String, String> accountMapCopy = new HashMap<>();
        // The copy is taken under the lock, so changes made after this call don't alter what the
        // queued task writes.
        synchronized (UserManager.class) {
            accountMapCopy.putAll(accountMap);
        }

        // Each mutation queues its own write with its own snapshot, so several quick changes
        // produce several writes in order.
        WorkThreadExecutor.dispatchRunnableOnExecutorIfNeeded(new Runnable() {
            @Override
            public void run() {
                File f = getAccountMapFile();

                FileParam param = new FileParam.Builder((short) 0, f.getAbsolutePath())
                               .setObject(accountMapCopy)
                               .setObjectSecByPath(true)
                               .create();

                DataProvider.query(new FileAccess(), param, null);
            }
        }, null);
    }

    /**
     * Copies only the ticket reference under the lock, then issues the query on the calling thread
     * without WorkThreadExecutor; a null ticket after ejectUser or updateActiveTicket(null) is
     * passed on as is.
     */
    private void writeActiveTicketAsync() {
        JavaUtils.log(TAG, "asyncWriteActiveTicket()");

        ActiveTicket copy;
        synchronized (UserManager.class) {
            copy = activeTicket;
        }

        File file = new File(getAccountDirectory(), FILE_ACTIVE_TICKET);
        FileParam param = new FileParam.Builder((short) 0, file.getAbsolutePath())
                              .setObject(copy)
                              .setObjectSecByPath(true)
                              .create();

        DataProvider.query(new FileAccess(), param, null);
    }

    /**
     * Null and already-registered observers are ignored, so each observer gets each event once.
     */
    public void addDataObserver(DataObserver observer) {
        if (observer == null || dataObservers.contains(observer)) {
            return;
        }

        dataObservers.add(observer);
    }

    public void removeDataObserver(DataObserver observer) {
        if (observer == null || !dataObservers.contains(observer)) {
            return;
        }

        dataObservers.remove(observer);
    }

    /**
     * Replays the stored line ID to every observer, only when both the token and the line ID
     * exist. Call it after observers register so they learn an ID that was loaded from disk.
     */
    public void prepare() {
        boolean logon = isLogon();
        if (logon) {
            String lineId = getLineId();
            if(!TextUtils.isEmpty(lineId)) {
                for (DataObserver observer : dataObservers) {
                    observer.onLineIdChanged(lineId);
                }
            }
        }
    }

    /**
     * A null or empty ID is ignored and the current one stays. Observers run outside the lock and
     * before the write is queued.
     */
    public void putLineId(String lineId) {
        JavaUtils.print(TAG, "putLineId() - lineId: {0}", lineId);

        if (TextUtils.isEmpty(lineId)) {
            return;
        }

        synchronized (UserManager.class) {
            accountMap.put("keyMid", lineId);
        }

        for (DataObserver observer : dataObservers) {
            observer.onLineIdChanged(lineId);
        }

        writeAccountMapAsync();
    }

    /**
     * Same empty-value guard as putLineId, but no observer is notified.
     */
    public void putAccessToken(String accessToken) {
        JavaUtils.print(TAG, "putAccessToken()");

        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        synchronized (UserManager.class) {
            accountMap.put("keyAccessToken", accessToken);
        }

        writeAccountMapAsync();
    }

    /**
     * The token goes in first, so when observers see onLineIdChanged, isLogon() already returns
     * true, provided both values are non-empty.
     */
    public void updateLineLogin(String accessToken, String lineId) {
        putAccessToken(accessToken);
        putLineId(lineId);
    }

    /**
     * The cause is only logged. Removing both keys makes isLogon() false, while profile, ticket
     * and purchase data are kept.
     */
    public void clearLineLogin(Throwable cause) {
        JavaUtils.print(TAG, "clearLineLogin() - cause: {0}", cause);

        synchronized (UserManager.class) {
            accountMap.remove("keyAccessToken");
            accountMap.remove("keyMid");
        }

        writeAccountMapAsync();
    }

    /**
     * Unlike clearLineLogin, this wipes every key, including the FCM ID, and the ticket, then
     * saves both empty states; no observer is notified.
     */
    public void ejectUser() {
        JavaUtils.print(TAG, "ejectUser()");

        synchronized (UserManager.class) {
            // Clear all data.
            accountMap.clear();
            activeTicket = null;
        }

        writeAccountMapAsync();
        writeActiveTicketAsync();
    }

    /**
     * Null or empty IDs are ignored; getRegistrationId reads this value back.
     */
    void putFcmId(String fcmId) {
        JavaUtils.log(TAG, "putFcmId({0})", fcmId);

        if (TextUtils.isEmpty(fcmId)) {
            return;
        }

        synchronized (UserManager.class) {
            accountMap.put("keyFcmId", fcmId);
        }

        writeAccountMapAsync();
    }

    void removeFcmId() {
        JavaUtils.log(TAG, "removeFcmId()");

        synchronized (UserManager.class) {
            accountMap.remove("keyFcmId");
        }

        writeAccountMapAsync();
    }

    void putUserProfile(UserProfile userProfile) {
        JavaUtils.log(TAG, "putUserProfile() - userProfile: {0}", userProfile);

        // A null profile or null user clears profile data through removeUserProfile instead of
        // storing nulls.
        if (userProfile == null || userProfile.user == null) {
            // removeUserProfile
            removeUserProfile();
            return;
        }

        // With no image, both the URL and the type are stored as null values under their keys.
        String profileImageUrl = userProfile.user.image != null ? userProfile.user.image.getRawUrl() : null;
        String resourceType = userProfile.user.image != null ? userProfile.user.image.getResourceType() : null;

        synchronized (UserManager.class) {
            accountMap.put(KEY_REGISTERED_PROFILE, Boolean.TRUE.toString());
            accountMap.put(KEY_DISPLAY_NAME, userProfile.user.name);
            accountMap.put(KEY_DISPLAY_IMAGE_URL, profileImageUrl);
            accountMap.put(KEY_DISPLAY_IMAGE_TYPE, resourceType);

            accountMap.put(KEY_CREDENTIAL, userProfile.credential);

            accountMap.put(KEY_STUDENT_CONFIRMED, String.valueOf(userProfile.studentConfirmed));

            // The nested updates re-enter the class lock, since Java monitors are reentrant.
            // updateActiveTicket notifies observers while the lock is held, and
            // updatePurchasableInfo and updateFreePlay each queue a map write. The last write,
            // queued at the end of this method, carries the full profile.
            updateActiveTicket(userProfile.activeTicket);
            updatePurchasableInfo(userProfile.onSubscription, userProfile.newFreeTrialPurchasable, userProfile.accountHold, userProfile.accountHoldProductId);
            updateFreePlay(userProfile.freePlayAvailable);
        }

        writeAccountMapAsync();
    }

    private void removeUserProfile() {
        JavaUtils.log(TAG, "removeUserProfile()");

        // Line ID and token are read before the clear, then restored through putLineId and
        // putAccessToken so isLogon() survives. If either was null, its put is skipped and that
        // key stays gone, and putLineId sends the same ID to observers again.
        String lineId = getLineId();
        String accessToken = getAccessToken();

        synchronized (UserManager.class) {
            accountMap.clear();

            // LINE ID and access-token should not be deleted.
            putLineId(lineId);
            putAccessToken(accessToken);

            // Clear active ticket
            updateActiveTicket(null);
        }

        writeAccountMapAsync();
    }

    public void updateStudentConfirmed(boolean student) {
        JavaUtils.log(TAG, "updateStudentConfirmed() - student: {0}", student);

        synchronized (UserManager.class) {
            accountMap.put(KEY_STUDENT_CONFIRMED, String.valueOf(student));
        }

        writeAccountMapAsync();
    }

    /**
     * A null credential is stored as a null value, so the key exists but getCredential returns
     * null.
     */
    public void updateCredential(String credential) {
        JavaUtils.log(TAG, "updateCredential()");

        synchronized (UserManager.class) {
            accountMap.put(KEY_CREDENTIAL, credential);
        }

        writeAccountMapAsync();
    }

    /**
     * Stamps the new ticket with the current time, which starts its validity window, and modifies
     * the caller's object itself. Observers receive the old and new tickets outside the lock, and
     * either may be null.
     */
    public void updateActiveTicket(ActiveTicket activeTicket) {
        JavaUtils.print(TAG, "updateActiveTicket() - activeTicket: {0}", activeTicket);

        ActiveTicket oldActiveTicket;

        synchronized (UserManager.class) {
            oldActiveTicket = this.activeTicket;

            if (activeTicket != null) {
                activeTicket.updatedLocalTime = System.currentTimeMillis();
            }

            this.activeTicket = activeTicket;
        }

        for (DataObserver observer : dataObservers) {
            observer.onActiveTicketChanged(oldActiveTicket, activeTicket);
        }

        writeActiveTicketAsync();
    }

    public void updatePurchasableInfo(boolean onSubscription, boolean newFreeTrialPurchasable,
                                      boolean accountHold, String accountHoldProductId) {
        synchronized (UserManager.class) {
            accountMap.put(KEY_ON_SUBSCRIPTION, String.valueOf(onSubscription));
            accountMap.put(KEY_NEW_FREE_TRIAL_PURCHASABLE, String.valueOf(newFreeTrialPurchasable));
            accountMap.put(KEY_ACCOUNT_HOLD, String.valueOf(accountHold));
            // A null or empty product ID is stored as "", which getAccountHoldProductId turns back
            // into null.
            accountMap.put(KEY_ACCOUNT_HOLD_PRODUCT_ID, TextUtils.isEmpty(accountHoldProductId) ? "" : accountHoldProductId);
        }

        writeAccountMapAsync();
    }

    public void updateFreePlay(boolean freePlay) {
        JavaUtils.print(TAG, "updateFreePlay() - freePlay: {0}", freePlay);

        synchronized (UserManager.class) {
            accountMap.put(KEY_FREE_PLAY,  String.valueOf(freePlay));
        }

        writeAccountMapAsync();
    }

    /**
     * Only presence is checked: both keys must exist, and putAccessToken and putLineId add them
     * only for non-empty values.
     */
    public boolean isLogon() {
        synchronized (UserManager.class) {
            boolean keyAccessToken = accountMap.containsKey("keyAccessToken");
            boolean keyMid = accountMap.containsKey("keyMid");
            return keyAccessToken && keyMid;
        }
    }

    public String getDeviceName() {
        // For example, a Build.MODEL of "XYZ" gives "Android XYZ".
        String deviceName = "Android " + Build.MODEL;

        return deviceName;
    }

    public String getRegistrationId() {
        synchronized (UserManager.class) {
            return accountMap.get("keyFcmId");
        }
    }

    public String getAccessToken() {
        synchronized (UserManager.class) {
            return accountMap.get("keyAccessToken");
        }
    }

    public String getLineId() {
        synchronized (UserManager.class) {
            return accountMap.get("keyMid");
        }
    }

    /**
     * putUserProfile stores "true" here; a missing key yields null and so false.
     */
    public boolean isRegisteredProfile() {
        synchronized (UserManager.class) {
            String value = accountMap.get(KEY_REGISTERED_PROFILE);
            return Boolean.TRUE.toString().equalsIgnoreCase(value);
        }
    }

    public String getDisplayName() {
        synchronized (UserManager.class) {
            return accountMap.get(KEY_DISPLAY_NAME);
        }
    }

    public String getDisplayImageUrl() {
        synchronized (UserManager.class) {
            return accountMap.get(KEY_DISPLAY_IMAGE_URL);
        }
    }

    public String getDisplayImageType() {
        synchronized (UserManager.class) {
            return accountMap.get(KEY_DISPLAY_IMAGE_TYPE);
        }
    }

    public String getCredential() {
        synchronized (UserManager.class) {
            return accountMap.get(KEY_CREDENTIAL);
        }
    }

    public ActiveTicket getActiveTicket() {
        synchronized (UserManager.class) {
            return activeTicket;
        }
    }

    /**
     * Returns null when there is no ticket.
     */
    public String getTicketId() {
        synchronized (UserManager.class) {
            return activeTicket != null ? activeTicket.id : null;
        }
    }

    public boolean isFreePlay() {
        synchronized (UserManager.class) {
            String value = accountMap.get(KEY_FREE_PLAY);
            return Boolean.TRUE.toString().equalsIgnoreCase(value);
        }
    }

    public boolean isAvailableActiveTicket() {
        // Returns true only for PAID; no ticket or an expired window both give false.
        return getActiveTicketStatusType() == ActiveTicketStatusType.PAID;
    }

    /**
     * A ticket is PAID from updatedLocalTime to updatedLocalTime + Constants.UPDATE_PERIOD, both
     * ends inclusive. A stamp later than now also counts as expired: stamped at 10,000 ms with the
     * clock at 9,000 ms gives UPDATE_TIME_EXPIRED. The ticket's other fields are not inspected.
     */
    @NonNull
    public ActiveTicketStatusType getActiveTicketStatusType() {
        synchronized (UserManager.class) {
            if (activeTicket == null) {
                return ActiveTicketStatusType.NONE;
            }

            long updatedLocalTime = activeTicket.updatedLocalTime;
            long currentTimeMillis = System.currentTimeMillis();
            long expiredTime = updatedLocalTime + Constants.UPDATE_PERIOD;

            if (updatedLocalTime > currentTimeMillis || currentTimeMillis > expiredTime) {
                return ActiveTicketStatusType.UPDATE_TIME_EXPIRED;
            }
        }

        return ActiveTicketStatusType.PAID;
    }

    public boolean isOnSubscription() {
        String value = getAccountValue(KEY_ON_SUBSCRIPTION);
        return Boolean.TRUE.toString().equalsIgnoreCase(value);
    }

    /**
     * Shared lock-guarded lookup used by the flag and product-ID getters below.
     */
    private String getAccountValue(String key) {
        synchronized (UserManager.class) {
            return accountMap.get(key);
        }
    }

    public boolean isFreeTrialPurchasable() {
        String value = getAccountValue(KEY_NEW_FREE_TRIAL_PURCHASABLE);
        return Boolean.TRUE.toString().equalsIgnoreCase(value);
    }

    public boolean isAccountHold() {
        String value = getAccountValue(KEY_ACCOUNT_HOLD);
        return Boolean.TRUE.toString().equalsIgnoreCase(value);
    }

    /**
     * Turns the "" stored by updatePurchasableInfo back into null.
     */
    public String getAccountHoldProductId() {
        String value = getAccountValue(KEY_ACCOUNT_HOLD_PRODUCT_ID);
        return TextUtils.isEmpty(value) ? null : value;
    }

    public boolean isStudentConfirmed() {
        String value = getAccountValue(KEY_STUDENT_CONFIRMED);
        return Boolean.TRUE.toString().equalsIgnoreCase(value);
    }

    /**
     * NONE means no ticket, PAID a ticket inside its window, UPDATE_TIME_EXPIRED a ticket whose
     * timestamp is outside it.
     */
    public enum ActiveTicketStatusType {
        NONE, PAID, UPDATE_TIME_EXPIRED
    }

    /**
     * Callbacks run on the thread making the change. onLineIdChanged comes from prepare and
     * putLineId; onActiveTicketChanged comes only from updateActiveTicket, not from loading or
     * ejectUser.
     */
    public interface DataObserver {
        void onLineIdChanged(@NonNull String lineId);
        void onActiveTicketChanged(@Nullable ActiveTicket old, @Nullable ActiveTicket current);
    }
}
