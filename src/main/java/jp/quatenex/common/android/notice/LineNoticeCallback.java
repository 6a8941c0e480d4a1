package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

/**
 * Receives the outcome of one notice API call, on the main thread.
 */
public interface LineNoticeCallback<T> {
    /**
     * isSuccess always equals result.isSuccess(); result carries the data on success and the error
     * otherwise.
     */
    void onResult(boolean isSuccess, NoticeCallbackResult<T> result);
}
