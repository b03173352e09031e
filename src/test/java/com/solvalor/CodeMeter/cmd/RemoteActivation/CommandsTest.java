package com.solvalor.CodeMeter.cmd.RemoteActivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.CodeMeterAct;
import com.solvalor.CodeMeter.RuntimeStandIn;
import com.solvalor.CodeMeter.util.Converter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote activation jobs against the stand-in runtime, which refuses every request with 231.
 */
class CommandsTest {

	private static final String HW_UPDATE = WibuCtrlFile.WbcMagic + "\n"
			+ "Guid={00020007-0000-1100-8005-0000C06B5161}\n"
			+ "[1-1234567-10]\nCtrl=0\nFirmCode=10\nProgrammingSequence=0A0B\n";

	/** A CmAct licence update in its WBC wrapper: the raw bytes 1..4 obfuscated with TimeStamp. */
	private static final String ACT_UPDATE = WibuCtrlFile.WbcMagic + "\n"
			+ "FileType=2\nGuid={00020007-0001-1100-8005-0000C06B5161}\nVersion=1.0\n"
			+ "\n[Info]\nTimeStamp=777\nSize=4\n"
			+ "\n[Data]\n" + Base64.getEncoder().encodeToString(Converter.obfuscate(new byte[] { 1, 2, 3, 4 }, 777)) + "\n";

	@RegisterExtension
	static final RuntimeStandIn runtime = new RuntimeStandIn();

	@Test
	void remoteContextNeedsFirmCodesThenStatusQueryIsRefused() {
		StringBuffer context = new StringBuffer();
		assertEquals(0, Commands.cmGetRemoteContextBuffer(0, 0, new long[0], context));
		assertEquals(105, CodeMeter.cmGetLastErrorCode());
		assertEquals(0, Commands.cmGetRemoteContext(0, 0, new long[] { 10 }, ""));
		assertEquals(105, CodeMeter.cmGetLastErrorCode());

		assertEquals(0, Commands.cmGetRemoteContextBuffer(0, 0, new long[] { 10 }, context));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
		assertEquals("", context.toString());
	}

	@Test
	void remoteUpdateDispatchesOnTheFileTypeAndEndsInTheRefusal(@TempDir Path dir) throws Exception {
		assertEquals(0, Commands.SetRemoteUpdate("", null, 0, Profiling.Mode.MemoryString, false));
		assertEquals(105, CodeMeter.cmGetLastErrorCode());
		assertEquals(0, Commands.SetRemoteUpdate(dir.resolve("missing.ini").toString(), null, 0, Profiling.Mode.IniFile, false));
		assertEquals(220, CodeMeter.cmGetLastErrorCode());

		// hardware update, read from the file: the box info query is refused
		Path ini = Files.writeString(dir.resolve("update.ini"), HW_UPDATE);
		assertEquals(0, Commands.SetRemoteUpdate(ini.toString(), null, 0, Profiling.Mode.IniFile, false));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
		// CmFirm merge: the box info query is refused
		String cmFirm = WibuCtrlFile.WbcMagic + "\nGuid={00070000-0000-1100-8005-0000C06B5161}\n";
		assertEquals(0, Commands.SetRemoteUpdate(cmFirm, null, 0, Profiling.Mode.MemoryString, false));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
		// CmAct licence and firm item template: their handlers turn the refused version query into 270
		assertEquals(0, Commands.SetRemoteUpdate(ACT_UPDATE, null, 0, Profiling.Mode.MemoryString, false));
		assertEquals(270, CodeMeter.cmGetLastErrorCode());
		byte[] template = ImportFileTypeTest.wbb("00000B000000011180050000C06B5161");
		assertEquals(0, Commands.SetRemoteUpdate("template.wbb", template, 0, Profiling.Mode.MemoryString, false));
		assertEquals(270, CodeMeter.cmGetLastErrorCode());
	}

	@Test
	void cmActLicenseControlUnwrapsWbcFilesAndIsRefused() {
		CodeMeterAct act = new CodeMeterAct();
		CodeMeter.cmSetLastErrorCode(0);
		assertEquals(0, act.cmActLicenseControl(0, 25, new CodeMeterAct.CMACTREQUEST(), new byte[176128]));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());

		// a WBC licence file is unwrapped first, a WBB one is sent as it is
		CodeMeter.cmSetLastErrorCode(0);
		assertFalse(act.cmActLicenseControl(0, 21, ACT_UPDATE.getBytes(StandardCharsets.UTF_8), new CodeMeterAct.CMACTFILEINFO()));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
		CodeMeter.cmSetLastErrorCode(0);
		assertFalse(act.cmActLicenseControl(0, 21, ImportFileTypeTest.wbb("010007000000011180050000C06B5161"), new CodeMeterAct.CMACTFILEINFO()));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
		// data that is no known file still reaches the runtime
		CodeMeter.cmSetLastErrorCode(0);
		assertFalse(act.cmActLicenseControl(0, 21, "no licence file".getBytes(StandardCharsets.UTF_8), new CodeMeterAct.CMACTFILEINFO()));
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}
}
