/*
 * Runs WibuCmRemoteFile in each Profiling mode. In IniFile mode Open and Create take a path, and
 * in the other mode they take the text itself, yet reads and writes must behave the same.
 * SearchSerial moves through the update topics in file order, and every read applies to the topic
 * it found last. A written context must be typed as CmFASContext. Two smaller tests cover
 * ProfilingMemoryString parsing and WindowsIniFile deletion results.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalor.CodeMeter.CodeMeter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WibuCmRemoteFileTest {

	/**
	 * Of the five topics only the first, fourth and fifth match 1 and 1234567; the other two
	 * differ in the serial or in the leading number. CRLF line endings are used throughout.
	 */
	private static final String UPDATE = WibuCtrlFile.WbcMagic + "\r\n"
			+ "Guid={00020007-0000-1100-8005-0000C06B5161}\r\n"
			+ "[1-1234567-10]\r\n"
			+ "Ctrl=1\r\nFirmCode=10\r\nProductCode=13\r\nFeatureCode=2\r\nProductItemReference=65537\r\n"
			+ "FirmUpdateCounter=4294967295\r\nProgrammingSequence=0A0B\r\n"
			+ "[1-12345678-10]\r\nCtrl=9\r\n"
			+ "[3-1234567-10]\r\nCtrl=9\r\n"
			+ "[1-1234567-11]\r\n"
			+ "Ctrl=0\r\nFirmCode=11\r\nProductCode=0\r\nFeatureCode=0\r\nProductItemReference=0\r\n"
			+ "FirmUpdateCounter=5\r\nProgrammingSequence=ff\r\n"
			+ "[1-1234567-12]\r\nCtrl=0\r\n";

	@Test
	void updateTopicsOfTheContainerAreReadInFileOrder(@TempDir Path dir) throws IOException {
		assertEquals(ImportFileType.CmFASUpdate, ImportFileType.GetImportFileType(UPDATE.getBytes(StandardCharsets.US_ASCII)));
		Path ini = Files.writeString(dir.resolve("update.ini"), UPDATE);
		for (Profiling.Mode mode : Profiling.Mode.values()) {
			WibuCmRemoteFile f = new WibuCmRemoteFile(RemoteActivationFileType.Update, mode);
			f.Open(Profiling.Mode.IniFile == mode ? ini.toString() : UPDATE);

			// The first call finds [1-1234567-10]; the next calls go on from there.
			assertTrue(f.SearchSerial(1, 1234567));
			assertEquals(1, f.readCtrl());
			assertEquals(10, f.readFirmCode());
			assertEquals(13, f.readProductCode());
			assertEquals(2, f.readFeatureCode());
			// 65537 is 0x10001.
			assertEquals(0x10001, f.readProductItemReference());
			// 4294967295 is read as 0xFFFFFFFFL, so the counter is taken as an unsigned 32-bit
			// value held in a long.
			assertEquals(0xFFFFFFFFL, f.readFirmUpdateCounter());
			// The hex pairs "0A" and "0B" give the bytes 10 and 11.
			assertArrayEquals(new byte[] { 10, 11 }, f.ReadProgrammingSequence());

			// other serials and masks are skipped
			assertTrue(f.SearchSerial(1, 1234567));
			assertEquals(11, f.readFirmCode());
			assertEquals(5, f.readFirmUpdateCounter());
			// "ff" becomes the signed Java byte -1.
			assertArrayEquals(new byte[] { -1 }, f.ReadProgrammingSequence());

			// a topic without its values: a missing number throws, a missing sequence is empty
			assertTrue(f.SearchSerial(1, 1234567));
			assertThrows(NumberFormatException.class, f::readFirmCode);
			assertEquals(0, f.ReadProgrammingSequence().length);
			// The third match was the last one, so the search now fails.
			assertFalse(f.SearchSerial(1, 1234567));
			f.Close();
		}
		// Reading in IniFile mode must leave the file exactly as written, CRLF included.
		assertEquals(UPDATE, Files.readString(ini));
	}

	@Test
	void writtenContextIsRecognisedAsAContext(@TempDir Path dir) throws IOException {
		Path ini = dir.resolve("context.ini");
		for (Profiling.Mode mode : Profiling.Mode.values()) {
			WibuCmRemoteFile f = new WibuCmRemoteFile(RemoteActivationFileType.Context, mode);
			f.Create(ini.toString(), false);
			f.WriteTopic(1, 1234567, 10);
			f.WriteBoxInfo(new CodeMeter.CMBOXINFO());
			f.WriteHardwareInfo(new CodeMeter.CMHARDWAREINFO());
			f.WriteBinary("SignedList", new byte[40], true);
			f.WriteTopic(1, 1234567, 11);
			f.WriteInteger("FirmCode", 11);
			f.WriteReserveFi(new CodeMeter.CMRESERVEFI());
			f.Close();
			// In the other mode GetBuffer gives the written text, which is encoded as UTF-8 here.
			byte[] text = Profiling.Mode.IniFile == mode ? Files.readAllBytes(ini) : f.GetBuffer().getBytes(StandardCharsets.UTF_8);
			// Only RemoteActivationFileType.Context is set when the file is created, so that alone
			// must give a header typed as CmFASContext.
			assertEquals(ImportFileType.CmFASContext, ImportFileType.GetImportFileType(text));
		}
		// an existing file is replaced only when asked to
		assertThrows(IOException.class, () -> new WibuCmRemoteFile(RemoteActivationFileType.Context, Profiling.Mode.IniFile).Create(ini.toString(), false));
	}

	@Test
	void blankLinesAndLinesWithoutEqualsSignHoldNoKey() {
		ProfilingMemoryString p = new ProfilingMemoryString();
		// A blank line and a "; note" line come before Key.
		p.SetBuffer("[A]\n\n; note\nKey=1\n", 1);
		p.SelectTopic("A");
		assertEquals("1", p.GetString("Key", null));
		assertTrue(p.FindKey("Key"));
		// Only Key is listed, so neither the blank line nor the line without '=' becomes a key.
		assertArrayEquals(new String[] { "Key" }, p.GetKeyNames());
	}

	@Test
	void deletingAMissingKeyOrSectionGivesFalse() {
		WindowsIniFile ini = new WindowsIniFile();
		ini.setKey("S", "k", "v");
		// The section exists but the key does not, and section T was never set; both deletions
		// return false.
		assertFalse(ini.deleteKey("S", "x"));
		assertFalse(ini.deleteSection("T"));
	}
}
