/*
 * Defines the data types used around an authentication hand-off and builds VIEW intents for it.
 * LaunchIntent and IntentData each pair an Intent with optional extras and a fallback flag;
 * LaunchIntent also carries a target string. AuthError decides from which fields are filled
 * whether a result is a token, a raw error string or a structured error, and turns the error cases
 * into a LineApiError. createViewIntents makes one VIEW intent for the same URI per resolved
 * activity.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.linecorp.linesdk.LineApiError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthIntentHelper {
    static final Version minAppVersion = new Version(6, 9, 0);
    @NonNull
    final com.linecorp.linesdk.auth.internal.d authenticator;

    AuthIntentHelper(@NonNull com.linecorp.linesdk.auth.internal.d authenticator) {
        this.authenticator = authenticator;
    }

    static final class LaunchIntent {
        @NonNull
        final Intent intent;
        @Nullable
        final Bundle extras;
        @NonNull
        final String target;
        final boolean fallback;

        @VisibleForTesting
        LaunchIntent(@NonNull Intent intent, @Nullable Bundle extras, @NonNull String target, boolean fallback) {
            this.intent = intent;
            this.extras = extras;
            this.target = target;
            this.fallback = fallback;
        }
    }

    static final class AuthError {
        @Nullable
        final String token;
        @Nullable
        private final String error;
        @Nullable
        private final String errorDescription;
        @Nullable
        private final String rawError;

        AuthError(@Nullable String token, @Nullable String error, @Nullable String errorDescription, @Nullable String rawError) {
            this.token = token;
            this.error = error;
            this.errorDescription = errorDescription;
            this.rawError = rawError;
        }

        @NonNull
        @VisibleForTesting
        static AuthError fromRawError(@NonNull String rawError) {
            return new AuthError(null, null, null, rawError);
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, so a token counts only when it has at least
         * one character.
         */
        final boolean hasToken() {
            return !TextUtils.isEmpty(this.token);
        }

        /**
         * True only when both rawError and token are null or empty; for example AuthError(null,
         * "e", null, null) is a structured error, while fromRawError("x") is not.
         */
        final boolean isError() {
            return TextUtils.isEmpty(this.rawError) && !hasToken();
        }

        @NonNull
        final LineApiError toApiError() {
            if (isError()) {
                try {
                    // putOpt skips null values, so a missing description leaves only the "error"
                    // key in the JSON handed to LineApiError.
                    return new LineApiError(new JSONObject().putOpt("error", this.error).putOpt("error_description", this.errorDescription).toString());
                } catch (JSONException e) {
                    // If building the JSON fails, the exception itself is wrapped instead of a
                    // message.
                    return new LineApiError(e);
                }
            }
            // Every other case, including one that holds only a token, passes rawError through
            // unchanged.
            return new LineApiError(this.rawError);
        }
    }

    @VisibleForTesting
    static final class IntentData {
        @NonNull
        final Intent intent;
        @Nullable
        final Bundle extras;
        final boolean fallback;

        IntentData(@NonNull Intent intent, @Nullable Bundle extras, boolean fallback) {
            this.intent = intent;
            this.extras = extras;
            this.fallback = fallback;
        }
    }

    @NonNull
    static List<Intent> createViewIntents(@NonNull Uri uri, @NonNull Collection<ResolveInfo> resolveInfos, @Nullable Bundle bundle) {
        // Sized to the input so one intent per ResolveInfo fits without growth; an empty
        // collection gives an empty list.
        List<Intent> arrayList = new ArrayList<>(resolveInfos.size());
        for (ResolveInfo resolveInfo : resolveInfos) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(uri);
            // setPackage limits resolution to that one package, so each intent targets exactly the
            // activity's app rather than any VIEW handler.
            intent.setPackage(resolveInfo.activityInfo.packageName);
            if (bundle != null) {
                // The same bundle's extras are added to each intent, so every target receives
                // identical extras.
                intent.putExtras(bundle);
            }
            arrayList.add(intent);
        }
        return arrayList;
    }
}
