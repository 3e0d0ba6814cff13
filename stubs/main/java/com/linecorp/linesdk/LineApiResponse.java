/* Stand-in for the LINE SDK's API response (com.linecorp.linesdk), not the real library. */
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final LineApiResponseCode mResponseCode;
    private final R mResponseData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData) {
        mResponseCode = responseCode;
        mResponseData = responseData;
    }

    public static <R> LineApiResponse<R> createAsSuccess(R responseData) {
        return new LineApiResponse<R>(LineApiResponseCode.SUCCESS, responseData);
    }

    /**
     * Takes only the code; the LINE SDK's createAsError also takes a LineApiError, which its
     * getErrorData returns.
     */
    public static <R> LineApiResponse<R> createAsError(LineApiResponseCode responseCode) {
        return new LineApiResponse<R>(responseCode, null);
    }

    public boolean isSuccess() {
        return mResponseCode == LineApiResponseCode.SUCCESS;
    }

    public R getResponseData() {
        return mResponseData;
    }
}
