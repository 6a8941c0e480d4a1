/*
 * Unchecked exception for billing failures that can carry a BillingError. The error stays null
 * when built with the no-argument or cause-only constructor, so callers of getError must handle
 * null.
 */
package jp.quatenex.common.android.billing;

/**
 * 과금에서 사용하는 예외.
 */
public class BillingException extends RuntimeException {

    private static final long serialVersionUID = -2829587964540246895L;
    
    private BillingError error;
    
    public BillingException() {
    }
    
    public BillingException(Throwable e) {
        super(e);
    }
    
    public BillingException(BillingError error) {
        this.error = error;
    }
    
    public BillingException(BillingError error, Throwable e) {
        // Uses the error's statusMessage as the exception message, so error must be non-null here.
        super(error.statusMessage, e);
        this.error = error;
    }
    
    /**
     * Builds a new BillingError from the three values and also uses message as the exception
     * message.
     */
    public BillingException(int status, int errorCode, String message) {
        super(message);
        error = new BillingError(status, errorCode, message);
    }

    public BillingError getError() {
        return error;
    }

    public void setError(BillingError error) {
        this.error = error;
    }
}
