package jp.quatenex.common.android.notice.model;

/**
 * What one API call brought back: the parsed data, or the error that stopped it.
 */
public class NoticeApiResultPack<T> {
    private final T data;
    private final Exception error;

    /**
     * Success depends only on the error, so null data still counts as a success.
     */
    public NoticeApiResultPack(T data) {
        this.data = data;
        this.error = null;
    }

    /**
     * A null error here gives a successful pack with null data.
     */
    public NoticeApiResultPack(Exception error) {
        this.data = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }
}
