/*
 * Serializes arrays as a run of equally sized elements handled by one element serializer,
 * reserving room for the maximum count. Subclasses decide where the element count lives through
 * setCount and getCurrentCount, and fix the bounds with getMinimumCount and getMaximumCount.
 * serialize writes up to the maximum number of elements and then the count, returning an offset
 * that covers at least the minimum count. deserialize reads the count, clamps it, fills an
 * existing or newly created array element by element, and skips the unused minimum slots.
 * Reflection through java.lang.reflect.Array lets one class handle both primitive and object
 * element types.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.CodeMeter;
import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.lang.reflect.Array;

abstract public  class SerArrayBase extends SerExtendedBase {	
	/**
	 * Element serializer; its getLength is the stride between elements, so element i starts at
	 * offset + i * base.getLength().
	 */
	protected SerExtendedBase base;
	/**
	 * When true, deserialize allocates a new array of the decoded count if the target holds null;
	 * otherwise such a target is skipped.
	 */
	private boolean doCreateIfNull =false;
	enum OptionOnNullOnDeserialization
	{
		
	}
	
	SerArrayBase(SerExtendedBase base)
	{
		this(base,false);		
	}
	SerArrayBase(SerExtendedBase base,boolean doCreateIfNull)
	{
		if(base == null) throw new NullPointerException();
		this.base = base;
		this.doCreateIfNull =doCreateIfNull;
	}
	
	/**
	 * Writes the count for the region starting at offset and returns the count that the returned
	 * offset should cover.
	 */
	public abstract int setCount(int currentCount, byte[] buf, int offset);
	public abstract int getCurrentCount(byte[] buf, int offset) throws CmException;
	public abstract int getMinimumCount();
	public abstract int getMaximumCount();
	
	@Override
	public int serialize(Object value, byte[] buf, int offset) {
		int numElementstoSerialize = getMaximumCount();
		int usedCount = numElementstoSerialize;
		// Placeholder element types, null values and non-arrays all store a count of zero yet
		// still advance by the full maximum-count area, matching getLength.
		if(base.isPlaceholder()) 
		{
			setCount(0, buf,  offset);
			return offset + usedCount * base.getLength();
		}
		if(null == value)
		{
			setCount(0, buf,  offset);
			return offset + usedCount * base.getLength();
		}
		if(!value.getClass().isArray())
		{
			StaticLogger.log("No Array to cast here.");
			setCount(0, buf,  offset);
			return offset + usedCount * base.getLength();

		}
		
			// Longer arrays are cut to the maximum count. Example: max 10, min 2, element length
			// 4, a one-element array and setCount returning 1 give usedCount max(1, 2) = 2, so the
			// offset advances 8 bytes.
			numElementstoSerialize = Math.min(Array.getLength(value), getMaximumCount());			
			for(int i = 0; i < numElementstoSerialize; i++)
				base.serialize(Array.get(value, i), buf, offset + i * base.getLength());
			
			usedCount = Math.max(
					setCount(numElementstoSerialize,buf,offset),
					getMinimumCount());
			return offset + usedCount * base.getLength();
	}

	@Override
	public boolean isPlaceholder() {
		return base.isPlaceholder();
	}
	

	@Override
	public int getLength() {
		return base.getLength() * getMaximumCount();
	}

	/**
	 * Derives the array class from the element class by creating a zero-length array, e.g. int
	 * yields int[].
	 */
	@Override
	public Class<?> getBaseType() {
		return Array.newInstance(base.getBaseType(), 0).getClass();
	}
	@Override
	public int deserialize(byte[] buf, int offset, ObjectPointer ob) throws CmException {
		
		int currentCount;
			currentCount  = getCurrentCount(buf, offset);
		
		// A count above the maximum is clamped and recorded through
		// CodeMeter.cmSetLastErrorCode(112) rather than thrown, so decoding goes on with the
		// truncated count.
		if(getMaximumCount() <currentCount)
		{			
			currentCount = getMaximumCount();
			CodeMeter.cmSetLastErrorCode(112);			
		}
		
		int pos = offset;
		
		// Example: min 2, count 1, element length 4: one element is decoded, then 4 bytes are
		// skipped, so the returned offset is offset + 8.
		int usedCount = Math.max(getMinimumCount(), currentCount);
		if(base.isPlaceholder())
		{
			return pos + usedCount * base.getLength();
		}
		// With a null target and creation disabled, the whole region is skipped and the field
		// keeps null; with creation enabled, a new array of exactly currentCount elements is
		// allocated.
		if(null == ob.o && currentCount>=0)
				{
				if(!doCreateIfNull)
				{
					return  pos + usedCount * base.getLength();
				}	
					ob.o = Array.newInstance(base.getBaseType(), currentCount);
				}
		
		if(ob.o != null && ob.o.getClass().isArray() && currentCount >0 && Array.getLength(ob.o) < currentCount )
		{
			//the element type is not checked here, only the array length
			throw new CmException(112, false);
		}

		
		for(int i = 0; i<currentCount; i++)
		{
			try
			{
				ObjectPointer tmp = new ObjectPointer();
				// Object elements reuse the existing entry so nested deserializers fill it in
				// place; otherwise the element class's no-argument constructor supplies one.
				// Primitive elements start with a null holder and are replaced by the decoded
				// value.
				if(!base.getBaseType().isPrimitive())//if there is no object, but it isnt a primitive, we can create one 
				{
					if(null!= ob.o)
						tmp.o = Array.get(ob.o, i);					
					if(tmp.o == null)
						tmp.o = base.getBaseType().newInstance();
				}
				// pos advances by whatever the element serializer returns, so elements are read
				// back to back from offset.
				pos =base.deserialize(buf,pos,tmp);
				Array.set(ob.o, i, tmp.o);
				
			}
			catch(ArrayIndexOutOfBoundsException ex)
			{
				// Writing past the end of the target array becomes CmException 112; reflection and
				// instantiation errors are only logged, and the loop moves on to the next element.
				throw new CmException(112);
			}
			catch (IllegalArgumentException e) {
				StaticLogger.log(e);
			} catch (InstantiationException e) {
				StaticLogger.log(e);
			} catch (IllegalAccessException e) {
				StaticLogger.log(e);
			}
		}
		if(usedCount> currentCount)
			pos+= base.getLength() * (usedCount - currentCount);
		
		
		return pos;
		
	}
}
