/*
 * Three static constants alias GOOGLE, LINE and FACEBOOK, so callers can pass
 * CLSLoginParameter.google and the like where a LoginType is expected.
 */
package com.elbeza.loginsupport;

/**
 * The login providers that CLSLoginManager.setup can enable.
 */
public class CLSLoginParameter {
    public enum LoginType {
        GOOGLE,
        LINE,
        FACEBOOK,
        KAKAO
    }

    public static final LoginType google = LoginType.GOOGLE;
    public static final LoginType line = LoginType.LINE;
    public static final LoginType facebook = LoginType.FACEBOOK;
}
