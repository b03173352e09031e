/*
 * Detects the container kind from a signature at the buffer's current position: a text heading
 * means WBC and a fixed 16-byte binary signature means WBB. Null means neither.
 */
package com.solvalor.CodeMeter.cmd.RemoteActivation;

import com.solvalor.common.util.ByteOperations;

import java.nio.ByteBuffer;

public enum WibuFileType {
	WBC, WBB;

	static byte[] szWbcMagicBytes = "[WIBU-SYSTEMS Control File]".getBytes();
	private static byte[] szWbbMagicBytes = new byte[]
	{
		0x1A,(byte) 0xFF,0x01,0x00,
		0x18,0x00,0x00,0x00,
		0x57,0x49,0x42,0x55,0x42,0x49,0x46,0x46
	};

	public static WibuFileType getWibuFileType(ByteBuffer buf) {
		WibuFileType wibuFileType = null;

		// Buffers with a limit under 28 bytes are rejected before any matching.
		if (buf == null || buf.limit() < 28)
		{
			wibuFileType = null;
		}
		else {
			// Read-only views keep the caller's position unchanged, and WBC is tested before WBB.
			if (ByteOperations.isContainedInFromCurrentPosition(szWbcMagicBytes, buf.asReadOnlyBuffer()))
			{
				wibuFileType = WibuFileType.WBC;
			}
			else {
				if (ByteOperations.isContainedInFromCurrentPosition(szWbbMagicBytes, buf.asReadOnlyBuffer()))
				{
					wibuFileType = WibuFileType.WBB;
				}
			}
		}
		return wibuFileType;
	}
}
