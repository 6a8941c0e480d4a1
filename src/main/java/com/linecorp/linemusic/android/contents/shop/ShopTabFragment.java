package com.linecorp.linemusic.android.contents.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

/**
 * 음원샵 탭
 */
public class ShopTabFragment extends AbstractTabFragment
{
    /**
     * The key under which ShopPagerModelViewController stores this tab's TabType as a
     * Serializable.
     */
    public static final String PARAM_TAB_TYPE = "paramTabType";

    /**
     * Each tab type carries the string kept in apiPathArgument: regular, student or sponsor.
     */
    public enum TabType
    {
        REGULAR ("regular"),
        STUDENT ("student"),
        SPONSOR ("sponsor");

        public final String apiPathArgument;

        TabType(String pathArgument)
        {
            this.apiPathArgument = pathArgument;
        }
    };

    /**
     * One controller per tab fragment, returned as its lifecycle callback.
     */
    private final ShopTabModelViewController mModelViewController = new ShopTabModelViewController();

    @Override
    protected LifeCycleCallback getLifeCycleCallback()
    {
        return this.mModelViewController;
    }

    @Override
    protected void restoreParam(@NonNull final Bundle savedInstanceState)
    {
    }

    @Nullable
    @Override
    protected View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return null;
    }
}
