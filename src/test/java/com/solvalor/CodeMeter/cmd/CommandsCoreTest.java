package com.solvalor.CodeMeter.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.RuntimeStandIn;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The commands of the core against the stand-in runtime, which refuses every request with 231.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsCoreTest {

	@RegisterExtension
	static final RuntimeStandIn runtime = new RuntimeStandIn();

	@Test
	void accessIsRefused() {
		CodeMeter.CMACCESS access = new CodeMeter.CMACCESS();
		access.firmCode = 10;
		assertEquals(0, CodeMeter.cmAccess(0, access));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());

		// Resetting here means the next assertion passes only if cmAccess2 itself sets 231.
		CodeMeter.cmSetLastErrorCode(0);
		assertEquals(0, CodeMeter.cmAccess2(0, new CodeMeter.CMACCESS2()));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}

	@Test
	void releaseOfUnknownHandleGives114() {
		assertEquals(0, CodeMeter.cmRelease(0x00010005L));
		assertEquals(114, CodeMeter.cmGetLastErrorCode());
	}

	@Test
	void getServersChecksItsBufferThenIsRefused() {
		// A null buffer gives 105, while an empty one gets through to the runtime and is refused.
		assertEquals(0, CmGetServers.cmGetServers(0, null));
		assertEquals(105, CodeMeter.cmGetLastErrorCode());

		assertEquals(0, CmGetServers.cmGetServers(0, new StringBuffer()));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}

	/**
	 * Order(1) makes this the first test to run; the unordered tests follow it.
	 */
	@Test
	@Order(1)
	void systemInfoAsFirstCallIsRefused() {
		assertEquals(false, CodeMeter.cmGetInfo(0, 10, new CodeMeter.CMSYSTEM()));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}

	@Test
	void getInfoWithUnknownFlagSendsNothing() {
		assertEquals(false, CmGetInfo.cmGetInfoSingle(0, 0, new CodeMeter.CMBOXINFO(), 99L));
		assertEquals(105, CodeMeter.cmGetLastErrorCode());
	}

	@Test
	void getBoxesAndProfilingEntryAreRefused() {
		assertEquals(0, CodeMeter.cmGetBoxes(0, 0, new CodeMeter.CMBOXINFO[2]));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());

		CodeMeter.cmSetLastErrorCode(0);
		assertNull(CmReadProfilingEntry.cmReadProfilingEntry(0, 0, "NetworkPort"));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}

	@Test
	void lastErrorTextNamesTheCode() {
		// The expected text ends with the code that was set just before it.
		CodeMeter.cmSetLastErrorCode(231);
		assertEquals("The access was denied, Error 231.", CmGetLastErrorText.cmGetLastErrorText());
	}
}
