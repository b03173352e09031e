package com.solvalor.CodeMeter.cmd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.RuntimeStandIn;
import com.solvalor.CodeMeter.util.Serialization.SerializationManager;
import java.util.function.LongSupplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The remaining commands against the stand-in runtime, which refuses every request with 231. With
 * no handle to be had from it, handle 0 is used: it is sent as it is.
 */
class RemainingCommandsTest {

	@RegisterExtension
	static final RuntimeStandIn runtime = new RuntimeStandIn();

	/** Runs a job from a clean last error; it must give 0 and leave the runtime's refusal. */
	static void assertRefused(LongSupplier job) {
		assertResult(231, job);
	}

	/** Same for a job that must stop at its own check with 105. */
	static void assertRejected(LongSupplier job) {
		assertResult(105, job);
	}

	private static void assertResult(int error, LongSupplier job) {
		CodeMeter.cmSetLastErrorCode(0);
		assertEquals(0, job.getAsLong());
		assertEquals(error, CodeMeter.cmGetLastErrorCode());
	}

	/** Each structure fixes the mode flCtrl must carry, under the mask of its command. */
	@Test
	void programmingCommandsCheckTheModeThenAreRefused() {
		CodeMeter.CMPROGRAM_DELETE_FIRMITEM deleteFi = new CodeMeter.CMPROGRAM_DELETE_FIRMITEM();
		CodeMeter.CMCREATEITEM createItem = new CodeMeter.CMCREATEITEM();
		CodeMeter.CMCPIO_PRODUCTCODE productCode = new CodeMeter.CMCPIO_PRODUCTCODE();
		CodeMeter.CMENABLING_WRITEDELETE writeDelete = new CodeMeter.CMENABLING_WRITEDELETE();

		// fl & 0x7F must be 2
		assertRejected(() -> CodeMeter.cmProgram(0, 0x81, deleteFi, null) ? 1 : 0);
		assertRefused(() -> CodeMeter.cmProgram(0, 0x182, deleteFi, null) ? 1 : 0);
		assertRejected(() -> CmCreateSequence.cmCreateSequence(0, 0x81, createItem, deleteFi) ? 1 : 0);
		assertRefused(() -> CmCreateSequence.cmCreateSequence(0, 0x182, createItem, deleteFi) ? 1 : 0);
		// fl & 0xF must be 0
		assertRejected(() -> CmCreateProductItemOption.cmCreateProductItemOption(0, 1, productCode) ? 1 : 0);
		assertRefused(() -> CmCreateProductItemOption.cmCreateProductItemOption(0, 0x10, productCode) ? 1 : 0);
		// fl & 7 must be 2
		assertRejected(() -> CmEnablingWriteApplicationKey.cmEnablingWriteApplicationKey(0, 1, writeDelete));
		assertRefused(() -> CmEnablingWriteApplicationKey.cmEnablingWriteApplicationKey(0, 0xA, writeDelete));
	}

	@Test
	void boxContentsNeedBoxInfoForOneBoxThenAreRefused() {
		// all boxes: the box list is asked for first, and that is refused
		CodeMeter.CMBOXENTRY[] entries = new CodeMeter.CMBOXENTRY[2];
		assertRefused(() -> CmGetBoxContents.cmGetBoxContents(0, 0, 10, null, entries));
		assertNull(entries[0]);

		// one box (flag 2): its own request is refused
		assertRejected(() -> CmGetBoxContents.cmGetBoxContents2(0, 2, 10, null, new CodeMeter.CMBOXENTRY2[2]));
		assertRefused(() -> CmGetBoxContents.cmGetBoxContents2(0, 2, 10, new CodeMeter.CMBOXINFO(),
				new CodeMeter.CMBOXENTRY2[2]));
	}

	@Test
	void otherCommandsAreRefused() {
		CodeMeter.CMENABLING_APPCONTEXT context = new CodeMeter.CMENABLING_APPCONTEXT();
		assertRefused(() -> CodeMeter.cmExecuteRemoteUpdate(0, 0, null, null, null));
		assertRefused(() -> new CmGetLicenseInfo(0, new CodeMeter.CMLICENSEINFO[2]).execute());
		assertRefused(() -> new CmGetPublicKey(0, new CodeMeter.CMAUTHENTICATE(), new byte[64]).execute());
		// a null key buffer asks for no key bytes
		assertRefused(() -> new CmGetPublicKey(0, new CodeMeter.CMAUTHENTICATE(), null).execute());
		assertRefused(() -> new CmGetSecureData(0, new CodeMeter.CMSECUREDATA(), new CodeMeter.CMENTRYDATA())
				.execute());
		assertRefused(() -> CodeMeter.cmReserveFirmItem(0, 10, new CodeMeter.CMRESERVEFI()) ? 1 : 0);
		assertRefused(() -> new CmEnablingGetApplicationContext(0, context).execute());
		assertRefused(() -> CodeMeter.cmEnablingGetChallenge(0, context, new byte[16]));
		assertRefused(() -> new CmEnablingSendResponse(0, context, new byte[16]).execute());
		assertRefused(() -> new CmControl(0, 0, new byte[4], new byte[16]).execute());

		// the sizing pass of the two-pass update is refused, so no second pass follows
		CodeMeter.cmSetLastErrorCode(0);
		assertNull(CmExecuteRemoteUpdate.internalCmExecuteRemoteUpdate(0, 0, null, null));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}

	/** The bytes after the return value of a control answer land in the caller's dest array. */
	@Test
	void controlAnswerFillsDest() throws Exception {
		byte[] dest = new byte[4];
		CmControl.CmControlAnswer answer = new CmControl.CmControlAnswer(dest);
		SerializationManager.deserialize(answer.getSerializer(), answer, new byte[] { 4, 0, 0, 0, 1, 2, 3, 4 }, 0);
		assertEquals(4, answer.retValue);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, dest);
	}
}
