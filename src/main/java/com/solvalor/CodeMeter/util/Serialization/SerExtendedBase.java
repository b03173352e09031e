package com.solvalor.CodeMeter.util.Serialization;

/**
 * A serializer that knows the Java type it reads, so arrays of it can be created.
 */
public abstract class SerExtendedBase extends SerBase {
	public abstract Class<?> getBaseType();
}
