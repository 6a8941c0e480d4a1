/*
 * Builds the app's bottom tab screen by registering one tab per GnbTab constant on a
 * FragmentTabHostRe found in the inflated layout, and does this again each time the view is
 * generated. Each tab is hosted by a StackableFragment. Its arguments name the start-up fragment,
 * its tag and its back-stack name, plus any parameters taken once from the activity's launching
 * intent under that tab's tag. The other public methods switch or read the current tab through the
 * stored tab host.
 */
package com.linecorp.linemusic.android.contents;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.StackableFragment;
import com.linecorp.linemusic.android.app.replica.FragmentTabHostRe;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicPagerFragment;
import com.linecorp.linemusic.android.contents.search.SearchGenreFragment;
import com.linecorp.linemusic.android.contents.toptrend.chart.ChartFragment;
import com.linecorp.linemusic.android.contents.toptrend.home.HomeFragment;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main Tab Fragment
 * 4개의 Sub Fragment를 담고 있는 Tab Fragment
 * @see {@link StackableTabInstance} : Tab 설정 목록 {@link StackableFragment} extends Fragment
 *
 */
public class MainTabFragment extends StackableFragment {

    /**
     * Set only after initializeTabs finds both the tab host and an activity. Otherwise it stays
     * null, and setCurrentTab and getStackable then do nothing.
     */
    private FragmentTabHostRe tabHost;
    /**
     * Refilled on every view generation in GnbTab declaration order, so a position in this list
     * matches the tab host's tab index.
     */
    private final List<StackableTabInstance> tabs = new ArrayList<>();

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View container_view = inflater.inflate(R.layout.v3_main_fragment, container, false);

        // Tabs are built every time a view is generated, so the tab host always belongs to the
        // current view.
        tabHost = null;
        initializeTabs(container_view);
        return container_view;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    /**
     * Returns the live list itself, whose contents are replaced the next time the view is
     * generated.
     */
    public List<StackableTabInstance> getTabList() {
        return tabs;
    }

    public void setCurrentTab(@NonNull GnbTab gnbTab) {
        if(tabHost == null)
            return;

        tabHost.setCurrentTab(gnbTab.index);
    }

    public void setCurrentTab(int nIndex) {
        if(tabHost == null)
            return;

        tabHost.setCurrentTab(nIndex);
    }

    /**
     * The tab host was set up with the activity's support FragmentManager, so the current tab's
     * fragment is looked up there by the tab's tag. Null comes back when there is no host,
     * activity or fragment, or when the fragment is not Stackable.
     */
    public Stackable getStackable() {
        if(tabHost == null)
            return null;

        String tag = tabHost.getCurrentTabTag();
        FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = (activity == null) ? null : activity.getSupportFragmentManager();
        Fragment fragment = (fragmentManager == null) ? null : fragmentManager.findFragmentByTag(tag);
        return fragment instanceof Stackable ? (Stackable) fragment : null;
    }

    /**
     * Expects initializeTabs to have set tabHost, and uses the current tab index directly as a
     * list position.
     */
    public StackableTabInstance getStackabeTabInstance() {
        int current = tabHost.getCurrentTab();
        return tabs.get(current);
    }

