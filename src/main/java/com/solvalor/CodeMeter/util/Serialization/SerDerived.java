/*
 * Serializes a structured object as an ordered list of SerializationItem entries, each naming a
 * public field, its byte position and a factory for its serializer; an entry with no factory marks
 * an absolute position, used as an end marker. serialize reads each field by reflection and writes
 * it at the running offset returned by the previous serializer. deserialize walks the same list
 * and stores each decoded value in the target's field through SerBase's field-oriented
 * deserialize. The total length comes from the final entry, and the nested factory holds one
 * shared instance.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.logging.Level;

public class SerDerived extends SerPrimitive
{
	private Class<?> type;
	/**
	 * Entries are processed in the collection's iteration order, which must match the byte layout.
	 */
	private Collection<SerializationItem> list = null;

	public SerDerived(Class<?> type, Collection<SerializationItem> list)
	{
		// byte.class is passed up as the base type, but getBaseType is overridden to return the
		// object type.
		super(getTotalListLength(list), byte.class);
		this.type = type;
		this.list = list;
	}
	public SerDerived(String typename, Collection<SerializationItem> list)
	{
		super(getTotalListLength(list), byte.class);
		this.list = list;
		
		String[] nameindex = new String[] {"com.solvalor.CodeMeter.CodeMeter$", "com.solvalor.CodeMeter.CodeMeterAct$"};
		// The name is tried as a nested class of each listed outer class in turn; the first hit
		// wins, and if none resolves, type stays null and only a log entry is written.
		for(String namehead : nameindex)
		{
			try
			{
				this.type = Class.forName(namehead + typename);
			}
			catch(ClassNotFoundException ex)
			{
				this.type = null;
				continue;
			}
			break;
		}
		if(type == null)
		{StaticLogger.log("SerDerived: Type not found "+typename);};
	}
	@Override
	public Class<?> getBaseType()
	{
		return type;
	}
	/**
	 * The list must be non-empty, since an empty one leaves last null and the dereference throws
	 * NullPointerException. Example: a final end marker at position 24 gives 24; a final field at
	 * position 20 whose serializer is 4 bytes long also gives 24.
	 */
	private static int getTotalListLength(Collection<SerializationItem> list)
	{
		SerializationItem last = null;
		int count =0;
		for(SerializationItem i : list)
		{
			last = i;
		}
		
		if(null == last.constructor)
		{
			count = last.position;
		}
		else
		{
			StaticLogger.log(Level.FINEST, "No End-marker found. Using old method, last.position = " + last.position);
			
			SerInterface s = last.constructor.getSerializer();
			count = last.position;
			if(null != s)
			{
				count += s.getLength();
			}
		}
		return count;
	}
	@Override
	public int serialize(Object value, byte[] buf, int offset)
	{
		int pos = offset;
		SerInterface s = null;
		for(SerializationItem i : list)
		{
			// Fields are written back to back from the returned offsets; item positions only
			// trigger a log when overrun. End markers move pos to their absolute position, as in
			// deserialize, so unused bytes of variable fields are skipped.
			if(null == i.constructor)
			{
				pos = offset + i.position;
				continue;
			}
			s = i.constructor.getSerializer();
			// A missing serializer stops serialization and leaves later fields unwritten, while
			// deserialize only logs and goes on.
			if(null == s)
			{
				StaticLogger.log("No serializer specified");
				break;
			}
			if(i.position + offset < pos)
			{
				StaticLogger.log("lastOffset too far " + i.varname + " in " + value.getClass().getSimpleName());
			}
			Object o = null;
			// Placeholders, a null object and a failed field lookup all pass null on, which
			// SerPrimitive subclasses treat as skipping their length without writing.
			if((!s.isPlaceholder()) && (value != null))
			{
				try
				{
					Field f = value.getClass().getField(i.varname);
					o = f.get(value);
				}
				catch(Exception e)
				{
					StaticLogger.log(e);
					o=null;
					StaticLogger.log("Serialization of " + i.varname + " in " + value.getClass().getSimpleName() + " failed.");
				}
			}
			// Runtime exceptions are logged with the field name and rethrown; checked ones are
			// logged and pos stays where it was.
			try
			{
			pos = s.serialize(o, buf, pos);
			}
			catch(RuntimeException ex)
			{
				StaticLogger.log("Error serializing " + i.varname + " in " + value.getClass().getSimpleName()+ " | " + ex.getMessage());
				throw(ex);
			}
			catch(Exception ex)
			{
				StaticLogger.log("Error serializing " + i.varname + " in " + value.getClass().getSimpleName()+ " | " + ex.getMessage());
			}
		}
		return pos;
	}

	@Override
	public int deserialize(byte[] buf, int offset, ObjectPointer ob) throws CmException
	{
		// Decoding needs an existing target, because fields are assigned on it and never created
		// here.
		if(ob.o == null)
		{
			throw new CmException(112);
		}
		return deserialize(list, ob.o , buf, offset);
	}
	@Override
	public Object deserialize(byte[] buf, int offset) throws CmException
	{
		ObjectPointer ob = new ObjectPointer();
		deserialize(buf, offset, ob);
		return ob.o;
	}
	
	private static int deserialize(Collection<SerializationItem> list,Object value , byte[] buf, int offset) throws CmException
	{		
		int pos = offset;
		SerInterface s = null;
		for(SerializationItem i : list)
		{
			// An entry placed before the current position is only logged; decoding continues from
			// pos, not from the entry's position.
			if(offset + i.position < pos)
			{
				StaticLogger.log("Position mismatch in SerDerived in " + value.getClass().getSimpleName());
			}
			if(null == i.constructor)
			{
				pos = offset + i.position;
				continue;
			}
			s = i.constructor.getSerializer();
			if(null == s)
			{
				StaticLogger.log("No Serializer for " + i.varname.toString() + " in " + value.getClass().getSimpleName());
			}
			else
			{
				pos = s.deserialize(buf, pos, i.varname, value);
			}
		}
		return pos;
	}

	@Override
	public int serializePrimitive(Object value, byte[] buf, int offset)
	{
		// serialize is overridden directly, so this per-primitive hook is never reached through
		// SerPrimitive.serialize.
		throw new RuntimeException("Not implemented, should never be called");
	}
	
	static class SerConstDerived implements ISerializationPrimitiveConstructor
	{
		private SerDerived serializer;		
		/**
		 * The serializer, including the class lookup and the length calculation, is built once
		 * here and shared by every getSerializer call.
		 */
		SerConstDerived(String type, Collection<SerializationItem> list)
		{
			this.serializer=new SerDerived(type,list);
		}

		@Override
		public SerPrimitive getSerializer() {
			return this.serializer;
		}
		
	}	
}
