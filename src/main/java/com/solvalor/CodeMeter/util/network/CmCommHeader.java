/*
 * Builds, writes and parses the 16-byte header that comes before each request and each answer on a
 * local or remote connection. Senders take the header length from the body through
 * getCommHeaderFromRequestData and write it with toByteArray. Receivers pass the first 16 bytes
 * they read to readCmCommHeaderFromByteArray, which checks the signature and keeps only the
 * length.
 */
package com.solvalor.CodeMeter.util.network;

import com.solvalor.CodeMeter.util.SR_Base;

class CmCommHeader {

	static final int CM_LAN_COMM_HEADER_SIZE = 0x10;

	private static final long CMLAN_COMM_SIGNATURE = 0x636D6173L;
	private static final long COMM_SIG = CMLAN_COMM_SIGNATURE;
	private static final byte Tag = 0x71;

	public enum CMLAN_OS {
		CMLAN_OS_TYPE_UNKNOWN(0), CMLAN_OS_TYPE_LINUX(1), CMLAN_OS_TYPE_MAC(2), CMLAN_OS_TYPE_WIN(
				4), CMLAN_OS_TYPE_WINCE(5), CMLAN_OS_TYPE_VXW(8);
		int value;

		CMLAN_OS(int val) {
			value = val;
		}
	}

	/**
	 * These defaults give every header the same signature and tag, so only ch_length differs from
	 * one constructor call to the next.
	 */
	long ch_signature = COMM_SIG;
	long ch_length;
	byte ch_vers_tag = Tag;
	byte ch_netw_capability;
	byte ch_netw_feat_used;

	CmCommHeader(long len) {
		this.ch_length = len;
	}

	public int getChLength() {
		return (int) ch_length;
	}

	public static CmCommHeader getPlainCommHeader(long len,
			byte networkCapability) {
		CmCommHeader header = new CmCommHeader(len);
		// Replaces the default tag with the Windows OS value in the high nibble: 4 << 4 gives
		// 0x40.
		header.ch_vers_tag = (byte) (CMLAN_OS.CMLAN_OS_TYPE_WIN.value << 4);
		header.ch_netw_capability = networkCapability;
		return header;
	}

	public static CmCommHeader getCommHeaderFromRequestData(byte[] packetBody) {
		long headerBodyLength = calculateNewLength(packetBody);
		// The extra 1 counts the comm mode byte that ConnectionHandlerNetwork puts right after the
		// header. For a 10-byte body, 10 + 4 + 39 = 53, which rounds down to 48, so ch_length is
		// 49.
		return new CmCommHeader(headerBodyLength + 1);
	}

	static int calculateNewLength(byte[] arr) {
		return calculateNewLength(arr.length);
	}

	/* adds 4 + 0x27 and rounds down to a multiple of 16 */
	static int calculateNewLength(int len) {
		return ((len + 4 + 0x27) & (~0xf));
	}

	/**
	 * Offsets 9 and 12 to 15 are never set and stay zero.
	 */
	public byte[] toByteArray() {
		byte[] retval = new byte[CM_LAN_COMM_HEADER_SIZE];
		SR_Base.setUint32Value(retval, 0, ch_signature);
		SR_Base.setUint32Value(retval, 4, ch_length);
		SR_Base.setUint8Value(retval, 8, ch_vers_tag);
		SR_Base.setUint8Value(retval, 10, ch_netw_capability);
		SR_Base.setUint8Value(retval, 11, ch_netw_feat_used);
		return retval;
	}

	/**
	 * Process the communication header received from server.
	 * 
	 * @param headerArr
	 *            the raw header bytes
	 * @return the header holding the received length
	 * @throws CmNetworkException
	 *             if the header is too short or its signature is invalid
	 */
	public static CmCommHeader readCmCommHeaderFromByteArray(byte[] headerArr)
			throws CmNetworkException {
		if (null == headerArr || CM_LAN_COMM_HEADER_SIZE > headerArr.length) {
			throw new CmNetworkException(103,
					"invalid header received");
		}

		long sig = SR_Base.getUint32Value(headerArr, 0);
		if (COMM_SIG != sig)
			throw new CmNetworkException(103,
					"communication signature invalid");

		// Every field except the length keeps its default, and any bytes past offset 15 are
		// ignored.
		long len = SR_Base.getUint32Value(headerArr, 4);
		return new CmCommHeader(len);
	}
}
