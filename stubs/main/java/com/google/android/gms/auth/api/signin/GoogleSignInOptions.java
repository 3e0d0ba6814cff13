/* Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin), not the real library. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    final String mIdTokenClientId;
    final String mServerAuthCodeClientId;
    final boolean mRequestEmail;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId, boolean requestEmail) {
        mIdTokenClientId = idTokenClientId;
        mServerAuthCodeClientId = serverAuthCodeClientId;
        mRequestEmail = requestEmail;
    }

    public static final class Builder {
        private String mIdTokenClientId;
        private String mServerAuthCodeClientId;
        private boolean mRequestEmail;

        public Builder(GoogleSignInOptions options) {
            mIdTokenClientId = options.mIdTokenClientId;
            mServerAuthCodeClientId = options.mServerAuthCodeClientId;
            mRequestEmail = options.mRequestEmail;
        }

        /**
         * The id-token and auth-code client ids are kept apart, and each call overwrites; in Play
         * services both share one server client id and a second, different one throws
         * IllegalArgumentException.
         */
        public Builder requestIdToken(String serverClientId) {
            mIdTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mServerAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mIdTokenClientId, mServerAuthCodeClientId, mRequestEmail);
        }
    }
}
