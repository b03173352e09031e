/*
 * Base for serializers that convert between Java objects and byte buffers. It adds a
 * field-oriented deserialize that reads into a named public field of a target object through
 * reflection. The offset-returning methods chain: each returns the position right after the bytes
 * it handled.
 */
package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.CmException;
import com.solvalor.CodeMeter.util.StaticLogger;

import java.lang.reflect.Field;

abstract  public class SerBase implements SerInterface {	
			
	@Override
	public abstract int serialize(Object o, byte[] buf, int offset);
	public abstract int deserialize(byte[] buf, int offset, ObjectPointer ob) throws CmException;

	@Override
	public int deserialize(byte[] buf,int offset, String varname, Object targetObject) throws CmException
	{
		int newOffset = offset;
		Field f = null;
		Object o = null;
		try {
			ObjectPointer lastObject = new ObjectPointer();
			// Placeholders neither read nor write the field; the current field value is passed in
			// so subclasses can fill an existing object or array in place.
			if(!isPlaceholder())
				{
					f =targetObject.getClass().getField(varname);
					lastObject.o = f.get(targetObject);
				}
			 newOffset = this.deserialize(buf, offset, lastObject);
			
			o = lastObject.o;
			// A null result leaves the field's existing value untouched.
			if(o != null)
			{
				if(!isPlaceholder())
				{
					f.set(targetObject, o);				
				}
			}
		} catch (SecurityException e) {
			StaticLogger.log(e);
		} catch (NoSuchFieldException e) {
			StaticLogger.log(e);
		} catch (IllegalArgumentException e) {
			StaticLogger.log(e);
		} catch (IllegalAccessException e) {
			StaticLogger.log(e);
		}
			
		// If reflection fails before decoding, the original offset is returned, so callers do not
		// advance past this item.
		return newOffset;
	}

}
