/*
 * Base for fixed-length serializers of a single value: the constructor fixes the byte length and
 * the reported base type, and subclasses supply serializePrimitive and a value-returning
 * deserialize. The generic serialize and the ObjectPointer deserialize wrap these, so the offset
 * advances by getLength unless a subclass overrides them. The nested factories look up registered
 * serializers in SerializationManager, by name or by class, whenever getSerializer is called.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.CmException;

 abstract public class SerPrimitive extends SerExtendedBase {

	private int length;
	private Class<?> basetype;
	

	@Override
	public int getLength() {
		return length;
	}
	@Override
	public Class<?> getBaseType() {
		return basetype;
	}
	
	protected SerPrimitive(int length, Class<?> basetype)
	{
		this.length = length;
		this.basetype = basetype;
	}		

	public abstract int serializePrimitive(Object value, byte[] buf, int offset);
	public int serialize(Object value,byte[] buf,int offset)
	{
		// A null value writes nothing and leaves the region's bytes as they are, yet the offset
		// still moves past it.
		if(value==null)
			return (offset + getLength());
		else{
			return serializePrimitive(value, buf, offset);
			
		}
			
	}
	
	public boolean isPlaceholder()
	{
		return false;
	}
	
	/** Deserializes a single element that does not come in an array.
	 */
	public abstract Object deserialize(byte[] buf, int offset) throws CmException;
	@Override
	public int deserialize(byte[] buf, int offset, ObjectPointer ob) throws CmException
	{
		int length = getLength();
		// The decoded value replaces whatever ob.o held, so primitive results are never merged
		// into an existing object.
		ob.o = deserialize(buf, offset);
		return offset + length;
	}
	
	static class SerConstPrimitive implements ISerializationPrimitiveConstructor
	{
		private String type;		
		SerConstPrimitive(String type)
		{
			this.type=type;
		}
		@Override
		public SerPrimitive getSerializer() {						
			return SerializationManager.getSerializerFor(this.type);
		}
		
	}
	static class SerConstPrimitiveClass implements ISerializationPrimitiveConstructor
	{
		private Class<?> type;		
		SerConstPrimitiveClass(Class<?> type)
		{
			this.type=type;
		}
		@Override
		public SerPrimitive getSerializer() {						
			return SerializationManager.getSerializerFor(this.type);
		}
		
	}
	
}
