package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractListPagerModelViewController;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.recommend.RecommendTimelyTabModelViewController;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.recommend.TimelyType;

/**
 * Shows recommendations for six times of day as scrollable tabs, each page a
 * RecommendTimelyTabModelViewController given its TimelyType and a screen name. After the tab
 * layout's first layout pass, it scrolls the tab strip to the default page. Selecting a page sends
 * an analytics event labeled with that page's title.
 */
public class TimelyThemeTabController extends AbstractListPagerModelViewController<Null> {
    /**
     * A plain controller with no overrides, used for the toolbar's back button.
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<>();

    @Override
    public void onBindTabLayout(@NonNull final TabLayout tabLayout) {
        super.onBindTabLayout(tabLayout);

        // Read once here, before layout, and captured by the listener below.
        final int pageIndex = getDefaultPageIndex();

        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on the first layout change, so later layouts never
                // reset the scroll position.
                tabLayout.removeOnLayoutChangeListener(this);

                // An index outside the page range, such as -1, skips the scroll.
                if (pageIndex >= 0 && pageIndex < getPageCount()) {
                    tabLayout.setScrollPosition(pageIndex, 0f, true);
                }
            }
        });
    }

    @Override
    public TabParameter[] getTabParameter() {
        // The order of this array fixes each page's index, from MORNING at 0 to DAWN at 5.
        return new TabParameter[] {
                createTabParameter(TimelyType.MORNING, ResourceHelper.getString(R.string.timelytheme_end_morning)),
                createTabParameter(TimelyType.BEFORENOON, ResourceHelper.getString(R.string.timelytheme_end_beforenoon)),
                createTabParameter(TimelyType.AFTERNOON, ResourceHelper.getString(R.string.timelytheme_end_afternoon)),
                createTabParameter(TimelyType.EVENING, ResourceHelper.getString(R.string.timelytheme_end_evening)),
                createTabParameter(TimelyType.NIGHT, ResourceHelper.getString(R.string.timelytheme_end_night)),
                createTabParameter(TimelyType.DAWN, ResourceHelper.getString(R.string.timelytheme_end_dawn)),
        };
    }

    private TabParameter createTabParameter(TimelyType type, CharSequence title) {
        Bundle param = new Bundle();
        param.putSerializable("tabTimelyThemeType", type);
        // The tab's title text doubles as the page's analytics screen name.
        param.putSerializable("screenName", new AnalysisManager.ScreenName(String.valueOf(title)));
        return new TabParameter(RecommendTimelyTabModelViewController.class.getName(), param, title);
    }

    @Override
    public void onInstantiateTabToolbar(@NonNull Toolbar.Tab tabLayout) {
        super.onInstantiateTabToolbar(tabLayout);

        // Scrollable mode lets all six tabs keep their width instead of being squeezed to fit.
        tabLayout.setTabMode(Toolbar.Tab.Mode.SCROLLABLE);

        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(tabLayout, clickEventController);
    }

    @Override @Nullable public CharSequence getToolbarTitle() {
        return ResourceHelper.getString(R.string.timelytheme_end_title);
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);

        // The label is the selected page's title, the same text shown on its tab.
        AnalysisManager.event("v3_Home_RecommendEnd_TimelyThemeEnd", "v3_SelectTimeTab", String.valueOf(getPageTitle(index)));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }
}
