/*
 * Base activity that ties the Android lifecycle to shared playback, cache, account and analytics
 * services and hosts the app's fragments. onCreate merges saved keyed data, lets the subclass read
 * its intent and sets the layout. onStart marks the static foreground activity and, when
 * isSupportServices allows, attaches one playback listener and one cache observer, which onStop
 * detaches. The playback listener re-broadcasts each event to the listeners registered here and
 * adds error dialogs and toasts; the cache observer turns download outcomes into toasts and
 * dialogs. Per-instance registries are emptied in onDestroy, while the pending error type is
 * static and shared.
 */
package com.linecorp.linemusic.android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.dialog.EventPopupDialogFragment;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.contents.settings.PlayerSettingsFragment;
import com.linecorp.linemusic.android.contents.settings.SettingsFragment;
import com.linecorp.linemusic.android.framework.InterprocessReceiver;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.ADJUSTManager;
import com.linecorp.linemusic.android.framework.analysis.FaceBookADVManager;
import com.linecorp.linemusic.android.framework.analysis.MATManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.player.MediaSessionRemoteControlReceiver;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractFragmentActivity extends AppCompatActivity
        implements AbstractDialogFragment.OnActivityDialogEvent,
        BackKeyListener.BackKeyListenerAccessible, FragmentDataDescriptor<Serializable>,
        Stackable.StackableAccessible,
        FragmentHandler.FragmentHandlerInjector,
        FragmentHandler.FragmentHandlerDispatch, InterprocessReceiver.OnDispatch {
    public static final String TAG = "AbstractFragmentActivity";

    /**
     * Hash code of the activity last started, kept next to sForegroundActivity so that onStop can
     * tell whether the stored reference is still its own before clearing it.
     */
    private static volatile int sForegroundActivityHashCode;
    /**
     * Set in onStart and cleared in onStop. The next activity's onStart runs before the previous
     * one's onStop, so the hash check keeps a stopping activity from wiping out its successor.
     * Null while no instance is started.
     */
    private static volatile AbstractFragmentActivity sForegroundActivity;
    /**
     * Computed once per instance and used only in log messages, so that lines from different
     * instances of the same subclass can be told apart.
     */
    public final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    /**
     * Lets requestPlay pull the track list out of whatever response type the caller's API returns;
     * onReceive hands its result back apart from the cast.
     */
    public interface TrackListAccessible<T> {
        @Nullable
        List<? extends Track> getList(@NonNull T t);
    }

    /**
     * Keyed Serializable store behind setData and getData. It survives recreation by being copied
     * into a HashMap under "instanceDataDescriptor" in saveInstanceState, because SparseArray is
     * not Serializable, and it is merged back in handleRestoreInstanceState.
     */
    private final SparseArray<Serializable> dataArray = new SparseArray<>();

    /**
     * A copy-on-write list lets listeners register or unregister from inside a callback without a
     * ConcurrentModificationException, because each iteration walks the array that existed when it
     * started.
     */
    private final List<BackKeyListener> backKeyListeners = new CopyOnWriteArrayList<>();

    public interface OnInterprocessAccessible {
        void onInterprocess(int opCode);
    }

    /**
     * Receivers of dispatch(opCode). Registration order is delivery order, and each instance
     * appears at most once.
     */
    private final List<OnInterprocessAccessible> interprocessAccessibles
            = new CopyOnWriteArrayList<>();

    /**
     * Fragment-level playback listeners fed by playbackListener. They get live events only while
     * this activity is started with isSupportServices returning true.
     */
    private final List<OnPlaybackUpdateListener> playbackUpdateListeners
            = new CopyOnWriteArrayList<>();

    /**
     * Open dialog fragments by content id. A second put under the same id replaces the first entry
     * without dismissing the old dialog.
     */
    private final Map<Integer, AbstractDialogFragment> dialogFragments = new HashMap<>();

    /**
     * Injected by setFragmentHandler and dropped in onDestroy, so getFragmentHandler returns null
     * before injection and after destruction.
     */
    private FragmentHandler fragmentHandler;

    /**
     * Static wrappers that only log the request and then delegate to the platform start call, so
     * launches made from anywhere show up in the log under this tag.
     */
    public static void startActivity(@NonNull final Context context, final Intent intent) {
        JavaUtils.log(TAG, "startActivity() - context: {0}, intent, {1}", context, intent);
        context.startActivity(intent);
    }

    public static void startActivityForResult(@NonNull final FragmentActivity activity, final Intent intent, final int requestCode) {
        JavaUtils.log(TAG, "startActivityForResult() - activity: {0}, intent, {1}, requestCode: {2,number,#}", activity, intent, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the instance recorded by the latest onStart, or null after that instance's onStop;
     * callers must handle null.
     */
    public static synchronized AbstractFragmentActivity getForegroundActivity() {
        return sForegroundActivity;
    }

    /**
     * Flips to true in onDestroy and is never reset, since an activity instance is not reused
     * after destruction.
     */
    private volatile boolean activityDestroyed = false;

    /**
     * Static, so an error reported while no activity can act on it waits for the next onResume of
     * any subclass. It is also written to saved state and read back on restore.
     */
    private static volatile ErrorType reserveErrorType;

    /**
     * Only stores the type; performReservedErrorType acts on it at the next onResume. Passing null
     * cancels a pending type.
     */
    public static void setReserveErrorType(@Nullable final ErrorType errorType) {
        JavaUtils.log(TAG, "setReserveErrorType() - errorType: {0}", errorType);
        reserveErrorType = errorType;
    }

    /**
     * warning: onSaveInstanceState to onResume,
     * Some fragment can not transaction operation.
     */
    @Deprecated
    private boolean availableToCommit = true;

    /**
     * Subclass layout, passed to setContentView in onCreate after restoreParam has run.
     */
    protected abstract int getLayoutResourceId();
    /**
     * Called from onCreate only when getIntent() is non-null. It runs after saved data has been
     * merged but before setContentView, so views do not exist yet at this point.
     */
    protected abstract void restoreParam(@NonNull Intent intent);

    public AbstractFragmentActivity() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        JavaUtils.beginTrace(getClass(), "onCreate");
        super.onCreate(savedInstanceState);
        JavaUtils.log(TAG, "onCreate({0}) - savedInstanceState: {1}, instance: {2}", IDENTITY_HASHCODE, savedInstanceState, JavaUtils.getClassName(getClass()));

        // Saved data is merged before restoreParam so that the subclass can see it.
        // onRestoreInstanceState merges the same bundle again after onStart, so a saved key
        // overwrites any value put under it in between.
        if (savedInstanceState != null) {
            handleRestoreInstanceState(savedInstanceState, true);
        }

        final Intent intent = getIntent();
        if (intent != null) {
            restoreParam(intent);
        }

        final int layoutResourceId = getLayoutResourceId();
        setContentView(layoutResourceId);

        // FOR SOUND
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Runs on every creation. registerMediaButtonEventReceiver takes a component name, so
        // hardware media button events go to MediaSessionRemoteControlReceiver's component rather
        // than to this activity.
        registerMediaButtonReceiver();

        JavaUtils.endTrace();
    }

    /**
     * fromCreate only appears in the log, and both callers merge identically. Entries are put one
     * by one, so keys absent from the bundle keep their current values and keys present are
     * overwritten. A payload that is not a HashMap is ignored.
     */
    private void handleRestoreInstanceState(@NonNull final Bundle savedInstanceState, boolean fromCreate) {
        JavaUtils.log(TAG, "handleRestoreInstanceState({0}) - savedInstanceState: {1}, fromCreate: {2}", IDENTITY_HASHCODE, savedInstanceState, fromCreate);

        if (savedInstanceState.containsKey("instanceDataDescriptor")) {
            final Serializable serializable = savedInstanceState.getSerializable("instanceDataDescriptor");
            if (serializable instanceof HashMap) {
                final SparseArray<Serializable> array = dataArray;
                @SuppressWarnings("unchecked")
                final HashMap<Integer, Serializable> map
                        = (HashMap<Integer, Serializable>) serializable;
                for (final Integer integer : map.keySet()) {
                    final Serializable value = map.get(integer);
                    array.put(integer, value);
                }
            }
        }

        if (savedInstanceState.containsKey("instanceErrorType")) {
            // saveInstanceState always writes this key, even with null. A restore can therefore
            // set reserveErrorType back to null and drop an error reserved after the state was
            // saved.
            reserveErrorType = (ErrorType) savedInstanceState.getSerializable("instanceErrorType");
        }
    }

    /**
     * Hook for subclasses that must not attach to the playback and cache services. When it returns
     * false, onStart and onStop skip both subscriptions, and registered playback listeners then
     * get only the snapshot replayed by register.
     */
    protected boolean isSupportServices() {
        return true;
    }

    private void registerMediaButtonReceiver() {
        final ComponentName name = MediaSessionRemoteControlReceiver.getComponentName();
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(name);
    }

    @Override
    public void onStart() {
        JavaUtils.beginTrace(getClass(), "onStart");

        // Recorded before super.onStart(), so fragments started from within the superclass call
        // already see this activity as the foreground one.
        sForegroundActivity = this;
        sForegroundActivityHashCode = hashCode();

        JavaUtils.log(TAG, "onStart({0}) - foregroundActivity({1,number,#}): {2}", IDENTITY_HASHCODE, sForegroundActivityHashCode, JavaUtils.getClassName(sForegroundActivity.getClass()));

        super.onStart();

        final LineNoticeManager lineNoticeManager = LineNoticeManager.getInstance();
        lineNoticeManager.showAllNotification();

        final boolean isSupportServices = isSupportServices();
        if (isSupportServices) {
            final PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
            // The listener is attached before update(0) so that any callbacks this update produces
            // reach this activity; onStop undoes the pair.
            playbackUserInterfaceManager.addOnPlaybackUpdateListener(playbackListener);
            playbackUserInterfaceManager.update(0);

            final CacheServiceUIManager cacheServiceUIManager = CacheServiceUIManager.getInstance();
            cacheServiceUIManager.register(cacheObserver);
        }

        // Runs on every start, including returns from other screens, so the profile and the
        // follow-up in onReceivedUserProfile are refreshed each time the user comes back.
        requestUserProfile();
        JavaUtils.endTrace();
    }

    private void requestUserProfile() {
        JavaUtils.log(TAG, "requestProfile({0})", IDENTITY_HASHCODE);
        // By default this is skipped while the user is not logged on; subclasses can override
        // isInterruptedRequestProfile to suppress the request on other screens as well.
        if (isInterruptedRequestProfile()) {
            JavaUtils.log(TAG, "requestProfile({0}) - interrupted", IDENTITY_HASHCODE);
            return;
        }

        // Only onSuccess with a non-null profile leads anywhere; profileCallback ignores failures
        // and cancellations silently.
        UserHelper.requestProfile(null, true, profileCallback);
    }

    protected boolean isInterruptedRequestProfile() {
        return !UserManager.getInstance().isLogon();
    }

    /**
     * Held in a field, so one callback instance serves every profile request this activity makes;
     * handleProfile is the only part that does any work.
     */
    private final OnCallback<UserProfile> profileCallback = new OnCallback<UserProfile>() {
        @Override
        public void onTry() {}

        @Override
        public void onSuccess(final UserProfile response) {
            handleProfile(response);
        }

        @Override
        public void onCancel() {}

        @Override
        public void onFail(@NonNull final Throwable throwable) {}

        @Override
        public void onFinally() {}

        private void handleProfile(final UserProfile userProfile) {
            if (userProfile != null) {
                onReceivedUserProfile();
            }
        }
    };

    /**
     * Default reaction to a fresh profile. A subclass override that does not call super also skips
     * the subscription validation.
     */
    protected void onReceivedUserProfile() {
        PurchaseHelper.validateIABSubscription();
    }

    @Override
    public void onResume() {
        JavaUtils.beginTrace(getClass(), "onResume");
        // Tracking is registered before super.onResume() and unregistered after super.onPause(),
        // so the two calls mirror each other around the visible period.
        MATManager.getInstance().registerActivityTracking();
        ADJUSTManager.getInstance().registerActivityTracking();

        super.onResume();
        JavaUtils.log(TAG, "onResume({0})", IDENTITY_HASHCODE);
        // Fragment commits become allowed again once the activity is resumed, undoing the false
        // set in onSaveInstanceState or onStop.
        availableToCommit = true;
        // Runs after super.onResume(), so a logout triggered here starts with the activity fully
        // resumed.
        performReservedErrorType();
        FaceBookADVManager.getInstance().activateApp();
        JavaUtils.endTrace();
    }

    private void performReservedErrorType() {
        JavaUtils.log(TAG, "performReservedErrorType({0}) - errorType: {1}", IDENTITY_HASHCODE, reserveErrorType);
        if (reserveErrorType == null) {
            return;
        }
        // Only types for which isNeedLogout holds cause an action; every other reserved type is
        // simply discarded.
        if (ErrorType.isNeedLogout(reserveErrorType)) {
            LogoutHelper.requestLogout(this, reserveErrorType);
        }
        // Cleared whatever the type, so each reserved error is handled by at most one resume, the
        // first one to happen. Example: an error is reserved, activity A resumes and requests the
        // logout, and B's later onResume finds null.
        reserveErrorType = null;
    }

    @Override
    public void onPause() {
        JavaUtils.beginTrace(getClass(), "onPause");
        super.onPause();
        JavaUtils.log(TAG, "onPause({0})", IDENTITY_HASHCODE);
        FaceBookADVManager.getInstance().deactivateApp();
        JavaUtils.endTrace();

        ADJUSTManager.getInstance().unRegisterActivityTracking();
        MATManager.getInstance().unRegisterActivityTracking();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        JavaUtils.beginTrace(getClass(), "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
        JavaUtils.log(TAG, "onSaveInstanceState({0}) - outState: {1}", IDENTITY_HASHCODE, outState);
        // Set after the superclass has saved state, because fragment transactions committed after
        // that point throw IllegalStateException. isAvailableToCommitFragment reports this flag.
        availableToCommit = false;
        JavaUtils.endTrace();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        JavaUtils.beginTrace(getClass(), "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        JavaUtils.log(TAG, "onRestoreInstanceState({0}) - savedInstanceState: {1}", IDENTITY_HASHCODE, savedInstanceState);
        // Second merge of the same bundle that onCreate already merged; saved keys win again.
        handleRestoreInstanceState(savedInstanceState, false);
        availableToCommit = true;
        JavaUtils.endTrace();
    }

    /**
     * Only non-null values are copied, and the descriptor key is written only when the array is
     * non-empty. Example: entries 3→"a" and 7→null produce the map {3="a"}. An empty array writes
     * no descriptor, and the restore then leaves dataArray untouched.
     */
    private void saveInstanceState(@NonNull final Bundle outState) {
        JavaUtils.log(TAG, "saveInstanceState({0}) - outState: {1}", IDENTITY_HASHCODE, outState);
        final int size = dataArray.size();
        if (size > 0) {
            final SparseArray<Serializable> array = dataArray;
            final HashMap<Integer, Serializable> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                final int key = array.keyAt(i);
                final Serializable value = array.get(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
            outState.putSerializable("instanceDataDescriptor", map);
        }
        // Written unconditionally, even when null, which is why the restore side can clear a
        // pending error.
        outState.putSerializable("instanceErrorType", reserveErrorType);
    }

    @Override
    public void onStop() {
        JavaUtils.beginTrace(getClass(), "onStop");

        super.onStop();
        JavaUtils.log(TAG, "onStop({0}) - foregroundActivity({1,number,#}): {2}, sForegroundActivity({3,number,#}): {4}", IDENTITY_HASHCODE, hashCode(), JavaUtils.getClassName(getClass()), sForegroundActivityHashCode, sForegroundActivity == null ? null : JavaUtils.getClassName(sForegroundActivity.getClass()));
        // Clears the static reference only if it still points at this instance. When another
        // activity started in between, its onStart has already overwritten both fields, and this
        // check fails.
        if (sForegroundActivityHashCode == hashCode()) {
            JavaUtils.log(TAG, "onStop({0}) - release foregroundActivity.", IDENTITY_HASHCODE);
            sForegroundActivity = null;
            sForegroundActivityHashCode = 0;
        }
        // Stopped activities must not commit fragment transactions either; onResume or
        // onRestoreInstanceState sets the flag back to true.
        availableToCommit = false;

        final boolean isSupportServices = isSupportServices();
        if (isSupportServices) {
            final CacheServiceUIManager cacheServiceUIManager = CacheServiceUIManager.getInstance();
            // Reverse of the registration in onStart, so neither the cache observer nor the
            // playback listener receives events while the activity is stopped.
            cacheServiceUIManager.unregister(cacheObserver);

            final PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
            playbackUserInterfaceManager.removeOnPlaybackUpdateListener(playbackListener);
        }

        // ResourceHelper resources are released each time any subclass stops.
        ResourceHelper.release();
        JavaUtils.endTrace();
    }

    @Override
    public void onDestroy() {
        JavaUtils.beginTrace(getClass(), "onDestroy");

        super.onDestroy();
        JavaUtils.log(TAG, "onDestroy({0})", IDENTITY_HASHCODE);
        // Clearing the static field here drops any error that was reserved but not yet consumed,
        // whenever any instance is destroyed.
        reserveErrorType = null;
        activityDestroyed = true;

        // References are dropped so that listeners, the handler and stored data are not kept alive
        // through this destroyed instance. Dialog fragments are forgotten, not dismissed.
        fragmentHandler = null;
        if (dataArray.size() > 0) {
            dataArray.clear();
        }

        if (!backKeyListeners.isEmpty()) {
            backKeyListeners.clear();
        }

        if (!interprocessAccessibles.isEmpty()) {
            interprocessAccessibles.clear();
        }

        if (!playbackUpdateListeners.isEmpty()) {
            playbackUpdateListeners.clear();
        }

        dialogFragments.clear();
        JavaUtils.endTrace();
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        JavaUtils.log(TAG, "onTrimMemory({0}) - level: {1}", IDENTITY_HASHCODE, level);
        // BACKGROUND releases only ResourceHelper. UI_HIDDEN and RUNNING_CRITICAL release both
        // ResourceHelper and image memory. COMPLETE releases only image memory. Other levels, such
        // as RUNNING_LOW or MODERATE, do nothing.
        switch (level) {
            case TRIM_MEMORY_BACKGROUND: {
                // The process has gone on to the LRU list.
                // This is a good opportunity to clean up resources that
                // can
                // efficiently and quickly be re-built if the user
                // returns
                // to the app.
                // At this point we would like to free however many
                // caches
                // we maintain before we start actually losing state.
                ResourceHelper.release();
                break;
            }
            case TRIM_MEMORY_UI_HIDDEN:
            case TRIM_MEMORY_RUNNING_CRITICAL: {
                ResourceHelper.release();
                ImageHelper.releaseMemory(this);
                break;
            }
            case TRIM_MEMORY_COMPLETE: {
                ImageHelper.releaseMemory(this);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JavaUtils.beginTrace(getClass(), "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        JavaUtils.log(TAG, "onActivityResult({0}) - requestCode: {1,number,#}, resultCode: {2,number,#}, data: {3}", IDENTITY_HASHCODE, requestCode, resultCode, data);

        switch (requestCode) {
            // purchase request
            case 8001: {
                // The request code is passed through unchanged so that the purchase manager can
                // match it to its own request.
                PurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data);
                break;
            }

            default: {
                // Task-clear chain. When a child finishes with RESULT_CANCELED and
                // activityTaskClear=true, each non-main activity passes the same flag to its own
                // caller and finishes, until the main activity launches the default clear task and
                // finishes too. Example: Main → A → B; B returns the flag, A forwards it and
                // finishes, and Main relaunches.
                if (resultCode == RESULT_CANCELED && data != null) {
                    if (data.getBooleanExtra("activityTaskClear", false)) {
                        final String className = getClass().getName();
                        // Compares the runtime class name, so only the exact main activity class
                        // matches, not its subclasses.
                        if (!MusicApplication.mainActivityClassName.equals(className) ) {
                            final Intent intent = new Intent();
                            intent.putExtra("activityTaskClear", true);
                            setResult(RESULT_CANCELED, intent);

                        } else {
                            ActivityStartHelper.launchDefaultClearTask(this, null);
                        }
                        finish();
                    }
                }
                break;
            }
        }

        JavaUtils.endTrace();
    }

    @Override
    public void finish() {
        JavaUtils.beginTrace(getClass(), "finish");
        super.finish();
        JavaUtils.log(TAG, "finish({0})", IDENTITY_HASHCODE);
        JavaUtils.endTrace();
    }

    /**
     * True only after onDestroy has run, so callbacks can check whether the host is gone before
     * touching it.
     */
    public boolean isActivityDestroyed() {
        JavaUtils.log(TAG, "isActivityDestroyed({0})", IDENTITY_HASHCODE);
        return activityDestroyed;
    }

    @Override
    public final boolean isAvailableToCommitFragment() {
        return availableToCommit;
    }

    @Nullable
    @Override
    public Stackable getMainStackable() {
        return null;
    }

    @Nullable
    @Override
    public Stackable getStackable() {
        // Looks at whatever fragment currently occupies the container from getContainerId(null).
        // It returns null when the container is empty or when its fragment is not Stackable.
        final int containerId = getContainerId(null);
        final Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (!(fragment instanceof Stackable)) {
            return null;
        }
        return (Stackable) fragment;
    }

    @Override
    public final void setFragmentHandler(final FragmentHandler fragmentHandler) {
        JavaUtils.log(TAG, "setFragmentHandler({0}) - handler: {1}", IDENTITY_HASHCODE, fragmentHandler);
        this.fragmentHandler = fragmentHandler;
    }

    @Override
    public final FragmentHandler getFragmentHandler() {
        return fragmentHandler;
    }

    @Override
    public final void setData(int key, @Nullable Serializable value) {
        JavaUtils.log(TAG, "setData({0}) - key: {1}, value: {2}", IDENTITY_HASHCODE, String.valueOf(key), value);
        dataArray.put(key, value);
    }

    @Nullable
    @Override
    public final Serializable getData(int key) {
        // Missing keys yield null; the key is logged in hex.
        final Serializable value = dataArray.get(key);
        JavaUtils.log(TAG, "getData({0}) - key: {1}, data: {2}", IDENTITY_HASHCODE, JavaUtils.getHexCode(key), value);
        return value;
    }

    @Override
    public final void register(@NonNull BackKeyListener backKeyListener) {
        JavaUtils.log(TAG, "register({0}) - backKeyListener: {1}", IDENTITY_HASHCODE, backKeyListener);
        backKeyListeners.remove(backKeyListener);
        backKeyListeners.add(backKeyListener);
    }

    @Override
    public final void unregister(@NonNull BackKeyListener backKeyListener) {
        JavaUtils.log(TAG, "unregister({0}) - backKeyListener: {1}", IDENTITY_HASHCODE, backKeyListener);
        backKeyListeners.remove(backKeyListener);
    }

    /*
     * Gives the registered listeners the back key in order;
     * returns true as soon as one of them consumes it.
     */
    public final boolean performBackKeyEvent() {
        JavaUtils.log(TAG, "performBackKeyEvent({0})", IDENTITY_HASHCODE);
        if (!backKeyListeners.isEmpty()) {
            final List<BackKeyListener> listeners = new ArrayList<>(backKeyListeners);
            final int size = listeners.size();
            int index = 0;
            // The loop runs over a snapshot copy, so a listener that unregisters
            // during the loop does not shift or skip the others.
            for (; index < size; index++) {
                final BackKeyListener backKeyListener = listeners.get(index);
                // The first listener that returns true ends the loop, so listeners registered
                // after it never see this back press.
                final boolean result = backKeyListener.OnBackKeyEvent();
                JavaUtils.log(TAG, "performBackKeyEvent({0}) - index: {1,number,#}, backKeyListener: {2}, result: {3}", IDENTITY_HASHCODE, index, backKeyListener, result);
                if (result) {
                    return true;
                }
            }
        }
        // Returns false when no listener is registered or when every listener declined.
        return false;
    }

    @Override
    public void putDialogFragment(int contentId,
                                  @NonNull AbstractDialogFragment dialogFragment) {
        JavaUtils.log(TAG, "putDialogFragment({0}) - contentId: {1}, dialogFragment: {2}", IDENTITY_HASHCODE, contentId, dialogFragment);
        // A second put under the same id replaces the tracked fragment without dismissing the old
        // one.
        dialogFragments.put(contentId, dialogFragment);
    }

    @Override
    public void removeDialogFragment(int contentId) {
        JavaUtils.log(TAG, "removeDialogFragment({0}) - contentId: {1}", IDENTITY_HASHCODE, contentId);
        dialogFragments.remove(contentId);
    }

    @Override
    public boolean equalsDialogFragment(int contentId) {
        JavaUtils.log(TAG, "equalsDialogFragment({0}) - contentId: {1}", IDENTITY_HASHCODE, contentId);
        // Reports only whether an entry exists for the id, not whether the dialog is still
        // showing.
        return dialogFragments.containsKey(contentId);
    }

    @Override
    public void releaseDialogFragments(final boolean keepEventPopup) {
        JavaUtils.log(TAG, "releaseDialogFragments({0})", IDENTITY_HASHCODE);
        // With keepEventPopup true, EventPopupDialogFragment instances stay on screen, but the
        // clear at the end still removes them from the map, so they are no longer tracked
        // afterwards.
        if (dialogFragments.size() > 0) {
            final Map<Integer, AbstractDialogFragment> target = dialogFragments;
            for (final AbstractDialogFragment dialogFragment : target.values()) {
                if (dialogFragment != null) {
                    if (keepEventPopup) {
                        if (dialogFragment instanceof EventPopupDialogFragment) {
                            continue;
                        }
                    }
                    dialogFragment.dismiss();
                }
            }
            dialogFragments.clear();
        }
    }

    /*
     * Multiple process event
     */
    @Override
    public final void dispatch(final int opCode) {
        JavaUtils.log(TAG, "dispatch({0}) - opCode: {1,number,#}", IDENTITY_HASHCODE, opCode);
        // Every registered accessible receives the same opCode, unchanged, in registration order.
        if (!interprocessAccessibles.isEmpty()) {
            final List<OnInterprocessAccessible> accessibles = interprocessAccessibles;
            final int size = accessibles.size();
            int index = 0;
            for (; index < size; index++) {
                final OnInterprocessAccessible accessible = accessibles.get(index);
                accessible.onInterprocess(opCode);
            }
        }
    }

    public final void register(@NonNull OnInterprocessAccessible accessible) {
        JavaUtils.log(TAG, "register({0}) - interprocessCallback: {1}", IDENTITY_HASHCODE, accessible);
        // Removing before adding keeps one entry per accessible and moves a re-registration to the
        // end.
        interprocessAccessibles.remove(accessible);
        interprocessAccessibles.add(accessible);
    }

    public final void unregister(@NonNull OnInterprocessAccessible accessible) {
        JavaUtils.log(TAG, "unregister({0}) - interprocessCallback: {1}", IDENTITY_HASHCODE, accessible);
        interprocessAccessibles.remove(accessible);
    }

    public final void register(@NonNull OnPlaybackUpdateListener playbackUpdateListener) {
        JavaUtils.log(TAG, "register({0}) - playbackUpdateListener: {1}", IDENTITY_HASHCODE, playbackUpdateListener);
        // Besides registering, this replays the current status at once, in the order state,
        // playing list, metadata, duration, position. A new listener can then draw the player
        // without waiting for the next event. The replay happens even when isSupportServices is
        // false.
        playbackUpdateListeners.remove(playbackUpdateListener);
        playbackUpdateListeners.add(playbackUpdateListener);

        final PlaybackStatus playbackStatus = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();
        playbackUpdateListener.onUpdateState(playbackStatus.ableState);
        playbackUpdateListener.onPlayingList(playbackStatus.referKey, playbackStatus.playingListCount);
        playbackUpdateListener.onMetaData(playbackStatus.simpleTrack);
        playbackUpdateListener.onDuration(playbackStatus.duration);
        playbackUpdateListener.onPosition(playbackStatus.position);
    }

    public final void unregister(@NonNull OnPlaybackUpdateListener playbackUpdateListener) {
        JavaUtils.log(TAG, "unregister({0}) - playbackUpdateListener: {1}", IDENTITY_HASHCODE, playbackUpdateListener);
        playbackUpdateListeners.remove(playbackUpdateListener);
    }

    public void handleRequireTicket(boolean checkOutOfCount) {
        JavaUtils.log(TAG, "handleRequireTicket({0})", IDENTITY_HASHCODE);
        // checkOutOfCount is passed through; the two trailing arguments are left null.
        PurchaseHelper.showRequireTicketPopup(this, checkOutOfCount, null, null);
    }

    public <U extends Response<?>> void requestPlay(@NonNull final ApiParam param, @Nullable final ListMetadata listMetadata, @NonNull final TrackListAccessible<U> trackListAccessible, String playing, FragmentActivity activity) {
        // Registered listeners get ableState 1 when the request is tried and 0 when it fails;
        // trackListAccessible extracts the tracks from the typed response.
        PlaybackHelper.requestPlay(param, listMetadata, new PlaybackHelper.OnCallback<U>() {

            @Override
            public void onTry() {
                for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                    listener.onUpdateState(1);
                }
            }

            @Override
            public List<Track> onReceive(@Nullable U result) {
                // A null response maps to a null list without calling trackListAccessible; the
                // cast to List<Track> is unchecked.
                return result == null ? null : (List<Track>) trackListAccessible.getList(result);
            }

            @Override
            public void onException(Throwable throwable) {
                for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                    listener.onUpdateState(0);
                }
                // A cancellation ends quietly; every other failure is shown as a toast.
                if (!(throwable instanceof AccessCancelException)) {
                    ToastHelper.show(throwable);
                }
            }

            @Override
            public void onFinish() {
            }
        }, playing, activity);
    }

    /**
     * The single listener this activity registers with PlaybackUserInterfaceManager between
     * onStart and onStop. Each callback is re-broadcast to playbackUpdateListeners, with extra
     * activity-level handling in onUpdateState, onConnected and onError.
     */
    private final OnPlaybackUpdateListener playbackListener = new OnPlaybackUpdateListener() {

        @Override
        public void onUpdateState(int ableState) {
            JavaUtils.log(TAG, "onUpdateState({0}) - ableState: {1}", IDENTITY_HASHCODE, JavaUtils.getHexCode(ableState));
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onUpdateState(ableState);
            }

            // The data-save prompt is considered only when the new state allows pausing and the
            // user holds an active ticket.
            if (PlaybackStatus.isAbleToPause(ableState)
                    && UserManager.getInstance().isAvailableActiveTicket()) {
                showDataSaveDialog();
            }
        }

        // Shown at most once. It requires data-save mode to be on, the confirmation not yet
        // recorded, and a current track that is not local. The confirmation is saved before the
        // dialog appears, so closing the dialog without a choice still counts.
        private void showDataSaveDialog() {
            final SettingsManager settingsManager = SettingsManager.getInstance();
            if (!settingsManager.get().DATA_SAVE_MODE.get()) {
                return;
            }
            if (SettingsManager.isDataSaveModeConfirmed()) {
                return;
            }
            final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
            // The track returned by getTrack(0, ...) for the current refer key; no track means
            // nothing is shown.
            final Track playingTrack = trackContainerManager.getTrack(0, trackContainerManager.getCurrentReferKey());
            if (playingTrack == null || playingTrack.isLocalTrack()) {
                return;
            }
            SettingsManager.setDataSaveModeConfirmed(true);
            settingsManager.save();
            // The positive handler does nothing further and returns false. The negative handler
            // rebuilds the body stack on the MY_MUSIC tab and, once that completes, opens
            // SettingsFragment and then PlayerSettingsFragment, each posted as its own main-thread
            // runnable so that the second starts after the first.
            AlertDialogHelper.showChoiceDialog(AbstractFragmentActivity.this,
                    new AlertDialogHelper.OnDialogButtonClickListener() {
                        @Override
                        public boolean onClickPositive(@NonNull final DialogInterface dialog) {
                            return false;
                        }

                        @Override
                        public boolean onClickNegative(@NonNull final DialogInterface dialog) {
                            AppHelper.initBodyStackWithGnb(AbstractFragmentActivity.this, MainTabFragment.GnbTab.MY_MUSIC, new AppHelper.OnCompleteListener() {
                                @Override
                                public void onComplete() {
                                    MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                                        @Override
                                        public void run() {
                                            SettingsFragment.startFragment(AbstractFragmentActivity.this);
                                            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayerSettingsFragment.startFragment(AbstractFragmentActivity.this);
                                                }
                                            }, new ActivityResponsable(AbstractFragmentActivity.this));
                                        }
                                    }, new ActivityResponsable(AbstractFragmentActivity.this));
                                }
                            });
                            return false;
                        }
                    }, R.string.button_continue_using, R.string.button_edit_setting,
                    ResourceHelper.getString(R.string.alert_player_mode_title),
                    ResourceHelper.getString(R.string.alert_player_mode_sub));
        }

        @Override
        public void onPosition(int position) {
            // A pure re-broadcast, as are onPlayingList, onMetaData, onDuration,
            // onStartForeground, onStopForeground, onOperate, onSync and onCompletion.
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onPosition(position);
            }
        }

        @Override
        public void onPlayingList(String referKey, int size) {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onPlayingList(referKey, size);
            }
        }

        @Override
        public void onMetaData(SimpleTrack simpleTrack) {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onMetaData(simpleTrack);
            }
        }

        @Override
        public void onDuration(int duration) {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onDuration(duration);
            }
        }

        @Override
        public void onConnected(boolean connected) {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onConnected(connected);
            }
            // Requests update(0) after each reconnect, just as onStart does after subscribing.
            if (connected) {
                PlaybackUserInterfaceManager.getInstance().update(0);
            }
        }

        @Override
        public void onStartForeground() {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onStartForeground();
            }
        }

        @Override
        public void onStopForeground() {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onStopForeground();
            }
        }

        @Override
        public void onError(int sync, String errorType, String errorMessage) {
            // sync 1 shows the network toast. sync 5 shows the mobile-data confirmation only for
            // INTERNAL_DISALLOW_PLAYBACK_ON_MOBILE_DATA, and any other type under 5 shows nothing.
            // Any other sync value goes to showErrorMessage.
            switch (sync) {
                case 1: {
                    ToastHelper.show(R.string.error_network);
                    break;
                }

                case 5: {
                    final ErrorType _errorType = ErrorType.typeOf(errorType);
                    switch (_errorType) {
                        case INTERNAL_DISALLOW_PLAYBACK_ON_MOBILE_DATA: {
                            showMobileDataConfirm();
                            break;
                        }
                    }
                    break;
                }

                default: {
                    showErrorMessage(errorType, errorMessage);
                    break;
                }
            }

            // Fragment listeners get the error after the activity's own handling, whichever branch
            // ran.
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onError(sync, errorType, errorMessage);
            }
        }

        @Override
        public void onOperate(String action, String payload) {
            JavaUtils.log(TAG, "onOperate({0}) - op: {1}, param: {2}", IDENTITY_HASHCODE, action, payload);
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onOperate(action, payload);
            }
        }

        private void showMobileDataConfirm() {
            final AlertDialogHelper.OnDialogClickListener onDialogClickListener = new AlertDialogHelper.OnDialogClickListener() {
                @Override
                public boolean onClickPositive() {
                    // The positive button calls perform(0) on the playback UI manager; the
                    // negative button does nothing more. Both return false.
                    PlaybackUserInterfaceManager.getInstance().perform(0);
                    return false;
                }

                @Override
                public boolean onClickNegative() {
                    return false;
                }
            };
            AlertDialogHelper.showConfirmUseMobileData(
                    AbstractFragmentActivity.this, onDialogClickListener);
        }

        // Picks one outcome: a dialog, a toast or nothing. An empty errorType toasts errorMessage.
        // TRACK_NOT_PLAYABLE and TRACK_NOT_FOUND toast one of two strings. The four FREE_PLAY
        // types open a dialog. USER_DEVICE_ID_CONFLICT_BROWSER shows nothing. Other types toast
        // errorMessage unless they need a logout or a retry.
        private void showErrorMessage(String errorType, String errorMessage) {
            final ErrorType _errorType = ErrorType.typeOf(errorType);
            boolean performDialog = false;
            boolean performToast = false;
            String message = null;

            if (TextUtils.isEmpty(errorType)) {
                performDialog = false;
                performToast = true;
                message = MessageUtils.format("{0}", errorMessage);
            } else {
                switch (_errorType) {
                    case TRACK_NOT_PLAYABLE:
                    case TRACK_NOT_FOUND: {
                        performDialog = false;
                        performToast = true;
                        final PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
                        // Called for every such error. An empty result selects the plain
                        // invalid-track toast; a non-empty result selects the move-to-next toast.
                        final String tryChooseFromLastReferKey = playbackUserInterfaceManager.tryChooseFromLastReferKey();
                        if (TextUtils.isEmpty(tryChooseFromLastReferKey)) {
                            message = ResourceHelper.getString(R.string.toast_invalid_music);
                        } else {
                            message = ResourceHelper.getString(R.string.toast_invalid_move_next_music);
                        }
                        break;
                    }

                    case FREE_PLAY_INVALID:
                    case FREE_PLAY_NOT_ALLOWED_PURCHASE_ONLY:
                    case FREE_PLAY_QUOTA_EXHAUSTED:
                    case FREE_PLAY_DUPLICATED_TRACK: {
                        performDialog = true;
                        performToast = false;
                        message = null;
                        if (_errorType == ErrorType.FREE_PLAY_INVALID) {
                            // FREE_PLAY_INVALID also switches free play off in FreePlayManager
                            // before the dialog appears.
                            FreePlayManager.getInstance().setActivated(false);
                        }
                        break;
                    }
                    case USER_DEVICE_ID_CONFLICT_BROWSER: {
                        performDialog = false;
                        performToast = false;
                        message = null;
                        break;
                    }
                    default: {
                        performDialog = false;
                        performToast = true;

                        // Logout and retry types get a null message, which the toast branch skips,
                        // so these errors end silently here.
                        if (ErrorType.isNeedLogout(_errorType) || ErrorType.isNeedRetry(_errorType)) {
                            message = null;
                        } else {
                            final String logMessage = ExceptionHelper.buildLogMessage(errorType, errorMessage);
                            JavaUtils.print(TAG, "showDefaultErrorToast() - logMessage: {0}", logMessage);
                            message = errorMessage;
                        }
                        break;
                    }
                }
            }

            // _errorType is switched on only when performDialog is true, which happens only for
            // the four free-play types; the empty-errorType path never reaches this switch.
            if (performDialog) {
                final AbstractFragmentActivity self = AbstractFragmentActivity.this;
                switch (_errorType) {
                    case FREE_PLAY_INVALID:
                    case FREE_PLAY_QUOTA_EXHAUSTED:
                    case FREE_PLAY_NOT_ALLOWED_PURCHASE_ONLY: {
                        final DialogInterface.OnClickListener onClickListener
                                = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // The click turns free play off in PlaybackManagerStatus, calls
                                // perform(0) and then dismisses the dialog, which shows
                                // errorMessage as passed in.
                                final PlaybackManagerStatus managerStatus
                                        = PlaybackManagerStatus.getInstance();
                                managerStatus.setFreePlay(false);
                                final PlaybackUserInterfaceManager ui
                                        = PlaybackUserInterfaceManager.getInstance();
                                ui.perform(0);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        };
                        AlertDialogHelper.showConfirmDialog(self, null,
                                errorMessage, false, onClickListener);
                        break;
                    }
                    case FREE_PLAY_DUPLICATED_TRACK: {
                        final UserManager userManager = UserManager.getInstance();
                        // Both the button label and the message follow isFreeTrialPurchasable. The
                        // positive button opens the URI from MessageUtils.getMusicUri("shop"); the
                        // negative button calls perform(0).
                        final boolean freeTrialPurchasable = userManager.isFreeTrialPurchasable();
                        final int rightStringResId = freeTrialPurchasable ?
                                R.string.button_nft_now : R.string.alert_ok_playing_list_no_ticket;
                        final String message2 = freeTrialPurchasable ?
                                ResourceHelper.getString(R.string.alert_message_freeplay_sametrack_rft) :
                                ResourceHelper.getString(R.string.alert_message_freeplay_sametrack_notrft);
                        AlertDialogHelper.OnDialogButtonClickListener onDialogButtonClickListener
                                = new AlertDialogHelper.OnDialogButtonClickListener() {
                            @Override
                            public boolean onClickPositive(@NonNull DialogInterface dialog) {
                                FragmentMoveHelper.move(self, MessageUtils.getMusicUri("shop"));
                                return false;
                            }

                            @Override
                            public boolean onClickNegative(@NonNull DialogInterface dialog) {
                                final PlaybackUserInterfaceManager ui
                                        = PlaybackUserInterfaceManager.getInstance();
                                ui.perform(0);
                                return false;
                            }
                        };
                        AlertDialogHelper.showChoiceDialog(self, onDialogButtonClickListener,
                                rightStringResId, R.string.later, null, message2, null);
                        break;
                    }
                }
            } else if (performToast) {
                // A null or empty message shows no toast.
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.show(message);
                }
            }

        }

        @Override
        public void onSync() {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onSync();
            }
        }

        @Override
        public void onCompletion() {
            for (final OnPlaybackUpdateListener listener : playbackUpdateListeners) {
                listener.onCompletion();
            }
        }

    };

    /**
     * Per-activity observer, registered only between onStart and onStop. downloading and
     * completedCount persist across callbacks. Example: three normal onDownloadTrack calls
     * followed by a completed state give one toast and reset the count to 0; a second completion
     * with no new tracks gives no toast.
     */
    private final CacheServiceUIManager.Observer cacheObserver = new CacheServiceUIManager.Observer() {

        boolean downloading = false;
        int completedCount  = 0;

        @Override
        public void onDownloader(int state) {
            // A request or restart marks the downloader as active, and a stop clears the flag.
            if (CacheState.isDownloaderRequest(state) || CacheState.isDownloaderRestart(state)) {
                downloading = true;

            } else if (CacheState.isDownloaderStop(state)) {
                downloading = false;

            } else if (CacheState.isDownloaderException(state)) {
                // A downloader exception shows a toast only while a run is active and only when
                // AppHelper.isOfflineModelViewController holds for this activity. Otherwise
                // downloading stays true.
                if (downloading) {
                    if (AppHelper.isOfflineModelViewController(AbstractFragmentActivity.this)) {
                        downloading = false;
                        ToastHelper.show(R.string.toast_cache_fail);
                    }
                }
            } else if (CacheState.isDownloaderCompleted(state)) {
                downloading = false;
                if (completedCount > 0)  {
                    completedCount = 0;
                    ToastHelper.show(R.string.toast_cache_complete);
                }
            }
        }

        @Override
        public void onDownloadTrack(int state, String trackId) {
            // Only normal-state track events count; events in any other state leave the count
            // unchanged.
            if (CacheState.isNormalState(state)) {
                completedCount += 1;
            }
        }

        @Override
        public void onProgressTrack(int state, String trackId, int received, int total) {}

        @Override
        public void onErrorTrack(int state, String trackId, String trackName, final Exception e) {
            // The checks run in order: a network IOException shows a toast, any other IOException
            // checks free space, and everything else is mapped through
            // ExceptionHelper.getErrorType.
            if (ExceptionHelper.isIOExceptionFromNetwork(e)) {
                ToastHelper.show(R.string.toast_cache_fail);

            } else if (e instanceof IOException) {
                final String sdRoot = DataProvider.getExternalFilesDir();
                final File externalDir = new File(sdRoot);
                final long size = externalDir.getFreeSpace();
                // 100 * 1024 * 1024 is 104,857,600 bytes. Example: 50 MiB free shows the
                // low-storage dialog, and 200 MiB shows nothing. A result of 0, which
                // File.getFreeSpace also returns when the path names no partition, shows nothing.
                if (0 < size && size <= 100 * 1024 * 1024) {
                    AlertDialogHelper.showExternalSmall(AbstractFragmentActivity.this);
                }

            } else {
                final ErrorType errorType = ExceptionHelper.getErrorType(e);
                // Error types other than the five listed produce no UI.
                switch (errorType) {
                    case NETWORK_ERROR:
                        ToastHelper.show(R.string.toast_cache_fail);
                        break;

                    case DISK_NO_SPACE_ERROR:
                        AlertDialogHelper.showExternalSmall(AbstractFragmentActivity.this);
                        break;

                    case DOWNLOAD_UNDOWNLOADABLE_ITEM:
                        // This dialog receives the exception itself, while PURCHASE_DL_REMOVED
                        // passes only e.getMessage().
                        AlertDialogHelper.showConfirmDialog(AbstractFragmentActivity.this, null, e, true);
                        break;

                    case DEVICE_UNABLE_TO_REGISTER:
                        AlertDialogHelper.showConfirmDialog(AbstractFragmentActivity.this, ResourceHelper.getString(R.string.alert_title_max_device), ResourceHelper.getString(R.string.alert_message_max_device), true);
                        break;
                    case PURCHASE_DL_REMOVED:
                        AlertDialogHelper.showConfirmDialog(AbstractFragmentActivity.this, null, e.getMessage(), true);
                        break;
                }
            }
        }

    };

}
