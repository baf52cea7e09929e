/*
 * Encrypts and decrypts UTF-8 strings with AES in CTR mode, carrying the ciphertext as Base64
 * text. loadKey and loadDefaultKey each pass a different built-in string to deriveKey and store
 * the result through setKey in the shared secretKey field. decrypt, decryptKey and
 * decryptWithDefaultKey load their key first, while encrypt uses whichever key was stored last.
 * Each call re-initialises the one Cipher with the same IV, and failures are rethrown as a plain
 * Exception holding the original exception's toString text.
 */
package ir.ralrania.app.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    String encryptedKey = "D1tDOi7w4F5AITlrPxWt2IYFlUI=\n";
    String  encryptedKeyAlt =   "D1tDOmfl4BlJLT9lNhi/wsFCjh/w/wtm2b6b\n";
    String keySuffix = "3D";
    private Cipher cipher;
    private SecretKey secretKey;
    private IvParameterSpec iv;

    public AesCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // In CTR mode with NoPadding the ciphertext is exactly as long as the plaintext.
        cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // The IV is built once from a 16-character string, matching AES's 16-byte block, and every
        // init reuses it.
        iv = new IvParameterSpec("fedcba9876543210".getBytes());
    }

    /**
     * Joins fixed text around keydata, hashes its UTF-8 bytes with SHA-1 and keeps the first 16 of
     * the 20 digest bytes, the size of an AES-128 key, then returns them as Base64 text without
     * line breaks.
     */
    public static String deriveKey(String keydata) throws Exception {
        String key = "HANDY_APPS" + keydata + "secure locker";

        try {
            byte digest1[] = key.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte keyBytes[] = ArrayUtils.copyOf(digest.digest(digest1), 16);
            final String s = Base64Codec.encodeToString(keyBytes, false);
            return s;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new Exception(e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new Exception(e.toString());
        }
    }


    public String decryptKey() throws Exception {
        loadKey();
        if (encryptedKeyAlt == null || encryptedKeyAlt.length() == 0) {
            throw new Exception("he");
        }
        loadKey();
        byte[] encBytes = Base64.decode(encryptedKeyAlt, Base64.DEFAULT);
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decBytes = cipher.doFinal(encBytes);
            return new String(decBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.toString());
        }
    }

    /**
     * The decoded bytes are not checked here, so a key of the wrong length is rejected only when
     * cipher.init runs.
     */
    public void setKey(String key) {
        secretKey = new SecretKeySpec(Base64Codec.decode(key), "AES/CTR/NoPadding");
    }

    /**
     * keySuffix is appended twice, so changing it changes the derived key, and earlier ciphertext
     * no longer decrypts.
     */
    public void loadKey() throws Exception {
        String keydata = "595568534D474E4954545A4D" + "65546C7657566378636C70586547686A" + "4D6D74315956684A6467" + keySuffix + keySuffix;
        String keydata2 = deriveKey(keydata);
        setKey(keydata2);
    }

    /**
     * Null or empty input throws before any cipher work, and no key is loaded here.
     */
    public String encrypt(String data) throws Exception {
        if (data == null || data.length() == 0) {
            throw new Exception("s");
        }
        try {
            byte[] dataBytes = data.getBytes("UTF-8");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encBytes = cipher.doFinal(dataBytes);
            return Base64.encodeToString(encBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.toString());
        }
    }

    public void loadDefaultKey() throws Exception {
        String keydata = "a0687efd837704e2503ab133634f12a6";
        String derivedKeyString = deriveKey(keydata);
        setKey(derivedKeyString);
    }

    /**
     * Reloads the key from loadKey on every call, replacing any key set earlier.
     */
    public String decrypt(String encData) throws Exception {
        loadKey();
        if (encData == null || encData.length() == 0) {
            throw new Exception("f");
        }
        byte[] encBytes = Base64.decode(encData, Base64.DEFAULT);
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decBytes = cipher.doFinal(encBytes);
            return new String(decBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.toString());
        }
    }

    /**
     * Leaves the default key stored, so a later encrypt uses it.
     */
    public String decryptWithDefaultKey(String encData) throws Exception {
        loadDefaultKey();
        if (encData == null || encData.length() == 0) {
            throw new Exception("he");
        }
        byte[] encBytes = Base64.decode(encData, Base64.DEFAULT);
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decBytes = cipher.doFinal(encBytes);
            return new String(decBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.toString());
        }
    }

}
