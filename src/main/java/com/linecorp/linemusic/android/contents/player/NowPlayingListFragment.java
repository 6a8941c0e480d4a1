/*
 * Hosts the now-playing list as a thin fragment. Every public call is forwarded to a
 * NowPlayingListModelViewController, which also serves as the fragment's lifecycle callback and
 * back-key dispatcher. onGenerateView returns null, restoreParam reads no arguments, and
 * shouldRemoveContentViewParent answers false.
 */
package com.linecorp.linemusic.android.contents.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

public class NowPlayingListFragment extends AbstractFragment{

	/* Constants & Enum */
	public static final String TAG = "PlayingListFragment";

	/* Variables */
    private NowPlayingListModelViewController modelViewController = new NowPlayingListModelViewController();
	
	/*
	 * 
	 * Initialization
	 * 
	 */
	
	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		// Lifecycle events reach the controller through this hook.
		return modelViewController;
	}
	
	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		// Back-key presses are dispatched to the same controller.
		return modelViewController;
	}

    /**
     * 새로고침
     */
    public void refresh(){
        modelViewController.refresh();
    }

	public void refreshList() {
		modelViewController.refreshList();
	}

    public void smoothScrollToTop() {
        modelViewController.smoothScrollToTop();
    }

    /**
     * 아래로 스크롤링이 되는지?
     * @return 아래로 스크롤링이 되면 {@code true},안되면 {@code false}
     */
    public boolean ableToDownScrolling(){
        // True when the controller reports that the list can scroll further down.
        return modelViewController.ableToDownScrolling();
    }

    public boolean isDeleteTutorialShowing(){
        return modelViewController.isDeleteTutorialShowing();
    }

	/**
	 * 현재 타이틀바 높이를 구한다.
     * @return 타이틀바 높이
     */
	public int getTitleHeight() {
		return modelViewController.getTitleHeight();                        
	}

    public void setOnPlayListener(NowPlayingListModelViewController.OnPlayListener onPlayListener){
        modelViewController.setOnPlayListener(onPlayListener);
    }

	/*
	 * 
	 * Override
	 * 
	 */

	@Override
	@Nullable
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle arguments) {

	}

    @Override
    public boolean shouldRemoveContentViewParent() {
        return false;
    }
}
