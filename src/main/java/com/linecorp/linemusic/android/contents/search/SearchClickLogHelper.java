/*
 * Process-wide singleton that tags each search click log with a random session id and posts it to
 * the search click log API. The session id is drawn when the instance is created and changes only
 * through updateSessionId. isSessionExpired measures against sessionStartTime, which is reset only
 * by setSessionExpirationPeriod, so renewing the id does not restart the expiry window. sendLog
 * builds a SearchClickLog, submits it through DataProvider.query, and only writes a debug line
 * when the server reports success.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.Random;

public class SearchClickLogHelper {

    /**
     * Singleton holder
     */
    static final class SingletonHolder {
        /**
         * Built on first access to the holder class, which the JVM's class initialization makes
         * lazy and thread-safe.
         */
        private static final SearchClickLogHelper instance = new SearchClickLogHelper();
    }

    public static SearchClickLogHelper getInstance() {
        return SingletonHolder.instance;
    }

    private SearchClickLogHelper() {
    }

    /**
     * Default of 600000 ms.
     */
    private long sessionExpirationPeriod = 10 * 60 * 1000; // 10min
    /**
     * Both field initializers run when the singleton is constructed, so the first session begins
     * at first getInstance().
     */
    private long sessionId = generateSessionId();
    private long sessionStartTime = currentTime();

    private long generateSessionId() {
        Random random = new Random();
        return random.nextLong();
    }

    public void updateSessionId() {
        this.sessionId = generateSessionId();
    }

    public void setSessionExpirationPeriod(long sessionExpirationPeriod) {
        this.sessionExpirationPeriod = sessionExpirationPeriod;
        // Changing the period also restarts the window; for example, setting 60000 at time T makes
        // isSessionExpired true only after T + 60000.
        this.sessionStartTime = currentTime();
    }

    public boolean isSessionExpired() {
        long currentTimeMillis = System.currentTimeMillis();
        // Strict comparison, so at exactly start plus period the session still counts as active.
        return (currentTimeMillis > (this.sessionStartTime + this.sessionExpirationPeriod));

    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    public String getSessionId() {
        // nextLong spans the whole long range, so the string can start with a minus sign.
        return String.valueOf(this.sessionId);
    }

    public void sendLog(@NonNull String keyword, @NonNull SearchClickLog.CategoryType categoryType,
                        @NonNull int position, @NonNull String entityId) {

        SearchClickLog log = new SearchClickLog();
        log.setKeyword(keyword);
        log.setCategory(categoryType.code);
        log.setPosition(position);
        log.setEntityId(entityId);
        // Uses whatever id is current; sendLog itself does not check isSessionExpired.
        log.setSessionId(this.sessionId);

        final ApiRaw apiParam = ApiRaw.POST_SEARCH_CLICK_LOG;
        final ApiParam param = new ApiParam.Builder(apiParam).setContent(log).setAllErrorSkip(true).create();
        final SimpleOnResultListener listener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object data) {
                this.handleResponse(param, (BooleanResponse) data);
            }

            public void handleResponse(DataParam dataParam, BooleanResponse response) {
                // A missing response or missing result is ignored, and a false result passes
                // through with no logging either.
                if (null == response || null == response.result) {
                    return;
                }

                if (response.result) {
                    JavaUtils.log("SearchLoggingHelper", "SEARCH CLICK LOG SUCCESS!!");
                }

            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);
            }
        };

        DataProvider.query(new ApiAccess(), param, listener);
    }

}
