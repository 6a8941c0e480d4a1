/*
 * Shares one progress dialog among several callers by counting show requests. Each show either
 * calls showDialog at once or, when a positive delay is set, posts it to the main-thread handler.
 * showDialog increments the counter and shows the dialog only on the first increment. dismiss
 * decrements the counter and hides the dialog only when the count reaches zero. clear resets the
 * count and hides the dialog at once. The listener fires only on real visible/hidden transitions.
 */
package com.linecorp.linemusic.android.contents.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Progress Dialog를 이용할 때 Visibility를 간편하게 관리해보자.
 */
public class CountDownProgressDialog {
    private final ProgressDialogEx progressDialog;
    private final AtomicInteger showCounter = new AtomicInteger(0);

    /**
     * Zero or negative shows immediately. A positive value defers the show through
     * MainThreadExecutor.
     */
    private int delay;

    public CountDownProgressDialog(Context context, boolean isCancelable, boolean isCanceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialogEx progressDialog = new ProgressDialogEx(context, R.style.MusicProgressTheme);

        progressDialog.setCancelable(isCancelable);
        progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        // 로딩 중 일때 Back key를 누를 경우 처리
        progressDialog.setOnCancelListener(cancelListener);

        this.progressDialog = progressDialog;
    }

    public CountDownProgressDialog(Context context) {
        this(context, false, false, null);
    }

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private OnEventListener eventListener;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    @MainThread
    public void show() {
        if(delay > 0) {
            // Removing before re-posting collapses repeated show() calls within the delay into one
            // pending run and one count. For example, two quick shows give a count of 1, so the
            // first dismiss already hides the dialog.
            MainThreadExecutor.removeRunnableOnHandler(showRunnable);
            MainThreadExecutor.dispatchRunnableOnHandler(showRunnable, null, delay);
        } else {
            showDialog();
        }
    }

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showDialog();
        }
    };

    private void showDialog() {
        // The counter is incremented even when this returns early, so every showDialog needs a
        // matching dismiss to bring the count back to zero.
        if(showCounter.getAndIncrement() > 0) {
            // 화면에 보이는 카운트가 0보다 크면 이미 보여진 상태이다.
            return;
        }

        if(progressDialog.isShowing()) {
            return;
        }

        progressDialog.show();

        // Reached only when the dialog actually went from hidden to shown.
        if (eventListener != null) eventListener.onShow();
    }

    @MainThread
    public void dismiss() {
        // Cancelling the pending show first means a dismiss that arrives before the delay expires
        // keeps the dialog from ever appearing.
        MainThreadExecutor.removeRunnableOnHandler(showRunnable);

        // A count of zero is not decremented, so it never goes negative. dismissDialog is still
        // called but does nothing if the dialog is hidden.
        if(showCounter.get() <= 0) {
            // 이미 모두 dismiss되었거나, 애초에 호출된적이 없다.
            dismissDialog();

            return;
        }

        // Example: two shows give a count of 2. The first dismiss reaches 1 and returns, and the
        // second reaches 0 and hides the dialog.
        if(showCounter.decrementAndGet() != 0) {
            // 화면에서 어떤 이유로든 다른 쪽에서 보려고하는 게 불가피하다.
            // 이를 위해서 화면에 보이는 카운트가 0이 아닌 경우에는 무시해준다.
            return;
        }

        dismissDialog();
    }

    public void clear() {
        // 모든 카운트를 제거한다.
        showCounter.set(0);

        MainThreadExecutor.removeRunnableOnHandler(showRunnable);

        dismissDialog();
    }

    private void dismissDialog() {
        // This guard makes onDismiss fire only on a real shown-to-hidden transition, not on
        // repeated dismiss calls.
        if(!progressDialog.isShowing()) {
            return;
        }

        progressDialog.dismiss();

        if (eventListener != null) eventListener.onDismiss();
    }

    public interface OnEventListener {
        void onShow();
        void onDismiss();
    }
}
