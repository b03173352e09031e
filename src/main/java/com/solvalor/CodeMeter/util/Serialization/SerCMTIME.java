package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.SR_Base;
import com.solvalor.CodeMeter.util.SR_CodeMeter;

/**
 * The 16-byte time block. Its layout is chosen here: year (2 bytes) at 0, then month,
 * day, hours, minutes and seconds as one byte each from 2, a pad byte at 7, the seconds since
 * 2000-01-01 (4 bytes) at 8 and 4 reserved bytes.
 */
public class SerCMTIME extends SerPrimitive {

	public SerCMTIME() {
		super(SR_CodeMeter.SizeCmTime, CodeMeter.CMTIME.class);
	}

	@Override
	public int serializePrimitive(Object value, byte[] buf, int offset) {
		CodeMeter.CMTIME time = (CodeMeter.CMTIME) value;
		SR_Base.setUint16Value(buf, offset, time.year);
		SR_Base.setUint8Value(buf, offset + 2, time.month);
		SR_Base.setUint8Value(buf, offset + 3, time.day);
		SR_Base.setUint8Value(buf, offset + 4, time.hours);
		SR_Base.setUint8Value(buf, offset + 5, time.minutes);
		SR_Base.setUint8Value(buf, offset + 6, time.seconds);
		SR_Base.setUint32Value(buf, offset + 8, time.secondsSince01_01_2000);
		return offset + getLength();
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		CodeMeter.CMTIME time = new CodeMeter.CMTIME();
		time.year = SR_Base.getUint16Value(buf, offset);
		time.month = SR_Base.getUint8Value(buf, offset + 2);
		time.day = SR_Base.getUint8Value(buf, offset + 3);
		time.hours = SR_Base.getUint8Value(buf, offset + 4);
		time.minutes = SR_Base.getUint8Value(buf, offset + 5);
		time.seconds = SR_Base.getUint8Value(buf, offset + 6);
		time.secondsSince01_01_2000 = SR_Base.getUint32Value(buf, offset + 8);
		return time;
	}
}
