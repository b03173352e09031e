/*
 * Computes a SHA-1 digest of a whole byte array through the standard MessageDigest API;
 * Digest_ausgabe walks a digest byte by byte as unsigned values.
 */
package com.solvalor.CodeMeter.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestSHA1 {
    public static byte[] calculateDigest(byte[] input) throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException when the runtime has no SHA-1 provider.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(input);

        return md.digest();
    }

    public void Digest_ausgabe(byte[] digest_bytes) {
        byte[] digest_hex = new byte[digest_bytes.length];
        for (int i = 0; i < digest_bytes.length; i++) {
            digest_hex[i] = digest_bytes[i];
            int digest_int = digest_hex[i] & 0xff;
            Integer.toHexString(digest_int);
        }
    }
}
