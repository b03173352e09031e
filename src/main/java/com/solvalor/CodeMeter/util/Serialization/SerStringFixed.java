package com.solvalor.CodeMeter.util.Serialization;

/**
 * String of exactly count units (UTF16 characters or UTF8 bytes) with no stored count; the text
 * ends at the first NUL.
 */
class SerStringFixed extends SerStringBase {
	private int count;

	SerStringFixed(SerializationItem.StringFormat format, int count) {
		super(format == SerializationItem.StringFormat.UTF16 ? 2 : 1);
		this.count = count;
	}

	@Override
	public int setCount(int c, byte[] data, int offset) {
		return c;
	}

	@Override
	public int getCount(byte[] data, int offset) {
		return count;
	}

	@Override
	public int getMaximumCount() {
		return count;
	}

	@Override
	public int getMinimumCount() {
		return count;
	}

	static class SerConstStringFixed implements ISerializationBaseConstructor {
		private SerializationItem.StringFormat format;
		private int count;

		SerConstStringFixed(SerializationItem.StringFormat format, int count) {
			this.format = format;
			this.count = count;
		}

		@Override
		public SerBase getSerializer() {
			return new SerStringFixed(format, count);
		}
	}
}
