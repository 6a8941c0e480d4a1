/*
 * Hosts one page of the public playlist pager, created by
 * PublicPlaylistPagerModelViewController.createPageFragment with a tab type in its arguments. All
 * lifecycle work goes to its own PublicPlaylistTabModelViewController, which loads and lists the
 * playlists for that tab.
 */
package com.linecorp.linemusic.android.contents.publicplaylist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

public class PublicPlaylistTabFragment extends AbstractTabFragment {
    private final PublicPlaylistTabModelViewController modelViewController =
            new PublicPlaylistTabModelViewController();

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }
}
