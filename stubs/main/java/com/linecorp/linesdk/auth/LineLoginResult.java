/* Stand-in for the LINE SDK's login result (com.linecorp.linesdk.auth), not the real library. */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * Holds a login's response code, profile, credential and error data; success means the response
 * code is SUCCESS.
 */
public class LineLoginResult {
    private final LineApiResponseCode mResponseCode;
    private final LineProfile mLineProfile;
    private final LineCredential mLineCredential;
    private final LineApiError mErrorData;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineCredential lineCredential, LineApiError errorData) {
        mResponseCode = responseCode;
        mLineProfile = lineProfile;
        mLineCredential = lineCredential;
        mErrorData = errorData;
    }

    public boolean isSuccess() {
        return mResponseCode == LineApiResponseCode.SUCCESS;
    }

    public LineProfile getLineProfile() {
        return mLineProfile;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
