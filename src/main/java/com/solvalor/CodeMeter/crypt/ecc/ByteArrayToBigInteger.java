/*
 * Converts between non-negative BigInteger values and unsigned big-endian byte arrays of a fixed
 * key length; the shared ECC224 instance, used by Ecdsa224, fixes that length at 28 bytes.
 */
package com.solvalor.CodeMeter.crypt.ecc;

import java.math.BigInteger;
import java.util.Arrays;

public class ByteArrayToBigInteger {
    private int eccKeyLen;

    public ByteArrayToBigInteger(int eccKeyLen) {
        this.eccKeyLen = eccKeyLen;
    }

    public byte[] bigIntegerToByteArray(BigInteger bigInt) throws NumberFormatException {
        byte[] data = bigInt.toByteArray();

        // One byte over the key length is allowed because toByteArray adds a sign byte when the
        // top bit is set.
        if (data.length > (eccKeyLen + 1)) throw new NumberFormatException("Size too large");

        // cut added signed byte
        if (data.length == eccKeyLen + 1) {
            if (data[0] != 0) throw new NumberFormatException("Invalid BigInteger sign value");
            data = Arrays.copyOfRange(data, 1, data.length);
        }
        // pad with leading zeros
        else if (data.length < eccKeyLen) {
            byte[] temp = new byte[eccKeyLen];
            // Right-aligns the value: 5 yields one byte, placed at index 27 of 28.
            System.arraycopy(data, 0, temp, eccKeyLen - data.length, data.length);
            data = temp;
        }

        // The final length is checked against the fixed 28 bytes, not eccKeyLen.
        if (data == null || data.length != Ecdsa224.ECC224_KEY_LEN) throw new NumberFormatException("Invalid BigInteger length");
        return data;
    }

    private String toBinaryString(byte[] data) {
        String b = new String();
        for (int i = 0; i < data.length; i++) {
            String s2 = String.format("%8s", Integer.toBinaryString(data[i] & 0xFF)).replace(' ', '0');
            b += " " + s2;
        }
        return b;
    }

    public static BigInteger byteArrayToBigInteger(byte[] data) {
        // Signum 1 reads the bytes as unsigned, so a leading 0xFF stays positive.
        return new BigInteger(1, data);
    }

    public static final ByteArrayToBigInteger ECC224 = new ByteArrayToBigInteger(Ecdsa224.ECC224_KEY_LEN);

}
