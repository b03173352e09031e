package com.solvalor.CodeMeter.util.Serialization;

/**
 * One reserved byte: it maps to no field, writes nothing and reads nothing.
 */
public class SerCMRESERVED extends SerPrimitive {

	public SerCMRESERVED() {
		super(1, byte.class);
	}

	@Override
	public boolean isPlaceholder() {
		return true;
	}

	@Override
	public int serializePrimitive(Object value, byte[] buf, int offset) {
		return offset + getLength();
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		return null;
	}
}
