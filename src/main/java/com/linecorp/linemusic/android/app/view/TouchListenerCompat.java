package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.util.EventUtils;

/**
 * Turns raw touch events into down, up-or-cancel, scroll-start and delayed post-down callbacks;
 * all state is per gesture and reset on each ACTION_DOWN.
 */
public class TouchListenerCompat {

    private OnActionListener mOnActionListener;
    private float mTouchBeginX = 0;
    private float mTouchCurrentX = 0;
    private float mTouchBeginY = 0;
    private float mTouchCurrentY = 0;
    /**
     * True once the slop has been crossed for the current gesture, so onStartScroll fires at most
     * once per down.
     */
    private boolean mIsDirectionChecked = false;
    private final int mTouchSlop;

    private final int mTapTimeout;
    private ActionRunnable mActionDownRunnable = null;

    public interface OnActionListener {
        /**
         * @param ev MotionEvent instance notified by ActionCompact
         */
        void onActionDown(MotionEvent ev);

        /**
         * @param ev MotionEvent instance notified by ActionCompact
         */
        void onActionUpOrCancel(MotionEvent ev);

        /**
         * @param ev                 MotionEvent instance notified by ActionCompact
         * @param isHorizontal       True if horizontal scroll started.
         * @param totalHorizontal The distance from where touch started to where touch was moved. The movement is aggregated since scroll started.
         * @param totalVertical   The distance from where touch started to where touch was moved. The movement is aggregated since scroll started.
         */
        void onStartScroll(MotionEvent ev, boolean isHorizontal, float totalHorizontal, float totalVertical);

        /**
         * Called only if input is held for more than the pre-defined period.
         *
         * @param ev MotionEvent instance notified by ActionCompact
         */
        void onPostActionDown(MotionEvent ev);
    }

    public TouchListenerCompat(Context context, OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mTapTimeout = ViewConfiguration.getTapTimeout();
    }

    /**
     * Replacing the listener does not affect a post-down callback already scheduled, which holds
     * the previous listener.
     */
    public void setTouchListenerCompact(OnActionListener onActionCompact) {
        mOnActionListener = onActionCompact;
    }

    public void onTouch(MotionEvent ev) {
        // Uses getAction() without masking, so pointer down/up events of a second finger match no
        // case and are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                onActionDown(ev);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onActionUpOrCancel(ev);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                onActionMove(ev);
                break;
            }
        }
    }

    /**
     * With no listener the whole gesture is ignored and no post-down callback is scheduled.
     */
    protected void onActionDown(MotionEvent ev) {
        if (mOnActionListener == null) { return; }
        mIsDirectionChecked = false;

        float x = ev.getX();
        float y = ev.getY();
        mTouchBeginX = x;
        mTouchCurrentX = x;
        mTouchBeginY = y;
        mTouchCurrentY = y;

        // Drop any callback left from a previous gesture before scheduling a new one, so at most
        // one is pending.
        MainThreadExecutor.removeRunnableOnHandler(mActionDownRunnable);
        mActionDownRunnable = new ActionRunnable(mOnActionListener, MotionEvent.obtain(ev));
        // onPostActionDown runs after the tap timeout unless an up, cancel or scroll start removes
        // it first.
        MainThreadExecutor.dispatchRunnableOnHandler(mActionDownRunnable, null, mTapTimeout);

        mOnActionListener.onActionDown(ev);
    }

    protected void onActionUpOrCancel(MotionEvent ev) {
        if (mOnActionListener == null) { return; }
        mIsDirectionChecked = false;

        MainThreadExecutor.removeRunnableOnHandler(mActionDownRunnable);
        mOnActionListener.onActionUpOrCancel(ev);
    }

    protected void onActionMove(MotionEvent ev) {
        if (mOnActionListener == null) { return; }

        if (!mIsDirectionChecked) {
            mTouchCurrentX = ev.getX();
            mTouchCurrentY = ev.getY();

            // We need to wait until the distance is over mTouchSlop
            float spacing = EventUtils.spacing(mTouchBeginX, mTouchBeginY, mTouchCurrentX, mTouchCurrentY);
            // Below the slop the current position is still updated, but the gesture is not yet
            // classified.
            if (spacing < mTouchSlop) {
                return;
            }

            mIsDirectionChecked = true;

            float horizontalDiff = Math.abs(mTouchCurrentX - mTouchBeginX);
            float verticalDiff = Math.abs(mTouchCurrentY - mTouchBeginY);
            // Ties count as horizontal, e.g. a 5,5 movement reports isHorizontal true.
            boolean isHorizontal = horizontalDiff >= verticalDiff;

            // A scroll means the touch is not a hold, so the pending post-down callback is
            // cancelled.
            MainThreadExecutor.removeRunnableOnHandler(mActionDownRunnable);
            mOnActionListener.onStartScroll(ev, isHorizontal, horizontalDiff, verticalDiff);
        }
    }

    /**
     * Static so the posted runnable does not keep the outer instance; it holds only the listener
     * and event captured on down.
     */
    static class ActionRunnable implements Runnable {

        OnActionListener mListener;
        MotionEvent mEv;

        ActionRunnable(OnActionListener listener, MotionEvent ev) {
            mListener = listener;
            mEv = ev;
        }

        @Override
        public void run() {
            if (mListener != null) {
                mListener.onPostActionDown(mEv);
            }
        }
    }
}
