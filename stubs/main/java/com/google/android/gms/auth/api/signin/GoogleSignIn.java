/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), not the real library: the
 * sign-in screen is not drawn. Its result Intent carries the signed-in account as the extras "id",
 * "idToken" and "email", or a failure as the int extra "status", or nothing when cancelled. The
 * last signed-in account is kept (in memory, for the process) until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount sLastAccount = null;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("status", SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(status));
        }
        sLastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"), data.getStringExtra("email"));
        return Tasks.forResult(sLastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }
}
