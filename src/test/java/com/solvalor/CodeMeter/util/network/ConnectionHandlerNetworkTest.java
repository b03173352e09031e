/*
 * Gives ConnectionHandlerNetwork a scripted connection whose reads return a CmCommHeader and then
 * one answer frame, and checks that executeRequest verifies the frame's CRC. A wrong CRC throws
 * CmNetworkException 103. A correct one returns the answer bytes and stores the frame's error code
 * as the last error.
 */
package com.solvalor.CodeMeter.util.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.crypt.DigestCRC32;
import com.solvalor.CodeMeter.util.SR_Base;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.Test;

class ConnectionHandlerNetworkTest {

	/** Answers each request with a header and the given frame. */
	private static ConnectionHandlerNetwork<RequestBuilderDM> handlerAnswering(byte[] frame)
			throws CmNetworkException {
		// readBytes ignores the count it is asked for and returns the queued arrays in order, so
		// the handler gets the header on its first read and the frame on its second; any later
		// read gives null.
		Deque<byte[]> reads = new ArrayDeque<>();
		reads.add(new CmCommHeader(frame.length).toByteArray());
		reads.add(frame);
		NetworkConnectionInterface connection = new NetworkConnectionInterface() {
			public byte[] readBytes(int n) {
				return reads.poll();
			}

			public void writeBytes(byte[] data) {
			}

			public void closeConnection() {
			}
		};
		return new ConnectionHandlerNetwork<>(connection, new RequestBuilderDM());
	}

	@Test
	void answerFrameIsCheckedByItsCrc() throws CmNetworkException {
		// error 231, answer {1, 2}, CRC, zero padding
		byte[] frame = new byte[16];
		// The frame holds the error at 0, the answer length at 4, the answer at 8 and the CRC of
		// bytes 0 to 9 at 10; bytes 14 and 15 stay zero.
		SR_Base.setUint32Value(frame, 0, 231);
		SR_Base.setUint32Value(frame, 4, 2);
		frame[8] = 1;
		frame[9] = 2;
		DigestCRC32 crc = new DigestCRC32();
		crc.update(frame, 10);
		// Flipping the low bit breaks only the CRC and leaves the rest of the frame valid.
		SR_Base.setUint32Value(frame, 10, crc.digestValue() ^ 1);

		CmNetworkException e = assertThrows(CmNetworkException.class,
				() -> handlerAnswering(frame.clone()).executeRequest(1, new byte[0], 0));
		assertEquals(103, e.getError());

		SR_Base.setUint32Value(frame, 10, crc.digestValue());
		assertArrayEquals(new byte[] { 1, 2 }, handlerAnswering(frame).executeRequest(1, new byte[0], 0));
		// The answer comes back, but the frame's error 231 is still recorded as the last error.
		assertEquals(231, CodeMeter.cmGetLastErrorCode());
	}
}
