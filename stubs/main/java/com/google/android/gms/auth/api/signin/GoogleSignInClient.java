/*
 * Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin), not the real
 * library: works on the account GoogleSignIn keeps; what would reach Google is logged under
 * "GoogleSignInClient".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final String TAG = "GoogleSignInClient";
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    /**
     * Returns the kept account at once, whatever the options ask; Play services may contact
     * Google, refresh the id token and complete the task later.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.sLastAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        Log.i(TAG, "silent sign-in of " + account.getId() + " for client " + mOptions.mIdTokenClientId);
        return Tasks.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("idTokenClientId", mOptions.mIdTokenClientId)
                .putExtra("serverAuthCodeClientId", mOptions.mServerAuthCodeClientId)
                .putExtra("requestEmail", mOptions.mRequestEmail);
    }

    public Task<Void> signOut() {
        if (GoogleSignIn.sLastAccount != null) {
            Log.i(TAG, "sign out of " + GoogleSignIn.sLastAccount.getId());
        }
        GoogleSignIn.sLastAccount = null;
        return Tasks.forResult(null);
    }
}
