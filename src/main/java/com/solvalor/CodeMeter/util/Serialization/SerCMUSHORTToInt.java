package com.solvalor.CodeMeter.util.Serialization;

/**
 * Two unsigned bytes read as an Integer.
 */
public class SerCMUSHORTToInt extends SerUnsignedPrimitive {

	public SerCMUSHORTToInt() {
		super(2, int.class);
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return (int) read(buf, offset);
	}
}
