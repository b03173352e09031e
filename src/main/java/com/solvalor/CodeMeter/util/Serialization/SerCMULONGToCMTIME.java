/*
 * Maps a CMTIME to a 4-byte field that holds only its seconds since 2000-01-01, unlike the 16-byte
 * block of SerCMTIME.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.SR_Base;

/**
 * A time held as 4 bytes of seconds since 2000-01-01.
 */
public class SerCMULONGToCMTIME extends SerPrimitive {

	public SerCMULONGToCMTIME() {
		super(4, CodeMeter.CMTIME.class);
	}

	@Override
	public int serializePrimitive(Object value, byte[] buf, int offset) {
		// The calendar and clock fields of the CMTIME are not read; only the seconds count reaches
		// the buffer.
		SR_Base.setUint32Value(buf, offset, ((CodeMeter.CMTIME) value).secondsSince01_01_2000);
		return offset + getLength();
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		CodeMeter.CMTIME time = new CodeMeter.CMTIME();
		time.setTimeInSeconds(SR_Base.getUint32Value(buf, offset));
		return time;
	}
}
