/*
 * Turns raw touch events on a view into higher-level callbacks (press, release, click, long press,
 * move, cancel) by posting messages to one static Handler, which later calls the subclass's
 * abstract hooks, some after system-defined delays. onTouch sends each masked action to a check
 * method that sets or resets four flags (mCancelPressed, mCancelLongPressed, mActionLaunched,
 * mActionLongPressed) and queues messages. handleMessage reads the same flags when each message
 * arrives, so a press, click or long press queued earlier is dropped if the gesture has since been
 * released, cancelled or moved. Subclasses choose long-press support, its timeout and click sound,
 * and three nested abstract classes supply empty defaults for most hooks.
 */
package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class TouchListenerEx implements OnTouchListener {

    public static final String TAG = "TouchListenerEx";

    /**
     * Key for the five-int array carried by EVENT_MOVE messages, in the order x, y, diffX, diffY,
     * pointerId.
     */
    protected static final String BUNDLE_EVENT_INFO = "BUNDLE_EVENT_INFO";

    /**
     * Message codes for the shared handler; every message also carries the posting listener in
     * msg.obj.
     */
    protected static final int EVENT_PRESS = 1; // press
    protected static final int EVENT_RELEASE = 2; // release
    protected static final int EVENT_CANCEL = 3; // ACTION_CANCEL
    protected static final int EVENT_CLICK = 4; // click
    protected static final int EVENT_LONGPRESS = 5; // longpress
    protected static final int EVENT_MOVE = 6; // move

    /**
     * The start point is set on down and used for the slop tests on move and up; the last point is
     * updated at the end of each move and gives the per-move deltas.
     */
    private final Point mStartEventCoordinates = new Point(0, 0);
    private final Point mLastEventCoordinates = new Point(0, 0);

    /**
     * Static, so one queue serves every instance; the listener is recovered from msg.obj, and
     * hooks run when the message is handled, not inside onTouch.
     */
    private static final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            TouchListenerEx controlObject = (TouchListenerEx) msg.obj;

            switch (msg.what) {

                case EVENT_PRESS: {
                    // Up, cancel and moving out of bounds set mCancelPressed, so a press delayed
                    // at down does not fire after the gesture has ended.
                    if (controlObject.mCancelPressed) {

                        return;
                    }
                    controlObject.onPressed();
                    break;
                }

                case EVENT_RELEASE: {
                    controlObject.onRelease();
                    break;
                }

                case EVENT_CANCEL: {
                    // Both cancel flags are cleared after a cancel; the next down resets them
                    // anyway.
                    controlObject.mCancelPressed = false;
                    controlObject.mCancelLongPressed = false;
                    controlObject.onCancel();
                    break;
                }

                case EVENT_CLICK: {
                    // Set by cancel or by moving out of bounds, this drops a click that
                    // performClick queued for mSingleTapConfirmedDuration later.
                    if (controlObject.mActionLaunched) {

                        return;
                    }
                    controlObject.onClick();
                    break;
                }

                case EVENT_LONGPRESS: {
                    // Up, cancel or a move past the slop sets this flag before mLongPressTimeout
                    // elapses; once the long press runs, mActionLongPressed stops the following up
                    // from producing a click.
                    if (controlObject.mCancelLongPressed) {

                        return;
                    }
                    controlObject.mActionLongPressed = true;
                    controlObject.onLongPressed();
                    break;
                }

                case EVENT_MOVE:
                    // The array is built in checkEventMoveOperation, so its indices must match
                    // that order.
                    int[] eventData = msg.getData().getIntArray(BUNDLE_EVENT_INFO);
                    if (eventData != null) {
                        controlObject.onMove(eventData[0], eventData[1], eventData[2], eventData[3], eventData[4]);
                    }
                    break;

                default: {
                    super.handleMessage(msg);
                }
            }
        }

    };

    /**
     * isEnableLongPress and getLongPressTimeout are called here, before any subclass constructor
     * body runs, so overrides must not depend on subclass fields.
     */
    public TouchListenerEx(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mSupportLongPress = isEnableLongPress();
        if (mSupportLongPress) {
            // A timeout of zero or less falls back to the system long-press timeout; with long
            // press disabled the timeout stays 0 and no EVENT_LONGPRESS is ever posted.
            int longPressTimeout = getLongPressTimeout();
            if (longPressTimeout > 0) {
                mLongPressTimeout = longPressTimeout;
            } else {
                mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
            }

        } else {
            mLongPressTimeout = 0;
        }
    }

    public abstract boolean isEnableLongPress();

    public abstract boolean isSupportSoundEffect(View view);

    public abstract int getLongPressTimeout();

    public abstract boolean onActionDown(View v, MotionEvent ev);

    public abstract boolean onActionMove(View v, MotionEvent ev);

    public abstract boolean onActionUpOrCancel(View v, MotionEvent ev);

    public abstract void onPressed();

    public abstract void onRelease();

    public abstract void onMove(int fingerX, int fingerY, int diffX, int diffY, int pointerId);

    public abstract void onClick();

    public abstract void onCancel();

    public abstract void onLongPressed();

    private final int mTouchSlop;
    private final boolean mSupportLongPress;

    private final int mLongPressTimeout;

    private final int mTapTimeout = ViewConfiguration.getTapTimeout();
    private final int mPressedStateDuration = ViewConfiguration.getPressedStateDuration();
    /**
     * Delay before a click is delivered; for example, a pressed-state duration of 64 ms and a tap
     * timeout of 100 ms give a click 164 ms after performClick.
     */
    private final int mSingleTapConfirmedDuration = mPressedStateDuration + mTapTimeout;

    /**
     * Per-gesture flags written in onTouch's check methods and read later in handleMessage.
     */
    private boolean mCancelPressed = false;
    private boolean mCancelLongPressed = false;
    private boolean mActionLaunched = false;
    private boolean mActionLongPressed = false;

    public void performClick(View v) {

        // Treats the view as inside a scrolling container and allows the sound, so this posts a
        // press, a release after the tap timeout, then the click.
        performClick(v, true, true);
    }

    protected void performClick(View v, boolean isInScrollingContainer, boolean playSoundEffect) {
        if (v != null && v.isSoundEffectsEnabled() && playSoundEffect) {
            v.playSoundEffect(AudioManager.FX_KEY_CLICK);

        }

        // Here the delayed press was never shown, so a press is posted now with its release after
        // mTapTimeout, making the pressed state visible before the click.
        if (isInScrollingContainer) {
            mCancelPressed = false;
            mHandler.sendMessage(mHandler.obtainMessage(EVENT_PRESS, this));
            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_RELEASE, this), mTapTimeout);
        }

        // Cleared so the click is delivered unless a cancel or an out-of-bounds move sets it again
        // within the delay.
        mActionLaunched = false;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_CLICK, this), mSingleTapConfirmedDuration);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean ret = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Masking strips the pointer index bits; pointer-down, pointer-up and other actions fall
        // to default and return false.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {

                ret = checkEventDownOperation(v, ev, x, y);
                break;
            }

            case MotionEvent.ACTION_UP: {

                ret = checkEventUpOperation(v, ev);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {

                ret = checkCancelOperation(v, ev);
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                ret = checkEventMoveOperation(v, ev, x, y);
                break;
            }

            default: {

                break;
            }

        }

        // The result comes from the subclass hook, so whether the event counts as consumed is
        // decided by onActionDown, onActionMove or onActionUpOrCancel.
        return ret;
    }
    private boolean checkEventDownOperation(final View v, final MotionEvent ev, final int x, final int y) {
        boolean ret = false;

        // A new gesture starts with every flag cleared; mCancelLongPressed is only reset when long
        // press is supported.
        mCancelPressed = false;
        mActionLaunched = false;
        mActionLongPressed = false;
        // Press is posted right away, and again after the delays below.
        mHandler.sendMessage(mHandler.obtainMessage(EVENT_PRESS, this));

        if (mSupportLongPress) {
            mCancelLongPressed = false;
        }

        mStartEventCoordinates.x = x;
        mStartEventCoordinates.y = y;

        mLastEventCoordinates.x = x;
        mLastEventCoordinates.y = y;

        ret = onActionDown(v, ev);

        boolean isInScrollingContainer = isInScrollingContainer(v);
        // Inside a scrolling container the press is delayed by mPressedStateDuration, so an up or
        // cancel arriving first removes it before it shows.
        if (isInScrollingContainer) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_PRESS, this), mPressedStateDuration);

        } else {
            mHandler.sendMessage(mHandler.obtainMessage(EVENT_PRESS, this));
        }

        if (mSupportLongPress) {
            // Fires after mLongPressTimeout unless up, cancel or a move past the slop removes it
            // first.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_LONGPRESS, this), mLongPressTimeout);
        }

        return ret;
    }

    private boolean checkEventUpOperation(final View v, final MotionEvent ev) {
        boolean ret = false;

        // Pending press and long-press messages are removed and flagged so neither fires after
        // release.
        mCancelPressed = true;
        mHandler.removeMessages(EVENT_PRESS);
        if (mSupportLongPress) {
            mCancelLongPressed = true;
            mHandler.removeMessages(EVENT_LONGPRESS);
        }

        ret = onActionUpOrCancel(v, ev);

        // Only a gesture that was neither cancelled, moved out of bounds nor long-pressed can
        // become a click.
        if (!mActionLaunched && !mActionLongPressed) {
            // Counts as in a scrolling container only if the touch was shorter than
            // mPressedStateDuration, when the delayed press never ran; for example, down at 1000
            // ms and up at 1040 ms with a 64 ms duration gives 40 < 64.
            boolean isInScrollingContainer = ((int) (ev.getEventTime() - ev.getDownTime()) < mPressedStateDuration && isInScrollingContainer(v)) ? true : false;
            boolean playSoundEffect = isSupportSoundEffect(v);

            // Uses the last move position, not the up event's; for example, start x 10, last x 40
            // and a slop of 24 give 30 > 24, so no click.
            int diffX = mStartEventCoordinates.x - mLastEventCoordinates.x;
            int diffY = mStartEventCoordinates.y - mLastEventCoordinates.y;
            boolean retMove = (Math.abs(diffX) > mTouchSlop) || (Math.abs(diffY) > mTouchSlop) ? true : false;

            if (!retMove) {
                performClick(v, isInScrollingContainer, playSoundEffect);
            }

            // When in a scrolling container and a click was performed, performClick has already
            // queued the release.
            if (!isInScrollingContainer) {
                mHandler.sendMessage(mHandler.obtainMessage(EVENT_RELEASE, this));
            }

        } else {
            // A long-pressed or cancelled gesture still gets a release.
            mHandler.sendMessage(mHandler.obtainMessage(EVENT_RELEASE, this));
        }

        return ret;
    }

    private boolean checkEventMoveOperation(final View v, final MotionEvent ev, final int x, final int y) {
        boolean ret = false;
        boolean retMove = false;

        ret = onActionMove(v, ev);

        // Deltas are from the previous move, while the slop test below measures from the down
        // position.
        int diffX = x - mLastEventCoordinates.x;
        int diffY = y - mLastEventCoordinates.y;

        // The distance from the down position must exceed the slop on either axis to count.
        if ((Math.abs(x - mStartEventCoordinates.x) > mTouchSlop) || (Math.abs(y - mStartEventCoordinates.y) > mTouchSlop)) {
            retMove = true;
        }

        // Each move farther than the slop from the start posts a move message; a move back within
        // the slop posts none.
        if (retMove) {
            int pointerId = ev.getPointerId(0);
            int[] eventData = {
                    x,
                    y,
                    diffX,
                    diffY,
                    pointerId
            };
            Message msg = mHandler.obtainMessage(EVENT_MOVE, this);
            Bundle bData = new Bundle();
            bData.putIntArray(BUNDLE_EVENT_INFO, eventData);
            msg.setData(bData);
            mHandler.sendMessage(msg);

        }

        // Only a negative x or y counts as leaving the view here.
        if (x < 0 || y < 0) {
            // Moved out of the view's bounds: cancel the press
            mCancelPressed = true;
            // Setting mActionLaunched drops any queued click and makes the following up send only
            // a release.
            mActionLaunched = true;
            mHandler.removeMessages(EVENT_PRESS);
            if (mSupportLongPress) {
                mCancelLongPressed = true;
                mHandler.removeMessages(EVENT_LONGPRESS);
            }

            mHandler.sendMessage(mHandler.obtainMessage(EVENT_CANCEL, this));

        } else {
            // A move past the slop cancels the long press but not the press.
            if (retMove && mSupportLongPress) {
                mCancelLongPressed = true;
                mHandler.removeMessages(EVENT_LONGPRESS);
            }
        }

        mLastEventCoordinates.x = x;
        mLastEventCoordinates.y = y;

        return ret;
    }

    private boolean checkCancelOperation(final View v, final MotionEvent ev) {
        boolean ret = false;

        // Flags and removals happen before the subclass hook, and the cancel callback itself runs
        // later from the handler.
        mCancelPressed = true;
        mActionLaunched = true;
        mHandler.removeMessages(EVENT_PRESS);

        if (mSupportLongPress) {
            mCancelLongPressed = true;
            mHandler.removeMessages(EVENT_LONGPRESS);
        }

        mHandler.sendMessage(mHandler.obtainMessage(EVENT_CANCEL, this));

        ret = onActionUpOrCancel(v, ev);

        return ret;
    }

    /**
     * Walks up the parents and returns true if any ViewGroup ancestor delays its children's
     * pressed state; a null view or a non-ViewGroup parent ends the search with false.
     */
    public boolean isInScrollingContainer(View v) {
        if (v == null) {
            return false;
        }

        ViewParent p = v.getParent();

        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {

                return true;
            }

            p = p.getParent();
        }

        return false;
    }

    /**
     * All hooks are no-ops and long press and sound are off, so a subclass overrides only the
     * callbacks it needs.
     */
    public static abstract class SimpleTouchListener extends TouchListenerEx {

        public SimpleTouchListener(Context context) {
            super(context);
        }

        @Override
        public boolean isEnableLongPress() {

            return false;
        }

        @Override
        public boolean isSupportSoundEffect(View view) {

            return false;
        }

        @Override
        public int getLongPressTimeout() {

            return 0;
        }

        @Override
        public boolean onActionDown(View v, MotionEvent ev) {

            return false;
        }

        @Override
        public boolean onActionMove(View v, MotionEvent ev) {

            return false;
        }

        @Override
        public boolean onActionUpOrCancel(View v, MotionEvent ev) {

            return false;
        }

        @Override
        public void onPressed() {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onMove(int pointerX, int pointerY, int pointerDiffX, int pointerDiffY, int pointerId) {

        }

        @Override
        public void onClick() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onLongPressed() {

        }

    }

    /**
     * Leaves isSupportSoundEffect, onPressed, onRelease, onClick and onCancel to the subclass;
     * downEventConsumed is returned from onActionDown.
     */
    public static abstract class SimpleClickTouchListener extends TouchListenerEx {
        final boolean downEventConsumed;

        public SimpleClickTouchListener(Context context, boolean downEventConsumed) {
            // downEventConsumed is set after super returns, which is fine because the base
            // constructor only calls isEnableLongPress and getLongPressTimeout, and both return
            // constants here.
            super(context);
            this.downEventConsumed = downEventConsumed;
        }

        @Override
        public boolean isEnableLongPress() {
            return false;
        }

        @Override
        public int getLongPressTimeout() {
            return 0;
        }

        @Override
        public boolean onActionDown(View v, MotionEvent ev) {
            return downEventConsumed;
        }

        @Override
        public boolean onActionMove(View v, MotionEvent ev) {

            return false;
        }

        @Override
        public boolean onActionUpOrCancel(View v, MotionEvent ev) {

            return false;
        }

        @Override
        public void onLongPressed() {

        }

        @Override
        public void onMove(int pointerX, int pointerY, int pointerDiffX, int pointerDiffY, int pointerId) {

        }
    }

    /**
     * Long press is enabled, and getLongPressTimeout, isn't given here, so the subclass supplies
     * it along with onLongPressed; a value of zero or less selects the system timeout.
     */
    public static abstract class SimpleLongClickTouchListener extends TouchListenerEx {
        final boolean downEventConsumed;

        public SimpleLongClickTouchListener(Context context, boolean downEventConsumed) {
            super(context);
            this.downEventConsumed = downEventConsumed;
        }

        @Override
        public boolean isEnableLongPress() {
            return true;
        }

        @Override
        public boolean isSupportSoundEffect(View view) {

            return false;
        }

        @Override
        public boolean onActionDown(View v, MotionEvent ev) {
            return downEventConsumed;
        }

        @Override
        public boolean onActionMove(View v, MotionEvent ev) {

            return false;
        }

        @Override
        public boolean onActionUpOrCancel(View v, MotionEvent ev) {

            return false;
        }

        @Override
        public void onPressed() {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onMove(int pointerX, int pointerY, int pointerDiffX, int pointerDiffY, int pointerId) {

        }

        @Override
        public void onClick() {

        }

        @Override
        public void onCancel() {

        }
    }

}
