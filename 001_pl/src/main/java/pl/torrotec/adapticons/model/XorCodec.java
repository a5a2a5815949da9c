package pl.torrotec.adapticons.model;

import pl.torrotec.adapticons.utils.IconUtils;

public class XorCodec {

    /**
     * XOR-masks the platform-default bytes of text with the repeating key, then Base64-encodes the
     * result.
     */
    public static String encode(String text) {
        StringBuilder builder = new StringBuilder();

        int[] _key = getKey();
        for (int i = 0; i < _key.length; i++)
            builder.append((char) _key[i]);

        byte[] _txt = text.getBytes();
        int txt_len = _txt.length;
        byte[] _key_ = builder.toString().getBytes();
        int key_len = _key_.length - 1;

        byte[] encrypted = new byte[txt_len];

        for (int i = 0; i < txt_len; i++) {
            // The key bytes cycle with period key_len. With key_len 8, text byte 8 reuses key byte
            // 0.
            encrypted[i] = (byte) (_txt[i] ^ _key_[i % key_len]);
        }
        return new String(IconUtils.encodeBase64(encrypted));
    }

    private static int[] getKey() {
        return new int[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D'};
    }

    /**
     * Inverse of encode. Base64-decodes, then applies the same XOR, since XOR with the same key
     * undoes itself.
     */
    public static String decode(String text) {
        StringBuilder builder = new StringBuilder();

        int[] _key = getKey();
        for (int i = 0; i < _key.length; i++)
            builder.append((char) _key[i]);

        byte[] _txt = IconUtils.decodeBase64(text);
        int txt_len = _txt.length;
        byte[] _key_ = builder.toString().getBytes();
        int key_len = _key_.length - 1;

        byte[] encrypted = new byte[txt_len];

        for (int i = 0; i < txt_len; i++) {
            encrypted[i] = (byte) (_txt[i] ^ _key_[i % key_len]);
        }
        return new String(encrypted);
    }
}
