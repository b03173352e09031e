package com.solvalor.CodeMeter.util.Serialization;

/**
 * Array of exactly count elements with no stored count; an array missing in the target is not
 * created.
 */
class SerArrayFixed extends SerArrayBase {
	private int count;

	SerArrayFixed(SerExtendedBase base, int count) {
		super(base);
		this.count = count;
	}

	@Override
	public int setCount(int currentCount, byte[] buf, int offset) {
		return currentCount;
	}

	@Override
	public int getCurrentCount(byte[] buf, int offset) {
		return count;
	}

	@Override
	public int getMinimumCount() {
		return count;
	}

	@Override
	public int getMaximumCount() {
		return count;
	}

	/**
	 * Resolves the element serializer on every call; arrays of arrays nest.
	 */
	static class SerConstArrayFixed implements ISerializationExtendedBaseConstructor {
		private ISerializationExtendedBaseConstructor base;
		private int count;

		SerConstArrayFixed(ISerializationExtendedBaseConstructor base, int count) {
			this.base = base;
			this.count = count;
		}

		@Override
		public SerExtendedBase getSerializer() {
			SerExtendedBase s = base.getSerializer();
			if (s == null)
				return null;
			return new SerArrayFixed(s, count);
		}
	}
}
