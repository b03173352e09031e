package com.solvalor.CodeMeter.util.Serialization;

/**
 * Four bytes read as an Integer; values above 0x7FFFFFFF come back negative.
 */
public class SerCMULONGToInt extends SerUnsignedPrimitive {

	public SerCMULONGToInt() {
		super(4, int.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return (int) read(buf, offset);
	}
}
