// Stand-in for Fast Android Networking's ANError, written from the app's calls
// (getErrorBody; also thrown on as a RuntimeException cause).
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorBody;

    // A failed connection: no answer.
    public ANError(Throwable cause) {
        super(cause);
        errorBody = null;
    }

    // An answer the request could not use (non-2xx or not JSON); the message holds the code.
    public ANError(String errorBody, int errorCode) {
        super("HTTP " + errorCode);
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
