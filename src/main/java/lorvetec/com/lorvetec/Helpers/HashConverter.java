package lorvetec.com.lorvetec.Helpers;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lorvetec.com.lorvetec.Config.SwaiveConfig;

/**
 * Signs and hashes what the app sends to the cloud: an HMAC-SHA1 of the text under the app's key,
 * as lower-case hex.
 */
public class HashConverter {

    private static final String ALGORITHM = "HmacSHA1";

    public static String hashMac(String text) throws SignatureException {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(SwaiveConfig.getHashKey().getBytes("UTF-8"), ALGORITHM));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                // Each byte becomes two hex digits, negative bytes included; -1 gives "ff". The
                // 20-byte SHA-1 result becomes 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or encoding, is rethrown as a
            // SignatureException.
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }
}
