package com.solvalor.CodeMeter.crypt.ecc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/**
 * Data made once with openssl on secp224r1: key d, public key d·G, a SHA-256 signature over a
 * message, and the public key of d + 1.
 */
class Ecdsa224Test {
    private static final String KEY_X = "5404e0bf90f707bf6ebe3c3165144441c690249ca9b2674275880abc";
    private static final String KEY_Y = "77b4c3bc84ea4122161b299cf71afea834958b55aea2cec86e6ca4f5";

    /** x (or r) at 0 and y (or s) at 32, 28 bytes each. */
    private static byte[] pair(String first, String second) {
        byte[] out = new byte[64];
        System.arraycopy(HexFormat.of().parseHex(first), 0, out, 0, 28);
        System.arraycopy(HexFormat.of().parseHex(second), 0, out, 32, 28);
        return out;
    }

    @Test
    void verifyEcdsaDigestAcceptsValidAndRejectsChangedDigest() {
        byte[] key = pair(KEY_X, KEY_Y);
        byte[] sig = pair("e18c56b1022e2dacb734c337838efa0992b76ab913de63cef5f932a1",
                "56f282ca529e0b201b1213d8003a40ae211bc6920ebb2ccb78aaee13");
        byte[] digest = HexFormat.of().parseHex("c2ae75a589b649d5ab79c1468cdf1d9e8bd5d38f1c95c01bcfd5d00d7ea573a5");
        Ecdsa224 ecdsa = new Ecdsa224();

        assertTrue(ecdsa.verifyEcdsaDigest(key, digest, sig));
        digest[5] ^= 0x01;
        assertFalse(ecdsa.verifyEcdsaDigest(key, digest, sig));
    }

    @Test
    void generatePublicKeyPlusOneGivesKeyOfNextScalar() {
        byte[] next = pair("3aed8bea4460e6a5dd6a8017e107f7cb61f8faf4d7f3c4e7c07d9c4e",
                "9d0db71eca74da591c51d1705e10aa8f060ab7f26eef11b54ba92a43");

        assertArrayEquals(next, new Ecdsa224().generatePublicKeyPlusN(pair(KEY_X, KEY_Y), 1));
    }
}
