package com.solvalor.CodeMeter.util.Serialization;

/**
 * One unsigned byte read as an Integer.
 */
public class SerCMBYTEToInt extends SerUnsignedPrimitive {

	public SerCMBYTEToInt() {
		super(1, int.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return (int) read(buf, offset);
	}
}
