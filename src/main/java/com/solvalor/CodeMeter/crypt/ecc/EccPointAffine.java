package com.solvalor.CodeMeter.crypt.ecc;

import java.math.BigInteger;

/**
 * A curve point in affine coordinates. The point at infinity is (0, 0), which lies on no curve
 * with b != 0.
 */
public class EccPointAffine {
    public final BigInteger x;
    public final BigInteger y;

    public EccPointAffine(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }
}
