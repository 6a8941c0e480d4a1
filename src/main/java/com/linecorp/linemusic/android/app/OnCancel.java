package com.linecorp.linemusic.android.app;

import android.support.annotation.MainThread;

/**
 * 태스크의 실행이 취소되는 경우에 호출됨
 *
 * @see OnResult
 */
public interface OnCancel {

    /**
     * Runs on the main thread, so it may touch views directly.
     */
    @MainThread
    void onCancel();
}
