/*
 * Wraps a SurfaceView used as the video output. init registers a SurfaceHolder callback that keeps
 * the current holder, surface size and readiness flag up to date, and that callback forwards
 * holder and size changes to an OemRendererListener. Callers size, show or hide the view through
 * this class, and release drops the references it holds.
 */
package com.nhn.android.naverplayer;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.OemRendererListener;

public class OemRenderer {

    private ViewGroup container = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder holder = null;
    private OemRendererListener listener = null;

    private boolean surfaceReady = false;
    private int surfaceWidth;
    private int surfaceHeight;

    public OemRenderer() {
    }

    /**
     * All three arguments must be non-null, or an IllegalArgumentException is thrown before any
     * field changes. surfaceCallback is already built here because field initializers run before
     * the constructor body.
     */
    public void init(ViewGroup container, SurfaceView surfaceView, OemRendererListener listener) {

        if (container == null || listener == null || surfaceView == null) {
            throw new IllegalArgumentException();
        }

        this.listener = listener;
        this.container = container;
        this.surfaceView = surfaceView;

        holder = this.surfaceView.getHolder();
        holder.addCallback(surfaceCallback);
    }

    /**
     * Clears only the listener and the view, so getHolder still returns the last holder; release
     * also clears the holder and the container.
     */
    public void releaseRenderer() {

        try {
            this.listener = null;
            this.surfaceView = null;
        } catch (Exception e) {
        }
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    /**
     * Replaces the view's layout params with fixed FrameLayout params of the given size, centered
     * both ways; it does nothing before init or after a release.
     */
    public void setContentSize(int videoWidth, int videoHeight) {

        if (surfaceView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWidth, videoHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            if (surfaceView != null) {
                surfaceView.setLayoutParams(params);
            }
        }
    }

    public void clear() {
    }

    public void release() {
        this.container = null;
        this.listener = null;
        holder = null;
        surfaceView = null;
    }

    /**
     * Needs a view from init and no later release, since surfaceView is used without a null check.
     */
    public void show() {
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        surfaceView.setVisibility(View.GONE);
    }

    /**
     * Returns -1 when no view is held, which sets that case apart from a laid-out view of width 0.
     */
    public int getWidth() {
        return surfaceView != null ? surfaceView.getWidth() : -1;
    }

    public int getHeight() {
        return surfaceView != null ? surfaceView.getHeight() : -1;
    }

    private final Callback surfaceCallback = new Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            OemRenderer.this.holder = holder;

            Rect surfaceFrame = holder.getSurfaceFrame();
            OemRenderer.this.surfaceWidth = surfaceFrame.width();
            OemRenderer.this.surfaceHeight = surfaceFrame.height();

            if (listener != null) {
                listener.onSurfaceHolderChanged(OemRenderer.this.holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            OemRenderer.this.holder = holder;

            OemRenderer.this.surfaceWidth = width;
            OemRenderer.this.surfaceHeight = height;

            if (listener != null) {
                listener.onSurfaceSizeChanged(width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;

            if (listener != null) {
                listener.onSurfaceHolderChanged(null);
            }
        }
    };

    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }
}
