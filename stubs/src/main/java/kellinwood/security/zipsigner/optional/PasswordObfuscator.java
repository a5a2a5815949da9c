// Stand-in for kellinwood zipsigner's PasswordObfuscator, which is not served here. Encodes a
// keystore or key password (XOR with a SHA-256 stream of the keystore path and alias, then Base64)
// so it need not be kept in plain text; decoding gives back the password.
package kellinwood.security.zipsigner.optional;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class PasswordObfuscator {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final PasswordObfuscator INSTANCE = new PasswordObfuscator();

    public static PasswordObfuscator getInstance() {
        return INSTANCE;
    }

    public String encodeKeystorePassword(String keystorePath, String password) {
        return encode(keystorePath, password);
    }

    public String encodeAliasPassword(String keystorePath, String aliasName, String password) {
        return encode(keystorePath + ":" + aliasName, password);
    }

    public char[] decodeKeystorePassword(String keystorePath, String password) {
        return decode(keystorePath, password);
    }

    public char[] decodeAliasPassword(String keystorePath, String aliasName, String password) {
        return decode(keystorePath + ":" + aliasName, password);
    }

    private String encode(String junk, String password) {
        if (password == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(xor(junk, password.getBytes(UTF_8)));
    }

    private char[] decode(String junk, String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(xor(junk, Base64.getDecoder().decode(encoded)), UTF_8).toCharArray();
    }

    private static byte[] xor(String junk, byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] block = digest.digest(junk.getBytes(UTF_8));
            byte[] result = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0 && i % block.length == 0) {
                    block = digest.digest(block);
                }
                result[i] = (byte) (bytes[i] ^ block[i % block.length]);
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
