package com.solvalor.CodeMeter.util.Serialization;

/**
 * Two unsigned bytes read as a Long.
 */
public class SerCMUSHORTToLong extends SerUnsignedPrimitive {

	public SerCMUSHORTToLong() {
		super(2, long.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return read(buf, offset);
	}
}
