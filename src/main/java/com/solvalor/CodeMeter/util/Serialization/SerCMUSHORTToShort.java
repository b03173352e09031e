package com.solvalor.CodeMeter.util.Serialization;

/**
 * Two bytes read as a Short; values above 0x7FFF come back negative.
 */
public class SerCMUSHORTToShort extends SerUnsignedPrimitive {

	public SerCMUSHORTToShort() {
		super(2, short.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return (short) read(buf, offset);
	}
}
