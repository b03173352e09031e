package com.solvalor.CodeMeter.util.Serialization;

import com.solvalor.CodeMeter.util.CmException;

/**
 * A serializer for one field: writes a value at an offset and reads it back into a named public
 * field of a target object. Both return the offset after the field.
 */
public interface SerInterface {
	public int serialize(Object o, byte[] buf, int offset);
	public int deserialize(byte[] buf, int offset, String varname, Object targetObject) throws CmException;
	public int getLength();
	public boolean isPlaceholder();
}
