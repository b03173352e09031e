/*
 * Reads and writes unsigned little-endian integers in byte arrays, building wider values from
 * narrower ones: 32-bit from two 16-bit halves, 16-bit from two bytes.
 */
package com.solvalor.CodeMeter.util;

import java.io.UnsupportedEncodingException;

/**
 * Reads and writes the runtime's unsigned values, all little-endian.
 */
public class SR_Base {

	public static long getUint32Value(byte[] buf, int offset) {
		// The cast to long before the shift keeps the high half from turning the result negative,
		// so bytes FF FF FF FF give 4294967295.
		return getUint16Value(buf, offset) | ((long) getUint16Value(buf, offset + 2) << 16);
	}

	public static int getUint16Value(byte[] buf, int offset) {
		return getUint8Value(buf, offset) | (getUint8Value(buf, offset + 1) << 8);
	}

	public static int getUint8Value(byte[] buf, int offset) {
		// Masking with 0xFF turns byte -1 into 255.
		return buf[offset] & 0xFF;
	}

	public static byte getUint8ValueToByte(byte[] buf, int offset) {
		return buf[offset];
	}

	public static void setUint32Value(byte[] buf, int offset, long value) {
		// Only the low 32 bits are stored; higher bits of value are dropped.
		setUint16Value(buf, offset, (int) value);
		setUint16Value(buf, offset + 2, (int) (value >>> 16));
	}

	public static void setUint16Value(byte[] buf, int offset, int value) {
		setUint8Value(buf, offset, value);
		setUint8Value(buf, offset + 1, value >>> 8);
	}

	public static void setUint8Value(byte[] buf, int offset, int value) {
		buf[offset] = (byte) value;
	}

	/**
	 * UTF-16LE without a byte order mark, so the result is exactly two bytes per character.
	 */
	public static byte[] from_UTF_16_String_toByteArray(String s) throws UnsupportedEncodingException {
		return s.getBytes("UTF-16LE");
	}
}
