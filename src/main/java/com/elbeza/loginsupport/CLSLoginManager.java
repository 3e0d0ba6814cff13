/*
 * Bridges Google, Facebook and LINE sign-in on Android to native code: each login, LINE logout or
 * LINE friendship check ends by calling a native callback, with an empty error code and message on
 * success and a numeric string code plus a message on failure. All state is static and shared, so
 * setup must run first to turn providers on and build the Google and Facebook clients, and
 * setLINEChannelID must follow before any LINE call works. Flows that open a login screen finish
 * later: the host activity has to pass its results to onActivityResult, which routes them by
 * request code to LINE or Google handling, while Facebook results reach the callback registered in
 * setup. Google email addresses reach native code only as an MD5 hex digest.
 */
package com.elbeza.loginsupport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineFriendshipStatus;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class CLSLoginManager {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the host
     * activity must not use these values for its own requests.
     */
    public static final int REQUEST_CODE_GOOGLE = 9001;
    public static final int REQUEST_CODE_LINE = 9101;
    /**
     * Activity from the most recent setup call; used for resources, login intents and
     * startActivityForResult, and null until setup runs.
     */
    private static Activity _activity;
    private static CallbackManager _fbCallbackManager;
    private static GoogleSignInClient _googleSignInClient;
    /**
     * Provider switches are only ever set to true by setup; nothing here sets them back, so a
     * later setup call with a shorter list keeps earlier providers enabled.
     */
    private static boolean _isFacebookEnabled;
    private static boolean _isGoogleEnabled;
    private static boolean _isKakaoEnabled;
    private static boolean _isLINEEnabled;
    /**
     * Built by setLINEChannelID; every LINE method except onActivityResult requires it to be
     * non-null.
     */
    private static LineApiClient _lineApiClient;
    private static String _lineChannelID;

    /**
     * Results reach native code through these callbacks rather than return values; error code and
     * message are both empty on success, and id, token and hash are empty on failure.
     */
    private static native void nativeFinishCheckFriendShipLINE(boolean isFriend);

    private static native void nativeFinishLoginGoogle(String errCode, String errMsg, String id, String accessToken, String emailAddressHash);

    private static native void nativeFinishLoginWithIDAndToken(String errCode, String errMsg, String id, String accessToken);

    private static native void nativeFinishLogoutToLINE(boolean isSuccess);

    /**
     * Must be called from the host activity's onActivityResult. Facebook's callback manager sees
     * every result regardless of request code, but only the LINE and Google codes make this return
     * true, telling the caller the result was consumed.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_isFacebookEnabled) {
            try {
                _fbCallbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A request code is only handled for a provider that setup enabled; otherwise the result
        // falls through to false.
        if (_isLINEEnabled && requestCode == REQUEST_CODE_LINE) {
            // Any result code other than RESULT_OK is reported as a cancelled login.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    // For example, a successful result reports empty error fields with the LINE
                    // user id and access token string; a failed one reports the SDK response
                    // code's name and error message with empty id and token.
                    if (result.isSuccess()) {
                        nativeFinishLoginWithIDAndToken("", "", result.getLineProfile().getUserId(), result.getLineCredential().getAccessToken().getTokenString());
                    } else {
                        nativeFinishLoginWithIDAndToken(result.getResponseCode().toString(), result.getErrorData().getMessage(), "", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the returned intent is reported as "30002" with
                    // the exception text.
                    nativeFinishLoginWithIDAndToken("30002", e.toString(), "", "");
                }
            } else {
                nativeFinishLoginWithIDAndToken("30003", "LINE_CANCELED", "", "");
            }
            return true;
        } else if (_isGoogleEnabled && requestCode == REQUEST_CODE_GOOGLE) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult rethrows a sign-in failure as ApiException; status 12501 is
                    // reported through the generic callback as "20003", and any other status falls
                    // back to finishAuth(null), which reports "20004".
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    finishAuth(account);
                } catch (ApiException e) {
                    if (e.getStatusCode() == 12501) {
                        nativeFinishLoginWithIDAndToken("20003", e.toString(), "", "");
                    } else {
                        finishAuth(null);
                    }
                }
            } catch (Exception e) {
                // Also catches failures from finishAuth itself, such as a null email reaching
                // MD5Hash, so the caller still gets a "20004" callback.
                e.printStackTrace();
                finishAuth(null);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Can be called more than once; each Google or Facebook client is created only on the first
     * call that enables it, and a call with an empty list only replaces the stored activity.
     */
    public static void setup(Activity activity, List<CLSLoginParameter.LoginType> list) {
        _activity = activity;
        if (list.contains(CLSLoginParameter.LoginType.GOOGLE)) {
            _isGoogleEnabled = true;
            if (_googleSignInClient == null) {
                try {
                    // The client id comes from a string resource looked up by name; if it is
                    // absent, getIdentifier yields 0, getString throws, and the client stays null
                    // while the Google flag stays true, so loginToGoogle then reports "20001".
                    int resId = _activity.getResources().getIdentifier("google_oauth2_clientid", "string", _activity.getPackageName());
                    // The same client id string is used for both the ID token and the server auth
                    // code requests, and the email is requested so finishAuth can hash it.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(_activity.getString(resId)).requestServerAuthCode(_activity.getString(resId)).requestEmail().build();
                    _googleSignInClient = GoogleSignIn.getClient(_activity, gso);
                } catch (Exception e) {
                    e.printStackTrace();
                    _googleSignInClient = null;
                }
            }
        }
        if (list.contains(CLSLoginParameter.LoginType.LINE)) {
            _isLINEEnabled = true;
        }
        if (list.contains(CLSLoginParameter.LoginType.FACEBOOK)) {
            _isFacebookEnabled = true;
            if (_fbCallbackManager == null) {
                try {
                    _fbCallbackManager = CallbackManager.Factory.create();
                    // Registered once on the shared LoginManager, so every Facebook login started
                    // by loginToFacebook reports through this callback, provided onActivityResult
                    // forwards results to _fbCallbackManager.
                    LoginManager.getInstance().registerCallback(_fbCallbackManager, new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            CLSLoginManager.nativeFinishLoginWithIDAndToken("", "", loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
                        }

                        @Override
                        public void onCancel() {
                            CLSLoginManager.nativeFinishLoginWithIDAndToken("10003", "FACEBOOK_CANCELED", "", "");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                            CLSLoginManager.nativeFinishLoginWithIDAndToken("10002", exception.toString(), "", "");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    _fbCallbackManager = null;
                }
            }
        }
        // Only the flag is recorded for this type; no client is created here.
        if (list.contains(CLSLoginParameter.LoginType.KAKAO)) {
            _isKakaoEnabled = true;
        }
    }

    /**
     * Needs a prior setup with LINE enabled, since it checks the flag and uses _activity as the
     * context; a failing build leaves the client null, which makes later LINE calls take their
     * not-enabled branch.
     */
    public static void setLINEChannelID(String channelID) {
        if (_isLINEEnabled) {
            try {
                _lineChannelID = channelID;
                _lineApiClient = new LineApiClientBuilder(_activity, channelID).apiBaseUri(Uri.parse("https://api.line.me/")).build();
            } catch (Exception e) {
                e.printStackTrace();
                _lineApiClient = null;
            }
        } else {
            Log.d("ElbezaLoginSupport", "LINE IS NOT ENABLED.");
        }
    }

    /**
     * Authorization is tested by fetching the profile with the stored token, a blocking network
     * request, so a revoked or expired token and a network failure all read as not authorized.
     */
    public static boolean isAuthorizedLINE() {
        LineApiClient lineApiClient;
        if (_isLINEEnabled && (lineApiClient = _lineApiClient) != null) {
            try {
                LineApiResponse<LineProfile> response = lineApiClient.getProfile();
                return response.isSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.d("ElbezaLoginSupport", "LINE IS NOT ENABLED.");
        return false;
    }

    /**
     * With forceReauthentication false and a working stored token, no screen opens and the result
     * is reported immediately; otherwise the login screen starts and the outcome arrives later in
     * onActivityResult under REQUEST_CODE_LINE.
     */
    public static void loginToLINE(boolean forceReauthentication) {
        if (_isLINEEnabled && _lineApiClient != null) {
            if (forceReauthentication || !isAuthorizedLINE()) {
                try {
                    _activity.startActivityForResult(LineLoginApi.getLoginIntent(_activity.getApplicationContext(), _lineChannelID, new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).botPrompt(LineAuthenticationParams.BotPrompt.normal).build()), REQUEST_CODE_LINE);
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeFinishLoginWithIDAndToken("30000", e.toString(), "", "");
                }
            } else {
                // When already authorized, the stored token is reported without opening the login
                // screen.
                try {
                    // Profile and current token are fetched again here; any exception while
                    // reading them is reported as "30000".
                    nativeFinishLoginWithIDAndToken("", "", _lineApiClient.getProfile().getResponseData().getUserId(), _lineApiClient.getCurrentAccessToken().getResponseData().getTokenString());
                } catch (Exception e) {
                    e.printStackTrace();
                    nativeFinishLoginWithIDAndToken("30000", e.toString(), "", "");
                }
            }
        } else {
            Log.d("ElbezaLoginSupport", "LINE IS NOT ENABLED.");
            nativeFinishLoginWithIDAndToken("30001", "LINE_NOT_ENABLED", "", "");
        }
    }

    /**
     * Reports true only when the SDK's logout call succeeds; LINE off, no client, or an exception
     * all report false.
     */
    public static void logoutToLINE() {
        LineApiClient lineApiClient;
        if (_isLINEEnabled && (lineApiClient = _lineApiClient) != null) {
            try {
                nativeFinishLogoutToLINE(lineApiClient.logout().isSuccess());
            } catch (Exception e) {
                e.printStackTrace();
                nativeFinishLogoutToLINE(false);
            }
        } else {
            Log.d("ElbezaLoginSupport", "LINE IS NOT ENABLED.");
            nativeFinishLogoutToLINE(false);
        }
    }

    public static void checkFriendShipStatusLINE() {
        LineApiClient lineApiClient;
        if (_isLINEEnabled && (lineApiClient = _lineApiClient) != null) {
            try {
                LineApiResponse<LineFriendshipStatus> response = lineApiClient.getFriendshipStatus();
                // The callback receives a single boolean, so a failed request and a user who is
                // not a friend both arrive as false.
                nativeFinishCheckFriendShipLINE(response.isSuccess() && response.getResponseData().isFriend());
            } catch (Exception e) {
                e.printStackTrace();
                nativeFinishCheckFriendShipLINE(false);
            }
        } else {
            Log.d("ElbezaLoginSupport", "LINE IS NOT ENABLED.");
            nativeFinishCheckFriendShipLINE(false);
        }
    }

    public static boolean isAuthorizedGoogle() {
        if (_isGoogleEnabled) {
            try {
                // Checks only for a cached account on the device without a network request, so it
                // can be true while tokens need refreshing; loginToGoogle handles that with
                // silentSignIn.
                return GoogleSignIn.getLastSignedInAccount(_activity) != null;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.d("ElbezaLoginSupport", "GOOGLE IS NOT ENABLED.");
            return false;
        }
    }

    /**
     * Null stands for any failed sign-in and becomes "20004"; on success the email is passed only
     * as its MD5 hex digest, and a null email throws from MD5Hash before any callback is made.
     */
    private static void finishAuth(GoogleSignInAccount account) {
        if (account != null) {
            nativeFinishLoginGoogle("", "", account.getId(), account.getIdToken(), MD5Hash.create(account.getEmail()));
            return;
        }
        nativeFinishLoginGoogle("20004", "GOOGLE_NOT_SUPPORT", "", "", "");
    }

    public static void loginToGoogle() {
        if (_isGoogleEnabled && _googleSignInClient != null) {
            try {
                // A cached account is refreshed through silentSignIn with no UI and reported from
                // the listener; without one the sign-in screen opens and onActivityResult finishes
                // the flow.
                if (isAuthorizedGoogle()) {
                    _googleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {

                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            try {
                                CLSLoginManager.finishAuth(task.getResult(ApiException.class));
                            } catch (ApiException e) {
                                int statusCode = e.getStatusCode();
                                String statusText = e.getMessage();
                                Log.w("ElbezaLoginSupport", "Google sign in failed at silientSignIn", e);
                                CLSLoginManager.nativeFinishLoginGoogle(Integer.toString(statusCode), statusText, "", "", "");
                            }
                        }
                    });
                } else {
                    _activity.startActivityForResult(_googleSignInClient.getSignInIntent(), REQUEST_CODE_GOOGLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                finishAuth(null);
            }
        } else {
            Log.d("ElbezaLoginSupport", "GOOGLE IS NOT ENABLED.");
            // This case, also reached when setup failed to build the client, reports through the
            // generic callback rather than nativeFinishLoginGoogle.
            nativeFinishLoginWithIDAndToken("20001", "GOOGLE_NOT_ENABLED", "", "");
        }
    }

    /**
     * Sign-out is started without waiting for its Task and no native callback is made, so callers
     * cannot learn whether it finished.
     */
    public static void logoutToGoogle() {
        if (_isGoogleEnabled) {
            GoogleSignInClient googleSignInClient = _googleSignInClient;
            if (googleSignInClient != null) {
                try {
                    googleSignInClient.signOut();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                return;
            }
        }
        Log.d("ElbezaLoginSupport", "GOOGLE IS NOT ENABLED.");
    }

    /**
     * A valid cached token is reported at once; otherwise a login starts and its result arrives
     * through the callback registered in setup.
     */
    public static void loginToFacebook() {
        if (_isFacebookEnabled) {
            try {
                if (isAuthorizedFacebook()) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    nativeFinishLoginWithIDAndToken("", "", accessToken.getUserId(), accessToken.getToken());
                } else {
                    AccessToken accessToken2 = AccessToken.getCurrentAccessToken();
                    // Since isAuthorizedFacebook was false, the token is normally either null,
                    // leading to a fresh login with the public_profile permission, or expired,
                    // leading to reauthorizeDataAccess.
                    if (accessToken2 == null || !accessToken2.isExpired()) {
                        LoginManager.getInstance().logInWithReadPermissions(_activity, Arrays.asList("public_profile"));
                    } else {
                        LoginManager.getInstance().reauthorizeDataAccess(_activity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                nativeFinishLoginWithIDAndToken("10000", e.toString(), "", "");
            }
        } else {
            Log.d("ElbezaLoginSupport", "FACEBOOK IS NOT ENABLED.");
            nativeFinishLoginWithIDAndToken("10001", "FACEBOOK_NOT_ENABLED", "", "");
        }
    }

    /**
     * No native callback is made for Facebook logout.
     */
    public static void logoutToFacebook() {
        if (_isFacebookEnabled) {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("ElbezaLoginSupport", "FACEBOOK IS NOT ENABLED.");
        }
    }

    public static boolean isAuthorizedFacebook() {
        if (_isFacebookEnabled) {
            try {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                return accessToken != null && !accessToken.isExpired();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.d("ElbezaLoginSupport", "FACEBOOK IS NOT ENABLED.");
            return false;
        }
    }

    private static class MD5Hash {
        public static String create(String hashString) {
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the same
            // address hashes the same way across devices.
            byte[] dataBytes = hashString.getBytes();
            try {
                byte[] mdbytes = MessageDigest.getInstance("MD5").digest(dataBytes);
                // BigInteger drops leading zero digits, so %032x pads back to the full 32 hex
                // digits of a 16-byte digest; a digest beginning with byte 0x0a, for instance,
                // would otherwise print only 31 digits.
                return String.format("%032x", new BigInteger(1, mdbytes));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
