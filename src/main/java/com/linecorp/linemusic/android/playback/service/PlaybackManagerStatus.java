/*
 * Holds one process-wide, mutable record of how playback status is reported: notification mode,
 * status-update mode, place type with the package that set it, cache type, transaction id and the
 * last broadcast update pair. A holder class creates the single instance lazily. The service and
 * binder reset it with prepareToLineMusic before local play, previous and next, and
 * setStatusUpdateMode and endTransaction clear the broadcast pair. The class has no
 * synchronization of its own.
 */
package com.linecorp.linemusic.android.playback.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.linecorp.linemusic.android.model.PlaceType;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;

public class PlaybackManagerStatus implements Serializable {
    
    /**
     * Fixed so that serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = -7067307527597872101L;
    
    public enum NotificationMode {
        ONCE,
        ALWAYS
    }
    
    public enum StatusUpdateMode {
        NORMAL,
        LINE_SUPPORT
    }
    
    private static final String logTag = "PlaybackManagerStatus";
    
    /**
     * The (0, "") sentinel that every reset path reuses; after a reset,
     * equalsBroadcastUpdateInfo(0, "") returns true.
     */
    private final Pair<Integer, String> emptyBroadcastUpdateInfo = new Pair<Integer, String>(0, "");
    
    /**
     * LINE音樂接續播放Freeplay
     */
    private boolean freePlay;
    
    /** LINE啟動提示mobile notification設定 */
    @NonNull
    private NotificationMode notificationMode = NotificationMode.ALWAYS;
    
    /**
     * PlaybackStatus更新模式
     */
    @NonNull
    private StatusUpdateMode statusUpdateMode = StatusUpdateMode.NORMAL;
    
    /**
     * 最後執行setPlaceType的package name
     */
    private String packageName;
    
    /**
     * 暫存型態
     */
    private int cacheType = 0;
    
    /**
     * TrackType的RawValue
     *
     * @see {@link com.linecorp.linemusic.android.model.PlaceType}
     */
    @NonNull
    private PlaceType placeType = PlaceType.LineMusic;
    
    /** TransactionId */
    private String transactionId = "";
    
    /** 最近一次PlaybackStatus回應的BroadcastUpdateInfo */
    private Pair<Integer, String> broadcastUpdateInfo = this.emptyBroadcastUpdateInfo;
    
    /**
     * Private, so getInstance is the only way to obtain the status.
     */
    private PlaybackManagerStatus() {
    }
    
    public static PlaybackManagerStatus getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * Lazy-holder idiom: class initialization creates the instance exactly once, on the first
     * getInstance call, without explicit locking.
     */
    static final class InstanceHolder {
        private static final PlaybackManagerStatus instance = new PlaybackManagerStatus();
    }
    
    /**
     * LINE音樂免費播放中
     */
    public boolean isFreePlay() {
        JavaUtils.log(logTag, "isFreePlay()-{0}", this.freePlay);
        return this.freePlay;
    }
    
    /**
     * 設定免費播放
     */
    public void setFreePlay(boolean freePlay) {
        JavaUtils.log(logTag, "setFreePlay()-{0}", freePlay);
        this.freePlay = freePlay;
    }
    
    public NotificationMode getNotificationMode() {
        return this.notificationMode;
    }
    
    public void setNotificationMode(@NonNull NotificationMode notificationMode) {
        this.notificationMode = notificationMode;
    }
    
    @NonNull
    public StatusUpdateMode getStatusUpdateMode() {
        return this.statusUpdateMode;
    }
    
    /**
     * Reference comparison is enough for enum constants; a null argument returns false.
     */
    public boolean equalsStatusUpdateMode(StatusUpdateMode statusUpdateMode) {
        return this.statusUpdateMode == statusUpdateMode;
    }
    
    /**
     * Changing the mode also clears the broadcast info, so a later equalsBroadcastUpdateInfo
     * compares against (0, "").
     */
    public void setStatusUpdateMode(@NonNull StatusUpdateMode statusUpdateMode) {
        this.statusUpdateMode = statusUpdateMode;
        
        // 清除BroadcastUpdateInfo
        this.setEmptyBroadcastUpdateInfo();
    }
    
    /**
     * Resets five fields but leaves freePlay, transactionId and broadcastUpdateInfo untouched. The
     * mode is assigned directly, so unlike setStatusUpdateMode the broadcast info is not cleared.
     */
    public void prepareToLineMusic() {
        this.notificationMode = NotificationMode.ALWAYS;
        this.statusUpdateMode = StatusUpdateMode.NORMAL;
        this.placeType = PlaceType.LineMusic;
        this.packageName = null;
        this.cacheType = 0;
    }
    
    public void setPlaceType(String typeName, String packageName) {
        // The cache type goes back to 0 whenever the place changes, just as in prepareToLineMusic.
        this.placeType = PlaceType.typeOf(typeName);
        this.packageName = packageName;
        this.cacheType = 0;
    }
    
    @NonNull
    public PlaceType getPlaceType() {
        return this.placeType;
    }
    
    @Nullable
    public String getPackageName() {
        return this.packageName;
    }
    
    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }
    
    public int getCacheType() {
        return this.cacheType;
    }
    
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
    
    public String getTransactionId() {
        return this.transactionId;
    }
    
    public boolean equalsTransactionId(String transactionId) {
        // Null-safe. After endTransaction sets the id to null, this returns false for every
        // argument, including null.
        return this.transactionId != null && this.transactionId.equals(transactionId);
    }
    
    /**
     * 結束Transaction
     */
    public void endTransaction() {
        // Sets the id to null rather than "", so getTransactionId can return null afterwards.
        this.transactionId = null;
        this.broadcastUpdateInfo = this.emptyBroadcastUpdateInfo;
    }
    
    /**
     * BroadcastUpdateInfo, 紀錄PlaybackStatus回應的相關更新資訊
     */
    public void setBroadcastUpdateInfo(int updateStatus, String accessToken) {
        // For example, after setBroadcastUpdateInfo(2, "abc"), equalsBroadcastUpdateInfo(2, "abc")
        // is true and (2, "x") is false.
        this.broadcastUpdateInfo = new Pair<Integer, String>(updateStatus, accessToken);
    }
    
    public void setEmptyBroadcastUpdateInfo() {
        this.broadcastUpdateInfo = this.emptyBroadcastUpdateInfo;
    }
    
    public boolean equalsBroadcastUpdateInfo(int updateStatus, String accessToken) {
        // The int is autoboxed so Integer.equals matches on value; a null accessToken argument
        // yields false.
        return this.broadcastUpdateInfo.first.equals(updateStatus)
                && this.broadcastUpdateInfo.second.equals(accessToken);
    }
    
}
