/*
 * Base for API callers: a subclass opens an HttpURLConnection from a request, and executeAPICall
 * reads the whole response into an HttpAPICallResult, disconnecting whenever a connection was
 * opened. readResponse reads the body as UTF-8 when the HTTP code is below 400 and retries the
 * read on IOException up to maxRetries, counting in the retryCount field. Status 0 means success,
 * 92 an HTTP error, setup or close failure, and 91 exhausted read retries.
 */
package jp.quatenex.common.android.billing.api.request.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlConnectionRequest;

/**
 * Billing/Collabo API Response Helper ----
 *         Http통신 / 응답 처리 모듈
 */
public abstract class HttpAPICaller {
    public static BillingLog log = new BillingLog("billing");

    private final int maxRetries;
    private int retryCount;

    public HttpAPICaller() {
        maxRetries = 3;
        retryCount = 0;
    }

    /**
     * Http Response 상태에 따른 Http Entity 추출
     *
     * @param connection HTTP 연결
     * @return HttpAPICallResult
     */
    private HttpAPICallResult readResponse(HttpURLConnection connection) {
        HttpAPICallResult callResult = new HttpAPICallResult();
        
        BufferedReader bufferedReader = null;
        
        try {
            // Codes of 400 and above are not read at all, so no body is returned for them.
            if (connection.getResponseCode() < 400) {
                StringBuilder jsonDataBuf = new StringBuilder();

                bufferedReader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "UTF-8"));

                String tmp;
                // Lines are appended without separators, so "{\"a\":" and "1}" become "{\"a\":1}".
                while ((tmp = bufferedReader.readLine()) != null) {
                    jsonDataBuf.append(tmp);
                }

                callResult.status = 0;
                callResult.responseBody = jsonDataBuf.toString();
                log.info("Http Communication Success\nData : " + callResult.responseBody);
            } else {
                callResult.status = 92;
                log.warn("Http Communication Fail\nHttp Status : " + callResult.status + callResult.message);
            }
        } catch (IOException e) {
            // 읽기 실패 시 최대 횟수까지 재시도한다.
            if (this.retryCount < this.maxRetries) {
                this.retryCount ++;
                // With maxRetries 3 a read is tried at most four times: the count rises 1, 2, 3
                // across nested calls, and the fourth failure gives 91.
                callResult = readResponse(connection);
            } else {
                log.error("Post Request Fail(connection process error)", e);
                callResult.status = 91;
                callResult.message = "IOException";
            }
        } finally {
            // Nested calls reset the counter only after they return, so retries are still counted
            // correctly, and the next call starts from zero.
            this.retryCount = 0;
            
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    log.error("Post Request Fail(closing buffered reader)", e);
                    // A close failure sets the status to 92 even when the body was already read.
                    callResult.status = 92;
                    callResult.message = "IOException";
                }
            }
        }
        return callResult;
    }
    
    /**
     * API 수행
     *
     * @param httpReq HTTP 요청
     * @return HttpAPICallResult
     */
    public HttpAPICallResult executeAPICall(HttpUrlConnectionRequest httpReq) {
        HttpUtil.checkApiDelay();
        
        HttpAPICallResult callResult = new HttpAPICallResult();
        
        // Http 요청 수행
        HttpURLConnection connection = null;
        try {
            connection = createHttpUrlConnection(httpReq);
            
            callResult = readResponse(connection);
        } catch (Exception e) {
            log.error("executeAPICall HttpsUrlConnection Create Error" + httpReq.toString(), e);
            callResult.status = 92;
            callResult.message = "IOException";
        } finally {
            // Disconnect runs on every path once a connection exists.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return callResult;
    }
    
    /**
     * Subclasses build and configure the connection, and any exception they throw becomes status
     * 92.
     */
    public abstract HttpURLConnection createHttpUrlConnection(HttpUrlConnectionRequest httpReq) throws Exception;
}
