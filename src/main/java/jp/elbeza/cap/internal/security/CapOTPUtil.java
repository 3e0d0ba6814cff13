/*
 * Turns a shared secret and a request time into a six-digit code by applying HMAC-SHA1 to the
 * 30-second step number, so two sides holding the same secret derive the same code for the same
 * txtime.
 */
package jp.elbeza.cap.internal.security;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time codes (RFC 6238: HMAC-SHA1, 30 second steps, 6 digits).
 */
public class CapOTPUtil {
    private static final long TIME_STEP_MSEC = 30 * 1000L;
    private static final int CODE_MODULO = 1000000;

    /**
     * @param txtime the request's time (server time, msec)
     */
    public static String generateOTPCode(String secret, long txtime) throws Exception {
        // ByteBuffer writes big-endian, and the division floors: a txtime of 59999 gives step 1,
        // and 60000 gives step 2.
        byte[] counter = ByteBuffer.allocate(8).putLong(txtime / TIME_STEP_MSEC).array();
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
        byte[] hash = mac.doFinal(counter);

        int offset = hash[hash.length - 1] & 0x0f;
        // Masking the first byte with 0x7f clears the sign bit, so binary is never negative.
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        // The result is zero-padded to six digits, so a remainder of 4321 gives "004321".
        return String.format(Locale.US, "%06d", binary % CODE_MODULO);
    }
}
