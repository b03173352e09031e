package com.solvalor.CodeMeter.util.Serialization;

/**
 * One entry of a layout: the byte position, the public field it maps to and the constructor of
 * its serializer. An item without a constructor is an end marker whose position is the size of
 * the layout.
 */
public class SerializationItem {

	public enum StringFormat {
		UTF8, UTF16
	}

	int position;
	String varname;
	ISerializationConstructor constructor;

	public SerializationItem(int position) {
		this(position, null, (ISerializationConstructor) null);
	}

	public SerializationItem(int position, String varname, String type) {
		this(position, varname, new SerPrimitive.SerConstPrimitive(type));
	}

	/**
	 * A fixed array of count elements of type.
	 */
	public SerializationItem(int position, String varname, String type, int count) {
		this(position, varname, SerializationConstructor.getArrayFixed(type, count));
	}

	public SerializationItem(int position, String varname, ISerializationConstructor constructor) {
		this.position = position;
		this.varname = varname;
		this.constructor = constructor;
	}

	/**
	 * A string of exactly count characters (UTF16) or bytes (UTF8).
	 */
	public static SerializationItem getStringFixed(int position, String varname, StringFormat format, int count) {
		return new SerializationItem(position, varname, SerializationConstructor.getFixedString(format, count));
	}

	public static SerializationItem getStringVariable(int position, String varname, StringFormat format,
			int countOffset, String countType, int maxCount) {
		return getStringVariable(position, varname, format, countOffset, countType, maxCount, false);
	}

	/**
	 * A string whose count is stored at countOffset from the string start; with full set it always
	 * takes maxCount units.
	 */
	public static SerializationItem getStringVariable(int position, String varname, StringFormat format,
			int countOffset, String countType, int maxCount, boolean full) {
		return new SerializationItem(position, varname, new SerStringVariable.SerConstStringVariable(
				format, countOffset, countType, maxCount, full ? maxCount : 0, String.class));
	}

	public static SerializationItem getStringBufferVariable(int position, String varname, StringFormat format,
			int countOffset, String countType, int maxCount) {
		return new SerializationItem(position, varname, new SerStringVariable.SerConstStringVariable(
				format, countOffset, countType, maxCount, 0, StringBuffer.class));
	}

	public static SerializationItem getArrayVariable(int position, String varname, String type,
			int countOffset, String countType) {
		return getArrayVariable(position, varname, type, countOffset, countType, Integer.MAX_VALUE);
	}

	public static SerializationItem getArrayVariable(int position, String varname, String type,
			int countOffset, String countType, int maxCount) {
		return new SerializationItem(position, varname, new SerArrayVariable.SerConstArrayVariable(
				new SerPrimitive.SerConstPrimitive(type), countOffset,
				new SerPrimitive.SerConstPrimitive(countType), maxCount));
	}

	/**
	 * With full set the array always takes maxCount elements and is created when the target has
	 * none.
	 */
	public static SerializationItem getArrayVariable(int position, String varname, String type,
			int countOffset, String countType, int maxCount, boolean full) {
		return new SerializationItem(position, varname, new SerArrayVariable.SerConstArrayVariable(
				new SerPrimitive.SerConstPrimitive(type), countOffset,
				new SerPrimitive.SerConstPrimitive(countType), maxCount, full ? maxCount : 0, full));
	}

	/**
	 * An array whose count is the 4-byte value at countOffset divided by div, e.g. a byte count
	 * of 128 with div 64 gives 2 elements.
	 */
	public static SerializationItem getArrayVariableDiv(int position, String varname, String type,
			int countOffset, long div) {
		return new SerializationItem(position, varname, new SerArrayVariable.SerConstArrayVariable(
				new SerPrimitive.SerConstPrimitive(type), countOffset,
				new SerCMULONGToIntDiv.SerConstCMULONGToIntDiv(div, 0L, 1L), Integer.MAX_VALUE));
	}
}
