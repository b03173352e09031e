package com.solvalor.CodeMeter.util.Serialization;

/**
 * One byte read as a Byte, so byte arrays can be filled.
 */
public class SerCMBYTE extends SerUnsignedPrimitive {

	public SerCMBYTE() {
		super(1, byte.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return (byte) read(buf, offset);
	}
}