    /**
     * Tab 설정
     * {@link com.linecorp.linemusic.android.R.id#tabhost} 설정되어 있는 FragmentTabHostRe에 Tab을 만들어준다.
     * 각각의 Fragment는 StackableFragment를 상속하여야 하며, 하나의 TabFragment에서 내부적으로 탭을 이용할 수 있도록 구조화 해야한다.
     *
     * @param container_view
     */
    private void initializeTabs(View container_view) {
        // The list is refilled before the view and activity checks, so it stays populated even
        // when the method returns early without a tab host.
        tabs.clear();
        tabs.addAll(GnbTab.createTabInstances());
        final int tabCount = tabs.size();

        FragmentTabHostRe tabHost = (FragmentTabHostRe) container_view.findViewById(R.id.tabhost);
        if (tabHost == null) {
            JavaUtils.print("StackableFragment", "initializeTabs({0}) - fragmentTabHost is null", IDENTITY_HASHCODE);
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            JavaUtils.print("StackableFragment", "initializeTabs({0}) - activity is null", IDENTITY_HASHCODE);
            return;
        }

        tabHost.setup(activity, activity.getSupportFragmentManager(), android.R.id.tabcontent);
        this.tabHost = tabHost;

        for (int i = 0; i < tabCount; i++) {
            StackableTabInstance tabInstance = tabs.get(i);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabInstance.stackableTag);
            String label = ResourceHelper.getString(tabInstance.labelResId);
            tabSpec.setIndicator(label);

            // Intent parameters for this tab are consumed here, so they reach the start-up
            // fragment only on the first build after launch.
            HashMap<String, String> paramMap = getBackStackFragments(tabInstance.stackableTag);
            tabInstance.setParameters(paramMap);
            // Every tab is added with stackableClass, which is always StackableFragment. The
            // screen it shows comes from the start-up description packed into the arguments.
            tabHost.addTab(tabSpec, tabInstance.stackableClass, tabInstance.getArguments());
        }
    }

    /**
     * Takes the parameters stored under the tab tag from the intent extras and removes that extra
     * once found, so a later rebuild gets null instead of the same values. Null is also returned
     * when there is no activity or intent.
     */
    private HashMap<String, String> getBackStackFragments(@NonNull final String tag) {
        FragmentActivity activity = getActivity();
        Intent intent = (activity != null) ? activity.getIntent() : null;
        if (intent == null) {
            return null;
        }

        HashMap<String, String> paramMap = AppHelper.extractParameter(intent.getExtras(), tag);
        if (paramMap != null) {
            intent.removeExtra(tag);
        }
        return paramMap;
    }

    /**
     * Describes one tab: its tab host tag, its label, and the fragment to start inside the tab's
     * StackableFragment. Each instance belongs to a GnbTab constant, so parameters set on it
     * persist across view builds until the next build overwrites them.
     */
    public static final class StackableTabInstance {
        public final Class<?> stackableClass = StackableFragment.class;
        public final String stackableTag;
        public final String tag;
        public final Class<?> clazz;
        public final String backStackName;
        public final int labelResId;
        public final int drawableResId;

        private HashMap<String, String> parameters;

        private StackableTabInstance(String stackableTag, String tag, Class<?> clazz, String backStackName, int labelResId, int drawableResId) {
            this.stackableTag = stackableTag;
            this.tag = tag;
            this.clazz = clazz;
            this.backStackName = backStackName;
            this.labelResId = labelResId;
            this.drawableResId = drawableResId;
        }

        private void setParameters(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        /**
         * Builds a fresh bundle on each call. The StartUpFragment goes in as a Serializable, and
         * its parameters are null when the intent carried none for this tab.
         */
        public Bundle getArguments() {
            StackableFragment.StartUpFragment startUpFragment = new StackableFragment.StartUpFragment(tag, clazz, parameters, backStackName);
            Bundle bundle = new Bundle();
            bundle.putSerializable("startUpFragment", startUpFragment);
            bundle.putBoolean("setDefaultContainerId", true);
            return bundle;
        }
    }

    /**
     * @see {@link #createTabInstances()}
     */
    public enum GnbTab {
        /**
         * Declaration order fixes the tab order, and each index equals the constant's position;
         * for example, SEARCH is 2, the same as INDEX_SEARCH.
         */
        HOME(0, new StackableTabInstance("homeStackable", "HomeFragment",
                HomeFragment.class, "HomeFragment",
                R.string.gnb_home, R.drawable.v3_ic_gnb_home_selector)),
        BROWSER(1, new StackableTabInstance("browserStackable", "ChartFragment",
                ChartFragment.class, "ChartFragment",
                R.string.gnb_chart, R.drawable.v3_ic_gnb_chart_selector)),
        SEARCH(2, new StackableTabInstance("searchStackable", "SearchGenreFragment",
                SearchGenreFragment.class, "SearchGenreFragment",
                R.string.gnb_search, R.drawable.v3_ic_gnb_search_selector)),
        MY_MUSIC(3, new StackableTabInstance("myMusicStackable", "MyMusicPagerFragment",
                        MyMusicPagerFragment.class, "MyMusicPagerFragment",
                R.string.gnb_mymusic, R.drawable.v3_ic_gnb_my_selector));

        public final String tag;
        final int index;
        final StackableTabInstance instance;

        GnbTab(int index, StackableTabInstance instance) {
            this.index = index;
            this.instance = instance;
            this.tag = instance.stackableTag;
        }

        /**
         * Filled only by createTabInstances, so indexOf returns null until the tabs have been
         * built at least once.
         */
        private static final SparseArray<GnbTab> indexMap = new SparseArray<>();

        static List<StackableTabInstance> createTabInstances() {
            GnbTab[] values = GnbTab.values();
            List<StackableTabInstance> instances = new ArrayList<>(values.length);
            for (GnbTab item : values) {
                instances.add(item.instance);
                // When the key is not larger than every existing key, SparseArray.append behaves
                // like put, so repeated builds overwrite the same four entries.
                indexMap.append(item.index, item);
            }
            return instances;
        }

        /**
         * Returns null for negative indexes and for indexes with no entry, such as 4.
         */
        public static GnbTab indexOf(int index) {
            if (index < 0) {
                return null;
            } else {
                GnbTab tab = indexMap.get(index);
                return tab;
            }
        }
    }

    /**
     * Plain int copies of the GnbTab indexes, for use with setCurrentTab(int).
     */
    public static final int INDEX_HOME = 0;
    public static final int INDEX_BROWSER = 1;
    public static final int INDEX_SEARCH = 2;
    public static final int INDEX_MY_MUSIC = 3;

}
