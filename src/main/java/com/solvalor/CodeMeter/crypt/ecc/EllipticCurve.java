package com.solvalor.CodeMeter.crypt.ecc;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Modular helpers shared by the curve classes.
 */
public class EllipticCurve {
    public static BigInteger invMod(BigInteger a, BigInteger m) {
        return a.modInverse(m);
    }

    public static BigInteger multMod(BigInteger a, BigInteger b, BigInteger m) {
        return a.multiply(b).mod(m);
    }

    /**
     * Reads data[off..off+len) as an unsigned big-endian number.
     */
    public static BigInteger getBigInteger(byte[] data, int off, int len) {
        return ByteArrayToBigInteger.byteArrayToBigInteger(Arrays.copyOfRange(data, off, off + len));
    }
}
