package jp.elbeza.cap.internal.security;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the option parameter: the key is the MD5 of the secure key, AES/CBC/PKCS5Padding with
 * a random IV, sent as Base64 of the IV followed by the cipher text.
 */
public class CapAes128CryptUtil {
    private static final String CHARSET = "UTF-8";
    private static final int IV_LENGTH = 16;

    public static String encryptAes(String secureKey, String text) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(secureKey.getBytes(CHARSET));
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(CHARSET));

        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
}
