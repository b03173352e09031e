package com.solvalor.CodeMeter.util.Serialization;

/**
 * One unsigned byte read as a Short.
 */
public class SerCMBYTEToShort extends SerUnsignedPrimitive {

	public SerCMBYTEToShort() {
		super(1, short.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return (short) read(buf, offset);
	}
}
