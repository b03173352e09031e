package com.solvalor.CodeMeter.util.Serialization;

/**
 * Constructors for serializers that are used outside a layout table.
 */
public class SerializationConstructor {

	public static ISerializationBaseConstructor getArrayFixed(String type, int count) {
		return new SerArrayFixed.SerConstArrayFixed(new SerPrimitive.SerConstPrimitive(type), count);
	}

	public static ISerializationBaseConstructor getFixedString(SerializationItem.StringFormat format, int count) {
		return new SerStringFixed.SerConstStringFixed(format, count);
	}
}
