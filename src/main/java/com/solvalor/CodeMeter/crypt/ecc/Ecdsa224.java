/*
 * Verifies ECDSA signatures on the P-224 curve and derives shifted public keys, with
 * EllipticCurveP224 doing the point arithmetic. Keys and signatures hold one 28-byte value at
 * offset 0 and another at offset 32; verifyEcdsaDigest parses them, then verifySignature rejects
 * bad keys and out-of-range r or s before the point check.
 */
package com.solvalor.CodeMeter.crypt.ecc;

import java.math.BigInteger;

public class Ecdsa224 {
    static final int ECC224_KEY_LEN = 28;
    private EllipticCurveP224 ec = new EllipticCurveP224();

    public boolean verifySignature(EccPointAffine publicKey, BigInteger r, BigInteger s, BigInteger hash) {
        if (!ec.validateKey(publicKey)) return false;
        if (r.signum() != 1 || r.compareTo(ec.getCurveOrder()) > 0) return false;
        if (s.signum() != 1 || s.compareTo(ec.getCurveOrder()) > 0) return false;

        // Computes w = s^-1 mod n, u1 = hash*w and u2 = r*w; the signature holds when the x
        // coordinate of u1*G + u2*Q equals r.
        BigInteger invOrd = EllipticCurve.invMod(s, ec.getCurveOrder());
        BigInteger u1 = EllipticCurve.multMod(hash, invOrd, ec.getCurveOrder());
        BigInteger u2 = EllipticCurve.multMod(r, invOrd, ec.getCurveOrder());
        EccPointAffine pointSum = ec.add(ec.mult(u1, ec.getBasePoint()), ec.mult(u2, publicKey));
        return r.compareTo(pointSum.x) == 0;
    }

    public boolean verifyEcdsaDigest(byte[] sPublicKey, byte[] digest, byte[] sig) {
        // create BigInteger
        BigInteger r = EllipticCurve.getBigInteger(sig, 0, ECC224_KEY_LEN);
        // A signature shorter than 60 bytes leaves fewer than 28 bytes for s.
        BigInteger s = EllipticCurve.getBigInteger(sig, 32, Math.min(sig.length - 32, ECC224_KEY_LEN));
        BigInteger hash = EllipticCurve.getBigInteger(digest, 0, ECC224_KEY_LEN);

        EccPointAffine publicKey = new EccPointAffine(
                EllipticCurve.getBigInteger(sPublicKey, 0, ECC224_KEY_LEN),
                EllipticCurve.getBigInteger(sPublicKey, 32, Math.min(sPublicKey.length - 32, ECC224_KEY_LEN)));

        return verifySignature(publicKey, r, s, hash);
    }

    public byte[] generatePublicKeyPlusN(byte[] sPublicKey, int n) {
        EccPointAffine publicKey = new EccPointAffine(
                EllipticCurve.getBigInteger(sPublicKey, 0, ECC224_KEY_LEN),
                EllipticCurve.getBigInteger(sPublicKey, 32, Math.min(sPublicKey.length - 32, ECC224_KEY_LEN)));
        // Adds the base point n times, giving Q + n*G; n of 0 or less re-encodes Q unchanged.
        for (int i = 0; i < n; i++)
            publicKey = ec.add(publicKey, ec.getBasePoint());

        byte[] x = ByteArrayToBigInteger.ECC224.bigIntegerToByteArray(publicKey.getX());
        byte[] y = ByteArrayToBigInteger.ECC224.bigIntegerToByteArray(publicKey.getY());
        // Output layout: x in bytes 0 to 27, y in bytes 32 to 59, the rest zero.
        byte[] out = new byte[64];
        System.arraycopy(x, 0, out, 0, Math.min(x.length, ECC224_KEY_LEN));
        System.arraycopy(y, 0, out, 32, Math.min(x.length, ECC224_KEY_LEN));

        return out;
    }
}
