/*
 * Copies bytes into a new array of newLength, cutting a longer source short or zero-filling the
 * rest after a shorter one.
 */
package ir.ralrania.app.crypto;

public class ArrayUtils {
    public static byte[] copyOf(byte[] original, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }
}
