/*
 * Writes and reads a string whose unit count sits in its own field at countOffset bytes from the
 * string's offset, moved through countSer. The limits passed in are returned by getMaximumCount
 * and getMinimumCount, and the nested constructor builds a new SerStringVariable on each
 * getSerializer call.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.CmException;

/**
 * String whose unit count is stored at countOffset from the string start, normally before it.
 */
class SerStringVariable extends SerStringBase {
	private int countOffset;
	private SerPrimitive countSer;
	private int maximumCount;
	private int minimumCount;

	SerStringVariable(SerializationItem.StringFormat format, int countOffset, SerPrimitive countSer,
			int maximumCount, int minimumCount, Class<?> type) {
		super(format == SerializationItem.StringFormat.UTF16 ? 2 : 1, type);
		this.countOffset = countOffset;
		this.countSer = countSer;
		this.maximumCount = maximumCount;
		this.minimumCount = minimumCount;
	}

	@Override
	public int setCount(int c, byte[] data, int offset) {
		// countOffset is relative to the string's offset: a string at 20 with countOffset -2 has
		// its count at 18. c is returned unchanged.
		countSer.serialize(c, data, offset + countOffset);
		return c;
	}

	@Override
	public int getCount(byte[] data, int offset) throws CmException {
		// The cast needs a count serializer that deserializes to an Integer, as the ToInt
		// serializers do.
		return (Integer) countSer.deserialize(data, offset + countOffset);
	}

	@Override
	public int getMaximumCount() {
		return maximumCount;
	}

	@Override
	public int getMinimumCount() {
		return minimumCount;
	}

	static class SerConstStringVariable implements ISerializationBaseConstructor {
		private SerializationItem.StringFormat format;
		private int countOffset;
		private SerPrimitive.SerConstPrimitive countSerializer;
		private int maxcount;
		private int mincount;
		private Class<?> type;

		SerConstStringVariable(SerializationItem.StringFormat format, int countOffset, String countType,
				int maxcount, int mincount, Class<?> type) {
			this.format = format;
			this.countOffset = countOffset;
			// The count type is resolved here, once per item; getSerializer then asks it for a
			// count serializer for each new string serializer.
			this.countSerializer = new SerPrimitive.SerConstPrimitive(countType);
			this.maxcount = maxcount;
			this.mincount = mincount;
			this.type = type;
		}

		@Override
		public SerBase getSerializer() {
			return new SerStringVariable(format, countOffset, countSerializer.getSerializer(), maxcount, mincount,
					type);
		}
	}
}
