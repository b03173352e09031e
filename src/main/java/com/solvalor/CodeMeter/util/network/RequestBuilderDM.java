package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.crypt.DigestCRC32;
import com.solvalor.CodeMeter.util.SR_Base;

import java.util.Arrays;

/**
 * Plain DM frames: id (request) or error code (answer) as u32, length u32, the data and the CRC-32
 * of everything before it; the rest of the slot is zero. There is no key exchange and no cipher.
 */
public class RequestBuilderDM extends RequestBuilderBase {

	/**
	 * The comm-mode byte of plain DM frames.
	 */
	static final byte COMM_MODE_PLAIN = 0x00;

	/**
	 * Id or error code, then the length.
	 */
	private static final int FRAME_HEAD_SIZE = 8;
	private static final int CRC_SIZE = 4;

	@Override
	public byte[] getRequest(long command, byte[] body, CmCommHeader hdr) {
		byte[] request = new byte[hdr.getChLength() - 1];
		int crcOffset = FRAME_HEAD_SIZE + body.length;

		SR_Base.setUint32Value(request, 0, command);
		SR_Base.setUint32Value(request, 4, body.length);
		System.arraycopy(body, 0, request, FRAME_HEAD_SIZE, body.length);
		SR_Base.setUint32Value(request, crcOffset, crc(request, crcOffset));
		return request;
	}

	/**
	 * Sets the answer's error code as the last error, 0 included.
	 */
	@Override
	public byte[] decryptAnswer(byte[] answer) {
		if (answer == null || answer.length < FRAME_HEAD_SIZE + CRC_SIZE)
			return null;

		// The length is unsigned, so it is checked as a long before the int cast.
		long length = SR_Base.getUint32Value(answer, 4);
		if (FRAME_HEAD_SIZE + length + CRC_SIZE > answer.length)
			return null;

		int crcOffset = FRAME_HEAD_SIZE + (int) length;
		if (crc(answer, crcOffset) != SR_Base.getUint32Value(answer, crcOffset))
			return null;

		CodeMeter.cmSetLastErrorCode((int) SR_Base.getUint32Value(answer, 0));
		return Arrays.copyOfRange(answer, FRAME_HEAD_SIZE, crcOffset);
	}

	@Override
	public byte getCommMode() {
		return COMM_MODE_PLAIN;
	}

	private static long crc(byte[] data, int len) {
		DigestCRC32 digest = new DigestCRC32();
		digest.update(data, len);
		return digest.digestValue();
	}
}
