/*
 * Converts between bytes and Base64 text in the alphabet that uses + and /. A static table, built
 * once, maps each character code to its 6-bit value, or to -1 for characters that decode skips.
 * encode packs three-byte groups into four characters and can insert CRLF every 76 characters.
 * encodeToString wraps encode for AesCipher's key derivation.
 */
package ir.ralrania.app.crypto;

import java.util.Arrays;

public class Base64Codec {
    private static final char[] ALPHABET = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};
    /**
     * Indexed by character codes 0 to 255: letters, digits, + and / map to 0 to 63, '=' maps to 0
     * so it decodes as zero bits, and every other code maps to -1.
     */
    private static final int[] DECODE_TABLE = new int[256];

    static {
        Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        DECODE_TABLE[61] = 0;
    }

    /**
     * Returns an empty array for null or empty input, and null when the count of alphabet
     * characters and '=' is not a multiple of four; other characters, such as line breaks, are
     * skipped.
     */
    public static final byte[] decode(String s) {
        int length = s != null ? s.length() : 0;
        if (length == 0) {
            return new byte[0];
        }
        int separatorCount = 0;
        for (int index = 0; index < length; index++) {
            if (DECODE_TABLE[s.charAt(index)] < 0) {
                separatorCount++;
            }
        }
        int validLength = length - separatorCount;
        if (validLength % 4 != 0) {
            return null;
        }
        int padding = 0;
        // Counts trailing '=' characters, scanning back from the end; for "QQ==" it finds two, so
        // outLength is (4*6>>3)-2 = 1.
        while (length > 1) {
            length--;
            if (DECODE_TABLE[s.charAt(length)] > 0) {
                break;
            }
            if (s.charAt(length) == '=') {
                padding++;
            }
        }
        int outLength = ((validLength * 6) >> 3) - padding;
        byte[] out = new byte[outLength];
        int source = 0;
        int next;
        for (int dest = 0; dest < outLength; dest = next) {
            int charCount = 0;
            int bits = 0;
            while (charCount < 4) {
                int value = DECODE_TABLE[s.charAt(source++)];
                if (value >= 0) {
                    // The four 6-bit values fill bits 23 down to 0 of one 24-bit group, which
                    // yields up to three bytes, high byte first.
                    bits |= value << (18 - charCount * 6);
                } else {
                    // separators do not count towards the group of four
                    charCount--;
                }
                charCount++;
            }
            next = dest + 1;
            out[dest] = (byte) (bits >> 16);
            // The last group writes only as many bytes as outLength still has room for, dropping
            // the bytes that came from padding.
            if (next < outLength) {
                out[next++] = (byte) (bits >> 8);
                if (next < outLength) {
                    out[next++] = (byte) bits;
                }
            }
        }
        return out;
    }

    public static final char[] encode(byte[] bytes, boolean lineSeparators) {
        int length = bytes != null ? bytes.length : 0;
        if (length == 0) {
            return new char[0];
        }
        int evenLength = length / 3 * 3;
        int lastIndex = length - 1;
        // Four characters per started three-byte group: 16 bytes give ((15/3)+1)*4 = 24.
        int charCount = ((lastIndex / 3) + 1) << 2;
        // With separators, each full 76-character line that has text after it adds two characters:
        // 60 bytes give 80 characters plus ((80-1)/76)*2 = 2.
        int totalLength = charCount + (lineSeparators ? ((charCount - 1) / 76) << 1 : 0);
        char[] out = new char[totalLength];
        int source = 0;
        int dest = 0;
        int lineCount = 0;
        while (source < evenLength) {
            // each step advances three bytes and packs the bytes at first, first + 1 and first again
            source++;
            int first = source + 1;
            source = first + 1;
            int high = ((bytes[first] & 0xff) << 16) | ((bytes[source] & 0xff) << 8);
            int bits = (bytes[first] & 0xff) | high;
            out[dest++] = ALPHABET[(bits >>> 18) & 0x3f];
            out[dest++] = ALPHABET[(bits >>> 12) & 0x3f];
            out[dest++] = ALPHABET[(bits >>> 6) & 0x3f];
            out[dest++] = ALPHABET[bits & 0x3f];
            // Nineteen groups of four characters make a 76-character line, and the dest check
            // keeps a break off the very end.
            if (lineSeparators && ++lineCount == 19 && dest < totalLength - 2) {
                out[dest++] = '\r';
                out[dest++] = '\n';
                lineCount = 0;
            }
        }
        int remaining = length - evenLength;
        if (remaining <= 0) {
            return out;
        }
        // One leftover byte gives two characters followed by "==", and two leftover bytes give
        // three characters followed by one '='.
        int bits = ((bytes[evenLength] & 0xff) << 10) | (remaining == 2 ? (bytes[lastIndex] & 0xff) << 2 : 0);
        out[totalLength - 4] = ALPHABET[bits >> 12];
        out[totalLength - 3] = ALPHABET[(bits >>> 6) & 0x3f];
        out[totalLength - 2] = remaining == 2 ? ALPHABET[bits & 0x3f] : '=';
        out[totalLength - 1] = '=';
        return out;
    }

    public static final String encodeToString(byte[] bytes, boolean lineSeparators) {
        return new String(encode(bytes, lineSeparators));
    }
}
