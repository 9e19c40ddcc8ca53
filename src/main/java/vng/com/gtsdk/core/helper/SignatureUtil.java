/*
 * sign keys an HMAC with the UTF-8 bytes of the key, digests the data and hex-encodes the 32-byte
 * result. On failure it logs the error and returns an empty string.
 */
package vng.com.gtsdk.core.helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures: HMAC-SHA256 of the data under the key, as lower-case hex.
 */
public class SignatureUtil {
    public static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff makes negative bytes print as two hex digits, so byte -1
                // becomes "ff" and the whole result is 64 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception ex) {
            Utils.throwException(ex);
            return "";
        }
    }
}
