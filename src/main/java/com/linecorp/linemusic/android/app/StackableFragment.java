/*
 * Hosts a back stack of child fragments inside a bare FrameLayout and implements Stackable on the
 * child FragmentManager. Each pushed fragment gets one generated name, used both as its tag and as
 * its back stack entry name. getFragment and getBackStackFragments rely on that to map entries
 * back to fragments. The hosting activity must implement StackableAccessible, which supplies the
 * container id and can make push and pop calls return without effect. An optional StartUpFragment
 * is pushed in onStart while the stack is empty, and subclasses implementing StackableOnCallback
 * are notified as fragments are created and queued.
 */
package com.linecorp.linemusic.android.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StackableFragment extends AbstractFragment implements Stackable {
    public static final String TAG = "StackableFragment";
    /*
     * Constant
     */
    public static final String PARAM_STARTUP_FRAGMENT = "startUpFragment";
    /**
     * Bundle key for a boolean. When restoreParam reads it as true, onGenerateView gives the
     * container the id R.id.stack_container_layout.
     */
    public static final String PARAM_SET_DEFAULT_CONTAINER_ID = "setDefaultContainerId";

    /*
     * Field
     */
    private final AtomicInteger nameSequence = new AtomicInteger(0);
    /**
     * Describes the first fragment. onStart pushes it only while the stack is empty, so it is not
     * pushed again once entries exist.
     */
    private StartUpFragment startUpFragment;
    private boolean useDefaultContainerId = false;

    /*
     * Constructor
     */
    public StackableFragment() {
    }

    // ******** AbstractFragment [ ******** //

    /**
     * 파라메터를 복원한다
     *
     * @param savedInstanceState 객체를 복원할 수 있는 번들의 정보
     */
    @Override
    protected void restoreParam(@NonNull final Bundle savedInstanceState) {
        // Each key is read only when present, so a bundle without it leaves the field at its
        // current value, null or false by default.
        if (savedInstanceState.containsKey(PARAM_STARTUP_FRAGMENT)) {
            this.startUpFragment = (StartUpFragment)savedInstanceState.getSerializable(PARAM_STARTUP_FRAGMENT);
        }

        if (savedInstanceState.containsKey(PARAM_SET_DEFAULT_CONTAINER_ID)) {
            this.useDefaultContainerId = savedInstanceState.getBoolean(PARAM_SET_DEFAULT_CONTAINER_ID);
        }
    }

    /**
     * startUp Fragment 를 설정한다
     *
     * 기존과 다른 startUp 정보가 설정되면 모든 stack 을 pop 한다.
     * StartUp 정보는 {@link #onStart()} 에서 {@link #handleStartUpFragment()} 를 통해서 처리된다.
     *
     * @param startUpFragment backstack 에 추가될 startUpFragment 를 나타내는 객체
     */
    protected void setStartUpFragment(StartUpFragment startUpFragment) {
        // The check is by reference. A different object with the same contents still clears the
        // whole stack, while passing the same object keeps it.
        if (this.startUpFragment != startUpFragment) {
            this.popStackAll();
        }

        this.startUpFragment = startUpFragment;
    }

    // ******** ] AbstractFragment ******** //

    /**
     * stack container 로 사용할 뷰를 생성함
     */
    @Override
    protected View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The container is built in code rather than inflated, and it fills its parent.
        final FrameLayout stackContainerContents = new FrameLayout(this.getContext());
        stackContainerContents.setLayoutParams(new ViewGroup.MarginLayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        EventUtils.denySplitMotionEvents(stackContainerContents);

        // Without the flag this method sets no id on the container.
        if (this.useDefaultContainerId) {
            stackContainerContents.setId(R.id.stack_container_layout);
        }

        return stackContainerContents;
    }

    // ******** LifeCycle [ ******** //

    /**
     * stack 이 비어 있는 경우에만 startUpFragment 를 처리함
     */
    @Override
    public void onStart() {
        super.onStart();

        // getStackCount returns -1 when detached or without a host, and this check treats that as
        // empty too.
        if (this.startUpFragment != null && this.getStackCount() <= 0) {
            this.handleStartUpFragment();
        }
    }

    // ******** ] LifeCycle ******** //

    public void handleStartUpFragment() {
        JavaUtils.log(TAG, "handleStartUpFragment({0})", IDENTITY_HASHCODE);
        final StackableAccessible stackableAccessible;
        final FragmentActivity activity = this.getActivity();

        // The activity must implement StackableAccessible, or an IllegalStateException is thrown,
        // as in the push and pop methods.
        if (activity instanceof StackableAccessible) {
            stackableAccessible = ((StackableAccessible)activity);
        } else {
            JavaUtils.endTrace();
            throw new IllegalStateException("activity is not implements accessible");
        }

        JavaUtils.log(TAG, "handleStartUpFragment({0}) - stackableAccessible: {1}", IDENTITY_HASHCODE, stackableAccessible);

        // The String map of startup parameters becomes the fragment's arguments through
        // AppHelper.instantiateBundle.
        final Bundle bundle = AppHelper.instantiateBundle(this.startUpFragment.parameter);
        final Fragment fragment = Fragment.instantiate(this.getContext(), this.startUpFragment.clazz.getName(), bundle);
        this.notifyInstantiated(fragment);

        final FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        // The fragment is tagged with startUpFragment.tag, but its entry is named
        // startUpFragment.backStackName. getFragment looks fragments up by entry name, so it finds
        // this one only when both strings are equal.
        transaction.replace(stackableAccessible.getContainerId(this), fragment, this.startUpFragment.tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);    // startup 에서는 애니메이션 생략
        transaction.addToBackStack(this.startUpFragment.backStackName);
        // The callback fires after the transaction is staged but before commit, so the fragment is
        // not yet attached when onAddedToBackStack runs; pushStack follows the same order.
        this.notifyAddedToBackStack(fragment, this.startUpFragment.backStackName);
        JavaUtils.print(TAG, "handleStartUpFragment({0}) - fragment: {1}, backStackName: {2}", IDENTITY_HASHCODE, fragment, this.startUpFragment.backStackName);
        // Unlike pushStack, this method makes no isAvailableToCommitFragment check.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Both notify helpers do nothing unless this instance also implements StackableOnCallback.
     */
    private void notifyInstantiated(final Fragment fragment) {
        if (!(this instanceof StackableOnCallback)) {
            return;
        }

        ((StackableOnCallback)this).onInstantiate(fragment);
    }

    private void notifyAddedToBackStack(final Fragment fragment, final String tag) {
        if (!(this instanceof StackableOnCallback)) {
            return;
        }

        ((StackableOnCallback)this).onAddedToBackStack(fragment, tag);
    }

    @Override
    public void pushStack(@NonNull final String callerName, @NonNull final Class<?> instantiateClazz,
                          @Nullable final Bundle startUpParameter, @Nullable final OnTransition onTransition,
                          final boolean useAnimation) {
        JavaUtils.beginTrace(this.getClass(), "pushStack");
        JavaUtils.log(TAG, "pushStack({0}) - tag: {1}, clazz: {2}, args: {3}, transition: {4}",
                IDENTITY_HASHCODE, callerName, instantiateClazz, startUpParameter, onTransition);
        final StackableAccessible stackableAccessible;
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof StackableAccessible) {
            stackableAccessible = ((StackableAccessible)activity);
        } else {
            JavaUtils.endTrace();
            throw new IllegalStateException("activity is not implements accessible");
        }

        // When the host reports that fragments cannot be committed, the push is dropped without
        // creating a fragment.
        if (!stackableAccessible.isAvailableToCommitFragment()) {
            JavaUtils.log(TAG, "pushStack({0}) - availableToCommitFragment is false", IDENTITY_HASHCODE);
            JavaUtils.endTrace();
            return;
        }

        final int stackCount = this.getStackCount();
        // Holds the current top fragment, or null on an empty stack. It gets the exit transition
        // and is passed to getSharedElement.
        final Fragment behindFragment = stackCount <= 0 ? null : this.getFragment(stackCount - 1);

        final Fragment pushFragment = Fragment.instantiate(activity, instantiateClazz.getName(), startUpParameter);
        this.notifyInstantiated(pushFragment);
        final FragmentManager manager = this.getChildFragmentManager();

        // getAndIncrement keeps names unique within one instance, and names still held by the
        // restored manager are skipped, so two pushes never share a tag.
        String backStackName;
        // Example: callerName "Album" with nameSequence at 3 yields "Album_3". If a restored
        // fragment already holds that tag, "Album_4" is tried next.
        do {
            final int sequence = this.nameSequence.getAndIncrement();
            backStackName = callerName.concat("_").concat(String.valueOf(sequence));
        } while (manager.findFragmentByTag(backStackName) != null);
        final FragmentTransaction transaction = manager.beginTransaction();
        // The same generated name is passed to addToBackStack below, and that is how getFragment
        // finds this fragment later.
        transaction.replace(stackableAccessible.getContainerId(this), pushFragment, backStackName);
        // The custom branch is taken only when onTransition is non-null and opts in; useAnimation
        // is then ignored.
        final boolean isSupportCustomTransition = onTransition != null && onTransition.isSupportCustomTransition();

        if (isSupportCustomTransition) {
            if (behindFragment != null) {
                final Transition transition = onTransition.getBehindFragmentTransition();
                if (transition != null) {
                    behindFragment.setExitTransition(transition);
                }
            }

            final Transition transition = onTransition.getPushFragmentTransition();
            if (transition != null) {
                pushFragment.setEnterTransition(transition);
            }

            final List<Pair<View, String>> sharedElements = onTransition.getSharedElement(pushFragment, behindFragment);
            // The shared element transition is set and shared elements are added only for a
            // non-empty list.
            if (sharedElements != null && !sharedElements.isEmpty()) {
                final Transition sharedElementTransition = onTransition.getPushSharedElementTransition();
                if (sharedElementTransition != null) {
                    pushFragment.setSharedElementEnterTransition(sharedElementTransition);
                }

                for (final Pair<View, String> pair : sharedElements) {
                    transaction.addSharedElement(pair.first, pair.second);
                }
            }

        } else {
            if (useAnimation) {
                // The first push never animates. With useAnimation true, stackCount 0 gives
                // TRANSIT_NONE and stackCount 2 gives TRANSIT_FRAGMENT_OPEN.
                transaction.setTransition(stackCount <= 0 ? FragmentTransaction.TRANSIT_NONE : FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            } else {
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            }
        }

        transaction.addToBackStack(backStackName);
        notifyAddedToBackStack(pushFragment, backStackName);
        JavaUtils.print(TAG, "pushStack({0}) - fragment: {1}, backStackName: {2}", IDENTITY_HASHCODE, pushFragment, backStackName);
        transaction.commitAllowingStateLoss();
        JavaUtils.endTrace();
    }

    @Override
    public void popStack(final boolean isPopImmediate) {
        JavaUtils.beginTrace(this.getClass(), "popStack");
        JavaUtils.log(TAG, "popStack({0}) - immediate: {1}", IDENTITY_HASHCODE, isPopImmediate);
        final int stackCount = this.getStackCount();
        // An empty stack, or a count of -1 after detach, returns before the host check.
        if (stackCount <= 0) {
            JavaUtils.log(TAG, "popStack({0}) - abort. stack count is {1,number,#}", IDENTITY_HASHCODE, stackCount);
            JavaUtils.endTrace();
            return;
        }
        final StackableAccessible stackableAccessible;
        final FragmentActivity activity = this.getActivity();

        if (activity instanceof StackableAccessible) {
            stackableAccessible = ((StackableAccessible)activity);
        } else {
            JavaUtils.endTrace();
            throw new IllegalStateException("activity is not implements accessible");
        }

        if (!stackableAccessible.isAvailableToCommitFragment()) {
            JavaUtils.log(TAG, "popStack({0}) - availableToCommitFragment is false", IDENTITY_HASHCODE);
            JavaUtils.endTrace();
            return;
        }

        // stackCount - 1 addresses the top entry, since back stack index 0 is the bottom.
        final Fragment fragment = this.getFragment(this.getStackCount() - 1);

        // A top fragment that is an already destroyed AbstractFragment ends the call without
        // popping anything.
        if (fragment instanceof AbstractFragment &&
            ((AbstractFragment)fragment).isFragmentDestroyed()
        ) {
            return;
        }

        final FragmentManager manager = this.getChildFragmentManager();
        JavaUtils.print(TAG, "popStack({0}) - fragment: {1}, manager: {2}",
                IDENTITY_HASHCODE, fragment, manager);
        // The fragment is removed in its own transaction before its entry is popped. When the
        // lookup gives null, only the entry is popped.
        if (fragment != null) {
            final FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.remove(fragment);

            // isPopImmediate applies to both steps: true uses commitNow and popBackStackImmediate,
            // false uses the queued commit and popBackStack.
            if (isPopImmediate) {
                fragmentTransaction.commitNowAllowingStateLoss();
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        if (isPopImmediate) {
            manager.popBackStackImmediate();
        } else {
            manager.popBackStack();
        }
        JavaUtils.endTrace();
    }

    @Override
    public void popStackAll() {
        JavaUtils.beginTrace(this.getClass(), "popStackAll");
        JavaUtils.log(TAG, "popStackAll({0})", IDENTITY_HASHCODE);
        final int stackCount = this.getStackCount();
        if (stackCount <= 0) {
            JavaUtils.log(TAG, "popStackAll({0}) - abort. stack count is {1,number,#}", IDENTITY_HASHCODE, stackCount);
            JavaUtils.endTrace();
            return;
        }
        final StackableAccessible stackableAccessible;
        final FragmentActivity activity = this.getActivity();

        if (activity instanceof StackableAccessible) {
            stackableAccessible = ((StackableAccessible)activity);
        } else {
            JavaUtils.endTrace();
            throw new IllegalStateException("activity is not implements accessible");
        }

        if (!stackableAccessible.isAvailableToCommitFragment()) {
            JavaUtils.log(TAG, "popStackAll({0}) - availableToCommitFragment is false", IDENTITY_HASHCODE);
            JavaUtils.endTrace();
            return;
        }

        final FragmentManager manager = this.getChildFragmentManager();
        // Fragments come back top first, one per back stack entry, with null where no fragment
        // carries the entry's name.
        final List<Fragment> fragments = this.getBackStackFragments(null);
        if (fragments == null) {
            return;
        }
        final int size = fragments.size();

        // Each pass synchronously removes one fragment and pops one entry. The loop runs once per
        // entry collected before it started.
        for (int index = 0; index < size; ++index) {
            final Fragment fragment = fragments.get(index);
            JavaUtils.print(TAG, "popStackAll({0}) - fragments[{1}]: {2}, manager: {3}",
                    IDENTITY_HASHCODE, index, fragment, manager);
            if (fragment != null) {
                final FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitNowAllowingStateLoss();
            }
            manager.popBackStackImmediate();
        }
        JavaUtils.endTrace();
    }

    @Override
    public void popStack(int count) {
        JavaUtils.beginTrace(this.getClass(), "popStack");
        JavaUtils.log(TAG, "popStack({0})", IDENTITY_HASHCODE);
        // Clamps count to the stack size, so popStack(5) on 3 entries pops 3. A count of 0 or less
        // leaves the loop below with nothing to do.
        final int stackCount = this.getStackCount();
        if (stackCount < count) {
            count = stackCount;
        }
        final StackableAccessible stackableAccessible;
        final FragmentActivity activity = this.getActivity();

        if (activity instanceof StackableAccessible) {
            stackableAccessible = ((StackableAccessible)activity);
        } else {
            JavaUtils.endTrace();
            throw new IllegalStateException("activity is not implements accessible");
        }

        if (!stackableAccessible.isAvailableToCommitFragment()) {
            JavaUtils.log(TAG, "popStack({0}) - availableToCommitFragment is false", IDENTITY_HASHCODE);
            JavaUtils.endTrace();
            return;
        }

        final FragmentManager manager = this.getChildFragmentManager();
        final List<Fragment> fragments = this.getBackStackFragments(null);
        if (fragments == null) {
            return;
        }
        final int size = fragments.size();
        // Clamps again to the collected list, which has one item per entry because no target name
        // is given.
        if (count > size) {
            count = size;
        }

        // Index 0 is the top, so the top count fragments are popped from the top down.
        for (int index = 0; index < count; ++index) {
            final Fragment fragment = fragments.get(index);
            JavaUtils.print(TAG, "popStack({0}) - fragments[{1}]: {2}, manager: {3}",
                    IDENTITY_HASHCODE, index, fragment, manager);
            if (fragment != null) {
                final FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commitNowAllowingStateLoss();
            }
            manager.popBackStackImmediate();
        }
        JavaUtils.endTrace();
    }

    // ******** ] Stackable ******** //

    private List<Fragment> getBackStackFragments(@Nullable final String targetBackstackName) {
        final FragmentManager fragmentManager = this.getChildFragmentManager();

        // 최상단부터 지정한 백스택을 만나거나 백스택을 모두 순회할때까지 수집함
        final List<String> backstackNames = new ArrayList<>();

        // Walks entries from the highest index down. For entries A_0, A_1, A_2 and target "A_1" it
        // collects A_2 then A_1 and stops; a null or empty target collects all three.
        for (int index = fragmentManager.getBackStackEntryCount() - 1; index >= 0; --index) {
            final String backStackName = fragmentManager.getBackStackEntryAt(index).getName();
            backstackNames.add(backStackName);

            if (!TextUtils.isEmpty(targetBackstackName) && targetBackstackName.equals(backStackName)) {
                break;
            }
        }

        final List<Fragment> fragments = new ArrayList<>();

        for (int index = 0, length = backstackNames.size(); index < length; ++index) {
            // Null lookups are kept so each position still lines up with its back stack name.
            final Fragment fragment = fragmentManager.findFragmentByTag(backstackNames.get(index));
            fragments.add(fragment);
        }

        return fragments;
    }

    @Override
    public int getStackCount() {
        // -1 marks an unusable stack (detached, no host or no child manager), unlike 0 for an
        // attached empty one. Callers test <= 0 and treat both as empty.
        if (this.isDetached()) {
            return -1;
        }
        final Object host = this.getHost();
        if (host == null) {
            return -1;
        }

        final FragmentManager manager = this.getChildFragmentManager();
        if (manager == null) {
            return -1;
        }
        return manager.getBackStackEntryCount();
    }

    @Override
    public Fragment getFragment(final int stackIndex) {
        if (this.isDetached()) {
            return null;
        }
        final FragmentManager fragmentManager = this.getChildFragmentManager();
        // stackIndex counts from the bottom entry at 0. The fragment is found by the entry's name,
        // which pushStack also uses as the tag.
        final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(stackIndex);
        if (entry == null) {
            return null;
        }
        final String name = entry.getName();
        // An entry without a name cannot be matched to a fragment, so null is returned.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return fragmentManager.findFragmentByTag(name);
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    /*
     * StartUpFragment
     */
    public static final class StartUpFragment implements Serializable {

        /*
         * Serial version UID
         */
        private static final long serialVersionUID = 6846586444827337545L;

        /*
         * Field
         */
        public final String tag;
        /**
         * Instantiated by class name through Fragment.instantiate, which needs a public
         * no-argument constructor.
         */
        public final Class<?> clazz;
        /**
         * Declared as HashMap, a Serializable type, so the whole object can be stored in a Bundle.
         * handleStartUpFragment turns it into fragment arguments.
         */
        public final HashMap<String, String> parameter;
        /**
         * Name of the startup back stack entry. Entry-name lookups match a fragment only if its
         * tag is the same string.
         */
        public final String backStackName;

        /*
         * Constructor
         */
        public StartUpFragment(final String tag, final Class<?> clazz, final HashMap<String, String> parameter, final String backStackName) {
            super();

            this.tag = tag;
            this.clazz = clazz;
            this.parameter = parameter;
            this.backStackName = backStackName;
        }
    }
}
