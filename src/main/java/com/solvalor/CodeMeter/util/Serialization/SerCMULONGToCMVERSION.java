/*
 * Packs a CMVERSION into one unsigned 32-bit value and unpacks it with matching shifts and masks.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.SR_Base;

/**
 * A version packed into 4 bytes: version in bits 24 to 31, subversion in bits 16 to 23 and build
 * in bits 0 to 15.
 */
public class SerCMULONGToCMVERSION extends SerPrimitive {

	public SerCMULONGToCMVERSION() {
		super(4, CodeMeter.CMVERSION.class);
	}

	@Override
	public int serializePrimitive(Object value, byte[] buf, int offset) {
		CodeMeter.CMVERSION version = (CodeMeter.CMVERSION) value;
		// Each part is masked before it is shifted, so an oversized part is cut and cannot spill
		// into its neighbour: version 3, subversion 2, build 0x0105 give 0x03020105.
		SR_Base.setUint32Value(buf, offset, ((version.version & 0xFFL) << 24)
				| ((version.subVersion & 0xFFL) << 16) | (version.build & 0xFFFFL));
		return offset + getLength();
	}

	@Override
	public Object deserialize(byte[] buf, int offset) {
		long v = SR_Base.getUint32Value(buf, offset);
		CodeMeter.CMVERSION version = new CodeMeter.CMVERSION();
		// >>> binds tighter than &, so each part is shifted down before the mask; 0x03020105
		// yields 3, 2 and 261.
		version.version = (int) (v >>> 24 & 0xFF);
		version.subVersion = (int) (v >>> 16 & 0xFF);
		version.build = (int) (v & 0xFFFF);
		return version;
	}
}
