/*
 * Classifies an import file's bytes as one of the enum kinds. GetImportFileType first asks
 * WibuFileType which container the bytes hold. A control file (WBC) is then classified by
 * searching its text for fixed GUID markers. A binary WBB file is classified by walking its
 * descriptor entries to the first GUID entry and comparing that GUID with four known UUIDs.
 * Recognised containers with unmatched content give Unknown, while bytes in neither container give
 * null.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

import com.solvalor.CodeMeter.util.SR_Base;

import java.nio.ByteBuffer;
import java.util.UUID;

public enum ImportFileType {

	Unknown(0), 
	CmFirmWBC(1), 
	WkFirmWBC(2), 
	CmFASContext(3), 
	CmFASUpdate(4), 
	CmWebAdmin(5), 
	WkWebMon(6), 
	CmActLicenseFile(7), 
	CmActFirmItemTemplate(8);

	public static class ImportFileResult {
		public final WibuFileType wibuFileType;
		public final ImportFileType importFileType;

		ImportFileResult(WibuFileType wibuFileType, ImportFileType importFileType) {
			this.wibuFileType = wibuFileType;
			this.importFileType = importFileType;
		}
	}

	private int dwValue; 

	/**
	 * These are compared, in this order, with the GUID entry of a WBB descriptor; the first equal
	 * one picks the result.
	 */
	static UUID pszWebAdmin = WibuGuid.fromString("00030000-0000-1101-8004-0000C06B5161");
	static UUID pszWebMon = WibuGuid.fromString("00080000-0000-1101-8002-0000C06B5161");
	static UUID pszCmAct = WibuGuid.fromString("00070001-0000-1101-8005-0000C06B5161");
	static UUID pszCmActFiTemplate = WibuGuid.fromString("000B0000-0000-1101-8005-0000C06B5161");

	/**
	 * These markers are searched for as plain text in a WBC file, in declaration order, and the
	 * first one found decides the type.
	 */
	private static final String pszCmFirmGuid = "Guid={00070000-0000-1100-8005-0000C06B5161}"; 

	private static final String pszWkFirmGuid = "Guid={00040001-0000-1100-8002-0000C06B5161}"; 

	private static final String pszWibuCmRaC = "Guid={00020006-0000-1100-8005-0000C06B5161}"; 

	private static final String pszWibuCmRaU = "Guid={00020007-0000-1100-8005-0000C06B5161}"; 

	private static final String pszCmActWbc = "Guid={00020007-0001-1100-8005-0000C06B5161}"; 
	ImportFileType(int dwValue) {
		this.dwValue = dwValue;
	}

	/**
	 * Returns null if the buffer holds neither a WBC nor a WBB file.
	 */
	public static ImportFileType GetImportFileType(ByteBuffer buf) 
	{
		ImportFileType dwType = ImportFileType.Unknown;
		// Detection gets a read-only view with its own position, so buf keeps its position for the
		// parsers below.
		WibuFileType wibuFileType = WibuFileType.getWibuFileType(buf.asReadOnlyBuffer());

		if (wibuFileType == null)
		{
			// Null, not Unknown, tells callers that no container was detected at all.
			dwType = null;
		}
		else
		{
			if (wibuFileType == WibuFileType.WBC)
			{
				dwType = getWbcFileType(buf);
			}
			else if (wibuFileType == WibuFileType.WBB)
			{
				dwType = getWbbFileType(buf);
			}
		}
		return dwType;
	}

	/**
	 * Reads a uint32 at offset 4 as the start of the descriptor entries and a uint32 at offset 16
	 * as the offset where they end. Each entry is a uint16 topic plus a uint16 length that covers
	 * its own 4-byte header. For example, an entry at 40 with length 20 has 16 content bytes at
	 * 44, and the next entry starts at 60. Any exception, such as reading past the array, gives
	 * Unknown.
	 */
	private static ImportFileType getWbbFileType(ByteBuffer buffer) {
		try {
			// Offsets below are relative to the buffer's current position, and this relative get
			// advances that position.
			byte[] buf = new byte[buffer.remaining()];
			buffer.get(buf);
			int idx = 4;
			int iDesc = (int) SR_Base.getUint32Value(buf, idx);
			idx += 4;

			idx += 8;

			int iDescLen = (int) SR_Base.getUint32Value(buf, idx);
			idx += 4;

			int iNumWbb = SR_Base.getUint16Value(buf, idx);
			idx += 2;

			int dwTopic = WbbTopicIDList.None.toInt();
			int dwLenContent = 0;
			byte[] content;
			int i = iDesc;
			while (i < iDescLen) {
				int entryIdx = i;
				dwTopic = SR_Base.getUint16Value(buf, entryIdx);
				entryIdx += 2;

				dwLenContent = SR_Base.getUint16Value(buf, entryIdx);
				entryIdx += 2;

				// A length under 4 cannot cover the entry's own header, and a length of 0 would
				// never advance i, so the walk stops here.
				if (dwLenContent < 4) {
					break;
				}

				if (dwTopic == WbbTopicIDList.Guid.toInt()) {
					content = new byte[dwLenContent - 4];
					System.arraycopy(buf, entryIdx, content, 0, content.length);
					entryIdx += content.length;

					UUID wbbGuid = WibuGuid.fromByteArray(content);
					if (pszWebAdmin.equals(wbbGuid))
						return CmWebAdmin;
					else if (pszWebMon.equals(wbbGuid))
						return WkWebMon;
					else if (pszCmAct.equals(wbbGuid))
						return CmActLicenseFile;
					else if (pszCmActFiTemplate.equals(wbbGuid))
						return CmActFirmItemTemplate;
					// Only the first GUID entry is considered; if it matches none of the known
					// UUIDs, no further entries are read.
					return Unknown;

				}
				// the entry length includes its 4 byte header
				i += dwLenContent;
			}
		} catch (Exception ex) {
		}
		return Unknown;
	}

	/**
	 * Decodes the remaining bytes with the platform default charset and returns the kind for the
	 * first marker found, checked in field order.
	 */
	private static ImportFileType getWbcFileType(ByteBuffer buf) {
		String str = new String(buf.array(), buf.position(), buf.remaining());
		if (str.indexOf(pszCmFirmGuid) > 0) {
			return CmFirmWBC;
		} else if (str.indexOf(pszWkFirmGuid) > 0) {
			return WkFirmWBC;
		} else if (str.indexOf(pszWibuCmRaC) > 0) {
			return CmFASContext;
		} else if (str.indexOf(pszWibuCmRaU) > 0) {
			return CmFASUpdate;
		} else if (str.indexOf(pszCmActWbc) > 0) {
			return CmActLicenseFile;
		} else {
			return Unknown;
		}
	}

	/**
	 * Wraps the array, so detection and parsing start at index 0.
	 */
	public static ImportFileType GetImportFileType(byte[] buf)
	{
		return GetImportFileType(ByteBuffer.wrap(buf));
	}
}
