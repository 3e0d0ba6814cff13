/*
 * Stand-in for the Facebook SDK's login manager (com.facebook.login), not the real library: the
 * login screen (not drawn) is started for result with request code 64206. Its result carries the
 * token as the extras "access_token", "user_id" and "expires_in" (seconds, long; none = no expiry),
 * or an "error" message, or nothing when cancelled. Login screens and logouts are logged under
 * "LoginManager".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final int REQUEST_CODE_LOGIN = 64206;
    private static LoginManager sInstance = null;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE_LOGIN, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliverResult(resultCode, data, callback);
                return true;
            }
        });
    }

    private void deliverResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.getStringExtra("error") != null) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            long expiresIn = data.getLongExtra("expires_in", 0);
            Date expires = expiresIn > 0 ? new Date(System.currentTimeMillis() + expiresIn * 1000) : null;
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"), expires);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "login screen for read permissions " + permissions);
        Intent intent = new Intent("com.facebook.login.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void reauthorizeDataAccess(Activity activity) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        Log.i(TAG, "login screen to reauthorize data access");
        Intent intent = new Intent("com.facebook.login.LOGIN")
                .putExtra("reauthorize", true)
                .putExtra("user_id", current != null ? current.getUserId() : null);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Only the current access token is cleared here; the Facebook SDK's logOut also clears the
     * current Profile and authentication token.
     */
    public void logOut() {
        Log.i(TAG, "log out");
        AccessToken.setCurrentAccessToken(null);
    }
}
