/*
 * Builds the shop pager's pages, tab titles and toolbar from a page type chosen once in onCreate.
 * Student-confirmed users get ONLY_STUDENT (student and sponsor tabs) and everyone else gets
 * DEFAULT (regular, student and sponsor tabs). getPageCount, getPage, getPageTitle and
 * onBindTabLayout all switch on pageType, so onCreate must run first. Before that, pageType is
 * null and switching on it throws NullPointerException. Each page is a ShopTabFragment whose
 * arguments carry its TabType and screen name.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.NullResponse;

public class ShopPagerModelViewController extends AbstractPagerModelViewController<NullResponse>
{
    /**
     * Assigned only in onCreate, so the layout stays fixed for this controller even if the user's
     * student status changes later.
     */
    private ShopPagerFragment.Type pageType;

    public ShopPagerModelViewController()
    {
        super(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.pageType = resolvePageType();
    }

    /**
     * Confirmed students lose the regular tab, and the student tab moves to position 0.
     */
    private ShopPagerFragment.Type resolvePageType()
    {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isStudentConfirmed())
        {
            return ShopPagerFragment.Type.ONLY_STUDENT;
        }

        return ShopPagerFragment.Type.DEFAULT;
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible()
    {
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull final AbstractModelViewController.InflateType inflateType, @NonNull final View rootView, final NullResponse data)
    {
        Object result = null;

        // Only TOOLBAR yields an object; every other inflate type returns null.
        switch (inflateType)
        {
            case TOOLBAR:
                result = new GeneralTabToolbarLayout(mContext);
                break;
        }

        return result;
    }

    /**
     * Position mapping: DEFAULT gives 0 regular, 1 student, 2 sponsor; ONLY_STUDENT gives 0
     * student, 1 sponsor. For example, position 1 is the student tab in DEFAULT but the sponsor
     * tab in ONLY_STUDENT.
     */
    @Override
    protected Fragment getPage(int position)
    {
        Fragment fragment;
        switch (pageType)
        {
            case DEFAULT:
                fragment = getDefaultPage(position);
                break;

            case ONLY_STUDENT:
                fragment = getStudentPage(position);
                break;

            default:
                throw new IllegalArgumentException();
        }
        return fragment;
    }

    private Fragment getDefaultPage(int position)
    {
        Fragment fragment;
        // Valid positions are 0 to 2, matching the count of 3 from getPageCount. Any other
        // position throws IllegalArgumentException.
        switch (position)
        {
            case 0:
                fragment = createRegularTab();
                break;

            case 1:
                fragment = createStudentTab();
                break;

            case 2:
                fragment = createSponsorTab();
                break;

            default:
                throw new IllegalArgumentException();
        }
        return fragment;
    }

    private Fragment getStudentPage(int position)
    {
        Fragment fragment;
        switch (position)
        {
            case 0:
                fragment = createStudentTab();
                break;
            case 1:
                fragment = createSponsorTab();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return fragment;
    }

    /**
     * The three factories differ only in the TabType stored under ShopTabFragment.PARAM_TAB_TYPE
     * and the screen name stored under "gaScreenName".
     */
    private Fragment createRegularTab()
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ShopTabFragment.PARAM_TAB_TYPE, ShopTabFragment.TabType.REGULAR);
        arguments.putString("gaScreenName", "v3_ShopMain_Regular");

        return Fragment.instantiate(mContext, ShopTabFragment.class.getName(), arguments);
    }

    private Fragment createStudentTab()
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ShopTabFragment.PARAM_TAB_TYPE, ShopTabFragment.TabType.STUDENT);
        arguments.putString("gaScreenName", "v3_ShopMain_Student");

        return Fragment.instantiate(mContext, ShopTabFragment.class.getName(), arguments);
    }

    private Fragment createSponsorTab()
    {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ShopTabFragment.PARAM_TAB_TYPE, ShopTabFragment.TabType.SPONSOR);
        arguments.putString("gaScreenName", "v3_ShopMain_Sponsor");

        return Fragment.instantiate(mContext, ShopTabFragment.class.getName(), arguments);
    }

    /**
     * Uses the same position mapping as getPage, so titles line up with pages. Out-of-range
     * positions here throw IllegalStateException rather than IllegalArgumentException.
     */
    @Override
    protected CharSequence getPageTitle(int position)
    {
        CharSequence title;
        switch (pageType)
        {
            case DEFAULT:
                title = getDefaultPageTitle(position);
                break;

            case ONLY_STUDENT:
                title = getStudentPageTitle(position);
                break;

            default:
                throw new IllegalArgumentException();
        }
        return title;
    }

    private CharSequence getDefaultPageTitle(int position)
    {
        CharSequence title;
        switch (position)
        {
            case 0:
                title = getRegularTabTitle();
                break;

            case 1:
                title = getStudentTabTitle();
                break;

            case 2:
                title = getSponsorTabTitle();
                break;

            default:
                throw new IllegalStateException();
        }
        return title;
    }

    private CharSequence getStudentPageTitle(int position)
    {
        CharSequence title;
        switch (position)
        {
            case 0:
                title = getStudentTabTitle();
                break;

            case 1:
                title = getSponsorTabTitle();
                break;

            default:
                throw new IllegalStateException();
        }
        return title;
    }

    private String getRegularTabTitle()
    {
        return ResourceHelper.getString(R.string.tab_regular);
    }

    /**
     * Returns null because the student tab gets its label from the custom view set in
     * onBindTabLayout.
     */
    private CharSequence getStudentTabTitle()
    {
        return null;
    }

    private String getSponsorTabTitle()
    {
        return ResourceHelper.getString(R.string.tab_coupon);
    }

    @Override
    protected int getPageCount()
    {
        // Returns 3 for DEFAULT and 2 for ONLY_STUDENT. These must equal the number of cases in
        // getDefaultPage and getStudentPage.
        switch (pageType)
        {
            case DEFAULT:
                return 3;

            case ONLY_STUDENT:
                return 2;

            default:
                throw new IllegalStateException();
        }
    }

    @Override
    protected void onBindTabLayout(@NonNull TabLayout tabLayout)
    {
        super.onBindTabLayout(tabLayout);

        // The index of the student tab in each layout: 1 in DEFAULT and 0 in ONLY_STUDENT,
        // matching getPage.
        int tabPosition;
        switch (pageType)
        {
            case DEFAULT:
                tabPosition = 1;
                break;

            case ONLY_STUDENT:
                tabPosition = 0;
                break;

            default:
                return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        // getTabAt returns null when no tab exists at that index; the custom view is then skipped.
        if (tab != null)
        {
            // Inflated with attachToRoot false, so setCustomView decides where the view is placed.
            View view = LayoutInflater.from(mContext).inflate(R.layout.v3_setting_shop_studenttab_layout, tabLayout, false);
            ((TextView) view.findViewById(R.id.tab_text)).setText(ResourceHelper.getString(R.string.tab_student));
            ((TextView) view.findViewById(R.id.tab_tag)).setText(ResourceHelper.getString(R.string.setting_shop_st_discount));
            tab.setCustomView(view);
        }
    }

    @Override
    public void showEmptyView()
    {
        // no empty view
    }

    @Override
    protected String getTitle(@NonNull final AbstractModelViewController.TitleType titleType)
    {
        String title = null;

        // Only the toolbar gets the shop title; other title types return null.
        switch (titleType)
        {
            case TOOLBAR:
                title = ResourceHelper.getString(R.string.navi_shop);
                break;
        }

        return title;
    }

    @Override
    public boolean isSupportBackKey()
    {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener()
    {
        return null;
    }
}
