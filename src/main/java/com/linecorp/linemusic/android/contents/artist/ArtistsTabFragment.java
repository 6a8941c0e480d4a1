/*
 * A fragment for one tab in the artists pager; it owns a single ArtistsTabModelViewController and
 * hands it the lifecycle callbacks. The tab type and screen name the pager puts in its arguments
 * are not read in restoreParam, which is empty, and onGenerateView supplies no view.
 */
package com.linecorp.linemusic.android.contents.artist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

public class ArtistsTabFragment extends AbstractTabFragment {
    private final ArtistsTabModelViewController tabController = new ArtistsTabModelViewController();

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return tabController;
    }

    @Override
    public void restoreParam(@NonNull Bundle paramMap) {

    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
