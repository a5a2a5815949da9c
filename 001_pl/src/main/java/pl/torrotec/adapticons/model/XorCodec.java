/*
 * Turns a string into XOR-scrambled text and back, using a fixed key built from character codes.
 * encode XORs the string's bytes with the key bytes, cycling through the key, and hands the result
 * to IconUtils.encodeBase64. decode applies the same XOR to the bytes from IconUtils.decodeBase64.
 * XOR with the same key byte at the same index cancels out, so decode reverses encode's XOR step.
 */
package pl.torrotec.adapticons.model;

import pl.torrotec.adapticons.utils.IconUtils;

public class XorCodec {

    public static String encode(String text) {
        StringBuilder builder = new StringBuilder();

        int[] keyCodes = getKey();
        for (int i = 0; i < keyCodes.length; i++)
            builder.append((char) keyCodes[i]);

        // getBytes here and new String in decode both use the platform default charset, so
        // encoding and decoding must run with the same charset to round-trip. A null text throws.
        byte[] textBytes = text.getBytes();
        int textLength = textBytes.length;
        byte[] keyBytes = builder.toString().getBytes();
        int keyPeriod = keyBytes.length - 1;

        byte[] encrypted = new byte[textLength];

        for (int i = 0; i < textLength; i++) {
            // The key bytes cycle with period keyPeriod. With keyPeriod 8, text byte 8 reuses key
            // byte 0.
            encrypted[i] = (byte) (textBytes[i] ^ keyBytes[i % keyPeriod]);
        }
        return new String(IconUtils.encodeBase64(encrypted));
    }

    private static int[] getKey() {
        return new int[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D'};
    }

    public static String decode(String text) {
        StringBuilder builder = new StringBuilder();

        int[] keyCodes = getKey();
        for (int i = 0; i < keyCodes.length; i++)
            builder.append((char) keyCodes[i]);

        byte[] textBytes = IconUtils.decodeBase64(text);
        int textLength = textBytes.length;
        byte[] keyBytes = builder.toString().getBytes();
        // Must match encode's period; otherwise byte i would meet a different key byte and the
        // original text would not come back.
        int keyPeriod = keyBytes.length - 1;

        byte[] decrypted = new byte[textLength];

        for (int i = 0; i < textLength; i++) {
            decrypted[i] = (byte) (textBytes[i] ^ keyBytes[i % keyPeriod]);
        }
        return new String(decrypted);
    }
}
