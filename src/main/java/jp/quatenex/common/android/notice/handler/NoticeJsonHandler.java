package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;

/**
 * Runs a parser over an API answer: the text must pass parseToJson before parseToModel builds the
 * model.
 */
public class NoticeJsonHandler<T> {
    private final NoticeJsonParser<T> parser;

    public NoticeJsonHandler(NoticeJsonParser<T> parser) {
        this.parser = parser;
    }

    public T handle(String content) throws JSONException {
        // The result is discarded. The call only makes malformed text throw before parseToModel
        // runs.
        parser.parseToJson(content);
        return parser.parseToModel(content);
    }
}
