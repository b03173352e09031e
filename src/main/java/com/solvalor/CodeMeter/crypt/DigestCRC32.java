package com.solvalor.CodeMeter.crypt;

import java.util.zip.CRC32;

/**
 * The standard CRC-32 over the leading bytes of a buffer.
 */
public class DigestCRC32 {

	private final CRC32 crc = new CRC32();

	public void update(byte[] data, int len) {
		crc.update(data, 0, len);
	}

	public long digestValue() {
		return crc.getValue();
	}
}
