/*
 * Packs a string into a fixed-size character field and reads it back, using UTF-8 when each
 * character unit is one byte and UTF-16LE when it is two. Subclasses supply where and how the
 * character count is stored and the field's minimum and maximum counts. serialize and deserialize
 * both move the offset past at least the minimum count of units, so fields laid out after the
 * string stay aligned.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.io.UnsupportedEncodingException;

public abstract class SerStringBase extends SerBase {

	/**
	 * Bytes per character unit; only 1 or 2 are accepted, any other constructor value leaves it at
	 * 0.
	 */
	protected int	basesize;

	/**
	 * Object type that deserialize builds: StringBuffer gives a StringBuffer, while String or any
	 * rejected value gives a String.
	 */
	private Class<?>	type	= null;

	public abstract int setCount(int c, byte[] data, int offset);

	public abstract int getCount(byte[] data, int offset) throws CmException;

	public abstract int getMaximumCount();

	public abstract int getMinimumCount();

	@Override
	public boolean isPlaceholder() {
		return false;
	}

	SerStringBase( int basesize ) {
		this(basesize, String.class);
	}

	SerStringBase( int basesize, Class<?> type ) {
		if ((1 == basesize) || (2 == basesize)) {
			this.basesize = basesize;
		}
		if (type == String.class || type == StringBuffer.class) {
			this.type = type;
		}
	}

	@Override
	public int serialize( Object param, byte[] data, int offset ) {
		String s;

		Class c = null;
		if (null != param) {
			c = param.getClass();
		}

		if (null != c && c.equals(StringBuffer.class)) {
			s = ((StringBuffer) param).toString();
		} else if (null != c && c.equals(String.class)) {
			s = (String) param;
		} else {
			s = null;
		}

		// A null or non-string argument stores the maximum count and skips the whole field without
		// writing characters.
		if (null == s) {
			setCount(getMaximumCount(), data, offset);

			offset += getMaximumCount() * this.basesize;

			return offset;
		}

		byte[] temp = null;
		try {
			if (2 == this.basesize) {
				temp = s.getBytes("UTF-16LE");
			} else if (1 == this.basesize) {
				temp = s.getBytes("UTF-8");
			}
		} catch (UnsupportedEncodingException e) {}

		// Encoded bytes beyond maximum count times basesize are cut off. For basesize 1 the count
		// stays at the maximum. For basesize 2 it becomes the number of UTF-16 units copied, e.g.
		// "abc" gives 6 bytes and a count of 3.
		int fillcount = getMaximumCount();
		int len = Math.min(fillcount * this.basesize, temp.length);
		System.arraycopy(temp, 0, data, offset, len);

		if (2 == this.basesize) {
			fillcount = len / 2;
		}

		int count = setCount(fillcount, data, offset);

		// The offset advances by the larger of the stored count and the minimum count: a minimum
		// of 64 with a count of 3 and basesize 2 advances 128 bytes.
		int diff = getMinimumCount() - count;

		if (diff > 0) {
			offset += (diff + count) * this.basesize;
		} else {
			offset += count * this.basesize;
		}

		return offset;
	}

	@Override
	public int getLength() {
		return this.basesize * getMaximumCount();
	}

	@Override
	public int deserialize( byte[] data, int offset, ObjectPointer o ) throws CmException {
		String ret = null;

		// Stored count converted to bytes; the field still takes at least the minimum count in
		// bytes, just as serialize reserves.
		int count = getCount(data, offset) * this.basesize;
		int endOffset = Math.max(getMinimumCount() * this.basesize, count);

		try {
			if (1 == this.basesize) {
				ret = new String(data, offset, count, "UTF-8");
			} else if (2 == this.basesize) {
				ret = new String(data, offset, count, "UTF-16LE");
			}

		} catch (UnsupportedEncodingException e) {
			ret = null;
			StaticLogger.log(e);
		}

		// Text stops at the first NUL, so zero padding after a short string is dropped.
		if (ret.contains("\000")) {
			ret = ret.substring(0, ret.indexOf("\000"));
		}

		if (StringBuffer.class == type) {
			o.o = new StringBuffer(ret);
		} else {
			o.o = ret;
		}

		return offset + endOffset;
	}
}
