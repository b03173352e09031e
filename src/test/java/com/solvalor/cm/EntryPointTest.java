/*
 * Runs the program's main in a new JVM through RuntimeStandIn.runMain and compares the single line
 * it prints, showing whether a setting picks the TCP path or the native library. In these calls,
 * system properties come before "--" and program arguments come after it.
 */
package com.solvalor.cm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalor.CodeMeter.RuntimeStandIn;
import org.junit.jupiter.api.Test;

/**
 * Starts the program as its users do, in a fresh JVM.
 */
class EntryPointTest {

	/**
	 * 231 is the error the runtime returns for every request.
	 */
	private static final String DENIED = "The access was denied, Error 231.";
	private static final String NATIVE_LIBRARY = "-Djava.library.path=target";

	@Test
	void v2StartReachesTheRuntimeOverTcp() throws Exception {
		try (RuntimeStandIn runtime = RuntimeStandIn.start()) {
			// CodeMeter.NetworkPort points the -v2 start at the runtime's port.
			assertEquals(DENIED, RuntimeStandIn.runMain("-DCodeMeter.NetworkPort=" + runtime.port, "--", "-v2"));
		}
	}

	@Test
	void v2StartWithoutRuntimeProcessGives100() throws Exception {
		// No runtime is listening, so the TCP path fails with 100; the option is also accepted as
		// upper-case "-V2".
		assertEquals("A network error occurred, Error 100.", RuntimeStandIn.runMain("--", "-V2"));
	}

	@Test
	void jniForcedWithoutNativeLibraryGives126() throws Exception {
		assertEquals("The required subsystem (i.e. library) is not available, Error 126.",
				RuntimeStandIn.runMain("-DCodeMeter.JavaApiJniForced=1", "--", "-v2"));
	}

	@Test
	void defaultStartReachesTheRuntimeThroughTheNativeLibrary() throws Exception {
		// The native library is found only under target; without that path the default start gives
		// 126.
		assertEquals(DENIED, RuntimeStandIn.runMain(NATIVE_LIBRARY, "--"));
		assertEquals("The required subsystem (i.e. library) is not available, Error 126.",
				RuntimeStandIn.runMain("--"));
	}

	@Test
	void settingsChooseTheNativePath() throws Exception {
		// no runtime process runs, so only the native path can be refused with 231
		assertEquals(DENIED, RuntimeStandIn.runMain(NATIVE_LIBRARY, "-DCodeMeter.JavaApiJniForced=1", "--", "-v2"));
		assertEquals(DENIED, RuntimeStandIn.runMain(NATIVE_LIBRARY, "-DCodeMeter.JavaApiJniAllowed=1", "--", "-v2"));
	}
}
