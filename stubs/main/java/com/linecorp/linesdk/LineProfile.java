/* Stand-in for the LINE SDK's profile (com.linecorp.linesdk), not the real library. */
package com.linecorp.linesdk;

public class LineProfile {
    private final String mUserId;

    public LineProfile(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
