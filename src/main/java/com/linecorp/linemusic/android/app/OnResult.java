package com.linecorp.linemusic.android.app;

import android.support.annotation.MainThread;

/**
 * 결과 콜백 인터페이스 (더 이상 사용하지 않음)
 *
 * @see OnWorks
 */
@Deprecated
public interface OnResult<T> {

    /**
     * Superseded by OnWorks, which carries the same pair of results.
     */
    @MainThread
    void onResult(T worksContainer);

    @MainThread
    void onFail(Throwable cause);
}
