/*
 * Copies the success flag, data and error out of a NoticeApiResultPack when it is built, so
 * success is true exactly when the pack held no error, and data is null whenever it failed.
 */
package jp.quatenex.common.android.notice.model;

/**
 * The result handed to a LineNoticeCallback.
 */
public class NoticeCallbackResult<T> {
    private final boolean success;
    private final T data;
    private final Exception error;

    public NoticeCallbackResult(NoticeApiResultPack<T> pack) {
        this.success = pack.isSuccess();
        this.data = pack.getData();
        this.error = pack.getError();
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
