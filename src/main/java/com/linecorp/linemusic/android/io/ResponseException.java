/*
 * Checked exception that carries a response code beside the optional message; getCode returns the
 * code exactly as given, which may be null.
 */
package com.linecorp.linemusic.android.io;

public class ResponseException extends Exception {
    private static final long serialVersionUID = 9012507147533620461L;
    private final String code;
    
    public ResponseException(String code) {
        this.code = code;
    }
    
    public ResponseException(String code, String message) {
        super(message);
        
        this.code = code;
    }
    
    public String getCode() {
        return code;
    }
}
