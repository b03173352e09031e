package com.solvalor.CodeMeter.util.Serialization;

/**
 * Four unsigned bytes read as a Long.
 */
public class SerCMULONGToLong extends SerUnsignedPrimitive {

	public SerCMULONGToLong() {
		super(4, long.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return read(buf, offset);
	}
}
