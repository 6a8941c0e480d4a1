/*
 * Wraps a JSON object as the body of a POST request. The constructor fixes the target URL and the
 * application/json content type. When the body is needed, createRequestBodyData turns the object's
 * text form into bytes through the inherited getBytesFromString.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HttpJsonRequest extends HttpPostRequest {
    private JSONObject jsonObjectParam;

    public HttpJsonRequest(String targetUrl, JSONObject requestBodyParam) {
        this.targetUrl = targetUrl;
        this.jsonObjectParam = requestBodyParam;
        this.contentType = "application/json";
    }

    public JSONObject getJsonObjectParam() {
        return jsonObjectParam;
    }

    public void setJsonObjectParam(JSONObject jsonObjectParam) {
        this.jsonObjectParam = jsonObjectParam;
    }

    @Override
    public byte[] createRequestBodyData() throws UnsupportedEncodingException {
        // The body is built from the object's state at call time, so a later setJsonObjectParam
        // call or changes to the held JSONObject show up in the bytes sent.
        return getBytesFromString(this.jsonObjectParam.toString());
    }

    @Override
    public String toString() {
        return "HttpJsonRequest{jsonObjectParam=" + this.jsonObjectParam.toString() + ", targetUrl='" + this.targetUrl + '\'' + ", contentType='" + this.contentType + '\'' + '}';
    }
}
