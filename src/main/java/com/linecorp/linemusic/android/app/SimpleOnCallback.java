package com.linecorp.linemusic.android.app;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.common.CountDownProgressDialog;

/**
 * No-op OnCallback base class that optionally drives a progress dialog; a null dialog makes every
 * hook do nothing.
 */
public class SimpleOnCallback<T> implements OnCallback<T> {
    /*
     * Field
     */
    private final CountDownProgressDialog progressDialog;

    /*
     * Constructor
     */
    public SimpleOnCallback() {
        this(null);
    }

    /*
     * Constructor
     */
    public SimpleOnCallback(
        final CountDownProgressDialog progressDialog
    ) {
        super();

        this.progressDialog = progressDialog;
    }

    // ******** OnCallback [ ******** //

    /**
     * 비동기 실행에서 스레드가 시작되기 직전에 호출됨
     *
     */
    @Override
    public void onTry() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }
    }

    /**
     * 비동기 실행에서 스레드의 실행이 실패한 경우 호출됨
     *
     * @param e 실패 사유
     */
    @Override
    public void onFail(@NonNull final Throwable e) {
        // On failure the dialog is cleared, and dismissal is still left to onFinally.
        if (this.progressDialog != null) {
            this.progressDialog.clear();
        }
    }

    /**
     * 비동기 실행에서 스레드의 실행이 종료된 경우 실패/성공 여부와 관계없이 호출됨
     * <br>
     */
    @Override
    public void onFinally() {
        if (this.progressDialog != null) {
            // Dismissal is posted to the main handler, so it runs after the current callback
            // returns rather than inline.
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    SimpleOnCallback.this.progressDialog.dismiss();
                }
            }, null);
        }
    }

    // ******** ] OnCallback ******** //

    /**
     * 비동기 실행에서 스레드의 실행이 취소된 경우 호출됨
     */
    @Override
    public void onCancel() {

    }

    /**
     * 비동기 실행에서 스레드의 실행이 성공한 경우 결과가 내보내지면서 호출됨
     *
     * @param result 스레드 실행 결과
     */
    @Override
    public void onSuccess(final T result) {

    }
}
