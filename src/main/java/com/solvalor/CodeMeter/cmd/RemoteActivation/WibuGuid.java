package com.solvalor.CodeMeter.cmd.RemoteActivation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * The file GUIDs of the WBC headers and the GUID conversions used by ImportFileType.
 */
class WibuGuid
{
	/** CmAct license request (context), in the 06/07 pattern of the WBC GUIDs. */
	static final UUID WbcCmActRaC = fromString("00020006-0001-1100-8005-0000C06B5161");

	/** CmAct license update; ImportFileType recognises it as CmActLicenseFile. */
	static final UUID WbcCmActRaU = fromString("00020007-0001-1100-8005-0000C06B5161");

	/** Hardware remote activation context; ImportFileType recognises it as CmFASContext. */
	static final UUID WbcCmRaC = fromString("00020006-0000-1100-8005-0000C06B5161");

	/** Hardware remote activation update; ImportFileType recognises it as CmFASUpdate. */
	static final UUID WbcCmRaU = fromString("00020007-0000-1100-8005-0000C06B5161");

	/**
	 * Parses a GUID written without braces. Gives null instead of throwing, since it runs in static
	 * initializers.
	 */
	static UUID fromString(String guid)
	{
		try
		{
			return UUID.fromString(guid);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/**
	 * Reads the first 16 bytes the way a GUID structure lies in a little-endian file: the first
	 * three groups little-endian (4, 2 and 2 bytes), the last 8 bytes in text order. So
	 * 00030000-0000-1101-8004-0000C06B5161 is 00 00 03 00 00 00 01 11 80 04 00 00 C0 6B 51 61.
	 */
	static UUID fromByteArray(byte[] guid)
	{
		ByteBuffer bb = ByteBuffer.wrap(guid).order(ByteOrder.LITTLE_ENDIAN);
		long msb = ((bb.getInt() & 0xFFFFFFFFL) << 32) | ((bb.getShort() & 0xFFFFL) << 16) | (bb.getShort() & 0xFFFFL);
		long lsb = bb.order(ByteOrder.BIG_ENDIAN).getLong();
		return new UUID(msb, lsb);
	}
}
