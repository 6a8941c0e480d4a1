/*
 * Fetches one help document from the notice API as a raw string. getBoardHelpContent creates the
 * task and runs it with executeParallel. getApiResult builds the URL from the host, the app ID,
 * the category and the document ID, and parses the response with HelpContentParser. On success,
 * postExecute records the request time and resets the new-document count for the category in
 * preferences.
 */
package jp.quatenex.common.android.notice.board;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.util.NoticePreference;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardHelpContentTask extends NoticeAsyncTask<String> {
    /**
     * The placeholders are filled in order with app ID, category and document ID. For example, app
     * ID "a1" and document "42" give "/v1/a1/android/help/document/42".
     */
    public static final String BOARD_HELP_CONTENT_URL = "/v1/%s/android/%s/document/%s";

    /**
     * Fixed to "help"; it feeds both the URL and the preference key suffixes.
     */
    private String category = "help";

    private String documentId;

    public BoardHelpContentTask(String documentId, LineNoticeCallback<String> callback) {
        super(callback);

        this.documentId = documentId;
    }

    @Override
    public NoticeApiResultPack<String> getApiResult() {
        LineNoticeGetter<String> getter = new LineNoticeGetter<String>();
        getter.setJsonHandler(new NoticeJsonHandler<String>(new HelpContentParser()));

        return getter.getData(ApiHelper.getHost() + String.format(BOARD_HELP_CONTENT_URL, LineNoticeConfig.getAppId(), category, documentId));
    }

    @Override
    public void postExecute(NoticeCallbackResult<String> data) {
        // A failed fetch leaves both preference values unchanged.
        if (data.isSuccess()) {
            // With category "help", the keys become "board_request_timestamp_help" and
            // "new_document_count_help".
            NoticePreference.saveLong("board_request_timestamp_" + category, System.currentTimeMillis());
            NoticePreference.saveInt("new_document_count_" + category, 0);
        }
    }

    public final class HelpContentParser extends NoticeJsonParser<String> {
        @Override
        public JSONObject parseToJson(String content) throws JSONException {
            // Builds a JSONObject from the content, which throws JSONException if the content is
            // not a JSON object.
            return new JSONObject(content);
        }

        @Override
        public String parseToModel(String content) throws JSONException {
            // Returns the response text unchanged as the model.
            return content;
        }
    }

    public static void getBoardHelpContent(String documentId, LineNoticeCallback<String> callback) {
        BoardHelpContentTask task = new BoardHelpContentTask(documentId, callback);
        // Runs through the base class's executeParallel; the result reaches the caller through the
        // callback given to the constructor.
        task.executeParallel();
    }
}
