package jp.quatenex.common.android.notice.handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one API answer into its model: parseToJson checks the text, parseToModel builds the model.
 */
public abstract class NoticeJsonParser<T> {
    public abstract JSONObject parseToJson(String content) throws JSONException;

    /**
     * Receives the raw text, not parseToJson's object, so it has to parse the text again itself.
     */
    public abstract T parseToModel(String content) throws JSONException;
}
