/*
 * Registers one listener with a view's ViewTreeObserver for the callback kinds chosen by a bit
 * mask, and removes it again. begin() first runs end(), then adds the listener for each set flag.
 * end() removes it for the same flags. Both fetch the observer through obtainObserver(), which
 * replaces a cached observer once it is no longer alive.
 */
package com.linecorp.linemusic.android.helper;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;

import com.linecorp.linemusic.android.util.AppUtils;

@Deprecated
public class ViewTreeObserverHelper {
	/**
	 * Bits are combined into flags; for example FLAG_ONGLOBALLAYOUT | FLAG_ONPREDRAW = 3 registers
	 * for both layout and pre-draw callbacks.
	 */
	public static final int FLAG_ONGLOBALLAYOUT = 1 << 0;
	public static final int FLAG_ONPREDRAW = 1 << 1;
	public static final int FLAG_ONGLOBALFOCUSCHANGE = 1 << 2;
	public static final int FLAG_ONSCROLLCHANGED = 1 << 3;
	public static final int FLAG_ONTOUCHMODECHANGE = 1 << 4;
	
	private final View view;
	private ViewTreeObserver treeObserver;
	private final int flags;
	private final ViewTreeListener listener;
	
	public ViewTreeObserverHelper(View view, int flags, ViewTreeListener listener) {
		this.view = view;
		this.flags = flags;
		this.listener = listener;
	}

	public ViewTreeListener getListener() {
		return this.listener;
	}
	
	/**
	 * Refetches from the view when the cache is null or dead, since a dead observer must not be
	 * used; with no view it yields null and callers do nothing.
	 */
	private ViewTreeObserver obtainObserver() {
		if (treeObserver == null || treeObserver.isAlive() == false) {
			if (view != null) {
				treeObserver = view.getViewTreeObserver();
			} else {
				treeObserver = null;
			}
		}
		
		return treeObserver;
	}
	
	public void begin() {
		// Removing first keeps repeated begin() calls from registering the same listener twice.
		end();
		
		if (flags == 0 || listener == null) {
			return;
		}
		
		ViewTreeObserver observer = obtainObserver();
		if (observer == null) {
			return;
		}
		
		if ((flags & FLAG_ONGLOBALLAYOUT) != 0) {
			observer.addOnGlobalLayoutListener(listener);
		}

		if ((flags & FLAG_ONPREDRAW) != 0) {
			observer.addOnPreDrawListener(listener);
		}
		
		if ((flags & FLAG_ONGLOBALFOCUSCHANGE) != 0) {
			observer.addOnGlobalFocusChangeListener(listener);
		}
		
		if ((flags & FLAG_ONSCROLLCHANGED) != 0) {
			observer.addOnScrollChangedListener(listener);
		}

		if ((flags & FLAG_ONTOUCHMODECHANGE) != 0) {
			observer.addOnTouchModeChangeListener(listener);
		}
	}
	
	@SuppressLint("NewApi")
	public void end() {
		if (flags == 0 || listener == null) {
			return;
		}
		
		ViewTreeObserver observer = obtainObserver();
		if (observer == null) {
			return;
		}

		if ((flags & FLAG_ONGLOBALLAYOUT) != 0) {
			// removeOnGlobalLayoutListener exists from Jelly Bean on, which is why NewApi lint is
			// suppressed; older platforms use the older-named method for the same removal.
			if (AppUtils.isJellyBeanOrHigher() == true) {
				observer.removeOnGlobalLayoutListener(listener);
			} else {
				observer.removeGlobalOnLayoutListener(listener);
			}
		}

		if ((flags & FLAG_ONPREDRAW) != 0) {
			observer.removeOnPreDrawListener(listener);
		}
		
		if ((flags & FLAG_ONGLOBALFOCUSCHANGE) != 0) {
			observer.removeOnGlobalFocusChangeListener(listener);
		}
		
		if ((flags & FLAG_ONSCROLLCHANGED) != 0) {
			observer.removeOnScrollChangedListener(listener);
		}

		if ((flags & FLAG_ONTOUCHMODECHANGE) != 0) {
			observer.removeOnTouchModeChangeListener(listener);
		}
	}
	
	/**
	 * One object serves all five interfaces, so any flag combination can share it; every callback
	 * is a no-op unless overridden.
	 */
	public static class ViewTreeListener implements ViewTreeObserver.OnGlobalLayoutListener, 
																								ViewTreeObserver.OnPreDrawListener, 
																								ViewTreeObserver.OnGlobalFocusChangeListener,
																								ViewTreeObserver.OnScrollChangedListener,
																								ViewTreeObserver.OnTouchModeChangeListener {
		@Override
		public void onTouchModeChanged(boolean isInTouchMode) {
		}
		
		@Override
		public void onScrollChanged() {
		}
		
		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		}
		
		/**
		 * Returning true lets the pending draw proceed; false would cancel it.
		 */
		@Override
		public boolean onPreDraw() {
			return true;
		}
		
		@Override
		public void onGlobalLayout() {
		}
	}
}
