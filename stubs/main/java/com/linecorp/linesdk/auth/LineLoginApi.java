/*
 * Stand-in for the LINE SDK's login (com.linecorp.linesdk.auth), not the real library: the login
 * screen is not drawn. Its result Intent carries the extras "userId", "accessToken" and "friend"
 * (boolean), or an "error" message, or nothing when cancelled. A successful login is kept for the
 * channel in the stand-in's preferences "linesdk_login", where LineApiClient reads it. Login screens
 * are logged under "LineLoginApi".
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    private static final String TAG = "LineLoginApi";

    // The login in progress: its result is kept for this channel.
    private static Context sContext = null;
    private static String sChannelId = null;

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        sContext = context.getApplicationContext();
        sChannelId = channelId;
        String scopes = TextUtils.join(" ", params.mScopes);
        Log.i(TAG, "login screen for channel " + channelId + ", scopes " + scopes + ", bot prompt " + params.mBotPrompt);
        return new Intent("com.linecorp.linesdk.LOGIN")
                .putExtra("channelId", channelId)
                .putExtra("scopes", scopes)
                .putExtra("botPrompt", String.valueOf(params.mBotPrompt));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data != null && data.getStringExtra("error") != null) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null, new LineApiError(data.getStringExtra("error")));
        }
        if (data == null || data.getStringExtra("accessToken") == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("login cancelled"));
        }
        String userId = data.getStringExtra("userId");
        String token = data.getStringExtra("accessToken");
        boolean friend = data.getBooleanExtra("friend", false);
        if (sContext != null) {
            sContext.getSharedPreferences("linesdk_login", Context.MODE_PRIVATE).edit()
                    .putString(sChannelId + ".userId", userId)
                    .putString(sChannelId + ".accessToken", token)
                    .putBoolean(sChannelId + ".friend", friend)
                    .commit();
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId), new LineCredential(new LineAccessToken(token)), null);
    }
}
