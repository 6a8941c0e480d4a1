/*
 * Carries a plain string as a POST body with content type text/plain, and converts the current
 * text to bytes through the inherited getBytesFromString each time createRequestBodyData is
 * called.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;

public class HttpTextRequest extends HttpPostRequest {
    /**
     * Package-private, so classes in this package can read or replace the text without the
     * accessors.
     */
    String textData;

    public HttpTextRequest(String targetUrl, String textData) {
        this.targetUrl = targetUrl;
        this.textData = textData;
        this.contentType = "text/plain";
    }

    public String getTextData() {
        return this.textData;
    }

    public void setTextData(String textData) {
        this.textData = textData;
    }

    @Override
    public byte[] createRequestBodyData() throws UnsupportedEncodingException {
        return getBytesFromString(this.textData);
    }

    @Override
    public String toString() {
        return "HttpTextRequest{textData='" + this.textData + '\'' + ", targetUrl='" + this.targetUrl + '\'' + ", contentType='" + this.contentType + '\'' + '}';
    }
}
