package com.solvalor.CodeMeter.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class SymmetricEncryptionTest {
    /**
     * RFC 3962 Appendix B, 31-byte case: AES-128, zero IV, CBC-CTS with the last two blocks
     * swapped (CS3). The data sits at offset 1 to check the offset parameter.
     */
    @Test
    void aesCbcCtsKnownAnswerAndShortInput() {
        byte[] plain = "I would like the General Gau's ".getBytes(StandardCharsets.US_ASCII);
        byte[] buf = new byte[33];
        System.arraycopy(plain, 0, buf, 1, 31);
        SymmetricEncryption crypt = new SymmetricEncryption();
        crypt.setEncryptKey("chicken teriyaki".getBytes(StandardCharsets.US_ASCII));

        assertTrue(crypt.encryptAesCbcCts(buf, 1, 31L));
        assertArrayEquals(HexFormat.of().parseHex(
                "fc00783e0efdb2c1d445d4c8eff7ed2297687268d6ecccc0c07b25e25ecfe5"), Arrays.copyOfRange(buf, 1, 32));
        assertTrue(buf[0] == 0 && buf[32] == 0);

        assertTrue(crypt.decryptAesCbcCts(buf, 1, 31L));
        assertArrayEquals(plain, Arrays.copyOfRange(buf, 1, 32));

        assertFalse(crypt.encryptAesCbcCts(new byte[15], 0, 15L));
    }
}
