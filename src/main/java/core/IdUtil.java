/*
 * Hashes text into a fixed-length hex id.
 */
package core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class IdUtil {
    private IdUtil() {}

    /**
     * Lower-case hex SHA-256 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Hashes with SHA-256, giving 32 bytes and therefore 64 hex characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Prints each byte as unsigned, so -1 becomes "ff", and pads to two digits, so 10
                // becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this is reported as an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }
}
