// Stand-in for Fast Android Networking's ANError: a failed request, either an HTTP error status
// (code and body kept) or a connection failure or cancellation (code 0).
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = "responseFromServerError";
    }

    public ANError(Throwable cause, boolean cancelled) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = cancelled ? "requestCancelledError" : "connectionError";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
