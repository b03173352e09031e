package com.solvalor.CodeMeter.crypt.ecc;

import java.math.BigInteger;

/**
 * The NIST P-224 curve y^2 = x^3 + ax + b over GF(p), cofactor 1, in affine coordinates.
 */
public class EllipticCurveP224 extends EllipticCurve {
    private static final BigInteger P = BigInteger.ONE.shiftLeft(224).subtract(BigInteger.ONE.shiftLeft(96)).add(BigInteger.ONE);
    private static final BigInteger A = P.subtract(BigInteger.valueOf(3));
    private static final BigInteger B = new BigInteger("b4050a850c04b3abf54132565044b0b7d7bfd8ba270b39432355ffb4", 16);
    private static final BigInteger N = new BigInteger("ffffffffffffffffffffffffffff16a2e0b8f03e13dd29455c5c2a3d", 16);
    private static final EccPointAffine G = new EccPointAffine(
            new BigInteger("b70e0cbd6bb4bf7f321390b94a03c1d356c21122343280d6115c1d21", 16),
            new BigInteger("bd376388b5f723fb4c22dfe6cd4375a05a07476444d5819985007e34", 16));
    private static final EccPointAffine INFINITY = new EccPointAffine(BigInteger.ZERO, BigInteger.ZERO);

    /**
     * True for a finite point with coordinates below p that satisfies the curve equation. With
     * cofactor 1 every such point has order n.
     */
    public boolean validateKey(EccPointAffine q) {
        if (isInfinity(q)) return false;
        if (q.x.signum() < 0 || q.x.compareTo(P) >= 0 || q.y.signum() < 0 || q.y.compareTo(P) >= 0) return false;
        BigInteger right = q.x.pow(3).add(A.multiply(q.x)).add(B).mod(P);
        return multMod(q.y, q.y, P).equals(right);
    }

    public BigInteger getCurveOrder() {
        return N;
    }

    public EccPointAffine getBasePoint() {
        return G;
    }

    public EccPointAffine add(EccPointAffine p1, EccPointAffine p2) {
        if (isInfinity(p1)) return p2;
        if (isInfinity(p2)) return p1;
        BigInteger lambda;
        if (p1.x.equals(p2.x)) {
            // p2 = -p1 (this includes doubling a point with y = 0)
            if (p1.y.add(p2.y).mod(P).signum() == 0) return INFINITY;
            // doubling: (3x^2 + a) / 2y
            lambda = multMod(p1.x.pow(2).multiply(BigInteger.valueOf(3)).add(A), invMod(p1.y.shiftLeft(1), P), P);
        } else {
            lambda = multMod(p2.y.subtract(p1.y), invMod(p2.x.subtract(p1.x), P), P);
        }
        BigInteger x3 = lambda.pow(2).subtract(p1.x).subtract(p2.x).mod(P);
        BigInteger y3 = lambda.multiply(p1.x.subtract(x3)).subtract(p1.y).mod(P);
        return new EccPointAffine(x3, y3);
    }

    /**
     * k·q by double-and-add from the top bit; k of zero gives the point at infinity.
     */
    public EccPointAffine mult(BigInteger k, EccPointAffine q) {
        EccPointAffine r = INFINITY;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = add(r, r);
            if (k.testBit(i)) r = add(r, q);
        }
        return r;
    }

    private static boolean isInfinity(EccPointAffine q) {
        return q.x.signum() == 0 && q.y.signum() == 0;
    }
}
