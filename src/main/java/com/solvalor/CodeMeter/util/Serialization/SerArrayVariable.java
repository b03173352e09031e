/*
 * Implements an array whose element count is stored in a separate field countOffset bytes from the
 * array start, encoded and decoded by its own primitive serializer. SerArrayBase calls setCount
 * after writing elements and getCurrentCount before reading them, both at offset + countOffset, so
 * the count field is expected to precede the array and is handled here. The nested factory records
 * the element and count factories plus the bounds, and builds a fresh serializer on each request.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

class SerArrayVariable  extends SerArrayBase
{
	private int countOffset;
	private SerPrimitive countSer;
	private int maximumCount = Integer.MAX_VALUE;
	private int minimumCount = 0;
	
	public SerArrayVariable(SerPrimitive base,
			int countOffset, SerPrimitive countser, int maximumCount,
			int minimumCount, boolean doCreateIfNull)
	{
		super(base, doCreateIfNull);
		// A positive countOffset only produces a log entry; the value is still used as given.
		// Example: countOffset -2 with an array at offset 10 places the count at offset 8.
		if(countOffset>0) StaticLogger.log("countOffset for SerVarArray needs to be negative");
		this.countSer = countser;
		this.countOffset = countOffset;
		this.maximumCount = maximumCount;
		this.minimumCount = minimumCount;
	}

	@Override
	public int setCount(int currentCount, byte[] buf, int offset) {
		countSer.serialize(currentCount, buf, offset + countOffset);
		return currentCount;
	}

	@Override
	public int getMaximumCount() {
		return maximumCount;
	}

	@Override
	public int getCurrentCount(byte[] buf, int offset) throws CmException {
		// The count serializer must produce an Integer; any other boxed type fails the cast with
		// ClassCastException.
		return (Integer) countSer.deserialize(buf, offset +countOffset );
	}

	@Override
	public int getMinimumCount() {
		return minimumCount;
	}
	
	static class SerConstArrayVariable implements ISerializationBaseConstructor
	{
		private SerPrimitive.SerConstPrimitive base;
		private int offsetToCount;
		private ISerializationPrimitiveConstructor countSerializer;
		private int maxcount;
		private int mincount;
		SerArrayVariable serArrayVar;
		private boolean allowCreationOnDeserilization =false;
		
		SerConstArrayVariable(SerPrimitive.SerConstPrimitive base, int offsetToCount, ISerializationPrimitiveConstructor countSerializer, int maxcount)
		{
			this(base,offsetToCount,countSerializer,maxcount, 0,false);
		}
		SerConstArrayVariable(SerPrimitive.SerConstPrimitive base, int offsetToCount, ISerializationPrimitiveConstructor countSerializer, int maxcount, int mincount,boolean allowCreationOnDeserilization)
		{
			this.base = base;
			this.offsetToCount = offsetToCount;
			this.countSerializer = countSerializer;
			this.maxcount = maxcount;
			this.mincount = mincount;
			this.allowCreationOnDeserilization = allowCreationOnDeserilization;
		}

		/**
		 * Resolves the element and count serializers at call time, so each call returns a new
		 * SerArrayVariable.
		 */
		@Override
		public SerBase getSerializer() {
			return new SerArrayVariable(
					base.getSerializer(),
					offsetToCount,
					countSerializer.getSerializer() , 
					maxcount,
					mincount,
					allowCreationOnDeserilization);
		}
		
	}
	
	
	
}
