/*
 * Shows a three-page intro carousel with a dot indicator and a close button, pushed onto the host
 * activity's stack by startFragment. ScenePagerAdapter builds the pages as child fragments:
 * IntroSceneFragment scenes at positions 0 and 1, and IntroPrivacyFragment at position 2. The
 * page-change listener keeps currentPosition and the indicator in step with the pager. The close
 * handler reads currentPosition to pick which event to send, then either finishes the activity or
 * hands off to BridgeActivity's login. The page count of 3 appears in the adapter, the indicator
 * and both switches, so they must change together.
 */
package com.linecorp.linemusic.android.contents.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.view.IndicatorView;
import com.linecorp.linemusic.android.app.view.ViewPagerEx;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * 인트로 화면 (슬라이드 3개)
 */

public class IntroPagerFragment extends AbstractFragment {

    public static final String TAG = "IntroPagerFragment";

    /**
     * Both views are bound in onGenerateView, and the listeners below dereference them, so the
     * listeners only work once the view exists.
     */
    private ViewPagerEx viewPager;
    private IndicatorView indicatorView;

    /**
     * Position of the page on screen, read by the close handler; it starts at 0, the pager's first
     * page, and changes only through onPageSelected.
     */
    private int currentPosition = 0;

    /**
     * Only page selection matters here: it keeps currentPosition and the indicator dot in step
     * with the pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            indicatorView.setPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Does nothing when the activity cannot host stacked fragments; otherwise pushes this class
     * under TAG with no arguments, which is why restoreParam has nothing to read.
     */
    public static void startFragment(final FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG, IntroPagerFragment.class, null, null);
    }

    @Override
    @Nullable
    protected LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    @Nullable
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    protected void restoreParam(@NonNull final Bundle args) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.hideGnbTab(getActivity());
    }

    @Override
    @Nullable
    protected View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.v3_intropager_fragment, container, false);

        viewPager = (ViewPagerEx)rootView.findViewById(R.id.view_pager);
        viewPager.setTouchPageScrollable(true);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The adapter uses the child fragment manager, so the page fragments live inside this
        // fragment.
        viewPager.setAdapter(new ScenePagerAdapter());

        indicatorView = (IndicatorView)rootView.findViewById(R.id.view_pager_indicator);
        indicatorView.setIndicatorResource(R.drawable.intro_dot_off, R.drawable.intro_dot_on, R.dimen.v3_intro_space);
        // Must match ScenePagerAdapter.getCount so that each page has one dot.
        indicatorView.setCount(3);

        rootView.findViewById(R.id.close).setOnClickListener(closeClickListener);

        return rootView;
    }

    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close:

                    // Positions 0 and 1 share their values with IntroSceneFragment's scene
                    // constants, so each case matches the page that getItem builds; for example,
                    // closing on position 1 sends "v3_Intro_TimelyTheme" and closing on position 2
                    // sends "v3_Intro_BGMMelody".
                    switch (currentPosition) {
                        case IntroSceneFragment.SCENE_TYPE_FORYOU:
                            GAManager.GA.send3("v3_Intro_WeeklyMix", "v3_Close");
                            break;
                        case IntroSceneFragment.SCENE_TYPE_TIMELYTHEME:
                            GAManager.GA.send3("v3_Intro_TimelyTheme", "v3_Close");
                            break;
                        case 2:
                            GAManager.GA.send3("v3_Intro_BGMMelody", "v3_Close");
                            break;
                    }

                    // 브릿지가 아니면 화면을 닫고, 브릿지면 로그인으로 이동한다.
                    final FragmentActivity activity = getActivity();
                    if (!(activity instanceof BridgeActivity)) {
                        activity.finish();
                        return;
                    }

                    BridgeActivity bridgeActivity = (BridgeActivity)activity;
                    // Shows progress before performLogin() so the user sees the login start at
                    // once.
                    bridgeActivity.showProgress();
                    bridgeActivity.performLogin(null);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hands the pager its three pages; as a FragmentPagerAdapter, it runs getItem only when a
     * page's fragment is not already held by the child fragment manager, and created pages are
     * kept rather than rebuilt.
     */
    final class ScenePagerAdapter extends FragmentPagerAdapter {

        public ScenePagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Context context = getContext();

            // Scene pages get their type and screen name through generateBundle, while the privacy
            // page takes no arguments; any position past 2 goes to JavaUtils.throwException with
            // fragment still null.
            switch (position) {
                case IntroSceneFragment.SCENE_TYPE_FORYOU:
                    fragment = Fragment.instantiate(context, IntroSceneFragment.class.getName(), IntroSceneFragment.generateBundle(IntroSceneFragment.SCENE_TYPE_FORYOU));
                    break;
                case IntroSceneFragment.SCENE_TYPE_TIMELYTHEME:
                    fragment = Fragment.instantiate(context, IntroSceneFragment.class.getName(), IntroSceneFragment.generateBundle(IntroSceneFragment.SCENE_TYPE_TIMELYTHEME));
                    break;
                case 2:
                    fragment = Fragment.instantiate(context, IntroPrivacyFragment.class.getName(), null);
                    break;
                default:
                    JavaUtils.throwException("un-support position", position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at 3 to match the cases in getItem and the indicator count.
            return 3;
        }
    }
}
