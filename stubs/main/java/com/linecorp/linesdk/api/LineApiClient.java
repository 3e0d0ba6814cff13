/*
 * Stand-in for the LINE SDK's API client (com.linecorp.linesdk.api), not the real library: answers
 * from what the last login of its channel kept (LineLoginApi's store "linesdk_login"); the calls
 * that would reach LINE's servers are logged under "LineApiClient".
 */
package com.linecorp.linesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineFriendshipStatus;
import com.linecorp.linesdk.LineProfile;

/**
 * A concrete class here; in the LINE SDK LineApiClient is an interface, implemented by what the
 * builder returns.
 */
public class LineApiClient {
    private static final String TAG = "LineApiClient";

    private final SharedPreferences mStore;
    private final String mChannelId;
    private final Uri mApiBaseUri;

    LineApiClient(Context context, String channelId, Uri apiBaseUri) {
        mStore = context.getSharedPreferences("linesdk_login", Context.MODE_PRIVATE);
        mChannelId = channelId;
        mApiBaseUri = apiBaseUri;
    }

    private String token() {
        return mStore.getString(mChannelId + ".accessToken", null);
    }

    private void logCall(String method, String path) {
        Log.i(TAG, method + " " + mApiBaseUri.buildUpon().appendEncodedPath(path).build() + " (channel " + mChannelId + ")");
    }

    public LineApiResponse<LineProfile> getProfile() {
        if (token() == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR);
        }
        logCall("GET", "v2/profile");
        // Gives only the user id saved at login, without asking the server; the SDK's profile also
        // carries the display name and picture.
        return LineApiResponse.createAsSuccess(new LineProfile(mStore.getString(mChannelId + ".userId", null)));
    }

    public LineApiResponse<LineFriendshipStatus> getFriendshipStatus() {
        if (token() == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR);
        }
        logCall("GET", "friendship/v1/status");
        return LineApiResponse.createAsSuccess(new LineFriendshipStatus(mStore.getBoolean(mChannelId + ".friend", false)));
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        String token = token();
        if (token == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR);
        }
        return LineApiResponse.createAsSuccess(new LineAccessToken(token));
    }

    public LineApiResponse<?> logout() {
        if (token() == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR);
        }
        logCall("POST", "oauth2/v2.1/revoke");
        mStore.edit().remove(mChannelId + ".userId").remove(mChannelId + ".accessToken").remove(mChannelId + ".friend").commit();
        return LineApiResponse.createAsSuccess(null);
    }
}
