/*
 * Stand-in for the Facebook SDK's access token (com.facebook), not the real library: the current
 * token is the one the last login result carried (kept in memory, for the process) until logOut.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken sCurrent = null;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    /** expires is null for a token that does not expire. */
    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isExpired() {
        return mExpires != null && new Date().after(mExpires);
    }
}
