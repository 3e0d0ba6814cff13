/* Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin), not the real library. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mId;
    private final String mIdToken;
    private final String mEmail;

    /**
     * Values are kept exactly as the result Intent gave them; in Play services getEmail and
     * getIdToken return null unless the options requested them.
     */
    GoogleSignInAccount(String id, String idToken, String email) {
        mId = id;
        mIdToken = idToken;
        mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getEmail() {
        return mEmail;
    }
}
