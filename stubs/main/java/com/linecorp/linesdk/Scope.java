/* Stand-in for the LINE SDK's login scope (com.linecorp.linesdk), not the real library. */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String mCode;

    private Scope(String code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
