/*
 * Checks how ImportFileType.GetImportFileType types raw import bytes: WBC text files by the Guid
 * line they carry, WBB binary files by the bytes of their Guid entry, and data of neither format
 * as null. The helpers wbc and wbb build the smallest file of each kind, and wbb is also used by
 * CommandsTest. The last test checks that Commands.removeTrailingInvalidByte drops bytes in front
 * of a recognised header.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class ImportFileTypeTest {

	/**
	 * The caller gives the first four GUID groups; the last group is the same for every file built
	 * here.
	 */
	private static ImportFileType wbc(String guid) {
		String text = WibuCtrlFile.WbcMagic + "\nGuid={" + guid + "-0000C06B5161}\n";
		return ImportFileType.GetImportFileType(text.getBytes(StandardCharsets.US_ASCII));
	}

	/** A WBB file with an unrelated entry and then a Guid entry holding guidHex in file order. */
	static byte[] wbb(String guidHex) {
		// The 50 bytes add up as 16 header bytes, the length 50 and two shorts (24), an entry with
		// ID 7 and length 6 holding one zero short (30), then the Guid entry with length 20, which
		// is 4 bytes of ID and length plus 16 GUID bytes (50).
		ByteBuffer b = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
		b.put(HexFormat.of().parseHex("1AFF0100180000005749425542494646")).putInt(50).putShort((short) 2).putShort((short) 0);
		b.putShort((short) 7).putShort((short) 6).putShort((short) 0);
		b.putShort((short) WbbTopicIDList.Guid.toInt()).putShort((short) 20).put(HexFormat.of().parseHex(guidHex));
		return b.array();
	}

	@Test
	void wbcIsTypedByTheFirstKnownGuidText() {
		assertEquals(ImportFileType.CmFirmWBC, wbc("00070000-0000-1100-8005"));
		assertEquals(ImportFileType.WkFirmWBC, wbc("00040001-0000-1100-8002"));
		assertEquals(ImportFileType.CmFASContext, wbc("00020006-0000-1100-8005"));
		assertEquals(ImportFileType.CmFASUpdate, wbc("00020007-0000-1100-8005"));
		assertEquals(ImportFileType.CmActLicenseFile, wbc("00020007-0001-1100-8005"));
		// The file is still a WBC file, so an unmatched GUID gives Unknown and not null.
		assertEquals(ImportFileType.Unknown, wbc("00020006-0001-1100-8005"));
	}

	@Test
	void wbbIsTypedByItsGuidEntryInLittleEndianGuidOrder() {
		// The first three groups are little endian in the file, so 00 00 03 00, 00 00, 01 11 read
		// as the GUID {00030000-0000-1101-8004-0000C06B5161}.
		assertEquals(ImportFileType.CmWebAdmin, ImportFileType.GetImportFileType(wbb("000003000000011180040000C06B5161")));
		assertEquals(ImportFileType.CmActLicenseFile, ImportFileType.GetImportFileType(wbb("010007000000011180050000C06B5161")));
		assertEquals(ImportFileType.CmActFirmItemTemplate, ImportFileType.GetImportFileType(wbb("00000B000000011180050000C06B5161")));
		// the same GUID in text byte order is not recognised
		assertEquals(ImportFileType.Unknown, ImportFileType.GetImportFileType(wbb("000300000000110180040000C06B5161")));
	}

	@Test
	void neitherFormatGivesNull() {
		// Forty zero bytes match neither the WBC magic nor the WBB header.
		assertNull(ImportFileType.GetImportFileType(new byte[40]));
		// the WBC magic alone is shorter than the 28 bytes a file needs
		assertNull(ImportFileType.GetImportFileType(WibuCtrlFile.WbcMagic.getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	void leadingBytesAreDroppedUpToARecognisedHeader() {
		byte[] file = wbb("000003000000011180040000C06B5161");
		byte[] junk = new byte[file.length + 2];
		System.arraycopy(file, 0, junk, 2, file.length);
		// The two zero bytes in front are removed and the rest comes back unchanged.
		assertArrayEquals(file, Commands.removeTrailingInvalidByte(junk));
		// a tail that starts like the WBC magic but is shorter than it is no file
		byte[] tail = new byte[40];
		// The first 10 bytes of the magic are placed at offset 30, so they run up to the end of
		// the 40-byte buffer.
		System.arraycopy(WibuCtrlFile.WbcMagic.getBytes(StandardCharsets.US_ASCII), 0, tail, 30, 10);
		assertNull(Commands.removeTrailingInvalidByte(tail));
		// An empty array also gives null.
		assertNull(Commands.removeTrailingInvalidByte(new byte[0]));
	}
}
