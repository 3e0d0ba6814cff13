/*
 * Stand-in for Play services' ApiException (com.google.android.gms.common.api), not the real
 * library: a failed call with its status code (12501 = sign-in cancelled, 4 = sign-in required).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super("status " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
