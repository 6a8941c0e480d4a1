/*
 * Base for stream parsers whose subclasses only implement parseJson. a() runs the stream through
 * the held helper, which a subclass creates with the no-argument constructor, and passes the
 * resulting JSONObject to parseJson. A JSONException from that path is rethrown as an IOException,
 * so callers handle one failure type.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseParser<T> implements com.linecorp.linesdk.a.a.a.c<T> {
    @NonNull
    private final com.linecorp.linesdk.a.a.a.b parser;

    protected JsonResponseParser() {
        this(new com.linecorp.linesdk.a.a.a.b());
    }

    @VisibleForTesting
    private JsonResponseParser(@NonNull com.linecorp.linesdk.a.a.a.b parser) {
        this.parser = parser;
    }

    @Override
    @NonNull
    public final T a(@NonNull InputStream inputStream) throws IOException {
        try {
            return parseJson(this.parser.b(inputStream));
        } catch (JSONException e) {
            // The original JSONException stays attached as the cause.
            throw new IOException(e);
        }
    }

    @NonNull
    protected abstract T parseJson(@NonNull JSONObject json) throws JSONException;
}
