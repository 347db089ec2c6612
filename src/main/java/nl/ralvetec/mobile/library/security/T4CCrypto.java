/*
 * Symmetric AES/CBC encryption of strings into Base64 text. The key for each version is derived
 * from a fixed phrase, so the same version always gives the same key, and text written under one
 * version cannot be read under another. The one-argument methods use version 0.
 */
package nl.ralvetec.mobile.library.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the files the T4C apps share under Directories.COMMON_FOLDER. The key is the library's own, so every
 * T4C app on the device reads what another wrote. The version selects the key; text in, Base64 text out.
 */
public final class T4CCrypto {
    private static final String KEY_PHRASE = "nl.ralvetec.mobile.library.T4C";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static T4CCrypto mInstance;

    private T4CCrypto() {
    }

    /**
     * The instance holds no state; the lock only makes sure a single instance is created.
     */
    public static synchronized T4CCrypto getInstance() {
        if (mInstance == null) {
            mInstance = new T4CCrypto();
        }
        return mInstance;
    }

    public String Encrypt(String plain) throws Exception {
        return Encrypt(plain, 0);
    }

    public String Decrypt(String cipherText) throws Exception {
        return Decrypt(cipherText, 0);
    }

    public String Encrypt(String plain, int version) throws Exception {
        // Each call uses a fresh random IV, so encrypting the same text twice gives different
        // output.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(version), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF_8));

        // Output layout: the 16 IV bytes followed by the ciphertext. For example, 5 bytes of UTF-8
        // pad to 16 bytes of ciphertext, which makes 32 bytes and 44 Base64 characters.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public String Decrypt(String cipherText, int version) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first IV_LENGTH bytes are read as the IV and the rest as ciphertext; input shorter
        // than IV_LENGTH bytes makes the doFinal length negative and throws.
        cipher.init(Cipher.DECRYPT_MODE, getKey(version), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF_8);
    }

    private SecretKeySpec getKey(int version) throws Exception {
        // The key is the SHA-256 of the phrase followed by the version in decimal (for example
        // "...T4C1" for version 1), cut to 16 bytes for AES-128.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((KEY_PHRASE + version).getBytes(UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
