package com.solvalor.CodeMeter.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.RuntimeStandIn;
import org.junit.jupiter.api.Test;

/**
 * Direct LAN settings: the server list is used, access needs a firm code and profiling entries
 * are not read.
 */
class DirectLanTest {

	@Test
	void accessWithoutFirmCodeIsRefusedBeforeSending() throws Exception {
		try (RuntimeStandIn runtime = RuntimeStandIn.start().useInThisJvm()) {
			// These system properties stay set for the rest of the JVM, so any later code in it
			// also sees direct LAN mode.
			System.setProperty("CodeMeter.CmLanDirect", "1");
			System.setProperty("CodeMeter.Server1", "127.0.0.1");
			CodeMeter.CMACCESS access = new CodeMeter.CMACCESS();

			assertEquals(0, CodeMeter.cmAccess(0, access));
			assertEquals(200, CodeMeter.cmGetLastErrorCode());

			access.firmCode = 10;
			// With a firm code, the same access reaches the runtime and gets the refusal instead
			// of 200.
			assertEquals(0, CodeMeter.cmAccess(0, access));
			assertEquals(231, CodeMeter.cmGetLastErrorCode());

			assertEquals(null, CmReadProfilingEntry.cmReadProfilingEntry(0, 0, "NetworkPort"));
			assertEquals(115, CodeMeter.cmGetLastErrorCode());
		}
	}
}
