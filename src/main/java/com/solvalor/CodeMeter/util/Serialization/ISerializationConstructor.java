package com.solvalor.CodeMeter.util.Serialization;

/**
 * Factory for the serializer of one SerializationItem.
 */
public interface ISerializationConstructor {
	public abstract SerInterface getSerializer();
}
