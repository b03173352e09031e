package com.solvalor.CodeMeter.cmd;

import static com.solvalor.CodeMeter.cmd.RemainingCommandsTest.assertRefused;
import static com.solvalor.CodeMeter.cmd.RemainingCommandsTest.assertRejected;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.RuntimeStandIn;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The crypt jobs: the direct AES-CBC-CTS modes of CmCrypt2 run here, every other mode needs the
 * container and ends in the stand-in runtime's refusal.
 */
class CryptCommandsTest {

	@RegisterExtension
	static final RuntimeStandIn runtime = new RuntimeStandIn();

	/** Handle 0 and an empty base crypt: modes 10/11 use directAesKey as key and initKey as IV. */
	@Test
	void crypt2DirectModesRunLocally() throws Exception {
		CodeMeter.CMCRYPT2 crypt2 = new CodeMeter.CMCRYPT2();
		Arrays.fill(crypt2.directAesKey, (byte) 0x5A);
		Arrays.fill(crypt2.initKey, (byte) 0x0F);
		byte[] plain = "not a multiple of the AES block".getBytes(StandardCharsets.US_ASCII);
		byte[] buf = new byte[plain.length + 2];
		System.arraycopy(plain, 0, buf, 1, plain.length);

		assertEquals(plain.length, CmCrypt2.cmCryptReal2(0, 10, crypt2, buf, 1, plain.length));
		byte[] encrypted = Arrays.copyOfRange(buf, 1, plain.length + 1);
		assertFalse(Arrays.equals(plain, encrypted));
		Cipher cts = Cipher.getInstance("AES/CTS/NoPadding");
		cts.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(crypt2.directAesKey, "AES"),
				new IvParameterSpec(crypt2.initKey));
		assertArrayEquals(cts.doFinal(plain), encrypted);

		assertEquals(plain.length, CmCrypt2.cmCryptReal2(0, 11, crypt2, buf, 1, plain.length));
		assertArrayEquals(plain, Arrays.copyOfRange(buf, 1, plain.length + 1));
	}

	@Test
	void crypt2WithBaseCryptOnHandle0Gives105() {
		CodeMeter.CMCRYPT2 crypt2 = new CodeMeter.CMCRYPT2();
		crypt2.cmBaseCrypt.featureCode = 1;
		byte[] data = new byte[16];
		assertRejected(() -> CmCrypt2.cmCryptReal2(0, 10, crypt2, data, 0, 16));
		assertArrayEquals(new byte[16], data);
	}

	@Test
	void containerCryptsAreRefused() {
		assertRefused(() -> CodeMeter.cmCrypt(0, 0, new CodeMeter.CMCRYPT(), new byte[16]));
		// an indirect mode first has the container crypt the init key
		assertRefused(() -> CodeMeter.cmCrypt(0, 8, new CodeMeter.CMCRYPT(), new byte[32]));
		assertRefused(() -> CmCryptSim.cmCryptSim(0, 0, new CodeMeter.CMCRYPTSIM(), new byte[16], 0, 16));
		assertRefused(() -> CmCryptSim2.cmCryptSim2(0, 0, new CodeMeter.CMCRYPTSIM2(), new byte[16], 0, 16));
		// an IV mode first has the container crypt the block at the offset
		assertRefused(() -> CmCryptSim.cmCryptSim(0, 0x104, new CodeMeter.CMCRYPTSIM(), new byte[52], 20, 32));
		assertRefused(() -> CmCryptSim2.cmCryptSim2(0, 0x104, new CodeMeter.CMCRYPTSIM2(), new byte[52], 20, 32));
		// mode 0 is no direct mode, so handle 0 goes on to the container
		assertRefused(() -> CmCrypt2.cmCryptReal2(0, 0, new CodeMeter.CMCRYPT2(), new byte[16], 0, 16));
	}

	/** The block modes need a whole block before anything is sent. */
	@Test
	void indirectModeNeedsAFullBlock() {
		assertRejected(() -> CodeMeter.cmCrypt(0, 8, new CodeMeter.CMCRYPT(), new byte[15]));
	}
}
