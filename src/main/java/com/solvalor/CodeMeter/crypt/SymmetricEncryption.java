package com.solvalor.CodeMeter.crypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Software crypt with AES-128 and RC4. Every call works in place on data[offset..offset+len) and
 * returns false when the mode cannot process the data (for example a length the mode refuses).
 */
public class SymmetricEncryption {
    private byte[] aesKey;
    /** Zero until set, so a caller that sets only the key runs with a zero IV. */
    private byte[] initVector = new byte[16];
    private byte[] rc4Key;

    public void setEncryptKey(byte[] key) {
        aesKey = key;
    }

    public void setInitVector(byte[] iv) {
        initVector = iv;
    }

    /**
     * Chosen here: h = SHA-256 of k[0..len) (len is 16 or 48). The AES key is h[0..16), the
     * IV is h[16..32) and the RC4 key is all 32 bytes of h.
     * Returns false only when no SHA-256 provider exists.
     */
    public boolean KeyDerivation(byte[] k, long len) {
        byte[] h;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(k, 0, (int) len);
            h = md.digest();
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        aesKey = Arrays.copyOfRange(h, 0, 16);
        initVector = Arrays.copyOfRange(h, 16, 32);
        rc4Key = h;
        return true;
    }

    /** RC4 with the derived key; the key stream starts anew on every call. */
    public boolean encryptRC4(byte[] data, int offset, int len) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (rc4Key[i % rc4Key.length] & 0xFF)) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        for (int n = 0, i = 0, j = 0; n < len; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            data[offset + n] ^= (byte) s[(s[i] + s[j]) & 0xFF];
        }
        return true;
    }

    /** ECB, whole blocks only. */
    public boolean encryptAesEcb(byte[] data, int offset, int len) {
        return aes("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, data, offset, len);
    }

    public boolean decryptAesEcb(byte[] data, int offset, int len) {
        return aes("AES/ECB/NoPadding", Cipher.DECRYPT_MODE, data, offset, len);
    }

    /** CFB-128, any length. */
    public boolean encryptAesCfb(byte[] data, int offset, int len) {
        return aes("AES/CFB/NoPadding", Cipher.ENCRYPT_MODE, data, offset, len);
    }

    public boolean decryptAesCfb(byte[] data, int offset, int len) {
        return aes("AES/CFB/NoPadding", Cipher.DECRYPT_MODE, data, offset, len);
    }

    /**
     * CBC with ciphertext stealing in the CS3 form: the last two blocks are always swapped, and
     * exactly 16 bytes are plain CBC of one block. Under 16 bytes fails.
     */
    public boolean encryptAesCbcCts(byte[] data, int offset, long len) {
        return aes("AES/CTS/NoPadding", Cipher.ENCRYPT_MODE, data, offset, (int) len);
    }

    public boolean decryptAesCbcCts(byte[] data, int offset, long len) {
        return aes("AES/CTS/NoPadding", Cipher.DECRYPT_MODE, data, offset, (int) len);
    }

    /** CBC without padding, whole blocks only. */
    public boolean encryptAesCbc(byte[] data, int offset, long len) {
        return aes("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, data, offset, (int) len);
    }

    private boolean aes(String transformation, int mode, byte[] data, int offset, int len) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
            if (transformation.startsWith("AES/ECB")) cipher.init(mode, key);
            else cipher.init(mode, key, new IvParameterSpec(initVector));
            cipher.doFinal(data, offset, len, data, offset);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
