/*
 * decrypt turns Base64 ciphertext back into UTF-8 text using a key derived from the key string.
 * Every failure, including bad Base64, a wrong key or bad padding, returns the FAILED marker
 * instead of throwing.
 */
package vng.com.gtsdk.core.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ext-info cipher: AES (ECB, PKCS5 padding) under the MD5 of the key, over Base64 text.
 */
public class CryptionUtil {
    /**
     * Callers must compare results against this marker, since decrypt never throws.
     */
    public static final String FAILED = "-101";

    public static String decrypt(String key, String data) {
        try {
            // MD5 gives 16 bytes, so the AES key is 128-bit whatever the length of the key string.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return FAILED;
        }
    }
}
