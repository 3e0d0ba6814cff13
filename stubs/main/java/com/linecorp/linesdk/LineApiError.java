/* Stand-in for the LINE SDK's error data (com.linecorp.linesdk), not the real library. */
package com.linecorp.linesdk;

public class LineApiError {
    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
