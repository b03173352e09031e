package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.SR_Base;

/**
 * Unsigned little-endian value of 1, 2 or 4 bytes. Any Number is written, cut to the width;
 * subclasses box the value read as their field type.
 */
abstract class SerUnsignedPrimitive extends SerPrimitive {

	SerUnsignedPrimitive(int length, Class<?> basetype) {
		super(length, basetype);
	}

	@Override
	public int serializePrimitive(Object value, byte[] buf, int offset) {
		long v = ((Number) value).longValue();
		switch (getLength()) {
			case 1:		SR_Base.setUint8Value(buf, offset, (int) v);	break;
			case 2:		SR_Base.setUint16Value(buf, offset, (int) v);	break;
			default:	SR_Base.setUint32Value(buf, offset, v);			break;
		}
		return offset + getLength();
	}

	long read(byte[] buf, int offset) {
		switch (getLength()) {
			case 1:		return SR_Base.getUint8Value(buf, offset);
			case 2:		return SR_Base.getUint16Value(buf, offset);
			default:	return SR_Base.getUint32Value(buf, offset);
		}
	}
}
