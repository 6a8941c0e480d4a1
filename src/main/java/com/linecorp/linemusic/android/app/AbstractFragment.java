/*
 * Base fragment that forwards each Android lifecycle step to a LifeCycleCallback supplied by the
 * subclass, and builds its content view once, then hands the same view back on later onCreateView
 * calls until onDestroy. Runnables passed to enqueue run at once while the fragment is started.
 * Otherwise they wait until the next onStart, which replays them in order, and onDetach drops any
 * that are still waiting. The back-stack name is written to the saved state and read back in each
 * creation callback. On start it reports an analytics screen name built from its arguments, and on
 * resume and pause it registers and unregisters a back-key listener with the host activity when
 * both sides support it.
 */
package com.linecorp.linemusic.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;

import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractFragment extends Fragment implements FragmentDispatcherRunnable.FragmentDispatcherAccessible {
    public static final String PARAM_SCREEN_NAME = "screenName";
    public static final String PARAM_REFERRER_OF_SCREEN_NAME = "referrerOfScreenName";

    public static final String INSTANCE_BACKSTACK_NAME = "backStackName";

    public static final String TAG = "AbstractFragment";
    /**
     * Per-instance identifier set in the constructor; in this class it only tags log lines, so
     * entries from different instances can be told apart.
     */
    public final String IDENTITY_HASHCODE;

    private View contentView;
    /**
     * Fetched in onAttach and set to null in onDetach; every lifecycle forward checks it for null,
     * so a subclass returning null simply receives no callbacks.
     */
    private LifeCycleCallback lifeCycleCallback;

    /**
     * back stack name, saved and restored with the instance state
     */
    private String backStackName;

    /**
     * Runnables enqueued while not started; enqueue removes before adding, so each runnable
     * appears at most once here.
     */
    private final List<FragmentDispatcherRunnable> pendingRunnables = new CopyOnWriteArrayList<FragmentDispatcherRunnable>();

    /**
     * Set in onDestroy and never reset; once true, getContentView returns null.
     */
    private volatile boolean destroyed = false;
    /**
     * True from onStart until onStop; it decides whether enqueue runs a runnable directly or
     * queues it.
     */
    private volatile boolean started = false;

    public AbstractFragment() {
        IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifeCycleCallback = getLifeCycleCallback();

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onAttach(context, this);
        }
    }

    /**
     * Asks the subclass again instead of reading the cached field, so it can answer before
     * onAttach and after onDetach; returns null when the callback is not a model-view controller.
     */
    public AbstractModelViewController<?> getModelViewController() {
        LifeCycleCallback callback = getLifeCycleCallback();

        if (!(callback instanceof AbstractModelViewController)) {
            return null;
        }

        return (AbstractModelViewController<?>) callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JavaUtils.beginTrace(getClass(), "onCreate");

        super.onCreate(savedInstanceState);
        JavaUtils.log(TAG, "onCreate({0}) - tag: {1}", IDENTITY_HASHCODE, getTag());

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState, true);
        }

        // Saved values override arguments under the same key, e.g. argument "screenName"=A with
        // saved "screenName"=B gives B, and both restoreParam and the callback see the merged
        // result.
        Bundle bundle = mergeBundles(savedInstanceState, getArguments());
        if (bundle != null) {
            restoreParam(bundle);

            if (lifeCycleCallback != null) {
                lifeCycleCallback.onRestoreParam(bundle);
            }
        }

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onCreate(savedInstanceState);
        }

        JavaUtils.endTrace();
    }

    /**
     * Returns whichever bundle is non-null, or null when both are null, so onCreate skips
     * parameter restoring only when there is neither saved state nor arguments.
     */
    private Bundle mergeBundles(Bundle bundle1, Bundle bundle2) {
        if (bundle1 == null && bundle2 == null) {
            return null;
        } else if (bundle1 == null && bundle2 != null) {
            return bundle2;
        } else if (bundle1 != null && bundle2 == null) {
            return bundle1;
        }

        // The saved state is copied into the arguments bundle itself rather than a new one, so its
        // keys remain in getArguments() afterwards.
        bundle2.putAll(bundle1);
        return bundle2;
    }

    /**
     * fromOnCreate is only written to the log; every call reads the same key, so repeated calls
     * during one recreation leave backStackName unchanged.
     */
    private void restoreInstanceState(@NonNull Bundle savedInstanceState, boolean fromOnCreate) {
        JavaUtils.log(TAG, "handleRestoreInstanceState({0}) - savedInstanceState: {1}, fromCreate: {2}", IDENTITY_HASHCODE, savedInstanceState, fromOnCreate);

        backStackName = savedInstanceState.getString(INSTANCE_BACKSTACK_NAME);
    }

    protected abstract LifeCycleCallback getLifeCycleCallback();
    protected abstract void restoreParam(@NonNull Bundle bundle);

    /**
     * generate content view, or return the one already generated
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JavaUtils.beginTrace(getClass(), "onCreateView");

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState, false);
        }

        if (contentView != null) {
            JavaUtils.log(TAG, "onCreateView({0}) - generated contentView: {1}", IDENTITY_HASHCODE, contentView);
            return contentView;
        }

        // onGenerateView may return null; the callback then receives that value and whatever it
        // returns becomes the content view.
        View view = onGenerateView(inflater, container, savedInstanceState);

        if (lifeCycleCallback != null) {
            view = lifeCycleCallback.onCreateView(inflater, view, container, savedInstanceState);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            // Only a ViewGroup root is passed to denySplitMotionEvents; a plain View is kept as it
            // is.
            EventUtils.denySplitMotionEvents(viewGroup);
        }

        contentView = view;
        JavaUtils.log(TAG, "onCreateView({0}) - generate contentView: {1}", IDENTITY_HASHCODE, contentView);

        JavaUtils.endTrace();

        return view;
    }

    @Nullable
    protected abstract View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        JavaUtils.beginTrace(getClass(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState, false);
        }

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onViewCreated(getContext(), view, savedInstanceState);
        }

        JavaUtils.endTrace();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        JavaUtils.beginTrace(getClass(), "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState, false);
        }

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onActivityCreated(getActivity());
        }

        JavaUtils.endTrace();
    }

    /**
     * savedInstanceState may be null here
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        JavaUtils.beginTrace(getClass(), "onViewStateRestored");

        super.onViewStateRestored(savedInstanceState);
        JavaUtils.log(TAG, "onViewStateRestored({0}) - savedInstanceState: {1}", IDENTITY_HASHCODE, savedInstanceState);

        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState, false);
        }

        JavaUtils.endTrace();
    }

    @Override
    public void onStart() {
        JavaUtils.beginTrace(getClass(), "onStart");

        super.onStart();
        JavaUtils.log(TAG, "onStart({0}) - tag: {1}", IDENTITY_HASHCODE, getTag());

        // Set before the callback and the queued runnables run, so anything enqueued during them
        // executes immediately instead of being queued again.
        started = true;

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onStart();
        }

        if (pendingRunnables.size() > 0) {
            // The queue is copied and emptied before any runnable runs, so the live list is
            // already empty while the snapshot is replayed.
            CopyOnWriteArrayList<FragmentDispatcherRunnable> fragmentDispatcherRunnableList = new CopyOnWriteArrayList<FragmentDispatcherRunnable>(pendingRunnables);

            pendingRunnables.clear();
            dispatchPendingRunnables(fragmentDispatcherRunnableList);
        }

        if (shouldScreenNameOnStart()) {
            reportScreenName();
        }

        JavaUtils.endTrace();
    }

    /**
     * Defaults to reporting on every start; a subclass returning false reports through
     * reportScreenName itself.
     */
    protected boolean shouldScreenNameOnStart() {
        return true;
    }

    /**
     * Runs each runnable in insertion order with this fragment, then clears the given snapshot.
     */
    private void dispatchPendingRunnables(@NonNull List<FragmentDispatcherRunnable> fragmentDispatcherRunnableList) {
        JavaUtils.log(TAG, "performFragmentDispatchRunnable({0}) - fragmentDispatcherRunnableList: {1}", IDENTITY_HASHCODE, fragmentDispatcherRunnableList);

        for (FragmentDispatcherRunnable runnable : fragmentDispatcherRunnableList) {
            JavaUtils.log(TAG, "performFragmentDispatchRunnable({0}) - runnable: {1}", IDENTITY_HASHCODE, runnable);

            runnable.onExecute(AbstractFragment.this);
        }

        fragmentDispatcherRunnableList.clear();
    }

    /**
     * Stores a string in the fragment's arguments, creating them if there are none yet.
     */
    public void putParam(String key, String value) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putString(key, value);
    }

    /**
     * The analytics screen name of this fragment, given the one stored in its arguments under
     * "gaScreenName" (the caller's, or null). Screens with their own name override this.
     */
    public String getGAScreenName(@Nullable String callerGAScreenName) {
        return callerGAScreenName;
    }

    /**
     * Reads "gaScreenName" from the arguments (null when there are none) and passes it through
     * getGAScreenName, so subclasses can substitute their own name.
     */
    public String extractGAScreenName() {
        final Bundle bundle = getArguments();
        return getGAScreenName(bundle == null ? null : bundle.getString("gaScreenName"));
    }

    /**
     * Nothing is sent when there is no ScreenName or it is not filled.
     */
    void reportScreenName() {
        AnalysisManager.ScreenName screenName = getScreenName();

        if (screenName == null || !screenName.isFilled()) {
            return ;
        }

        AnalysisManager.screenName(screenName);
    }

    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        Bundle bundle = getArguments();
        // The ScreenName is the Serializable stored under PARAM_SCREEN_NAME; with no arguments or
        // no entry the result is null.
        AnalysisManager.ScreenName screenName = bundle == null ? null : (AnalysisManager.ScreenName) bundle.getSerializable(PARAM_SCREEN_NAME);

        if (screenName == null) {
            return null;
        }

        String referrer = bundle.getString(PARAM_REFERRER_OF_SCREEN_NAME);
        // A non-empty referrer is pushed onto the returned object on every call, not only the
        // first.
        if (!TextUtils.isEmpty(referrer)) {
            screenName.pushReferrer(referrer);
        }

        return screenName;
    }

    @Override
    public void onResume() {
        JavaUtils.beginTrace(getClass(), "onResume");

        super.onResume();
        // Paired with the unregister in onPause, so the activity holds the listener only between
        // resume and pause.
        BackKeyListener.BackKeyDispatch backEventListener = getBackEventListener();
        if (backEventListener != null) {
            registerBackKeyListener(backEventListener);
        }

        JavaUtils.endTrace();
    }

    /**
     * Three guards, each returning silently: the dispatcher must support the back key, the
     * activity must implement BackKeyListenerAccessible, and the listener must be non-null.
     */
    private void registerBackKeyListener(@NonNull BackKeyListener.BackKeyDispatch backEventListener) {
        if (!backEventListener.isSupportBackKey()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (!(activity instanceof BackKeyListener.BackKeyListenerAccessible)) {
            return;
        }

        BackKeyListener backKeyListener = backEventListener.getBackKeyListener();
        if (backKeyListener == null) {
            return;
        }

        ((BackKeyListener.BackKeyListenerAccessible) activity).register(backKeyListener);
    }

    protected abstract BackKeyListener.BackKeyDispatch getBackEventListener();

    @Override
    public void onPause() {
        JavaUtils.beginTrace(getClass(), "onPause");

        super.onPause();
        BackKeyListener.BackKeyDispatch backEventListener = getBackEventListener();
        if (backEventListener != null) {
            unregisterBackKeyListener(backEventListener);
        }

        JavaUtils.endTrace();
    }

    /**
     * Uses the same three checks as registration, so only a listener that registration could have
     * added is removed.
     */
    private void unregisterBackKeyListener(@NonNull BackKeyListener.BackKeyDispatch backEventListener) {
        if (!backEventListener.isSupportBackKey()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (!(activity instanceof BackKeyListener.BackKeyListenerAccessible)) {
            return;
        }

        BackKeyListener backKeyListener = backEventListener.getBackKeyListener();
        if (backKeyListener == null) {
            return;
        }

        ((BackKeyListener.BackKeyListenerAccessible) activity).unregister(backKeyListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        JavaUtils.beginTrace(getClass(), "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        if (lifeCycleCallback != null) {
            // The callback's parameters go into outState before the back-stack name, which
            // onCreate later restores first.
            lifeCycleCallback.onSaveParam(outState);
        }

        saveBackStackName(outState);

        JavaUtils.endTrace();
    }

    /**
     * save backstack name
     */
    private void saveBackStackName(@NonNull Bundle outState) {
        JavaUtils.log(TAG, "saveInstanceState({0}) - outState: {1}", IDENTITY_HASHCODE, outState);

        outState.putString(INSTANCE_BACKSTACK_NAME, backStackName);
    }

    @Override
    public void onStop() {
        JavaUtils.beginTrace(getClass(), "onStop");

        super.onStop();
        JavaUtils.log(TAG, "onStop({0}) - tag: {1}", IDENTITY_HASHCODE, getTag());

        // Image memory is trimmed on every stop, and fully released only in onLowMemory.
        ImageHelper.trimMemory(getContext());

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onStop();
        }

        // Cleared after the callback's onStop, so runnables enqueued from inside that callback
        // still run immediately.
        started = false;

        JavaUtils.endTrace();
    }

    /**
     * Default true; returning false leaves the content view in its parent after onDestroyView.
     */
    public boolean shouldRemoveContentViewParent() {
        return true;
    }

    @Override
    public void onDestroyView() {
        JavaUtils.beginTrace(getClass(), "onDestroyView");

        super.onDestroyView();
        if (lifeCycleCallback != null) {
            lifeCycleCallback.onDestroyView();
        }

        if (shouldRemoveContentViewParent()) {
            ViewParent contentViewParent = contentView.getParent();

            if (contentViewParent instanceof ViewManager) {
                // A page shown again in this turn (a pop before a push) still holds its enter
                // animation; removed with it, the view would stay drawn in the container.
                contentView.clearAnimation();
                ViewManager contentViewParentViewGroup = (ViewManager) contentViewParent;
                // Detaching here lets the next onCreateView return the cached contentView without
                // it already having a parent.
                contentViewParentViewGroup.removeView(contentView);
            }
        }

        JavaUtils.endTrace();
    }

    @Override
    public void onDestroy() {
        JavaUtils.beginTrace(getClass(), "onDestroy");

        JavaUtils.log(TAG, "onDestroy({0}) - tag: {1}", IDENTITY_HASHCODE, getTag());
        super.onDestroy();

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onDestroy();
        }

        // Set after the callback's onDestroy, so getContentView still returns the view while that
        // callback runs.
        destroyed = true;

        //  destroy all ui
        if (contentView != null) {
            // Children of a ViewGroup root are removed before the reference is dropped.
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).removeAllViews();
            }

            contentView = null;
        }

        JavaUtils.endTrace();
    }

    public boolean isFragmentDestroyed() {
        return destroyed;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runnables still queued at detach are discarded and never run.
        if (pendingRunnables.size() > 0) {
            pendingRunnables.clear();
        }

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onDetach();
        }

        // With the reference gone, later forwards are skipped until the next onAttach fetches the
        // callback again.
        lifeCycleCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (lifeCycleCallback != null) {
            lifeCycleCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onLowMemory() {
        JavaUtils.beginTrace(getClass(), "onLowMemory");
        super.onLowMemory();
        JavaUtils.log(TAG, "onLowMemory({0})", IDENTITY_HASHCODE);

        ImageHelper.releaseMemory(getContext());

        JavaUtils.endTrace();
    }

    @Override
    public void enqueue(@NonNull FragmentDispatcherRunnable runnable) {
        JavaUtils.log(TAG, "enqueue({0}) - FragmentDispatcherRunnable: {1}", IDENTITY_HASHCODE, runnable);

        // When started, the runnable runs synchronously on the calling thread.
        if (started) {
            JavaUtils.log(TAG, "enqueue({0}) - execute runnable: {1}", IDENTITY_HASHCODE, runnable);
            runnable.onExecute(AbstractFragment.this);
        } else {
            JavaUtils.log(TAG, "enqueue({0}) - enqueue runnable: {1}", IDENTITY_HASHCODE, runnable);
            // Removing first moves a re-enqueued runnable to the tail, e.g. queue [a, b] then
            // enqueue(a) gives [b, a].
            pendingRunnables.remove(runnable);
            pendingRunnables.add(runnable);
        }
    }

    @Nullable
    View getContentView() {
        // Null once onDestroy has run, which also sets contentView to null.
        return isFragmentDestroyed() ? null : contentView;
    }

    /**
     * Empty hooks; subclasses override the ones they react to.
     */
    public void onReceivedUserProfile() {

    }

    public void dispatchTabUnSelected() {

    }
}
